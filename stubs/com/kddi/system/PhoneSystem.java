/*
 * Stand-in for the handset platform's PhoneSystem class, which no registry serves. No handset key
 * bit is ever held, so each press is decided by its key code and game action.
 */
package com.kddi.system;

public class PhoneSystem {
  public static int getKeyState(boolean clear) {
    return 0;
  }
}
