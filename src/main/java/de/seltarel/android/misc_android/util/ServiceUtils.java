package de.seltarel.android.misc_android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

   public static String TAG = ServiceUtils.class.getName();

   /**
    * Checks if Service of type class is running.
    *
    * @param context Activity or App context to get the ActivityManager from.
    * @param serviceClass Service class.
    * @return true if running, false if not running or non existent.
    */
   public static boolean isServiceRunning(Context context, Class serviceClass) {
      final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // getRunningServices is deprecated and on newer Android versions lists only the caller's own
      // services, so this check is reliable only for this app's services.
      final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

      for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
         // Services are matched by fully qualified class name.
         if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
            return true;
         }
      }

      return false;
   }

}
