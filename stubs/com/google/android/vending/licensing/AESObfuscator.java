// Stand-in for com.google.android.vending.licensing.AESObfuscator of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

/** Keeps its salt, package and device id; this stand-in stores no licence response, so it hides nothing. */
public class AESObfuscator implements Obfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
