/*
 * Keeps a numbered registry of CharMap<Integer> instances in two static maps shared by every
 * caller, and stores it as text lines. register hashes a map's short encoding so that equal
 * contents share one index, and getCharMap returns the stored copy for that index. listEntries and
 * saveToFile write each entry as its index, a semicolon and the hex of its shorts. loadFromFile
 * and load read such lines back through setEntries, which swaps in the loaded maps unless they
 * match the current ones index by index.
 */
package com.belmezo.misc.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;
import com.belmezo.misc.io.RootedFileOutputStream;
import com.belmezo.misc.util.HexUtil;
import com.belmezo.misc.util.TextIO;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stores/loads {@link CharMap}s in a simple text file.
 *
 * Equality is handled via the SHA-256 hex of the encoded content.
 *
 * Each line of the file holds one entry: index{@code ;}hex-encoded shorts of the {@link CharMap}.
 */

public class CharMapStore {

    /**
     * Keys are the indices 0, 1, 2 and so on in registration order, so the map size is also the
     * next free index.
     */
    private static final Map<Integer, CharMap<Integer>> charMaps = new LinkedHashMap<Integer, CharMap<Integer>>();

    /**
     * Maps the SHA-256 hex of a map's encoding to its index; register uses it to find an equal map
     * that is already stored.
     */
    private static final LinkedHashMap<String, Integer> indexByKey = new LinkedHashMap<String, Integer>();

    /**
     * Guards insertion in register and whole saves and loads.
     */
    private static final Object lock = new Object();

    public static CharMap<Integer> getCharMap(int charMapNum) {

        // is in CharMapStore
        if(charMapNum >= charMaps.size()) {
            // An index at or above the number of stored maps is rejected here instead of giving
            // null.
            throw new IllegalArgumentException("no charmap in store for index " + charMapNum);
        }

        // get it
        return charMaps.get(charMapNum);
    }

    /**
     * Registers the {@link CharMap} while obtaining an logical integer for identifing.
     *
     * @param charMap map to register
     * @return internal index for later retrieving of CharMap
     */
    public static int register(CharMap<Integer> charMap) {

        // The content key is the hash of the little-endian hex of the char/key short pairs, so two
        // maps with the same pairs in the same order get the same key.
        String sha256Key = sha256Hex(toHexString(charMap.toShortArray()));
        if(!indexByKey.containsKey(sha256Key)) {
            synchronized(lock) {
                // A copy is stored, so later put or remove calls on the caller's map do not change
                // the registered one.
                final CharMap<Integer> cm = new CharMap<Integer>(charMap);
                // The new index is the current size, for example 3 when indices 0 to 2 are taken,
                // and size()-1 after the put records that same value.
                charMaps.put(charMaps.size(), cm);
                indexByKey.put(sha256Key, charMaps.size() - 1);
            }
        }
        return indexByKey.get(sha256Key);
    }

    private static String toHexString(final short[] shorts) {
        final StringBuilder sb = new StringBuilder();
        for (final short split : shorts) {
            // Low byte first: the short 0x0102 becomes the bytes 0x02 and 0x01, the order that
            // fromHexString reads back.
            final byte[] bytes = new byte[]{(byte) (split & 0xff), (byte) ((split >> 8) & 0xff)};
            for (int i = 0; i < bytes.length; i++) {
                sb.append(HexUtil.toHex(bytes[i]));
            }
        }
        return sb.toString();
    }

    private static short[] fromHexString(final String hexString) {
        final int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            // Two hex digits give one byte, the first as the high nibble, so "1f" gives 0x1F.
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }

        // Two bytes per short: following the example above, the bytes 0x02 and 0x01 become the
        // short 0x0102 again under little-endian order.
        short[] ret = new short[data.length / 2];
        for(int i = 0; i < data.length-1; i+=2) {
            ByteBuffer buffer = ByteBuffer.allocate ( 2 );
            buffer.order ( ByteOrder.LITTLE_ENDIAN );
            buffer.put ( data [i] );
            buffer.put ( data [i + 1] );
            ret[i/2] = buffer.getShort ( 0 );
        }

