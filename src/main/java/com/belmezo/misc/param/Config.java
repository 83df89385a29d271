/*
 * Loads a ParamSet from a config path. A file that exists on disk is sniffed by content as binary,
 * XML, JSON or CSV and passed to the matching private loader. Any other path is looked up as a
 * resource and always read as a Java-serialized object. I/O and parse failures are logged and
 * turned into a null result instead of being thrown. The abstract Config class itself holds only a
 * variant-name map.
 */
package com.belmezo.misc.param;

import com.belmezo.misc.Task;
import com.belmezo.misc.Variant;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;
import com.belmezo.misc.io.RootedFileInputStream;
import com.belmezo.misc.util.ResourceLoader;
import com.belmezo.misc.util.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;

/**
 * Config is abstract and extends Task, but all loading goes through static methods, so no instance
 * is needed to load a file.
 */
public abstract class Config
    extends Task
{

    /**
     * Maps each Variant to a name. The LinkedHashMap keeps insertion order when iterating. The
     * constructor creates it empty, so it is not null after construction.
     */
    private LinkedHashMap<Variant, String> variantNames;

    /**
     * file types that Config recognizes
     */
    public enum FileType
    {
        /**
         * The formats detectFileType can report. CSV is also its fallback when the content matches
         * no other rule or the file can't be read.
         */
        BIN, XML, CSV, JSON;
    }


    /**
     * Ctor<p>
     * inits fields
     */
    public Config()
    {
        variantNames = new LinkedHashMap<Variant, String>();
    }


    /**
     * loads a config file to ParamSet<p>
     * 
     * File type is automatically detected. If <i>filename</i> is existing in a physical location on disk the 
     * file is directly loaded. Otherwise, if the file is not found the resources will be searched after the 
     * file, e.g. it can be built in into the jar or in a library available to the application.<p>
     * 
     * If CSV file parsing fails null is returned.<p>
     * 
     * @param filename - filename of the config file to load
     * @return ParamSet parsed from filename or null if parsing for CSV file fails.
     * @see #loadBinary(String filename)
     * @see #loadXml(String filename)
     * @see #loadJson(String filename)
     * @see #loadCsv(String filename)
     */
    public static ParamSet load(String filename)
    {
        ParamSet result = null;
        // Only on-disk files are sniffed and dispatched by format; the resource branch never
        // detects a type.
        if (new File(filename).exists()) {
            switch (detectFileType(filename)) {
                case BIN:
                    result = loadBinary(filename);
                    break;
                case XML:
                    result = loadXml(filename);
                    break;
                case JSON:
                    result = loadJson(filename);
                    break;
                case CSV:
                    result = loadCsv(filename);
                    break;
                default:
                    result = null;
                    break;
            }
        } else {
            // try to find it as a resource
            Logger2.forTag(Config.class.getName()).log(Logger2.DEBUG, "file " + filename
                                                              + " not found, try resources");

            // Resource content is always decoded as a Java-serialized ParamSet. An XML, JSON or
            // CSV resource fails the ObjectInputStream header check with an IOException and yields
            // null.
            InputStream inputStream = ResourceLoader.loadResource(filename);
            if (null != inputStream) {
                ObjectInputStream ois = null;
                try {
                    // binary format
                    ois = new ObjectInputStream(new com.belmezo.misc.io.BufferedInputStream(inputStream, 32768));
                    result = (ParamSet) ois.readObject();
                } catch (IOException iox) {
                    Logger2.forTag(Config.class.getName()).log(Logger2.DEBUG, "could not load " + filename
                                                                      + " from resource");
                    result = null;
                } catch (ClassNotFoundException cnfx) {
                    Logger2.forTag(Config.class.getName()).log(Logger2.DEBUG, "could not load " + filename
                                                                      + " from resource");
                    result = null;
                } finally {
                    // If the ObjectInputStream constructor failed, ois is still null, so the raw
                    // resource stream is closed directly. Close errors are ignored because the
                    // result is already decided.
                    if (null != ois) {
                        try {
                            ois.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    } else {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                }
            } else {
                Logger2.forTag(Serializer.class.getName()).log(Logger2.ERROR, "object " + filename
                                                                      + " neither found as file nor as resource");
                result = null;
            }
        }

        return result;
    }


    /**
     * Delegates to Serializer.loadObject and maps every exception inside the try to a WARN log and
     * null. The cast to ParamSet sits outside the try, so a file holding another type throws
     * ClassCastException to the caller.
     */
    private static ParamSet loadBinary(String filename)
    {
        Object o;
        try {
            o = Serializer.loadObject(filename);
        } catch (ClassNotFoundException ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, "class not found: " + ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        } catch (IOException ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        } catch (Exception ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        }
        return (o == null ? null : (ParamSet) o);
    }


    /**
     * Same pattern for XML via Serializer.loadXml: failures are logged and give null, and the cast
     * comes after the try.
     */
    private static ParamSet loadXml(String filename)
    {
        Object o;
        try {
            o = Serializer.loadXml(filename);
        } catch (IOException ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        } catch (Exception ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        }
        return (o == null ? null : (ParamSet) o);
    }


    private static ParamSet loadJson(String filename)
    {
        Object o;
        try {
            o = Serializer.loadJson(filename);
        } catch (IOException ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        } catch (Exception ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't load config file " + filename);
            o = null;
        }
        return (o == null ? null : (ParamSet) o);
    }


    /**
     * Reads the whole file into one byte array sized from File.length, decodes it with the
     * platform default charset via new String(byte[]), and lets ParamSet.fromCSV parse it. A parse
     * that yields no parameters returns null, just as an exception does.
     */
    private static ParamSet loadCsv(String filename)
    {
        ParamSet result = null;
        RootedFileInputStream istr = null;
        int lineNr = 0;

        try {
            LinkedHashMap<Integer, Integer> fieldMap = new LinkedHashMap<Integer, Integer>();

            result = new ParamSet();

            File f = new File(filename);
            istr = new RootedFileInputStream(f);
            byte[] b = new byte[(int) f.length()];
            istr.read(b);
            result.fromCSV(new String(b));
            if (result.size() > 0) {
                return result;
            } else {
                return null;
            }

        } catch (java.lang.NumberFormatException ex) {
            Logger2.forTag(Config.class.getName()).logThrowable(Logger2.WARN,
                                                                "wrong number format: " + ex.getMessage() + " in line "
                                                                        + lineNr + ", can't load config file "
                                                                        + filename, ex);
            result = null;
        } catch (IOException ex) {
            Logger2.forTag(Config.class.getName()).logThrowable(Logger2.WARN,
                                                                ex.getMessage() + " in line " + lineNr
                                                                        + ", can't load config file " + filename, ex);
            result = null;
        } catch (Exception ex) {
            Logger2.forTag(Config.class.getName()).logThrowable(Logger2.WARN,
                                                                ex.getMessage() + " in line " + lineNr
                                                                        + ", can't load config file " + filename, ex);
            result = null;
        } finally {
            // Runs on the return paths inside the try as well as on the exception paths. A failing
            // close is only logged and does not change the result.
            if (istr != null) {
                try {
                    istr.close();
                } catch (Exception ex) {
                    Logger2.forTag(Config.class.getName()).logThrowable(Logger2.WARN,
                                                                        ex.getMessage() + ", can't load config file "
                                                                                + filename, ex);
                }
            }
        }

        return result;
    }


    /**
     * try to detect the type of a file
     * 
     * @param filename - filename to check
     * @return detected FileType
     */
    private static FileType detectFileType(String filename)
    {
        // The first byte in 33..127 decides the wrappers: '{' gives JSON and '<' gives XML.
        // Otherwise reading continues to the end, and any byte below 32 other than tab, LF or CR
        // gives BIN. Example: "  <cfg>" gives XML, "a;1\n" reaches the end and gives CSV, and a
        // 0x00 byte anywhere gives BIN unless a wrapper was already found. Bytes 128..255 never
        // trigger either rule.
        FileType ret;
        RootedFileInputStream in = null;
        boolean beforeText = true;

        try {
            in = new RootedFileInputStream(filename);

            // a failing close is handled like a failing read
            try {
                // read first non-whitespace/ non-newline character
                int c;
                while (-1 != (c = in.read())) {
                    // we are before real text?
                    if (beforeText) {
                        // is it any non-white space and non-control character?
                        if (c > 32 && c < 128) {
                            beforeText = false;
                            switch (c) {
                                case '{':
                                    // JSON wrapper
                                    ret = FileType.JSON;
                                    return ret;
                                case '<':
                                    // XML wrapper
                                    ret = FileType.XML;
                                    return ret;
                            }
                            // Once the first printable character is seen, beforeText is false, so
                            // later '{' or '<' characters no longer count; only the control-byte
                            // rule applies.
                            continue;
                        }
                    }

                    if (c < 32 && c != '\t' && c != '\n' && c != '\r') {
                        // a control character: we read a true binary file
                        ret = FileType.BIN;
                        return ret;
                    }
                }

                // no BIN character detected, not JSON or XML wrappers found, so it must be CSV
                ret = FileType.CSV;
                return ret;
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't open config file " + filename);
        } catch (Exception ex) {
            Logger2.forTag(Config.class.getName()).log(Logger2.WARN, ex.getMessage()
                                                              + ", can't open config file " + filename);
        }

        // error detected, return CSV as default
        ret = FileType.CSV;
        // Reached on any open or read failure, so an unreadable file is handed to loadCsv, which
        // then logs its own failure and returns null.
        return ret;
    }
}
