// Stand-in for com.google.android.vending.licensing.Policy of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

/** Decides from the server's responses whether the app may run. */
public interface Policy {
    void processServerResponse(int response);

    boolean allowAccess();
}
