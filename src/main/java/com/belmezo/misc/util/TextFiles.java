package com.belmezo.misc.util;

import com.belmezo.misc.io.File;
import com.belmezo.misc.io.RootedFileInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reads text files.
 */
@Deprecated
public abstract class TextFiles {
    /** Creates a reader for a file. */
    private static BufferedReader openReader(final File file, Charset encoding) throws IOException {
        // The name suffix alone decides, case-sensitively, so a ".GZ" file is read as plain text.
        if (file.getName().endsWith(".gz")) {
            RootedFileInputStream fis = new RootedFileInputStream(file);
            try {
                return new BufferedReader(new InputStreamReader(new GZIPInputStream(fis), encoding));
            } catch (IOException e) {
                fis.close();
                throw e;
            }
        } else {
            return new BufferedReader(new InputStreamReader(
                    new RootedFileInputStream(file), encoding));
        }
    }

    /**
     * Reads a text file line by line into a list of strings.
     * Comments and empty lines are skipped, the read lines are trimmed.
     *
     * @param file          The text file to read from.
     * @param commentPrefix The comment prefix, lines starting with this string are skipped.
     * @param encoding      The encoding used to decode the binary chunks.
     */
    public static List<String> readLines(final File file, final String commentPrefix, Charset encoding) throws IOException {
        final List<String> result = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = openReader(file, encoding);
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // skip comments
                if (commentPrefix == null || commentPrefix.isEmpty() || !line.startsWith(commentPrefix)) {
                    // The comment prefix was checked before trimming, so "  # x" is kept as "# x"
                    // with prefix "#". A null or empty prefix skips nothing.
                    line = line.trim();
                    if (!line.isEmpty()) {
                        result.add(line);
                    }
                }
            }
        } finally {
            // reader is null if opening failed. Closing it closes the wrapped file stream too.
            if (reader != null) {
                reader.close();
            }
        }
        return result;
    }

    /**
     * Reads a text file line by line into an array of strings.
     * Comments and empty lines are skipped, the read lines are trimmed.
     *
     * @param file          The text file to read from.
     * @param commentPrefix The comment prefix, lines starting with this string are skipped.
     * @param encoding      The encoding used to decode the binary chunks.
     */
    public static String[] readLinesArray(final File file, final String commentPrefix, Charset encoding) throws IOException {
        List<String> list = readLines(file, commentPrefix, encoding);
        // Same filtering and trimming as readLines.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Reads a text file into a string.
     *
     * @param file     The text file to read from.
     * @param encoding The encoding used to decode the binary chunks.
     */
    public static String readText(final File file, Charset encoding) throws IOException {
        final StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = openReader(file, encoding);
            // readLine strips "\n", "\r" and "\r\n" alike; every line is rebuilt with '\n'.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line).append('\n');
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // All trailing newlines are removed, so trailing blank lines are lost too, e.g. "a\n\n\n"
        // becomes "a". An empty file gives "".
        return TextUtils2.trimTrailingChar(sb.toString(), '\n');
    }
}
