/*
 * Checks that two quick exclude ticks in the start screen's selective search both reach the
 * database. A TestScheduler holds all io work back until triggerActions, so both writes are queued
 * before either runs. Items are built from the media rows of a ScannedMedia set up under
 * /sdcard/DCIM.
 */
package de.seltarel.android.apps.argussearch.ui.home.searchable;

import static org.junit.Assert.assertTrue;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.ui.index.ScannedMedia;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The include/exclude ticks of the start screen's selective search. */
@RunWith(RobolectricTestRunner.class)
public class SearchableViewModelTest {

    @After
    public void tearDown() {
        ScannedMedia.reset();
    }

    private static ProcessedMediaFileItem item(ScannedMedia media, int storeId) {
        final ProcessedMediaFileItem item = new ProcessedMediaFileItem();
        item.mediaFile = media.db.getCacheDao().loadMedia("content://media/external/file/" + storeId);
        return item;
    }

    /** Two items ticked off in quick succession, before the first write has run: both are stored. */
    @Test
    public void quickSelectionsAreAllStored() throws Exception {
        final ScannedMedia media = new ScannedMedia("/sdcard/DCIM");
        final TestScheduler io = new TestScheduler();
        // The TestScheduler takes every io task, and the tasks run only when triggerActions is
        // called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        final SearchableViewModel model = new SearchableViewModel(RuntimeEnvironment.getApplication());
        final ProcessedMediaFileItem first = item(media, 11);
        final ProcessedMediaFileItem second = item(media, 12);
        model.search(first, false);
        // Passing false excludes the item. Both calls are made before any io work runs, which is
        // the case the test targets.
        model.search(second, false);
        io.triggerActions();
        // process_to_search = 2 is the value the rows must carry after an exclude tick.
        final String excluded = "SELECT * FROM ProcessEntity WHERE process_media_file_id = ? AND process_to_search = 2";
        assertTrue(media.count(excluded, first.mediaFile.id) > 0);
        assertTrue(media.count(excluded, second.mediaFile.id) > 0);
    }
}
