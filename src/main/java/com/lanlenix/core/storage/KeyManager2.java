package com.lanlenix.core.storage;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.linkcontrol.NodeRole;
import com.lanlenix.core.logging.CoreLogger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/** 
 * This class writes and reads the key files. There are two key files, shared.key
 * and internal.key. Each file holds records of a zeroed header followed by a key.
 */
public class KeyManager2 {

   private static final String KEY_SUFFIX = ".key";
   public static final int SHARED_INDEX = 0;
   public static final int INTERNAL_INDEX = 1;
   public static final String SHARED_NAME = "shared";
   public static final String INTERNAL_NAME = "internal";
   
   /**
    * Created and loaded only through getInstance, which also retries key loading until it succeeds
    * once.
    */
   private static KeyManager2 INSTANCE = null;
   
   //maps key type to different byte keys
   private Hashtable keyMap = new Hashtable();

   /**
    * Each key is 32 bytes; records on disk are a 4-byte zeroed header plus the key, 36 bytes each.
    */
   private static final int KEY_SIZE = 32;

   private static final int HEADER_SIZE = 4;
   private static final int RECORD_SIZE = KEY_SIZE + HEADER_SIZE;
   
   private static boolean initialized = false;
   private static CoreLogger logger = new CoreLogger();

   private final Random random = new SecureRandom();
   
   private KeyManager2() {
   }

   /**
    * Returns the single instance of the key manager.
    * @return The singleton instance of the key manager.
    */
   public static synchronized KeyManager2 getInstance() {

      // Creation can only raise an unchecked exception here, and it is passed on unchanged.
      try {
         if (INSTANCE == null) {
            INSTANCE = new KeyManager2();
         }
         
      } catch (Exception ex) {
         throw ex;
      }
      // A failed load leaves initialized false, so the next call tries loading the key files
      // again.
      if (!initialized) {
         try {
            INSTANCE.loadKeyFiles();
            logger.log.info("Init went well.");
            initialized = true;
         } catch (Exception ex) {
            logger.log.error("Failed to initialize key files.", (Object) null, ex);
         }
      }

      return INSTANCE;
   }

   /**
    * Keeps only the first, newest key for the type. The kept list is a view backed by the old
    * list, and a type with an empty list throws here.
    */
   public void keepPrimaryKey(String keyName) {
      List keys = getKeys(keyName);
      if (keys != null) {
         keys = keys.subList(0, 1);
         putKeys(keyName, keys);
      }
   }
   
   /**
    * Clears the map before reading, so keys added in memory but not yet written are lost on
    * reload.
    */
   private void loadKeyFiles() throws IOException {

      File d = new File(Directories.keyPath);
      keyMap.clear();
      
      File[] files = d.listFiles();

      logger.log.debug("ConfigurationNode.isPrimary(): {0}.", Boolean.valueOf(NodeRole.isPrimary()));
      boolean set_up_done = hasSharedAndInternalKeys(files);
      logger.log.debug("Security set-up: {0}.", Boolean.valueOf(set_up_done));
      // Only the primary node creates new key files; other nodes load whatever files exist.
      if (!set_up_done && NodeRole.isPrimary()) {
         //generate keys and write them to two files
         logger.log.info("Creating files.");
         files = createKeyFiles();
         loadKeysFromFiles(files);
         logger.log.debug("Key Map now {0}", keyMap);
     } else {
         // When the key directory cannot be listed, files is null and no keys are loaded.
         if (files == null) files = new File[0];
         logger.log.info("Files list: " + files.length);
         loadKeysFromFiles(files);
         logger.log.debug("Key Map now {0}", keyMap);
     }
   }

   /**
    * Determines if the key files exist, that is the shared key file and the internal key file.
    * @param files The set of files in the storage area.
    * @return TRUE if both shared.key and internal.key are in the storage path, FALSE if 
    *          one or
    * none of the files are found. 
    */
   private boolean hasSharedAndInternalKeys(File[] files) {

      // A missing or unreadable key directory counts as not set up.
      if (files == null) return false;

      int shared_idx = -1; //not used at the moment
      int internal_idx = -1; //not used at the moment
      boolean has_shared_file = false;
      boolean has_internal_file = false;

      for (int i = 0; i < files.length; i++) {
         File f = files[i];
         logger.log.info("File: " + f.getName());
         // Names are matched ignoring case, so SHARED.KEY also counts.
         if (f.getName().equalsIgnoreCase(SHARED_NAME + KEY_SUFFIX)) {
            has_shared_file = true;
            shared_idx = i;
         } else if (f.getName().equalsIgnoreCase(INTERNAL_NAME + KEY_SUFFIX)) {
            has_internal_file = true;
            internal_idx = i;
         }
      }
      if (!has_internal_file || !has_shared_file) {
         logger.log.info("Had NO internal and shared keys.");
         return false;
      } else {
         logger.log.info("Had internal and shared keys.");
         return true;
      }
   }


