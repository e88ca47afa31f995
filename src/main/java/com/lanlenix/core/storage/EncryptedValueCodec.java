package com.lanlenix.core.storage;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.util.crypto.codec.KeyedCipher;
import com.lanlenix.core.sha1.ByteEncoder;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Common routines for encrypting and decrypting string values with the shared or
 * internal keys. Encrypted values carry a checksum, which on decryption selects
 * the key that matches.
 */
public class EncryptedValueCodec {

   private static CoreLogger log = new CoreLogger();

   private static final int CHECKSUM_SIZE = 4;
   private static final int KEY_SIZE_BYTES = 32;

   //keyType aliases for the different sets of keys
   private static final String INTERNAL_SCOPE = "internal";
   private static final String SHARED_SCOPE = "shared";
   /**
    * The position in this array is the index passed as "method": 0 is shared, 1 is internal.
    */
   public static final String[] SCOPE_NAMES = new String[] {SHARED_SCOPE, INTERNAL_SCOPE};

   public static final int NOT_FOUND = -1;
   public static final int SHARED_INDEX = 0;
   public static final int INTERNAL_INDEX = 1;

   public static int indexOfScope(String scopeName) {
      for (int i = 0; i < SCOPE_NAMES.length; i++) {
         if (SCOPE_NAMES[i].equals(scopeName)) {
            return i;
         }
      }
      return NOT_FOUND;
   }

   //The "method" parameter selects the set of keys: SHARED_INDEX or INTERNAL_INDEX.

   //encrypts string values but will return the encrypted values in the form of a string
   public static String encrypt(int method, String data) throws StorageException2 {
      
      String ret = "";
      
      switch (method) {
         case SHARED_INDEX:
            ret = encryptWithKeys(KeyManager2.getInstance().getKeys(SHARED_SCOPE), data, SHARED_SCOPE);
            break;
         case INTERNAL_INDEX:
            ret = encryptWithKeys(KeyManager2.getInstance().getKeys(INTERNAL_SCOPE), data, INTERNAL_SCOPE);
            break;
         default:
            // The unknown-method error code here is 5, while decrypt uses 4 for the same case.
            throw new StorageException2(5, "Method " + method + " is unknown.");
      }
   
      return ret;
   }


   public static String decrypt(int method, String data) throws StorageException2 {
      
      String ret = "";
      
      switch (method) {
         case SHARED_INDEX:
            ret = decryptWithKeys(KeyManager2.getInstance().getKeys(SHARED_SCOPE), data, SHARED_SCOPE);
            break;
         case INTERNAL_INDEX:
            ret = decryptWithKeys(KeyManager2.getInstance().getKeys(INTERNAL_SCOPE), data, INTERNAL_SCOPE);
            break;
         default:
            throw new StorageException2(4, "Method " + method + " is unknown.");
      }

      return ret;
   }


   /**
    * Encrypts a string with the first key. A checksum is put in front of the
    * data before encryption, and the random IV is put in front of the result.
    *
    * @param keyType the name of the key set, used in messages.
    *
    * @return The base64 encoded IV and encrypted data, or null if there are no keys.
    */
   private static String encryptWithKeys(List keys, String data, String keyType) throws StorageException2 {

      // With no key list for the type, the result is null rather than an exception.
      if (keys == null) {
         return null;
      }

      //the newest key encrypts
      byte[] key = keyAt(keys, 0);
      
      if (key == null) {
         log.log.warn("Not yet set-up encryption. Method: {0}.", new Object[] {keyType} );
         throw new StorageException2(StorageException2.noKeyError, "Missing key for " + keyType + " encryption.");
      }
      
      //a new IV for every encryption
      byte[] iv = KeyManager2.getInstance().randomBytes(KEY_SIZE_BYTES);
      // Uses the platform default charset; decrypt must run with the same charset to restore the
      // text.
      byte[] bytes = data.getBytes();
      //generate checksum
      ByteEncoder cb = new ByteEncoder();
      byte[] checksum = cb.digest(bytes);
      //concatenate the array
      ByteBuffer sb = ByteBuffer.allocate(CHECKSUM_SIZE + bytes.length);
      // Only the first 4 digest bytes are kept. They later pick the matching key when decrypting.
      sb.put(checksum, 0, CHECKSUM_SIZE);
      sb.put(bytes);
      byte[] valueBytes = sb.array();
      //encrypt the checksum and the secret

      KeyedCipher c = new KeyedCipher(key, iv);
      byte[] encrypted = c.encrypt(valueBytes, valueBytes);
      //concatenate it all and return with IV
      ByteBuffer toEncode = ByteBuffer.allocate(iv.length + encrypted.length);
      toEncode.put(iv);
      toEncode.put(encrypted);
      //string is guaranteed ASCII char set
      return Base64Codec.encode(toEncode.array());
   }


