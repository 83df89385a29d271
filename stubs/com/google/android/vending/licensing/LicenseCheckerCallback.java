// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

/** The answer of a licence check (members as this project's LVL build calls them). */
public interface LicenseCheckerCallback {
    void allow();

    /** reason: the server's response code (1 NOT_LICENSED, 2 LICENSED_OLD_KEY, 3 ERROR_NOT_MARKET_MANAGED, …). */
    void dontAllow(int reason);

    /** errorCode: 257 ERROR_CONTACTING_SERVER, 258 ERROR_INVALID_PACKAGE_NAME, 259 ERROR_NON_MATCHING_UID. */
    void applicationError(int errorCode);
}
