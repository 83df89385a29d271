package de.seltarel.android.apps.argussearch.ui.search.results;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belmezo.misc.types.CharMapStore;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.argus.ArgusActivity;
import de.seltarel.android.apps.argussearch.ui.index.ScannedMedia;
import de.seltarel.android.apps.argussearch.ui.search.SearchFragment;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;
import de.seltarel.ted_mobileindex.EngineAssetsTest;
import de.seltarel.ted_storage.storage.DbStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The search tab over an index holding a page with made matrices: a query shows the image with the hit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
public class SearchScreenTest {

    static final String URL = "content://media/external/file/11";

    @After
    public void tearDown() {
        ScannedMedia.reset();
    }

    /** a page of the image with one part whose matrix (over the shipped char map 0) reads the text */
    private static void storePage(Context context, String text) throws Exception {
        CharMapStore.load(context.getAssets().open("etc/charMaps.store"));
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        EngineAssetsTest.storePage(context, URL, EngineAssetsTest.confMat(CharMapStore.getCharMap(0), text));
    }

    private static SearchResultsFragment submit(SearchFragment search, String query) {
        EditText input = search.getView().findViewById(R.id.search_bar_text);
        input.setText(query);
        // the library's key listener searches on each Enter event: one event, one search
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = search.getChildFragmentManager().findFragmentById(R.id.content);
        return (SearchResultsFragment) shown;
    }

    private static int emptyText(SearchFragment search, String query) {
        return submit(search, query).getView().findViewById(R.id.empty_text_view).getVisibility();
    }

    @Test
    public void searchShowsTheImageWithAHit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the made matrices are soft (0.88 per character): at the default threshold of 10 a space
        // forced on the 'n' of "Invoice" still just passes the word-bounded search for "voice"
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_search_threshold_key), 20).apply();
        ScannedMedia media = new ScannedMedia("/sdcard/DCIM");
        media.db.getFavoriteDao().setStatus(media.imageId(11), "default", 2);
        storePage(context, "  Invoice paid  ");

        ArgusActivity activity = Robolectric.buildActivity(ArgusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);

        SearchResultsFragment results = submit(search, "invoice");
        View root = results.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = root.findViewById(R.id.recycler_view_tall).getVisibility() == View.VISIBLE
                ? root.findViewById(R.id.recycler_view_tall) : root.findViewById(R.id.recycler_view_grid);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());
        ResultViewHolder row = (ResultViewHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals(URL, row.item.searchResults.get(0).getTitle());
        assertEquals(View.GONE, root.findViewById(R.id.empty_text_view).getVisibility());

        // a word the page does not hold shows the empty message
        assertEquals(View.VISIBLE, emptyText(search, "zebra"));

        // keyword search finds whole words only
        AppPrefs.setSearchUseKeywordSearch(context, true);
        assertEquals(View.VISIBLE, emptyText(search, "voice"));
        assertEquals(View.GONE, emptyText(search, "invoice"));
        AppPrefs.setSearchUseKeywordSearch(context, false);
        assertEquals(View.GONE, emptyText(search, "voice"));
    }
}
