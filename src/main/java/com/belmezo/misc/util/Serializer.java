/*
 * Reads and writes Java-serialized objects, reads text lines, and reads objects from XStream XML
 * or JSON. Several readers look for a file first and fall back to a resource from ResourceLoader.
 * Names ending in .gz are read through GZIPInputStream, but writing never compresses, even for a
 * .gz name. Object reads sit behind a 32 KB buffer (0x8000 bytes). Each reader closes the
 * outermost stream it built, or the raw stream if wrapping failed.
 */
package com.belmezo.misc.util;

import com.belmezo.misc.io.File;
import com.belmezo.misc.io.RootedFileInputStream;
import com.belmezo.misc.io.RootedFileOutputStream;
import com.belmezo.misc.logging.Logger2;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class Serializer {
	/**
	 * A file of that name wins; otherwise the ResourceLoader stream is returned without any check.
	 */
	public static InputStream openStream(String fileOrResourceName) throws FileNotFoundException {
		File f = new File(fileOrResourceName);
		InputStream retval;
		if (f.exists()) {
			retval = new FileInputStream(f);
		} else {
			Logger2.forTag(Serializer.class.getName()).log(Logger2.DEBUG,
					"file " + fileOrResourceName + " not found; try in resource");
			retval = ResourceLoader.loadResource(fileOrResourceName);
		}
		return retval;
	}

	public static void writeFile(final Serializable b, final String filename) throws IOException {
		writeObjectTo(b, new File(filename));
	}

	public static Object loadObject(String fileOrResourceName) throws IOException, ClassNotFoundException {
		return loadObjectOrResource(fileOrResourceName);
	}

	/**
	 * Only a FileNotFoundException from the file read sends the name to the resource path; other
	 * I/O or class errors propagate. When neither exists, an error is logged and null is returned.
	 */
	private static Object loadObjectOrResource(String fileOrResourceName) throws IOException, ClassNotFoundException {
		Object retval = null;
		File f = new File(fileOrResourceName);
		try {
			retval = readObjectFromStream(f);
			Logger2.forTag(Serializer.class.getName()).log(Logger2.DEBUG, fileOrResourceName + " found as file");
		} catch (FileNotFoundException fnfe) {
			Logger2.forTag(Serializer.class.getName()).log(Logger2.DEBUG,
					"file " + fileOrResourceName + " not found; try in resource");
			InputStream is = ResourceLoader.loadResource(fileOrResourceName);
			if (is != null) {
				ObjectInputStream in = null;
				try {
					// The stream order is GZIP, then buffer, then object decoding; a .gz name
					// whose data is not gzipped fails in the GZIPInputStream constructor with an
					// IOException.
					if (fileOrResourceName.endsWith(".gz"))
						in = new ObjectInputStream(new BufferedInputStream(new GZIPInputStream(is), 0x8000));
					else
						in = new ObjectInputStream(new BufferedInputStream(is, 0x8000));
					retval = in.readObject();
				} finally {
					// If a wrapper constructor threw, in is still null, so the raw resource stream
					// is closed instead.
					if (in != null)
						in.close();
					else
						is.close();
				}
			} else
				Logger2.forTag(Serializer.class.getName()).log(Logger2.ERROR,
						"object " + fileOrResourceName + " neither found as file nor as resource");
		}
		return retval;
	}

	public static void writeFile(final Serializable b, final java.io.File output_file) throws IOException {
		writeObjectTo(b, output_file);
	}

	/**
	 * Parent directories are created first and the mkdirs result is ignored, so a failure shows up
	 * only when the output stream is opened.
	 */
	private static void writeObjectTo(final Serializable b, java.io.File output_file) throws IOException {
		java.io.File parent = output_file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new RootedFileOutputStream(output_file));
			oos.writeObject(b);
		} catch (ClassCastException cce) {
			Logger2.forTag(Serializer.class.getName()).log(Logger2.WARN,
					"can't serialize object of type " + b.getClass().getName());
			throw cce;
		} finally {
			if (oos != null)
				oos.close();
		}
	}

	public static Object readObjectFrom(java.io.File input_file) throws IOException, ClassNotFoundException {
		return readObjectFromStream(input_file);
	}

	private static Object readObjectFromStream(java.io.File input_file) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = null;
		InputStream fis = null;
		try {
			fis = new RootedFileInputStream(input_file);
			// The .gz choice depends only on the file name, not on the content.
			if (input_file.getName().endsWith(".gz"))
				ois = new ObjectInputStream(
						new BufferedInputStream(new GZIPInputStream(fis), 0x8000));
			else
				ois = new ObjectInputStream(new BufferedInputStream(fis, 0x8000));
			return ois.readObject();
		} finally {
			// Closing ois also closes the buffer, gzip and file streams beneath it; fis is closed
			// directly only when wrapping failed.
			if (ois != null)
				ois.close();
			else if (fis != null)
				fis.close();
		}
	}

	/**
	 * Reads the trimmed, non-empty lines of a file or, if no such file exists, of a resource. Names ending in ".gz"
	 * are read as gzipped data.
	 * 
	 * @param filenameOrResource
	 *            the file or resource name
	 * @return the lines read
	 * @throws java.io.IOException if neither file nor resource was found
	 */
	public static ArrayList<String> readLines(String filenameOrResource) throws IOException {
		return readLines(filenameOrResource, Charset.defaultCharset());
	}

	private static ArrayList<String> readLines(String filenameOrResource, Charset charset) throws IOException {
		InputStream is;
		// Because the file check comes first, a file shadows a resource with the same name.
		if (new File(filenameOrResource).exists()) {
			is = new FileInputStream(filenameOrResource);
		} else {
			is = ResourceLoader.loadResource(filenameOrResource);
		}

		ArrayList<String> retval = new ArrayList<String>();
		if (is == null)
			throw new FileNotFoundException("file or resource not found: " + filenameOrResource);
		else {
			BufferedReader br = null;
			try {
				if (filenameOrResource.endsWith(".gz")) {
					is = new GZIPInputStream(is);
				}
				br = new BufferedReader(new InputStreamReader(is, charset));
				String line;
				while ((line = br.readLine()) != null) {
					// Lines are trimmed before the empty test, so whitespace-only lines are
					// dropped as well: input " a ", "", "  ", "b" yields [a, b].
					line = line.trim();
					if (!line.isEmpty())
						retval.add(line);
				}
			} finally {
				// br owns the whole stream chain; if it was never built, the possibly gzip-wrapped
				// is is closed instead.
				if (br != null)
					br.close();
				else
					is.close();
			}
		}
		return retval;
	}

	/**
	 * Only a file is opened here, whatever the parameter name says; a missing file throws
	 * FileNotFoundException from FileInputStream before XStream is created.
	 */
	public static Object loadXml(String fileOrResourceName) throws IOException, ClassNotFoundException {
		return readXmlStream(new FileInputStream(fileOrResourceName));
	}

	private static Object readXmlStream(InputStream s) throws IOException, ClassNotFoundException {
		// A new XStream with a DOM-based XML driver is built on every call, and one object is read
		// from its object stream.
		XStream xstream = new XStream(new com.thoughtworks.xstream.io.xml.DomDriver());
		xstream.setMode(1002);
		ObjectInputStream in = null;
		try {
			in = xstream.createObjectInputStream(s);
			return in.readObject();
		} finally {
			if (in != null)
				in.close();
			else
				s.close();
		}
	}

	public static Object loadJson(String fileOrResourceName) throws IOException, ClassNotFoundException {
		return readJsonStream(new FileInputStream(fileOrResourceName));
	}

	private static Object readJsonStream(InputStream s) throws IOException, ClassNotFoundException {
		// Identical to readXmlStream except that the driver is Jettison-based JSON.
		XStream xstream = new XStream(new com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver());
		xstream.setMode(1002);
		ObjectInputStream in = null;
		try {
			in = xstream.createObjectInputStream(s);
			return in.readObject();
		} finally {
			if (in != null)
				in.close();
			else
				s.close();
		}
	}

	/**
	 * The object is written to an in-memory byte array and read back as an independent graph. A
	 * ClassNotFoundException is logged and gives null, while a non-serializable member surfaces as
	 * an IOException from writeObject.
	 */
	public static Object deepCopy(Serializable b) throws IOException {
		Object retval = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			// deep copy through serialization
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(b);
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ois = new ObjectInputStream(bis);
			retval = ois.readObject();
		} catch(ClassNotFoundException ue){
			Logger2.forTag(Serializer.class.getName()).logThrowable(Logger2.ERROR,"could not deserialize object",ue);
		}finally {
			if (oos != null)
				oos.close();
			if (ois != null)
				ois.close();
		}
		return retval;
	}

	/**
	 * Returns an instance of the class described by the given string. If the string is null or empty, then null is
	 * returned.
	 * 
	 * @param classname
	 *            the fully-qualified name of the class; can be null or empty
	 * @return instance of the class if successfully instantiated; null if the incoming string is null or empty
	 */
	public static Object instantiate(String classname) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		// Class.newInstance calls the no-argument constructor; both null and "" return null
		// without loading a class.
		return classname == null || classname.isEmpty() ? null : Class.forName(classname).newInstance();
	}
}