   public boolean sharedKeyFileExists() {
      File f = new File(Directories.keyPath + File.separatorChar + SHARED_NAME + KEY_SUFFIX);
      return f.exists();
   }


   public boolean internalKeyFileExists() {
      File f = new File(Directories.keyPath + File.separatorChar + INTERNAL_NAME + KEY_SUFFIX);
      return f.exists();
   }



   /**
    * Creates a shared key file as well as an internal key file, each holding
    * one newly generated key.
    * 
    * @return The two key files - shared.key and internal.key.
    * @throws IOException If an exception occurs during the creation of key files.
    */
   private File[] createKeyFiles() throws IOException {

      File shared_key_file = new File(Directories.keyPath + "/" + SHARED_NAME + KEY_SUFFIX);
      File internal_key_file = new File(Directories.keyPath + "/" + INTERNAL_NAME + KEY_SUFFIX);
      //create the return value
      File[] key_files = new File[2];
      key_files[SHARED_INDEX] = shared_key_file;
      key_files[INTERNAL_INDEX] = internal_key_file;
      // createNewFile does not replace an existing file, but writeFile below overwrites its
      // contents anyway.
      // The data folder may not exist yet on a new primary node.
      new File(Directories.keyPath).mkdirs();
      shared_key_file.createNewFile();
      internal_key_file.createNewFile();

      //now fill the two files with the header and key
      ByteBuffer shared_data = ByteBuffer.allocate(KEY_SIZE + HEADER_SIZE);
      for (int i = 0; i < HEADER_SIZE; i++) { //zeroed header
         shared_data.put((byte) 0);
      }
      // Each file gets its own key, so shared and internal keys always differ.
      byte[] key = generateKey();
      shared_data.put(key);
      //write the shared key file
      writeFile(shared_key_file, shared_data.array());

      ByteBuffer internal_data = ByteBuffer.allocate(KEY_SIZE + HEADER_SIZE);
      for (int i = 0; i < HEADER_SIZE; i++) { //zeroed header
         internal_data.put((byte) 0);
      }
      key = generateKey();
      internal_data.put(key);
      //write the internal key file
      writeFile(internal_key_file, internal_data.array());

      return key_files;
   }


   /**
    * Create a random byte array of the key manager's KEY_SIZE.
    *
    * @return An array of bytes that represent the key used for encrypting data.
    */
   public byte[] generateKey() {
      byte[] ret = new byte[KEY_SIZE];
      random.nextBytes(ret);
      
      return ret;
   }


   /**
    * Loads the keys of every .key file into the key map, under the file name
    * without its suffix.
    * @return The number of key files loaded.
    */
   private int loadKeysFromFiles(File[] files) {

      int count = 0;
      String file_name = "";
      String short_name = "";

      // Files whose canonical path cannot be resolved are skipped without a message.
      for (int i = 0; i < files.length; i++) {
         try {
            file_name = files[i].getCanonicalPath();
         } catch (IOException ioex) {
            continue;
         }
         if (file_name.endsWith(KEY_SUFFIX)) {
            short_name = file_name.substring(file_name.lastIndexOf(File.separatorChar) + 1);
            // Strips the suffix: ".../shared.key" gives "shared", the name getKeys is called with.
            short_name = short_name.substring(0, short_name.lastIndexOf('.'));
            // readFile returns null on error, and such a file is skipped.
            byte[] data = readFile(files[i]);
            if (data == null) continue;
            logger.log.error("Number of keys in file {0}, {1}", new Object[] {file_name, new Integer(data.length/KEY_SIZE)});
            List keys = parseKeys(data);
            keyMap.put(short_name, keys);
            count++;
         }
      }
      return count;
   }


   /**
    * Return the keys for a key type, newest first. If no keys are loaded for
    * the key type, the key files are reloaded.
    *
    * @param keyType The key type, for example, SHARED_NAME or INTERNAL_NAME.
    * @return The list of keys for this key type, or null if there are none.
    */
   public synchronized List getKeys(String keyType) {
      // An unknown type reloads all key files from disk each time it is asked for; the keys held
      // in memory, written or not, are put back over the loaded ones.
      List ret = (List)keyMap.get(keyType);
      if (ret == null) {
         Hashtable held = new Hashtable(keyMap);
         try {
            loadKeyFiles();
         } catch (IOException ioex) {
            ioex.printStackTrace();
         }
         keyMap.putAll(held);
         ret = (List)keyMap.get(keyType);
      }

      return ret;
   }

