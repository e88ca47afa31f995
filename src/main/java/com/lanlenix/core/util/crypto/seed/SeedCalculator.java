package com.lanlenix.core.util.crypto.seed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the initial seed value of a Challenge or Synchronized token from the 20-character seed
 * text the user is given. The value is the SHA-1 digest of the seed text (and of the extra text,
 * when one is given), 20 bytes, which the mechanisms use as the HMAC-SHA1 key that turns a PIN
 * and a counter or challenge into the token's answer.
 */
public final class SeedCalculator {

  private SeedCalculator() {
  }

  /**
   * Seed and extra are hashed back to back with nothing between them, so ("ab", "c") and ("a",
   * "bc") give the same 20 bytes. A null seed throws NullPointerException.
   */
  public static byte[] calculateInitialSeedValue(String seed, String extra) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.update(seed.getBytes(StandardCharsets.UTF_8));
      if (extra != null) {
        digest.update(extra.getBytes(StandardCharsets.UTF_8));
      }
      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      // SHA-1 is a digest every Java platform must provide, so this is not expected in practice.
      throw new IllegalStateException("SHA-1 is not available", e);
    }
  }
}
