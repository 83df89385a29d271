package com.belmezo.misc;

import com.belmezo.misc.logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * serialization tools
 */
class Serialization
{
    /**
     * A null base64Class means no base64 support, and then both encodeBase64 and decodeBase64
     * throw UnsupportedOperationException.
     */
    private static Class base64Class = null;
    private static Method encodeMethod = null;
    private static Method decodeMethod = null;

    static
    {
        try
        {
            // The lookup is reflective, so a class that cannot be found only turns off base64
            // support instead of failing class loading.
            base64Class = Class.forName("com.sun.org.apache.xerces.internal.impl.dv.util.Base64");

            try
            {
                encodeMethod = base64Class.getMethod("encode", byte[].class);
                decodeMethod = base64Class.getMethod("decode", String.class);
            }
            catch (NoSuchMethodException | SecurityException e)
            {
                // If either method is missing, support is turned off for both, even when the other
                // method was found.
                base64Class = null;
            }
        }
        catch (ClassNotFoundException e)
        {
            base64Class = null;
        }
    }

    /**
     * 	clone a serializable object
     *
     * @param obj Serializable object to clone
     * @return cloned object
     */
    public static Object deepCopy(Serializable obj) throws IOException
    {
        // Stays null when the copy cannot be read back. ClassNotFoundException is logged, not
        // thrown, so callers get null while IOException still propagates.
        Object result = null;

        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;

        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);

            ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bin);

            result = ois.readObject();
        }
        catch (ClassNotFoundException e)
        {
            Logger2.forTag(Serialization.class.getName()).logThrowable(Logger2.ERROR, "could not deserialize object",
                    e);
        }
        finally
        {
            if (oos != null)
            {
                oos.close();
            }

            if (ois != null)
            {
                ois.close();
            }
        }

        return result;
    }

    /**
     * 	deserialize java object from an array of bytes
     *
     * @param data byte array holding the object
     * @return unmarshaled object
     *
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        ObjectInputStream ois = null;

        try
        {
            // The constructor reads the stream header first, so empty or truncated data throws
            // here before ois is set, leaving nothing to close.
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        }
        finally
        {
            if (ois != null)
            {
                ois.close();
            }
        }
    }

    /**
     * 	serialize java object to an array of bytes
     *
     * @param o serializable object
     * @return prepared byte array
     *
     * @throws IOException - if this is not a serializable object
     */
    public static byte[] serialize(Serializable o) throws IOException
    {
        ObjectOutputStream oos = null;
        // Created outside the try so its bytes can still be read after the finally block has
        // closed oos.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try
        {
            oos = new ObjectOutputStream(bos);
            // A nested field that is not serializable throws NotSerializableException, which is an
            // IOException, not the ClassCastException below.
            oos.writeObject(o);
        }
        catch (ClassCastException e)
        {
            // The type is logged and the exception rethrown, so the caller still sees the failure.
            Logger2.forTag(Serialization.class.getName()).log(Logger2.WARN,
                    "can't serialize object of type " + o.getClass().getName());
            throw e;
        }
        finally
        {
            if (oos != null)
            {
                oos.close();
            }
        }

        // the stream is closed before its bytes are taken
        return bos.toByteArray();
    }

    /**
     * 	encode byte array as base64 string
     *
     * @param data source array
     * @return string encoded as base64
     */
    public static String encodeBase64(byte[] data)
    {
        if (base64Class == null)
        {
            throw new UnsupportedOperationException("no base64 support");
        }

        String s = null;

        try
        {
            s = (String)encodeMethod.invoke(base64Class, data);
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // InvocationTargetException wraps anything the encoder itself throws, so encoder
            // errors also show up as missing support.
            throw new UnsupportedOperationException("no base64 support");
        }

        return s;
    }

    /**
     * 	decode base64 string to byte array
     *
     * @param base64 base64 encoded string
     * @return source array
     */
    public static byte[] decodeBase64(String base64)
    {
        if (base64Class == null)
        {
            throw new UnsupportedOperationException("no base64 support");
        }

        byte[] b = null;

        try
        {
            b = (byte[])decodeMethod.invoke(base64Class, base64);
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // A decoder failure on malformed input is reported the same way as missing support.
            throw new UnsupportedOperationException("no base64 support");
        }

        return b;
    }
}
