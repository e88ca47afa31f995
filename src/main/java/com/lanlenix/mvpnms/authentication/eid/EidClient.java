/*
 * Wraps the Osif JAX-RPC web service for electronic-ID operations: fetching a challenge, encoding
 * text to be signed, and verifying certificates, authentications and signatures. Each high-level
 * method copies fields of an EIDCertificateInfo into a request object and passes it to a matching
 * call method. The call method builds a fresh service stub at endpointUrl and invokes the remote
 * operation. If the stub cannot be built or the call fails, it returns a response with a made-up
 * failure Status instead of throwing. The high-level method then copies payload fields into an
 * EIDResponse only when the status error code is 0, so endpointUrl must be set before any call.
 */
package com.lanlenix.mvpnms.authentication.eid;

import com.lanlenix.core.logging.CoreLogger;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import se.sll.www.EncodeTBSRequest;
import se.sll.www.EncodeTBSResponse;
import se.sll.www.GenerateChallengeRequest;
import se.sll.www.GenerateChallengeResponse;
import se.sll.www.Osif;
import se.sll.www.OsifServiceLocator;
import se.sll.www.Status;
import se.sll.www.VerifyAuthenticationRequest;
import se.sll.www.VerifyAuthenticationResponse;
import se.sll.www.VerifyCertificateRequest;
import se.sll.www.VerifyCertificateResponse;
import se.sll.www.VerifySignatureRequest;
import se.sll.www.VerifySignatureResponse;

/**
 * Klient til EID webservicen.
 *
 */
public class EidClient {

	/**
	 * Loggerforbindelsen
	 */
	private static final CoreLogger logger = new CoreLogger();
	
	/**
	 * Endepunkt for webservicen
	 */
	private String endpointUrl;
	
	/**
	 * Sekundær URL
	 */
	private String fallbackUrl;
	
	/**
	 * Standardkonstruktøren
	 */
	public EidClient() {
	}
	
	/**
	 * Klientkonstruktøren
	 * @param endpointUrl url til endepunktet
	 */
	public EidClient(final String endpointUrl) {
		// Only the URL is stored here; createService reads it again on every remote call, so no
		// connection or stub exists yet.
		this.endpointUrl = endpointUrl;
	}

	/**
	 * Henter en ny challenge fra EID provideren
	 * @param info de relevante certifikatdata
	 * @return informationen som er opnået fra EID provideren
	 */
	public EIDResponse requestChallenge(final EIDCertificateInfo info) {
		// The certificate-info fields are used as generic carriers: type becomes the provider,
		// serial number the transaction ID and common name the policy. The other high-level
		// methods repeat this mapping.
		GenerateChallengeRequest request = new GenerateChallengeRequest();
		request.setProvider(info.getType());
		request.setTransactionID(info.getSerialNumber());
		request.setPolicy(info.getCommonName());

		// This call never throws ServiceException or RemoteException; such failures come back as a
		// response whose status has error code -1.
		GenerateChallengeResponse response = callGenerateChallenge(request);
		EIDResponse result = new EIDResponse();
		result.setStatus(response.getStatus());
		// The challenge is copied only when the status exists and its error code is 0. A failed
		// call, such as one with the synthetic -1 status, yields a result that holds only the
		// status, with no message.
		if ((result.getStatus() != null) && (result.getStatus().getErrorCode() == 0)) {
			result.setMessage(response.getChallenge());
		}

		return result;
	}

