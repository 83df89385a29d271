// Stand-in for com.google.android.vending.licensing.AESObfuscator of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

/** This stand-in stores no licence response, so there is nothing to hide: it keeps no key. */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
