/*
 * Sets up the Android application process. Build flags are compiled from flavor and build-type
 * strings, and one of three embedded public keys is chosen from those flags. MultiDex is installed
 * in attachBaseContext. onCreate then hooks error reporting into both the logging library and the
 * default uncaught-exception handler, initializes Firebase, picks and applies the log level,
 * starts indexing, and turns Firebase crash collection on or off.
 */
package de.seltarel.android.apps.argussearch;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.belmezo.misc.logging.Logger2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;

import de.seltarel.android.apps.argussearch.data.indexing.jobs.IndexingManager;
import de.seltarel.android.apps.argussearch.ui.devoptions.DevOptionsActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Android App
 */
public class MainApp extends Application{
    // this build has flavor "production" and build type "release"
    public static final boolean isDummyBuild = "production".equals("dummy");
    public static final boolean isInternBuild = "production".equals("intern");
    public static final boolean isTrialBuild = "production".equals("trial");
    public static final boolean isStandardBuild = true;
    public static final boolean isDebugBuild = "release".equals("debug");
    public static final boolean isQaBuild = "release".equals("qa");
    public static final boolean crashReportingOn = true;
    /**
     * For this build trial is false, intern is false, standard is true and debug is false, so
     * isRestricted is true.
     */
    public static final boolean isRestricted = (isTrialBuild || isInternBuild || isStandardBuild) && !isDebugBuild;
    /**
     * Each of these tool flags depends on isInternBuild or isDebugBuild, and both are false here,
     * so all of them are off.
     */
    public static final boolean internalToolsOn = isInternBuild;
    public static final boolean verboseLogging = isInternBuild || isDebugBuild;
    public static final boolean debugToolsOn = isInternBuild || isDebugBuild;
    public static final boolean stethoEnabled = isDebugBuild || isInternBuild;
    public static final boolean devOptionsEnabled = isDebugBuild || isInternBuild;


    /**
     * The standard build is the free one with the base index contingent; trial and intern builds
     * are not.
     */
    public static boolean isFreeMode() {
        return isStandardBuild;
    }

    public static String TAG = MainApp.class.getName();
    /**
     * Assigned once in the static block below, according to the flavor flags.
     */
    public static String publicKey;

