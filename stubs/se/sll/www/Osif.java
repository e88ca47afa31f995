// Stand-in for se.sll.www.Osif of the Axis 1.4 client of the Osif e-ID web service (served by no
// registry): the service port, one call per Osif operation.
package se.sll.www;

import java.rmi.RemoteException;

public interface Osif extends java.rmi.Remote {
    GenerateChallengeResponse generateChallenge(GenerateChallengeRequest request) throws RemoteException;

    EncodeTBSResponse encodeTBS(EncodeTBSRequest request) throws RemoteException;

    VerifyCertificateResponse verifyCertificate(VerifyCertificateRequest request) throws RemoteException;

    VerifyAuthenticationResponse verifyAuthentication(VerifyAuthenticationRequest request) throws RemoteException;

    VerifySignatureResponse verifySignature(VerifySignatureRequest request) throws RemoteException;
}
