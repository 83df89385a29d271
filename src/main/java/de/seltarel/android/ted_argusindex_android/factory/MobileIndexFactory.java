/*
 * Builds an IndexService by first setting process-wide state and then constructing a MobileIndex
 * over it. That state covers native libraries, a reader for content URIs, static storage settings
 * and an asset-backed resource loader. All of these steps run again on every call, before the
 * index is created.
 */
package de.seltarel.android.ted_argusindex_android.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belmezo.misc.util.ResourceLoader;

import de.seltarel.android.io.AssetStreamOpener;
import de.seltarel.android.io.ContentUriReader;
import de.seltarel.android.io.MobileSearchDirectory;
import de.seltarel.android.storage.LockingStorage;
import de.seltarel.android.storage.factory.StorageFactory;
import de.seltarel.imaging.io.ImageSourceRegistry;
import de.seltarel.ted_mobileindex.IndexService;
import de.seltarel.ted_mobileindex.MobileIndex;
import de.seltarel.ted_storage.storage.DbStorage;

/**
 * Static factory for MobileIndex
 */
public final class MobileIndexFactory {

    public static IndexService create(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        // native libraries needed by the index
        System.loadLibrary("opencv_java3");
        System.loadLibrary("tensorflow_inference");

        ImageSourceRegistry.register(new ContentUriReader(appContext));
        // These static settings are set before any storage is created below.
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        MobileSearchDirectory searchDir = new MobileSearchDirectory(context);
        ResourceLoader.setExternalLoader(new AssetStreamOpener(context.getApplicationContext().getAssets()));

        final String TF_MODEL = "data/classify/mega_fast_euro_vb_mvn.tf";

        // createStorage is called twice. One result is wrapped by LockingStorage, the other is
        // passed to MobileIndex directly, along with the search directory and the model path.
        return new MobileIndex(LockingStorage.getInstance(context, StorageFactory.createStorage(context)),
                StorageFactory.createStorage(context), searchDir.directory, TF_MODEL);
    }
}
