package com.belmezo.misc.types;

import java.lang.reflect.Method;

/**
 * Codec implementation using com.sun.org.apache.xerces.internal.impl.dv.util.Base64 class by reflection.
 */
public class SunBase64ByteArrayStringCodec implements ByteArrayStringCodec {

    private static Class base64Class = null;
    private static Method encodeMethod = null;
    private static Method decodeMethod = null;
    
    static {
        // The class is resolved by reflection, so a missing class, method or permission only
        // leaves base64Class null instead of failing class loading.
        try {
            Class base64 = Class.forName("com.sun.org.apache.xerces.internal.impl.dv.util.Base64");
            try {
                encodeMethod = base64.getMethod("encode", byte[].class);
                decodeMethod = base64.getMethod("decode", String.class);
                
                // Assigned only after both methods were found, so a non-null base64Class means
                // encode and decode are set.
                base64Class = base64;
            } catch (NoSuchMethodException e) {
                base64Class = null;
            } catch (SecurityException e) {
                base64Class = null;
            }
        } catch (ClassNotFoundException e) {
            base64Class = null;
        }
    }

}