        return ret;
    }

    private static String sha256Hex(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch(NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        try {
            // The digest covers the UTF-8 bytes of the hex text, not the shorts themselves, so
            // setEntries can hash the hex it reads from a file and get the same key that register
            // computes.
            digest.update(s.getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        byte[] rawByte = digest.digest();

        // The 32 digest bytes are written as hex text and used as the lookup key.
        StringBuilder sb = new StringBuilder();
        for(byte b : rawByte) {
            sb.append(HexUtil.toHex(b));
        }

        return sb.toString();
    }

    public static List<String> listEntries() {

        // One line per stored map in index order, for example "0;" followed by its hex; setEntries
        // splits these lines on the semicolon.
        final List<String> l = new LinkedList<String>();
        for (Integer num : charMaps.keySet()) {
            String row = num+";"+toHexString(charMaps.get(num).toShortArray());
            l.add(row);
        }
        return l;
    }


    /**
     * Saves the entries as text lines; a file name ending in {@code .gz} is gzipped.
     *
     * @param absolute path of the file
     * @throws IOException
     */
    public static void saveToFile(String absolute) throws IOException {
        synchronized(lock) {
            final File f = new File(absolute);
            if(!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            final List<String> lines = listEntries();
            final String[] ln = lines.toArray(new String[lines.size()]);
            final Charset charset = Charset.defaultCharset();
            final java.io.File parent = f.getParentFile();
            if(parent != null) {
                parent.mkdirs();
            }
            BufferedWriter writer = null;
            try {
                // A name ending in .gz wraps the file stream in gzip; the text is encoded in the
                // platform default charset, which both loaders also use.
                boolean zip = f.getName().endsWith(".gz");
                writer = new BufferedWriter(
                        new OutputStreamWriter(zip ? new GZIPOutputStream(new RootedFileOutputStream(f)) : new RootedFileOutputStream(
                                f), charset));
                for(String l : ln) {
                    // Blank lines are not written.
                    final String nt = l.trim();
                    if(!nt.isEmpty()) {
                        writer.write(nt);
                        writer.newLine();
                    }
                }
                writer.flush();
            } finally {
                // Closing in finally releases the file and finishes any gzip stream, even when a
                // write fails.
                if(writer != null) {
                    writer.close();
                }
            }
        }
    }

    public static void loadFromFile(final String absolutePath) throws IOException {
        synchronized(lock) {
            final File f = new File(absolutePath);
            // A missing file is reported as an IOException rather than loaded as an empty list.
            if(!f.exists()) {
                throw new IOException(absolutePath + " not existing");
            }
            setEntries(TextIO.readLines(f, Charset.defaultCharset()));
        }
    }

    public static void load(InputStream is) throws IOException {
        synchronized(lock) {
            setEntries(TextIO.readLines(is, Charset.defaultCharset()));
        }
    }

    private static void setEntries(List<String> entries) {
        final LinkedHashMap<Integer, CharMap<Integer>> argCharCharMaps = new LinkedHashMap<Integer, CharMap<Integer>>();
        final LinkedHashMap<String, Integer> newIndexByKey = new LinkedHashMap<String, Integer>();
        for (String entry : entries) {
            String[] entryParts = entry.split(";");
            short[] sa = fromHexString(entryParts[1]);
            CharMap<Integer> m = new CharMap<Integer>(sa, 0, sa.length, Integer.class);
            String key = sha256Hex(entryParts[1]);
            // The map is stored under the index written in the line, while newIndexByKey records
            // its position in the file; the two agree only when the lines are numbered 0, 1, 2 in
            // order.
            argCharCharMaps.put(Integer.parseInt(entryParts[0]), new CharMap<Integer>(m));
            newIndexByKey.put(key, argCharCharMaps.size() - 1);
        }
        // The current maps are kept when there are no more loaded maps than stored ones and they
        // match index by index; for example, 3 stored maps and a file holding the same first 2
        // change nothing. A file with more entries, or any entry that differs, replaces
        // everything.
        boolean oldAndNewDontHaveSameIndices = false;
        if (argCharCharMaps.size() <= charMaps.size()) {
            for (int i = 0; i < argCharCharMaps.size(); i++) {
                if (!getCharMap(i).equals(argCharCharMaps.get(i))) {
                    oldAndNewDontHaveSameIndices = true;
                    break;
                }
            }
        } else {
            oldAndNewDontHaveSameIndices = true;
        }

        if (oldAndNewDontHaveSameIndices == false) {
            final Logger2 logger = Logger2.forTag(CharMapStore.class.getName());
            logger.log(
                    Logger2.DEBUG,
                    "New CharMapList is contained in old and has the same indices. Don't need to change anything.");
        } else {
            final Logger2 logger = Logger2.forTag(CharMapStore.class.getName());
            logger.log(
                    Logger2.INFO,
                    "New CharMapList is not contained in old or has different indices. Overwrite old CharMapList with new.");
            // Both maps are cleared and refilled together, so that indices and content keys stay
            // consistent.
            charMaps.clear();
            charMaps.putAll(argCharCharMaps);
            indexByKey.clear();
            indexByKey.putAll(newIndexByKey);
        }
    }
}
