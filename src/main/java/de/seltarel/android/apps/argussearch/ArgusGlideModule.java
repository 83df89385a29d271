/*
 * Subclasses Glide's AppGlideModule without overriding anything or adding configuration.
 */
package de.seltarel.android.apps.argussearch;

import com.bumptech.glide.module.AppGlideModule;

public final class ArgusGlideModule extends AppGlideModule{
}
