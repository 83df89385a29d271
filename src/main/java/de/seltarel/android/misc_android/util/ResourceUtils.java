package de.seltarel.android.misc_android.util;

import android.content.Context;

public final class ResourceUtils {

   /**
    * Gets the string ressource by using its name.
    *
    * @param context the app or activity context
    * @param resourceName the name of the ressource to get
    * @return the string value
    */
   public static String getStringByName(Context context, String resourceName){
      // If no string resource has this name, getIdentifier returns 0 and getString throws
      // Resources.NotFoundException.
      return context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
   }
}
