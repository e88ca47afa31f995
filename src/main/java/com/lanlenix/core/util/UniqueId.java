package com.lanlenix.core.util;

import java.util.Random;

/**
 * This class provides a unique string identifier, which is rendered into base-36. It is made up of a VM identity hashcode,
 * a timestamp, a counter and a random number.
 * <p>
 * When the counter wraps, the constructor blocks until at least one second has passed since the last timestamp.
 */
public final class UniqueId {

  /**
   * The minimum interval of time to wait before the counter may wrap.
   */
  private static long minIntervalMs = 1000;

  /**
   * A fresh object's identity hash is used as a per-VM salt, so ids from two VMs are unlikely to
   * clash.
   */
  private static int identityHash() {
    return new Object().hashCode();
  }

  private static final int vmSalt = identityHash();

  private static final Object LOCK = new Object();
  private static long lastTimestamp = System.currentTimeMillis();
  private static int counter = 0;
  private static Random random = new Random(System.currentTimeMillis());

  private final int salt;
  private final long timestamp;
  private final int sequence;
  private final int nonce;

  public UniqueId() {
    salt = vmSalt;
    synchronized (LOCK) {
      // The counter runs from Short.MIN_VALUE to Short.MAX_VALUE. At most 65535 ids share one
      // timestamp before this waits for a new one.
      if (counter == Short.MAX_VALUE) { // Wrap counter
        // Wait until minIntervalMs has passed since the last timestamp, then reset the counter.
        boolean done = false;
        while (!done) {
          long time = System.currentTimeMillis();
          // The sleep holds LOCK, so other constructors block until the wait is over. An interrupt
          // only retries the loop.
          if (time < lastTimestamp + minIntervalMs) {
            try {
              Thread.sleep(minIntervalMs);
              continue;
            } catch (InterruptedException ie) {
              continue;
            }
          }
          done = true;
          // The counter starts at 0, so the first cycle gives 32767 ids.
          counter = Short.MIN_VALUE;
          lastTimestamp = time;
        }
      }
      timestamp = lastTimestamp;
      sequence = counter++;
      // Math.abs(Integer.MIN_VALUE) stays negative, so the nonce can rarely be negative.
      nonce = Math.abs(random.nextInt());
    }
  }

  /**
   * Returns the ID as a base-36 String.
   */
  public String toString() {
    // The fields are joined with '0' characters. Base-36 text can itself contain '0', so the
    // string cannot be split back into its fields.
    return Integer.toString(salt, 36) + '0' + Long.toString(timestamp, 36) + '0' + Integer.toString(sequence, 36) + '0'
        + Integer.toString(nonce, 36);
  }
}