   public byte[] randomBytes(int size) {
      
      byte[] bytes = new byte[size];
      random.nextBytes(bytes);
      return bytes;
   }


   /**
    * Replaces the keys for a key type.
    *
    * @param keytype The key type for which the keys apply.
    * @param keys The list of byte arrays that represent the keys that can decrypt.
    */
   public synchronized void putKeys(String keytype, List keys) {
      keyMap.put(keytype, keys);
   }


   /**
    * Add the new key to the keys for the keyType. The new key becomes the first key
    * in the list of keys for a keyType.
    *
    * @param keytype The keytype by which the key will be referred to.
    * @param key the byte array of the key that has been generated elsewhere.
    * @return TRUE if the method succeeds, FALSE if the key is not KEY_SIZE bytes long.
    */
   public synchronized boolean addKey(String keytype, byte[] key) {
      // Only 32-byte keys are accepted; a null key throws here.
      if (key.length != KEY_SIZE) {
         return false;
      }
      List keys = getKeys(keytype);
      if (keys == null) {
         keys = new ArrayList();
      }
      // Index 0 is the newest key, the one encryption uses; older keys stay for decrypting.
      keys.add(0, key);
      putKeys(keytype, keys);
      return true;
   }


   /**
    * Writes the keys of every key type in the key map to its key file.
    */
   public synchronized void writeKeyFiles() throws IOException {


      File f = null;
      ByteBuffer payload = null;

      // Each file is rewritten whole with every key of its type, newest first, so a type with 3
      // keys gives 108 bytes.
      for (Enumeration iter = keyMap.keys(); iter.hasMoreElements(); ) {
         String key = (String)iter.nextElement();

         payload = ByteBuffer.allocate(((List)keyMap.get(key)).size() * RECORD_SIZE);
         for (Iterator iter2 = ((List)keyMap.get(key)).iterator(); iter2.hasNext(); ) {
            for (int i = 0; i < HEADER_SIZE; i++) {             
               payload.put((byte)0);
            }
            byte[] keyRecord = (byte[])iter2.next();
            // Writes exactly KEY_SIZE bytes, so a shorter key array throws and a longer one is
            // cut.
            payload.put(keyRecord, 0, KEY_SIZE);
         }

         f = new File(Directories.keyPath + "/" + key + KEY_SUFFIX);
         try {
            writeFile(f, payload.array());
         } catch (IOException ioex) {
            throw ioex;
         }
      }
      return;
   }


   /**
    * Parse a collection of keys into a list of (KEY_SIZE) byte arrays.
    * @param data The key records packed together.
    */
   public List parseKeys(byte[] data) {

      List keys = new ArrayList();
      if (data == null) {
         return keys;
      }

      // Trailing bytes short of a full 36-byte record are ignored; a 40-byte file yields one key.
      int iterations = data.length / RECORD_SIZE;


      for (int i = 0; i < iterations; i++) {
         // Skips the 4-byte header: record i's key starts at 4 + 36*i, so key 1 starts at byte 40.
         int offset = HEADER_SIZE + i * RECORD_SIZE;
         byte[] key = new byte[KEY_SIZE];
         for (int j = 0; j < KEY_SIZE; j++) {
            key[j] = data[offset + j];
         }
         keys.add(key);
      }
      logger.log.debug("Read {0} number of keys.", new Integer(keys.size()));
      return keys;
   }



   private byte[] readFile(File f) {


      byte[] buff = null;
      try {
         FileInputStream in = new FileInputStream(f);
         // Sizes the buffer by available(), and a single read may fill less than that.
         buff = new byte[in.available()];
         in.read(buff);
         in.close();

      } catch (Exception ex) {
         logger.log.info("Trouble reading file {0}, {1}", new String[] {f.getAbsolutePath(), ex.getMessage()});
         buff = null;
      }

      return buff;
   }



   /**
    * Replaces the whole file content; a failure part way can leave the file shortened.
    */
   private void writeFile(File f, byte[] data) throws IOException {

      
      FileOutputStream f_out = null;
      try {
         f_out = new FileOutputStream(f);
      } catch (FileNotFoundException fnfex) {
         logger.log.error("File {0} not found.", f.getAbsolutePath());
         throw fnfex;
      }
      
      try {
         logger.log.warn("writing file {0}", f);
         f_out.write(data);
         f_out.close();
      } catch (IOException ioex) {
         logger.log.error("Unable to write to file {0}.", f.getAbsolutePath());
         throw ioex;
      }
   }

}
