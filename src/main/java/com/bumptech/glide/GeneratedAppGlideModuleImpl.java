package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.ArgusGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for an app's AppGlideModule: Glide looks this class up
 * by name and takes its request managers from GeneratedRequestManagerFactory, so that Glide.with
 * gives the app's GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ArgusGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new ArgusGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
