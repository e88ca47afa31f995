package com.lanlenix.core.auth.handlers.eap;

import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.eap.types.EapPacket;

import java.security.cert.X509Certificate;

/**
 * EAP-TLS (RFC 5216): the peer proves itself with a client certificate that the TlsEngine's trust
 * managers accept. Once the handshake is done the peer is accepted if it sent one.
 */
public class EapTlsHandler extends EapMethod {
    @Override
    public String getMethodName() {
        return "EAP-TLS";
    }

    @Override
    protected int getType() {
        return EapPacket.TYPE_EAP_TLS;
    }

    @Override
    protected boolean requiresIdentity() {
        // EAP-TLS fails at once when the request has no User-Name.
        return true;
    }

    @Override
    protected TlsEngine createEngine() throws EapMethodException {
        TlsEngine engine = super.createEngine();
        // Makes the engine ask the peer for a certificate during the handshake.
        engine.setClientAuthRequested(true);
        return engine;
    }

    @Override
    protected int processRequest(AuthRequest request, TlsEngine tlsEngine, AuthSession session) {
        // Only called after the handshake; any non-empty chain accepts, since checking it is up to
        // the engine's trust managers.
        X509Certificate[] peer = tlsEngine.getPeerCertificates();
        return peer != null && peer.length > 0 ? RESULT_ACCEPT : RESULT_REJECT;
    }
}
