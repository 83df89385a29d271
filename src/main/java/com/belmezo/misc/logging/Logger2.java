/*
 * Caches one Logger2 per tag or Class in a shared, synchronized map, and decides for each message
 * whether its numeric level passes the logger's own level or a per-tag override. Callers get an
 * instance through forTag, forClass or forCaller, then call log or logThrowable, and both run
 * shouldLog first. ASSERT messages are written through android.util.Log.wtf. logThrowable also
 * hands the throwable to the static errorListener once the level check passes.
 */
package com.belmezo.misc.logging;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Logger2
{
    public static interface ErrorListener
    {
        void onError(Throwable e);
    }

    // log levels
    public static final int TRACE = Integer.MIN_VALUE;
    public static final int DEBUG = 10000;
    public static final int INFO = 20000;
    public static final int WARN = 30000;
    public static final int ERROR = 40000;
    public static final int ASSERT = 50000;

    public static ErrorListener errorListener = null;

    /**
     * Each new instance copies this into its level when it is built, so changing it later leaves
     * loggers already in the cache unchanged.
     */
    public static int defaultLevel = ERROR;
    /**
     * Maps a tag substring to a minimum level; a logger whose tag contains the key accepts
     * messages at or above that level even when they fall below its own level.
     */
    public static HashMap<String, Integer> tagLevels = new LinkedHashMap<String, Integer>();

    /**
     * Holds both tag strings and Class objects as keys, so forTag(name) and forClass(c) return
     * different instances even when name equals c.getName().
     */
    private static LinkedHashMap<Object, Logger2> instances = new LinkedHashMap<Object, Logger2>();

    private static boolean initialized = true;

    private static boolean useTags = true;

    public int level = defaultLevel;
    private String tag = "";

    private Logger2(Class clazz)
    {
        if (useTags)
        {
            this.tag = clazz.getName();
        }
    }

    private Logger2(String tag)
    {
        if (useTags)
        {
            this.tag = tag;
        }
    }

    /**
     * get logger object based on call stack
     * @return logger
     */
    public static Logger2 forCaller()
    {
        // The first stack frame outside Logger2 and CallerFinder gives the class whose name
        // becomes the tag.
        String callerClassName = CallerFinder.callerClassName(Logger2.class);
        return forTag(callerClassName);
    }

    public static Logger2 forTag(String tag)
    {
        synchronized (instances)
        {
            Logger2 instance = instances.get(tag);
            if (instance == null)
            {
                instance = new Logger2(tag);
                instances.put(tag, instance);
            }

            return instance;
        }
    }

    public static Logger2 forClass(Class clazz)
    {
        synchronized (instances)
        {
            Logger2 instance = instances.get(clazz);
            if (instance == null)
            {
                instance = new Logger2(clazz);
                instances.put(clazz, instance);
            }

            return instance;
        }
    }

    /**
     * Clears the cached instances only when useTags is about to change, so later lookups build
     * loggers under the new tag setting.
     */
    public static void reset() {
        if (initialized != useTags) {
            instances.clear();
        }
        useTags = initialized;
    }

    /**
     * caller finder
     */
    private static class CallerFinder
    {
        public static String callerClassName(Class owner)
        {
            StackTraceElement[] callStack = (new Throwable()).getStackTrace();
            StackTraceElement caller = null;

            String owningClassName = owner.getName();
            String callerFinderClassName = CallerFinder.class.getName();

            // Frames run from the innermost call outward, so this picks the nearest caller outside
            // the logging classes.
            for (StackTraceElement frame : callStack)
            {
                String className = frame.getClassName();
                if (!className.equals(callerFinderClassName) && !className.equals(owningClassName))
                {
                    caller = frame;
                    break;
                }
            }

            return caller.getClassName();
        }
    }

    private boolean shouldLog(String loggerTag, int msgLevel)
    {
        if (msgLevel >= level)
        {
            return true;
        }
        else if (msgLevel >= level || !tagLevels.isEmpty())
        {
            if (!tagLevels.isEmpty())
            {
                // Reached only when msgLevel is below level and tagLevels has entries. Example:
                // level ERROR, tagLevels {"net": DEBUG}, tag "com.x.net.Client", WARN message:
                // 30000 < 40000, the tag contains "net", and 30000 >= 10000, so the message
                // passes.
                for (String tagKey : tagLevels.keySet())
                {
                    if (loggerTag.contains(tagKey))
                    {
                        if (msgLevel >= tagLevels.get(tagKey))
                        {
                            return true;
                        }
                    }
                }

                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    public final boolean isTraceEnabled()
    {
        // True only when level equals TRACE, since no int is below Integer.MIN_VALUE.
        return level <= Integer.MIN_VALUE;
    }

    public final boolean isDebugEnabled()
    {
        return level <= DEBUG;
    }

    /**
     * log a message with log level
     *
     * @param msg
     */
    public final void log(int level, Object msg)
    {
        if (shouldLog(this.tag, level))
        {
            switch (level)
            {
                case TRACE:
                    msg.toString();
                    break;
                case DEBUG:
                    msg.toString();
                    break;
                case INFO:
                    msg.toString();
                    break;
                case WARN:
                    msg.toString();
                    break;
                case ERROR:
                    msg.toString();
                    break;
                case ASSERT:
                    Log.wtf(tag, msg.toString());
                    break;
                default:
            }
        }
    }

    /**
     * log a message with a throwable with log level
     *
     * @param msg
     */
    public final void logThrowable(int level, Object msg, Throwable throwable)
    {
        if (shouldLog(this.tag, level))
        {
            // The listener is called for any level that passes shouldLog, before the level switch.
            if (errorListener != null)
            {
                errorListener.onError(throwable);
            }
            switch (level)
            {
                case TRACE:
                    msg.toString();
                    break;
                case DEBUG:
                    msg.toString();
                    break;
                case INFO:
                    msg.toString();
                    break;
                case WARN:
                    msg.toString();
                    break;
                case ERROR:
                    msg.toString();
                    break;
                case ASSERT:
                    Log.wtf(tag, msg.toString(), throwable);
                    break;
                default:
            }
        }
    }
}
