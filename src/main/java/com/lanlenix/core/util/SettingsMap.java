package com.lanlenix.core.util;

import com.lanlenix.core.util.encoding.base64.Base64Codec;

import java.util.HashMap;

public class SettingsMap extends HashMap {

  private boolean modified = false;

  /**
   * Returns the value of the requested setting in boolean form, or defaultSetting if it doesn't exist.
   */
  public boolean getBoolean(String key, boolean defaultSetting) {
    try {
      String value = (String) get(key);
      if (value == null) {
        return defaultSetting;
      }
      // Any text other than "true", ignoring case, gives false, not the default.
      return Boolean.valueOf(value).booleanValue();
    } catch (Exception e) {
      return defaultSetting;
    }
  }

  /**
   * Returns the value of the requested setting in byte array form, or defaultSetting if it doesn't exist.
   */
  public byte[] getBytes(String key, byte[] defaultSetting) {
    try {
      // A missing key or undecodable text falls back to the default through the catch.
      return Base64Codec.decode((String) get(key));
    } catch (Exception e) {
      return defaultSetting;
    }
  }

  /**
   * Returns the value of the requested setting in integer form, or defaultSetting if it doesn't exist.
   */
  public int getInt(String key, int defaultSetting) {
    try {
      // A missing key or a non-numeric or out-of-range value all give the default through the
      // catch.
      return Integer.parseInt((String) get(key));
    } catch (Exception e) {
      return defaultSetting;
    }
  }

  /**
   * Returns the value of the requested setting in long form, or defaultSetting if it doesn't exist.
   */
  public long getLong(String key, long defaultSetting) {
    try {
      return Long.parseLong((String) get(key));
    } catch (Exception e) {
      return defaultSetting;
    }
  }

  /**
   * Returns the value of the requested setting in String form, or defaultSetting if it doesn't exist.
   */
  public String getString(String key, String defaultSetting) {
    try {
      String returnVal = (String) get(key);
      if (returnVal != null) {
        return returnVal;
      }
      return defaultSetting;
    } catch (Exception e) {
      e.printStackTrace();
      return defaultSetting;
    }
  }

  /**
   * Sets modified even when the map is already empty.
   */
  public void clear() {
    modified = true;
    super.clear();
  }

  /**
   * Resets the modified state so future calls to isModified will return false until more modifications are made.
   */
  public void resetModified() {
    modified = false;
  }

  /**
   * Returns the modified state of this settings map. Any operations on the settings map which would alter its contents will cause
   * this method to return true.
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * All typed put helpers come through here or through remove, so every write marks the map
   * modified.
   */
  public Object put(Object key, Object value) {
    modified = true;
    return super.put(key, value);
  }

  /**
   * Puts a boolean value in to the this SettingsMap with the given key.
   */
  public Object putBoolean(String key, boolean value) {
    return put(key, Boolean.toString(value));
  }

  /**
   * Puts a byte array in to the this SettingsMap with the given key. The bytes are stored as a string encoded with
   * Base64Codec. If the input array is null, then the entry in the map is simply removed.
   */
  public Object putBytes(String key, byte[] bytes) {
    if (bytes == null) {
      return remove(key);
    }

    String b64EncodedBytes = Base64Codec.encode(bytes);
    return putString(key, b64EncodedBytes);
  }

  /**
   * Puts a integer in to the this SettingsMap with the given key.
   */
  public Object putInt(String key, int value) {
    return put(key, Integer.toString(value));
  }

  /**
   * Puts a long in to the this SettingsMap with the given key.
   */
  public Object putLong(String key, long value) {
    return put(key, Long.toString(value));
  }

  /**
   * Puts a String in to the this SettingsMap with the given key. If the input String is null, then the entry in the map is simply
   * removed.
   */
  public Object putString(String key, String value) {
    if (value == null) {
      return remove(key);
    }

    return put(key, value);
  }

  /**
   * Marks the map modified even when the key was absent.
   */
  public Object remove(Object key) {
    modified = true;
    return super.remove(key);
  }
}