    static{
        // Trial is checked first and intern second; this build matches neither, so it takes the
        // last key.
        if(MainApp.isTrialBuild){
            MainApp.publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy91jfuz+WwI23Z6fhbOaRWbz5hqVrtwmCsjwvS9OB38SKluauuE6jPQzpUfJ0D3btH5NVklYZLPuCUi/9jdDZnfrHITDT/h5KsqeaFxrCeTnGWbycRVEIytYEdguMjkDADtdabSefPB80YTf1ffPa8+cW8c0sL5+kgpGgQNp89apO/a/CBA/PeqOjSIQdkNkX72SICV6boj9pLefbF+PW+msUU9SsmVgP1UCu+acm5KLY+AIwH7fEmeJ1rTjXXb66vXgAVVSLx3/OPGcELpXO828hqS1RcJT947EMy6u5sJZfHsDgEpj2IzwJXkdPtnxxIlp4ftRClkIdBIULTERkwIDAQAB";
        } else if(MainApp.isInternBuild){
            MainApp.publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8YKyaLkPCHjrpMowTY6XRm2WaJZ2PEOSQyMZCx6M5cj+AH1ILV5c1OlM2953oAw3jGMK2TA12PyeeONdDPBqA5xBDS8BdL7UKx+mEMCp1ypMLeffuo8U/9oUyp8j0Phsjr/j1URuoB3heX6Vl907sERA9cfbhZQqsA4/Y/60+haF0K2clxqVX5y/mjbeR+wEzV+bxw3mywaSp/PTDDxAT7oqF0cPWDHEQI+DbKNAKif9Lsd7slsBJzGo5ROCSq2O/2RzF20E02tVEm6Ex8tNlsDIUdekttOQ6cVkRh16+fq0KnaEesXU2ttcl14wm506+sYXEd2qVERshBHh3+OEUQIDAQAB";
        } else {
            MainApp.publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAou4xIl82F1U1GEOkhME2cXNs/5WC+CzEWM8C7A9wOp9wZQDg+P+agIn3BCcyV3X82WZnXpn6KufnCQLZ2wIT+6n2Ql9jd/eAcIbHSu42GBRTgJdC1YB2RWPVauI8alwcb4U8II81oJYoRRKIgEniwCQ9efPerlwHsGXukMOCsvFVMlKFqb57QeqjT/FyO1GlfpJyRAD1Oeeu8kEIp5B3TEU6KoW77EzpNZ1+G/yHIFgfNgTUbwj5P3xoehXLANHSHOtO0IjET/P3XaIww1ESHtd66fd9nrSZ5UhB6FsesqT0HDeamiYjEh7EjWbTz7uDW7JP2iRKexbUIP7NZLeohQIDAQAB";
        }
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded during startup.
        MultiDex.install(MainApp.this);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Errors logged through the library's Logger2 are routed to this listener.
        com.belmezo.misc.logging.Logger2.errorListener = new com.belmezo.misc.logging.Logger2.ErrorListener(){
            @Override
            public void onError(Throwable tr){
                // crashReportingOn is a true constant, so this condition holds whatever isQaBuild
                // is.
                if(MainApp.isQaBuild || crashReportingOn){
                    final StringWriter sw = new StringWriter();
                    final PrintWriter pw = new PrintWriter(sw);
                    tr.printStackTrace(pw);

                    // Each new error overwrites the previous trace text kept in
                    // DevOptionsActivity.infoText.
                    DevOptionsActivity.infoText = sw.toString();
                    FirebaseCrash.report(tr);
                }
            }
        };

        // The previous handler is captured before it is replaced, so the new handler can chain to
        // it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

            @Override
            public void uncaughtException(Thread t, Throwable tr){
                if(MainApp.isQaBuild || crashReportingOn){
                    final StringWriter sw = new StringWriter();
                    final PrintWriter pw = new PrintWriter(sw);
                    tr.printStackTrace(pw);

                    DevOptionsActivity.infoText = sw.toString();
                    FirebaseCrash.report(tr);
                } else {
                    // This path uses the app's own Logger2 wrapper, which logs at ERROR level.
                    de.seltarel.android.logging.Logger2.logError(TAG, "uncaughtException", tr);
                }
                // Forwarding to the earlier handler keeps its behavior, such as the platform's
                // crash handling, after the report has been made.
                if(previousHandler != null){
                    previousHandler.uncaughtException(t, tr);
                }
            }
        });

        FirebaseApp.initializeApp(this);
        // minimum level for the app's loggers, applied by reset()
        if(MainApp.isDebugBuild){
            Logger2.defaultLevel = Logger2.INFO;
            try{
                // Loading Stetho by name means it only needs to exist at runtime; if it is
                // missing, the exception is logged and startup continues.
                Class<?> c = Class.forName("com.facebook.stetho.Stetho");
                Method m = c.getMethod("initializeWithDefaults", Context.class);
                m.invoke(null, getApplicationContext());
            } catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
                de.seltarel.android.logging.Logger2.logError(TAG, e.getMessage(), e);
            }
        } else {
            // crashReportingOn is true here, so the level becomes WARN rather than
            // Integer.MAX_VALUE.
            Logger2.defaultLevel = MainApp.isQaBuild || crashReportingOn ? Logger2.WARN : Integer.MAX_VALUE;
        }
        Logger2.reset();

        // Indexing starts after the log level has been reset, so its messages use the new level.
        IndexingManager.start(MainApp.this);

        // The same QA-or-crash-reporting condition that governs both handlers above also decides
        // crash collection.
        FirebaseCrash.setCrashCollectionEnabled(MainApp.isQaBuild || crashReportingOn);
    }
}