   /**
    * Decrypt a value that was previously encrypted, trying the keys in order
    * until the checksum matches.
    *
    * @param keyType - The name of the key set, used in messages.
    * @param data - String type if data that needs decryption. Expected to be in
    * base64 encoding and ASCII charset.
    */
   private static String decryptWithKeys(List keys, String data, String keyType) throws StorageException2 {

      if (keys == null) {
         return null;
      }

      //keys are tried newest first
      int keyIndex = 0;
      byte[] key = keyAt(keys, keyIndex);
      
      if (key == null) {
         log.log.warn("Not yet set-up encryption. Method: {0}.", new Object[] {keyType} );
         throw new StorageException2(StorageException2.noKeyError, "Missing key for " + keyType + " encryption.");
      }
      
      // An empty value reports code 1, the missing-key code, not the invalid-length code.
      if (data.length() == 0) {
         log.log.debug("Invalid LENGTH on encrypted value. Length 0. Method: {0}.", keyType );
         throw new StorageException2(StorageException2.noKeyError, "Missing key for " + keyType + " encryption.");
      }

      //the encoded value must be at least 48 characters long
      if (data.length() < (KEY_SIZE_BYTES * 3) / 2) {
         log.log.warn("Invalid LENGTH on encrypted value. Data length {0}. Method: {1}.", new Object[] { new Integer(data.length()), keyType });
         throw new StorageException2(StorageException2.invalidLengthError, "Invalid length on encrypted data (length: " + data.length() + " less than " + 
                 (KEY_SIZE_BYTES * 3) / 2 + ". " + keyType + " encryption).");
      }

      byte[] b64Decoded = Base64Codec.decode(data);
      ByteBuffer bb = ByteBuffer.allocate(KEY_SIZE_BYTES);
      bb.put(b64Decoded, 0, KEY_SIZE_BYTES);
      byte[] iv = bb.array();
      // The encrypted part is everything after the IV.
      int encryptedSizeBytes = b64Decoded.length - KEY_SIZE_BYTES;

      byte[] decryptedBytes = null;
      //decrypt it
      while (true) {
         bb = ByteBuffer.allocate(encryptedSizeBytes);
         bb.put(b64Decoded, KEY_SIZE_BYTES, encryptedSizeBytes);
         //reusing the byte array
         byte[] toDecrypt = bb.array();

         //set IV, key, decrypt
         KeyedCipher c = new KeyedCipher(key, iv);
         decryptedBytes = c.decrypt(toDecrypt, toDecrypt);

         //get the checksum and the generate a new checksum, then compare
         bb = ByteBuffer.allocate(CHECKSUM_SIZE);
         bb.put(decryptedBytes, 0, CHECKSUM_SIZE);
         ByteBuffer bb2 = ByteBuffer.allocate(decryptedBytes.length - CHECKSUM_SIZE);
         bb2.put(decryptedBytes, CHECKSUM_SIZE, decryptedBytes.length - CHECKSUM_SIZE);
         //new checksum
         ByteEncoder cb = new ByteEncoder();
         byte[] genChecksum = cb.digest(bb2.array());
         ByteBuffer cb2 = ByteBuffer.allocate(CHECKSUM_SIZE);
         cb2.put(genChecksum, 0, CHECKSUM_SIZE);
         // ByteBuffer.equals compares the remaining bytes, so both buffers are rewound first.
         if (cb2.rewind().equals(bb.rewind())) {
            byte[] b = bb2.array();
            return new String(b);

         }
         //checksum mismatch: try the next key, if none is left the keys are out of sync.
         keyIndex++;
         // Every key has been tried without a match; this raises error code 3.
         if (keyIndex == keys.size()) {
            log.log.info("Invalid CHECKSUM on encrypted value. Keys out of sync. Method: {0}.", keyType );
            throw new StorageException2(StorageException2.invalidChecksumError, "Invalid checksum on encrypted data for " + keyType + " encryption).");
         } else {
            key = keyAt(keys, keyIndex);
         }
      }
   }


   private static byte[] keyAt(List keys, int i) {
      if (keys == null) {
         return null;
      } else {
         byte[] ret = null;
         int size = keys.size();
         // An index past the end gives null instead of throwing.
         if (i < size && size >= 0) {
            ret = (byte[])keys.get(i);
         }
         return ret;
      }
   }
}
