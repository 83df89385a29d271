package de.seltarel.android.misc_android.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric's package manager answers queryContentProviders with null; this shadow answers with the providers
 * of the manifest, as a device does, so that ProviderAuthority finds ArgusMediaProvider's authority.
 * Use with {@code @Config(shadows = ManifestProvidersShadow.class)}.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ManifestProvidersShadow extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            return info.providers == null ? null : new ArrayList<>(Arrays.asList(info.providers));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
