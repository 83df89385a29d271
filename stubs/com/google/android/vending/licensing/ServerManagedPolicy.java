// Stand-in for com.google.android.vending.licensing.ServerManagedPolicy of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

import android.content.Context;

/** Allows access only after the server said LICENSED, which this stand-in's server never says. */
public class ServerManagedPolicy implements Policy {
    private static final int LICENSED = 0x0;

    private final Obfuscator obfuscator;
    private int lastResponse = -1;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        this.obfuscator = obfuscator;
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
