package com.belmezo.misc.util;

import com.belmezo.misc.logging.Logger2;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Reports information about a problem, together with the calling class and method. The parameter to
 * {@code babble()} can be anything, not just a throwable.
 * <p>
 * The class decides how to handle messages by means of its {@linkplain Mode} value. It is NOT THREAD SAFE.
 *
 * */
public final class Babbler {

	public enum Mode {
		OFF, SOUT, LOG, PLOG
	};

	private static final Set<String> allowedPrefixes = new HashSet<String>();

	private static Mode mode = Mode.OFF;

	private static int severityCode = Logger2.WARN;

	private static Object level = Level.INFO;

	private static Method traceMethod = null, traceMethodAlt = null;

	private static boolean isAllowed(String classname) {
		boolean res = true;
		if (!allowedPrefixes.isEmpty()) {
			res = false;
			for (String p : allowedPrefixes) {
				if (classname.startsWith(p)) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	public static void babble(Object message) {
		switch (mode) {
			case PLOG: {
				StackTraceElement[] elts = new Exception().getStackTrace();
				String clzName = elts[1].getClassName();
				if (isAllowed(clzName)) {
					Logger2.forTag(clzName).log(severityCode, message);
				}
				break;
			}
			case LOG: {
				StackTraceElement elt = new Exception().getStackTrace()[1];
				LogRecord record = new LogRecord(Level.INFO, message.toString());
				record.setSourceClassName(elt.getClassName());
				record.setSourceMethodName(elt.getMethodName());
				String clzName = elt.getClassName();
				if (isAllowed(clzName))
					Logger.getLogger(clzName).log(record);
				break;
			}
			case SOUT: {
				StackTraceElement[] elts = new Exception().getStackTrace();
				String clzName = elts[1].getClassName();
				if (isAllowed(clzName)) {
					System.out.println(clzName + "." + elts[1].getMethodName() + "(...): " + message);
					System.out.flush();
				}
				break;
			}
			default:
				break;
		}
	}
}
