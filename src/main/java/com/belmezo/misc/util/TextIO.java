package com.belmezo.misc.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Common interface to a read/write text files.
 */
public abstract class TextIO {

    /**
     * Writes String array to file.
     * @param lines      Lines to write to file. Trailing newline is added.
     * @param keepIndent If false lines are trimmed before written and empty lines are skipped.
     */
    public static void writeLines(final File file, final String[] lines, Charset encoding, boolean keepIndent) throws IOException {
        // Missing parent directories are created. If that fails, opening the output stream throws.
        final File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        BufferedWriter writer = null;
        try {
            // The name suffix alone selects gzip, case-sensitively.
            if (file.getName().endsWith(".gz")) {
                GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(file));
                writer = new BufferedWriter(new OutputStreamWriter(gos, encoding));
            } else {
                // An existing file is truncated, not appended to.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
            }
            for (String l : lines) {
                // A null element throws. With keepIndent, empty lines are written as well.
                String line = keepIndent ? l : l.trim();
                if (keepIndent || !line.isEmpty()) {
                    writer.write(line);
                    // newLine writes the platform line separator, so output differs between
                    // Windows and Unix.
                    writer.newLine();
                }
            }
            writer.flush();
        } finally {
            if (writer != null) {
                // Closing the writer closes the wrapped streams; for gzip output this also writes
                // the trailer.
                writer.close();
            }
        }
    }

    /**
     * Writes lines to file as they are, keeping indentation.
     * @param lines Lines to write to file. Trailing newline is added.
     */
    public static void writeLines(File file, List<String> lines, Charset encoding) throws IOException {
        // This overload always keeps indentation and empty lines.
        writeLines(file, lines.toArray(new String[lines.size()]), encoding, true);
    }

    /**
     * Reads a text file line by line into a list of strings.
     * Lines are trimmed and empty lines are skipped.
     */
    public static List<String> readLines(final File file, Charset encoding) throws IOException {
        final List<String> result = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            if (file.getName().endsWith(".gz")) {
                FileInputStream fis = new FileInputStream(file);
                GZIPInputStream gis;
                try {
                    gis = new GZIPInputStream(fis);
                } catch (IOException e) {
                    fis.close();
                    throw e;
                }
                reader = new BufferedReader(new InputStreamReader(gis, encoding));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            }
            // No comment skipping here; every non-blank line is kept after trimming.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (!line.isEmpty()) {
                    result.add(line);
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return result;
    }

    /**
     * Reads a text file line by line into a list of strings.
     * Lines are trimmed and empty lines are skipped.
     */
    public static List<String> readLines(final InputStream is, Charset encoding) throws IOException {
        final List<String> result = new ArrayList<>();
        BufferedReader reader = null;
        try {
            // Closing the reader also closes is, so the caller cannot read it afterwards.
            reader = new BufferedReader(new InputStreamReader(is, encoding));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (!line.isEmpty()) {
                    result.add(line);
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return result;
    }
}
