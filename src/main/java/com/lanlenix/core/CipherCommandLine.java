/*
 * Command-line helper that needs exactly three arguments: a command, a key and data. -encrypt and
 * -decrypt run SymmetricCipher with the key's bytes and carry the ciphertext as Base64 text.
 * -b64encrypt and -b64decrypt only convert Base64; they read their input from the second argument
 * and ignore the third. Results and errors go to standard output.
 */
package com.lanlenix.core;

import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.util.crypto.codec.SymmetricCipher;

import java.security.InvalidKeyException;

public class CipherCommandLine {

    public CipherCommandLine() {
    }

    public static void runCommand(String[] theArgs) {
        String aKey;
        String aCommand;
        String aData;

        if (theArgs.length == 3) {
            aCommand = theArgs[0];
            aKey = theArgs[1];
            aData = theArgs[2];

            if (aCommand.equals("-encrypt")) {
                System.out.println("encrypting " + aData + " with key " + aKey);

                try {
                    // Key and data become bytes through the platform default charset, so
                    // decrypting needs the same charset.
                    String aResult = Base64Codec.encode(new SymmetricCipher().encrypt(aKey.getBytes(), aData.getBytes()));

                    System.out.println("encrypted data:" + aResult);
                } catch (InvalidKeyException aInvalidKeyException) {
                    System.out.println("trouble during encryption: " + aInvalidKeyException.getMessage());
                }
            } else if (aCommand.equals("-decrypt")) {

                try {
                    // Reverses -encrypt: the Base64 text is decoded to ciphertext, decrypted with
                    // the same key, and the bytes are turned back into a String.
                    String aResult = new String(new SymmetricCipher().decrypt(aKey.getBytes(), Base64Codec.decode(new String(aData))));

                    System.out.println("decrypted data:" + aResult);
                } catch (InvalidKeyException aInvalidKeyException) {
                    System.out.println("trouble during decryption: " + aInvalidKeyException.getMessage());
                }
            } else if (aCommand.equals("-b64decrypt")) {
                System.out.println("b64decrypting " + aKey);
                System.out.println("b64decrypted data:" + new String(Base64Codec.decode(aKey)));
            } else if (aCommand.equals("-b64encrypt")) {
                System.out.println("b64encrypting " + aKey);
                System.out.println("b64encrypted data:" + Base64Codec.encode(aKey.getBytes()));
            } else {
                System.out.println("! Invalid command !\n\n Available commands are;\n-encrypt\n-decrypt");
            }
        } else {
            System.out.println("! Invalid number of arguments !\n\nRequired arguments are <key> <data to encrypt>");
        }
    }
}
