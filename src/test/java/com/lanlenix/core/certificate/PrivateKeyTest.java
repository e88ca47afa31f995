package com.lanlenix.core.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

/**
 * key-pbe-md5-des.pem: a 1024-bit RSA key made with
 * {@code openssl pkcs8 -topk8 -v1 PBE-MD5-DES -passout pass:secret} (legacy provider);
 * key-pbes2-aes256.pem: the same with {@code -v2 aes-256-cbc}, openssl's default scheme.
 */
class PrivateKeyTest {

    private static byte[] pem() throws Exception {
        return pem("key-pbe-md5-des.pem");
    }

    private static byte[] pem(String name) throws Exception {
        try (InputStream in = PrivateKeyTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    void decryptsEncryptedPkcs8Pem() throws Exception {
        PrivateKey key = new PrivateKey("server", pem(), "secret");
        assertEquals(1024, key.getRSAPrivateKey().getModulus().bitLength());
        assertThrows(GeneralSecurityException.class, () -> new PrivateKey("server", pem(), "wrong").getRSAPrivateKey());
        assertEquals(1024, new PrivateKey("server", pem("key-pbes2-aes256.pem"), "secret").getRSAPrivateKey()
                .getModulus().bitLength());
    }
}
