// Stand-in for com.google.android.vending.licensing.Obfuscator of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

/** Hides the stored licence responses from a reader of the app's preferences. */
public interface Obfuscator {
}
