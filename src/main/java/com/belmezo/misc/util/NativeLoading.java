package com.belmezo.misc.util;

/**
 * Switch for the loading of native libraries. Loading is disabled when the system property or,
 * if that is not set, the environment variable "NATIVE_LOADING_DISABLED" is a non-zero number or
 * "true"; callers then take the libraries as already loaded.
 */
public final class NativeLoading {

    private NativeLoading() { }

    public static boolean isDisabled() {
        String configStr = System.getProperty("NATIVE_LOADING_DISABLED");
        if (configStr == null) {
            configStr = System.getenv("NATIVE_LOADING_DISABLED");
        }
        if (configStr == null) {
            return false;
        }
        try {
            return Integer.parseInt(configStr.trim()) != 0;
        } catch (NumberFormatException e) {
            return Boolean.parseBoolean(configStr.trim());
        }
    }
}
