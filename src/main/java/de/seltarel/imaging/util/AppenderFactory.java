/*
 * Builds, through reflection, instances of a nested AppenderContent class looked up by name at
 * call time, so callers get an Object and need no compile-time link to it. Every overload follows
 * the same path: optionally print the caller stack, then, while the shared appenderAvailable flag
 * holds, look up a public constructor whose parameter types are the runtime classes of the given
 * arguments and invoke it. Any caught reflective failure is logged at debug level and clears that
 * flag, after which every overload returns null at once without another lookup. Callers must
 * therefore treat null as "no appender".
 */
package de.seltarel.imaging.util;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.util.CallerStack;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Creates frame appender contents via reflection, so that the imaging
 * implementation does not have to be present at runtime.
 */
public final class AppenderFactory {
	/**
	 * Shared by all overloads; starts true and is only ever set to false here, so one failed
	 * lookup or constructor call turns the factory off for the rest of the process, with nothing
	 * in this class turning it back on.
	 */
	private static boolean appenderAvailable = true;
	/**
	 * When true, each call prints the caller stack to standard output before doing anything else;
	 * it starts false and nothing here assigns it.
	 */
	private static boolean traceEnabled = false;
	/**
	 * Gates the switch-off of appenderAvailable after a failure; it is never reassigned here, so
	 * every caught failure disables further attempts.
	 */
	private static boolean logDisableNotice = true;

	/**
	 * Returns the new instance, or null when the factory is already disabled or this attempt
	 * fails. A null hybridImage throws NullPointerException from getClass, which is not caught.
	 */
	public static Object createAppender(HybridImage hybridImage) {

		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {

			try {
				// getConstructor matches parameter types exactly, so passing a subclass of
				// HybridImage makes the lookup search for a constructor taking that subclass; if
				// none is declared, NoSuchMethodException follows and the factory is disabled.
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(hybridImage.getClass()).newInstance(hybridImage);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | InvocationTargetException e) {
				// InvocationTargetException here means the constructor itself threw; it is handled
				// like a missing class: logged, and then it disables the factory.
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}

		}

		// Stays null on any caught exception, since the assignment above never completes.
		return appender;
	}

	/**
	 * Same as the single-argument form, with dataContext also passed; a null dataContext throws
	 * NullPointerException at dataContext.getClass() before any lookup.
	 */
	public static Object createAppender(HybridImage hybridImage, String dataContext) {

		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(hybridImage.getClass(), dataContext.getClass())
						.newInstance(hybridImage, dataContext);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}

		}

		return appender;
	}

	public static Object createAppender(HybridImage hybridImage, String dataContext, List<? extends Object> channels) {

		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				// The list's runtime class, such as ArrayList rather than List, is the parameter
				// type searched for, so the constructor must declare exactly that class to be
				// found.
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(hybridImage.getClass(), dataContext.getClass(), channels.getClass())
						.newInstance(hybridImage, dataContext, channels);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}

		}

		return appender;
	}

	/**
	 * All four arguments must be non-null, since each is asked for its runtime class.
	 */
	public static Object createAppender(HybridImage hybridImage, String dataContext, List<? extends Object> channels,
			String storeComment) {

		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(hybridImage.getClass(), dataContext.getClass(), channels.getClass(),
								storeComment.getClass())
						.newInstance(hybridImage, dataContext, channels, storeComment);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}
		}

		return appender;
	}

	/**
	 * ByteImage counterpart of the two-argument form; the constructor is found by byteImage's
	 * runtime class instead of HybridImage's.
	 */
	public static Object createAppender(ByteImage byteImage, String dataContext) {
		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(byteImage.getClass(), dataContext.getClass())
						.newInstance(byteImage, dataContext);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}
		}

		return appender;
	}

	/**
	 * ByteImage counterpart of the three-argument form, with the same exact-class rule for
	 * channels.
	 */
	public static Object createAppender(ByteImage byteImage, String dataContext, List<? extends Object> channels) {
		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(byteImage.getClass(), dataContext.getClass(), channels.getClass())
						.newInstance(byteImage, dataContext, channels);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}
		}

		return appender;
	}

	/**
	 * Takes no image and calls the constructor with a single primitive boolean true; boolean.class
	 * names the primitive type, so a constructor taking Boolean would not match.
	 */
	public static Object createAppender() {

		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				// The literal true is boxed for newInstance and unboxed again to fit the primitive
				// parameter.
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(boolean.class).newInstance(true);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}

		}

		return appender;
	}

	/**
	 * Like the two-argument HybridImage form, but adds a trailing primitive boolean true, which
	 * selects a different constructor.
	 */
	public static Object createAppenderWithFlag(HybridImage hybridImage, String dataContext) {

		Object appender = null;

		if (traceEnabled)
			System.out.println("WARNING: stacktrace: " + Arrays.toString(CallerStack.getCallerStack()));

		if (appenderAvailable) {
			try {
				appender = Class.forName("de.seltarel.imaging.types.StdFrameAppender$AppenderContent")
						.getConstructor(hybridImage.getClass(), dataContext.getClass(), boolean.class)
						.newInstance(hybridImage, dataContext, true);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Logger2.forCaller().log(Logger2.DEBUG,
						"exception occured:" + e);
				Logger2.forCaller().log(Logger2.DEBUG,
						"reason: imaging_pc/imaging_android not available");
				if (logDisableNotice) {
					Logger2.forCaller().log(Logger2.DEBUG,
							"disabling LogHelper");
					appenderAvailable = false;
				}
			}
		}

		return appender;
	}

}
