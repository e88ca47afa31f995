/*
 * Declares integer return codes as constants, numbered consecutively from 0x8000 to 0x8024, for
 * implementers or static references to share.
 */
package com.lanlenix.core.chart.source;

public interface ReturnCodes {

  /**
   * CODE_8000_ALT has the same value as CODE_8000, and CODE_8014_ALT the same as CODE_8014. A
   * switch statement therefore cannot use both names of a pair as case labels, and comparing a
   * value cannot tell the two names apart.
   */
  public static final int
  CODE_8000         = 0x8000,
  CODE_8014_ALT     = 0x8014,

  CODE_8000_ALT     = 0x8000,
  CODE_8001         = 0x8001,

  CODE_8002         = 0x8002,
  CODE_8003         = 0x8003,

  CODE_8004         = 0x8004,
  CODE_8005         = 0x8005,
  CODE_8006         = 0x8006,
  CODE_8007         = 0x8007,
  CODE_8008         = 0x8008,
  CODE_8009         = 0x8009,
  CODE_800A         = 0x800A,
  CODE_800B         = 0x800B,
  CODE_800C         = 0x800C,
  CODE_800D         = 0x800D,
  CODE_800E         = 0x800E,
  CODE_800F         = 0x800F,
  CODE_8010         = 0x8010,
  CODE_8011         = 0x8011,
  CODE_8012         = 0x8012,
  CODE_8013         = 0x8013,
  CODE_8014         = 0x8014,
  CODE_8015         = 0x8015,
  CODE_8016         = 0x8016,
  CODE_8017         = 0x8017,
  CODE_8018         = 0x8018,
  CODE_8019         = 0x8019,
  CODE_801A         = 0x801A,
  CODE_801B         = 0x801B,
  CODE_801C         = 0x801C,
  CODE_801D         = 0x801D,
  CODE_801E         = 0x801E,
  CODE_801F         = 0x801F,
  CODE_8020         = 0x8020,
  CODE_8021         = 0x8021,
  CODE_8022         = 0x8022,
  CODE_8023         = 0x8023,
  CODE_8024         = 0x8024;

}
