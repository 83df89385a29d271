/*
 * Finds the authority declared for a given ContentProvider class. It scans the providers that this
 * package registers for the calling uid and matches on the class name. When the list is null or no
 * entry matches, it throws a RuntimeException rather than returning null.
 */
package de.seltarel.android.misc_android.util;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.List;

public final class ProviderAuthority {

   public synchronized static String getProviderAuthority(Context context, Class<? extends ContentProvider> clazz) {
      final String clazzName = clazz.getName();

      final PackageManager packageManager = context.getPackageManager();
      // queryContentProviders filters on this uid together with the package name.
      final int processId = android.os.Process.myUid();

      final String packageName = context.getPackageName();
      final List<ProviderInfo> providerInfos = packageManager.queryContentProviders(packageName, processId, 0);
      if (providerInfos != null) {
         for (ProviderInfo providerInfo : providerInfos) {
            final String infoName = providerInfo.name;
            // Compares fully qualified names, so the provider's manifest entry must name the same
            // class.
            if (infoName.equals(clazzName)) {
               return providerInfo.authority;
            }
         }
      }

      // This should never be reached.
      // In case it gets reached you might have forgotten to add the ContentProvider in your Manifest.
      throw new RuntimeException("Internal error. Could not find the provider authority.");
   }


}