	/**
	 * Henter en challenge fra web servicen
	 * @param request EID WS forespørgslen
	 * @return WS responsen
	 */
	public GenerateChallengeResponse callGenerateChallenge(final GenerateChallengeRequest request) {
		// Stays null only until one of the branches below assigns it; both catch blocks replace it
		// with a synthetic failure response.
		GenerateChallengeResponse response = null;

		// A new stub is created for each call, so a URL changed through setEndpointUrl takes
		// effect on the next request.
		try {
			Osif service = createService();
			response = service.generateChallenge(request);
		} catch (ServiceException ex) {
			// ServiceException comes from createService when the locator cannot build the stub.
			// The stack trace is printed only when the logger reports that it is loggable.
			logger.messageSink.info("Generate challenge failed. Unavailable service, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}
			
			// A response carrying error code -1 and group 6 is returned, so callers always have a
			// status to check, and the non-zero code makes requestChallenge skip copying the
			// challenge.
			response = new GenerateChallengeResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unavailable service");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unavailable service");
			response.setStatus(status);
		} catch (RemoteException ex) {
			// RemoteException comes from the remote generateChallenge invocation itself, after the
			// stub was built.
			logger.messageSink.info("Generate challenge failed. Unable to make remote procedure call, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new GenerateChallengeResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			// Of the four call methods, only this one appends the request's provider id to the
			// failure descriptions.
			status.setErrorCodeDescription("Unable to make remote procedure call, provider id " + request.getProvider());
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unable to make remote procedure call, provider id " + request.getProvider());
			response.setStatus(status);
		}

		return response;
	}

	/**
	 * Koder TBS teksten (og en eventuel skjult TBS tekst) hos EID provideren
	 * @param info de relevante certifikatdata
	 * @return opnåede EID data
	 */
	public EIDResponse encodeTbs(final EIDCertificateInfo info) {
		EncodeTBSRequest request = new EncodeTBSRequest();
		request.setProvider(info.getType());
		request.setTransactionID(info.getSerialNumber());
		request.setPolicy(info.getCommonName());
		// The surname is sent as the text to be encoded.
		request.setTbsText(info.getSurname());

		EncodeTBSResponse response = callEncodeTbs(request);
		EncodeTBSResponse ntcResponse = null;
		// When an email is present, the same request object is reused with its TBS text
		// overwritten by the email, which makes a second remote call. After that, the request
		// holds the email rather than the surname.
		if (info.getEmail() != null) {
			request.setTbsText(info.getEmail());
			ntcResponse = callEncodeTbs(request);
		}
		EIDResponse result = new EIDResponse();
		// The outcome depends only on the first call's status. When it is 0, that call's text
		// becomes the reference, and the second call's text becomes the name whenever a second
		// response exists.
		result.setStatus(response.getStatus());
		if ((result.getStatus() != null) && (result.getStatus().getErrorCode() == 0)) {
			result.setReference(response.getText());
			if (ntcResponse != null) {
				result.setName(ntcResponse.getText());
			}
		}

		return result;
	}

	/**
	 * Koder TBS teksten i webservicen
	 * @param request EID WS forespørgslen
	 * @return WS responsen
	 */
	public EncodeTBSResponse callEncodeTbs(final EncodeTBSRequest request) {
		// Uses the same stub-per-call and synthetic-failure pattern as callGenerateChallenge, but
		// without the provider id in the descriptions.
		EncodeTBSResponse response = null;

		try {
			Osif service = createService();
			response = service.encodeTBS(request);
		} catch (ServiceException ex) {
			logger.messageSink.info("Encode TBS failed. Unavailable service, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new EncodeTBSResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unavailable service");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unavailable service");
			response.setStatus(status);
		} catch (RemoteException ex) {
			logger.messageSink.info("Encode TBS failed. Unable to make remote procedure call, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new EncodeTBSResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unable to make remote procedure call");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unable to make remote procedure call");
			response.setStatus(status);
		}

		return response;
	}

	/**
	 * Verificer certifikatet hos EID provideren
	 * @param info de relevante certifikatdata
	 * @return opnåede EID data
	 */
	public EIDResponse verifyCertificate2(final EIDCertificateInfo info) {
		VerifyCertificateRequest request = new VerifyCertificateRequest();
		request.setProvider(info.getType());
		request.setTransactionID(info.getSerialNumber());
		request.setPolicy(info.getCommonName());
		// The names are sent as the certificates, and the flags as the check-usage value.
		request.setCertificates(info.getNames());
		request.setCheckUsage(info.getFlags());

		VerifyCertificateResponse response = callVerifyCertificate(request);
		EIDResponse result = new EIDResponse();
		result.setStatus(response.getStatus());
		// On success, the attributes go to properties, the user ID to detail and the response
		// transaction ID to code.
		if ((result.getStatus() != null) && (result.getStatus().getErrorCode() == 0)) {
			result.setProperties(response.getAttributes());				
			result.setDetail(response.getUserID());
			result.setCode(response.getTransactionID());
		}

		return result;
	}

	/**
	 * Verificer certifikatet i webservicen
	 * @param request EID WS forespørgslen
	 * @return WS responsen
	 */
	public VerifyCertificateResponse callVerifyCertificate(final VerifyCertificateRequest request) {
		// Same pattern as the other call methods, with error code -1 and group 6 on either
		// failure.
		VerifyCertificateResponse response = null;

		try {
			Osif service = createService();
			response = service.verifyCertificate(request);
		} catch (ServiceException ex) {
			logger.messageSink.info("Verify certificate failed. Unavailable service, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new VerifyCertificateResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unavailable service");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unavailable service");
			response.setStatus(status);
		} catch (RemoteException ex) {
			logger.messageSink.info("Verify certificate failed. Unable to make remote procedure call, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new VerifyCertificateResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unable to make remote procedure call");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unable to make remote procedure call");
			response.setStatus(status);
		}

		return response;
	}

	/**
	 * Verificer klienten
	 * @param info de relevante certifikatdata
	 * @return opnåede data
	 */
	public EIDResponse verifyAuthentication2(final EIDCertificateInfo info) {
		VerifyAuthenticationRequest request = new VerifyAuthenticationRequest();
		request.setProvider(info.getType());
		request.setTransactionID(info.getSerialNumber());
		request.setPolicy(info.getCommonName());
		// The country name is sent as the challenge, the given name as the signature and the
		// expire date as the host.
		request.setChallenge(info.getCountryName());
		request.setSignature(info.getGivenName());
		request.setHost(info.getExpireDate());

		VerifyAuthenticationResponse response = callVerifyAuthentication(request);
		EIDResponse result = new EIDResponse();
		result.setStatus(response.getStatus());
		if ((result.getStatus() != null) && (result.getStatus().getErrorCode() == 0)) {
			result.setProperties(response.getAttributes());
			result.setDetail(response.getUserID());
			result.setCode(response.getTransactionID());
			// Besides the fields that verifyCertificate2 copies, the returned certificate is put
			// into the title.
			result.setTitle(response.getCertificate());
		}

		return result;
	}

	/**
	 * Verificer klienten i webservicen
	 * @param request EID WS forespørgslen
	 * @return WS responsen
	 */
	public VerifyAuthenticationResponse callVerifyAuthentication(final VerifyAuthenticationRequest request) {
		// Follows the same failure handling as the other call methods, so verifyAuthentication2
		// always receives a response with a status.
		VerifyAuthenticationResponse response = null;

		try {
			Osif service = createService();
			response = service.verifyAuthentication(request);
		} catch (ServiceException ex) {
			logger.messageSink.info("Verify authentication failed. Unavailable service, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new VerifyAuthenticationResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unavailable service");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unavailable service");
			response.setStatus(status);
		} catch (RemoteException ex) {
			logger.messageSink.info("Verify authentication failed. Unable to make remote procedure call, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new VerifyAuthenticationResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unable to make remote procedure call");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unable to make remote procedure call");
			response.setStatus(status);
		}

		return response;
	}

	/**
	 * Verificer signatur og eid data
	 * @param info de relevante certifikatdata
	 * @return opnåede data
	 */
	public EIDResponse verifySignature2(final EIDCertificateInfo info) {
		VerifySignatureRequest request = new VerifySignatureRequest();
		request.setProvider(info.getType());
		request.setTransactionID(info.getSerialNumber());
		request.setPolicy(info.getCommonName());
		request.setTbsText(info.getSurname());
		// The hidden TBS is set for any non-null email, including an empty one, whereas user ID
		// and nonce below also skip empty strings.
		if (info.getEmail() != null) {
			request.setHiddenTbs(info.getEmail());
		}

		// The user ID is set only when the organization name is neither null nor empty. For
		// example, an empty organization name leaves the request's user ID unset.
		String value = info.getOrganizationName();
		if ((value != null) && (value.length() > 0)) {
			request.setUserID(info.getOrganizationName());
		}
		request.setSignature(info.getGivenName());
		request.setHost(info.getExpireDate());

		// The issuer name is sent as the nonce, with the same null-or-empty check as the user ID.
		value = info.getIssuerName();
		if ((value != null) && (value.length() > 0)) {
			request.setNonce(info.getIssuerName());
		}

		VerifySignatureResponse response = callVerifySignature(request);
		EIDResponse result = new EIDResponse();
		result.setStatus(response.getStatus());
		// Unlike verifyAuthentication2, no user ID is copied into detail on success; only
		// properties, code and title are filled.
		if ((result.getStatus() != null) && (result.getStatus().getErrorCode() == 0)) {
			result.setProperties(response.getAttributes());
			result.setCode(response.getTransactionID());
			result.setTitle(response.getCertificate());
		}

		return result;
	}

	/**
	 * Verificer signatur og eid data i webservicen
	 * @param request EID WS forespørgslen
	 * @return WS responsen
	 */
	public VerifySignatureResponse callVerifySignature(final VerifySignatureRequest request) {
		// The failure branches match those of the other call methods, so both kinds of exception
		// end as error code -1.
		VerifySignatureResponse response = null;

		try {
			Osif service = createService();
			response = service.verifySignature(request);
		} catch (ServiceException ex) {
			logger.messageSink.info("Verify signature failed. Unavailable service, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new VerifySignatureResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unavailable service");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unavailable service");
			response.setStatus(status);
		} catch (RemoteException ex) {
			logger.messageSink.info("Verify signature failed. Unable to make remote procedure call, {0}", ex.getMessage());
			if (logger.isLoggable()) {
				ex.printStackTrace();
			}

			response = new VerifySignatureResponse();
			Status status = new Status();
			status.setErrorCode(-1);
			status.setErrorCodeDescription("Unable to make remote procedure call");
			status.setErrorGroup(6);
			status.setErrorGroupDescription("Unable to make remote procedure call");
			response.setStatus(status);
		}

		return response;
	}

	/**
	 * Opret web servicen på adressen endpointUrl.
	 *
	 * @return Objekt som repræsenterer servicen.
	 * @exception ServiceException
	 * @see OsifServiceLocator
	 */
	private Osif createService() throws ServiceException {
		// A new locator is made on each call, and its endpoint address is set from endpointUrl
		// before getosif builds the stub. Building the stub can throw ServiceException, which the
		// callers catch.
		OsifServiceLocator locator = new OsifServiceLocator();
		locator.setosifEndpointAddress(endpointUrl);
		return locator.getosif();
	}

	/**
	 * @return the endpointUrl
	 */
	public String getEndpointUrl() {
		return endpointUrl;
	}

	/**
	 * @param endpointUrl the endpointUrl to set
	 */
	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	/**
	 * @return the fallbackUrl
	 */
	public String getFallbackUrl() {
		return fallbackUrl;
	}

	/**
	 * @param fallbackUrl the fallbackUrl to set
	 */
	public void setFallbackUrl(String fallbackUrl) {
		this.fallbackUrl = fallbackUrl;
	}
}
