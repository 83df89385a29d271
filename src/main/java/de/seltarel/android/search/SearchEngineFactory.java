/*
 * Builds the search engine: it sets DbStorage's static options, points ResourceLoader at the app's
 * assets, and pairs the created storage with the mobilesearch directory path.
 */
package de.seltarel.android.search;

import android.content.Context;

import com.belmezo.misc.util.ResourceLoader;

import de.seltarel.android.io.AssetStreamOpener;
import de.seltarel.android.io.MobileSearchDirectory;
import de.seltarel.android.storage.factory.StorageFactory;
import de.seltarel.ted_mobilesearch.api.SearchEngine;
import de.seltarel.ted_mobilesearch.session.SearchEngineImpl;
import de.seltarel.ted_storage.storage.DbStorage;

public final class SearchEngineFactory {
  
  public static SearchEngine create(final Context context) {
      // These static settings are made before the storage and engine are created, and they apply
      // to every DbStorage user in the process.
      DbStorage.filenameLength = Integer.MAX_VALUE;
      DbStorage.useStringIds = false;
      final String searchPath = new MobileSearchDirectory(context).directory;
      
      // resources are loaded from the app's assets

      ResourceLoader.setExternalLoader(new AssetStreamOpener(context.getApplicationContext().getAssets()));

      return new SearchEngineImpl(StorageFactory.createStorage(context), searchPath);
  }
}
