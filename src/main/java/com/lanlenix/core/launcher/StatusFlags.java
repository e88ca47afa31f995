package com.lanlenix.core.launcher;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * StatusFlags contains an integer for storing four bit-flags about a server's operational status
 * (program correctness).
 * the four hard-coded flags can express the different states of the application.
 * <p>
 * Usage of the flags is done by calling setFlag, clearFlag, hasFlag, getStatus and isOk.
 */
public class StatusFlags {

  /** <code>STATUS_OK</code> is a bitmask that defines the normal operational state of a server. */
  public static final int STATUS_OK = 0; // 0 0 0 0...

  /**
   * Program correctness flags:
   */
  public static final int STATUS_CANNOT_LOG = 1; // 0 0 0 1...
  /** Flag currently not in use. */
  public static final int STATUS_RESERVED = 2; // 0 0 1 0...
  /** Flag that indicates that the server is started with an illegal configuration. */
  public static final int STATUS_ILLEGAL_CONFIGURATION = 4; // 0 1 0 0...
  /**
   * Flag that indicates a central logging failure.
   */
  public static final int STATUS_CENTRAL_LOGGING_FAILURE = 8; // 1 0 0 0...

  /** private unique instance. */
  private static StatusFlags instance = null;

  /** Current status flags, starting in the state 'STATUS_OK'. */
  private int status = STATUS_OK;

  //------------------------------------------------------------------------------------------------------------
  //  private constructor, getInstance()
  //------------------------------------------------------------------------------------------------------------

  /**
   * Private constructor that guarantees the singleton property and function of StatusFlags.
   * Usage of this class through immediate method calls to getInstance().
   */
  private StatusFlags() {
    // As in CoreManager, the constructor stores itself in instance for getInstance to return.
    instance = this;
  }

  /**
   * Returns the unique instance of the StatusFlags.
   *
   * @return the unique instance of the StatusFlags.
   */
  public static synchronized StatusFlags getInstance() {
    if (instance == null) {
      new StatusFlags();
    }
    return instance;
  }

  //------------------------------------------------------------------------------------------------------------
  //  public methods for setting, clearing, returning flags
  //------------------------------------------------------------------------------------------------------------

  /**
   * setFlag sets a bit in the status integer according to the given bit mask param.
   * Note that several flags may be set simultaneously using a bit mask combination
   * of different flag constants, e.g. setFlag(STATUS_CANNOT_LOG|STATUS_ILLEGAL_CONFIGURATION);
   *
   * @param bitmask the bit-mask indicating the bits to be set according to the
   * constants of this class
   */
  public void setFlag(
      int bitmask) {
    // OR only adds bits; setting a flag that is already set leaves the status unchanged.
    status = status | bitmask;
  }

  /**
   * clearFlag clears a bit in the status integer according to the given bit mask param.
   * Note that several flags may be cleared simultaneously by using a bit mask combination
   * of different flag constants, e.g. clearFlag(STATUS_CANNOT_LOG|STATUS_ILLEGAL_CONFIGURATION);
   *
   * @param bitmask the bit-mask indicating the bits to be cleared according to the
   * constants of this class
   */
  public void clearFlag(
      int bitmask) {
    // AND with the complement clears only the given bits. Status 0b1101 with mask 0b0101 becomes
    // 0b1000.
    status = status & ~bitmask;
  }

  /**
   * hasFlag(bitmask) checks if a bit in the status integer is set according to the given bit mask param.
   * Note that only one flag can be checked a time.
   *
   * @param bitmask the bit-mask indicating the bit to be checked according to the
   * constants of this class
   * @return boolean
   */
  public boolean hasFlag(
      int bitmask) {

    // With a combined mask this is true if any one of the bits is set. The "> 0" test relies on
    // all flags staying below bit 31.
    return ((status & bitmask) > 0);
  }

  /**
   * getStatus() returns the integer value of the current status for the server.
   *
   * @return the current status of the server
   */
  public int getStatus() {
    return status;
  }

  /**
   * isOk() returns true only if the status is STATUS_OK.
   *
   * @return boolean true only if all flags are cleared.
   */
  public boolean isOk() {

    return (status == STATUS_OK);
  }

  /**
   * selfTest() tests setting, clearing and accessing a status flag and prints the results.
   *
   * @param inputString command-line arguments (not used)
   */
  public static void selfTest(
      String[] inputString) {

    StatusFlags status = StatusFlags.getInstance();
    status.setFlag(STATUS_CANNOT_LOG);
    // The zero padding is hand-written because toBinaryString drops leading zeros: status 1 prints
    // as "1", and with the prefix as "0001".
    System.out.println("set STATUS_CANNOT_LOG    -> status = 000" + Integer.toBinaryString(status.getStatus()));
    status.setFlag(STATUS_ILLEGAL_CONFIGURATION);
    System.out.println("set STATUS_ILLEGAL_CONFIGURATION   -> status = 0" + Integer.toBinaryString(status.getStatus()));
    status.setFlag(STATUS_CENTRAL_LOGGING_FAILURE);
    System.out.println("set STATUS_CENTRAL_LOGGING_FAILURE      -> status = " +
        Integer.toBinaryString(status.getStatus()));

    status.clearFlag(STATUS_CANNOT_LOG);
    System.out.println("\nclear STATUS_CANNOT_LOG  -> status = " + Integer.toBinaryString(status.getStatus()));
    status.clearFlag(STATUS_ILLEGAL_CONFIGURATION);
    System.out.println(
        "clear STATUS_ILLEGAL_CONFIGURATION -> status = " + Integer.toBinaryString(status.getStatus()));
    status.clearFlag(STATUS_CENTRAL_LOGGING_FAILURE);
    System.out.println("clear STATUS_CENTRAL_LOGGING_FAILURE    -> status = 000" +
        Integer.toBinaryString(status.getStatus()));

    status.setFlag(STATUS_ILLEGAL_CONFIGURATION);
    System.out.println("\nset STATUS_ILLEGAL_CONFIGURATION   -> status = 0" + Integer.toBinaryString(status.getStatus()));
    System.out.println("STATUS_CANNOT_LOG = " + status.hasFlag(STATUS_CANNOT_LOG));
    System.out.println("STATUS_ILLEGAL_CONFIGURATION = " + status.hasFlag(STATUS_ILLEGAL_CONFIGURATION));

    status.setFlag(STATUS_CANNOT_LOG);
    System.out.println("\nset STATUS_CANNOT_LOG    -> status = 0" + Integer.toBinaryString(status.getStatus()));
    status.setFlag(STATUS_CANNOT_LOG);
    System.out.println("set STATUS_CANNOT_LOG    -> status = 0" + Integer.toBinaryString(status.getStatus()));
    status.clearFlag(STATUS_CANNOT_LOG);
    System.out.println("\nclear STATUS_CANNOT_LOG  -> status = 0" + Integer.toBinaryString(status.getStatus()));
    status.clearFlag(STATUS_CANNOT_LOG);
    System.out.println("clear STATUS_CANNOT_LOG  -> status = 0" + Integer.toBinaryString(status.getStatus()));

    // Each call with a nonzero flowFlag flips debugMode, so two calls restore the original value.
    if (CommandLineBase.flowFlag != 0) {
      SuperStorageEntity.debugMode = SuperStorageEntity.debugMode ? false : true;
    }
  }
} // class
