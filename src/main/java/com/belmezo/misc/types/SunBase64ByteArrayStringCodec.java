/*
 * Encodes byte arrays to text and decodes text back through a Base64 class looked up by reflection
 * once, when the class loads. The static block resolves the encode and decode methods, and
 * base64Class is set only if both are found. Each call then goes through invoke, which turns a
 * missing class or any invocation failure into UnsupportedOperationException.
 */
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
        try {
            Class base64 = Class.forName("com.sun.org.apache.xerces.internal.impl.dv.util.Base64");
            try {
                encodeMethod = base64.getMethod("encode", byte[].class);
                decodeMethod = base64.getMethod("decode", String.class);
                
                // Assigned only after both lookups succeed, so a null base64Class tells invoke
                // that support is missing.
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

    /**
     * @throws UnsupportedOperationException if the Base64 class is not available
     */
    public String fromByteArray(byte[] byteArray) {
        return (String) invoke(encodeMethod, byteArray);
    }

    /**
     * @throws UnsupportedOperationException if the Base64 class is not available
     */
    public byte[] fromString(String string) {
        return (byte[]) invoke(decodeMethod, string);
    }

    private static Object invoke(Method method, Object arg) {
        if (base64Class == null) {
            throw new UnsupportedOperationException("no base64 support");
        }
        try {
            // The receiver is null because encode and decode are called as static methods.
            return method.invoke(null, arg);
        } catch (Exception e) {
            throw new UnsupportedOperationException("no base64 support", e);
        }
    }
}
