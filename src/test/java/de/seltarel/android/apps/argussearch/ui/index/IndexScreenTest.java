/*
 * Drives the index tab and the screens it leads to over the ScannedMedia fixture, which has one
 * DCIM folder holding two images. The tests act through real views, menu items and dialogs, then
 * check the database with SQL counts made by the fixture's count helper. The folder test toggles
 * the folder's indexing switch, filters the folder list, opens the folder and deletes its index
 * data. The images-screen test filters by index status. The paging test adds 68 more images and
 * waits for the last grid position to turn from a placeholder into an image row. layOut supplies
 * the fixed measure and layout passes that RecyclerViews need before they create rows.
 */
package de.seltarel.android.apps.argussearch.ui.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.core.executor.ArchTaskExecutor;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.index.devicefolder.DeviceFolderActivity;
import de.seltarel.android.apps.argussearch.ui.index.devicefolder.DeviceFolderFragment;
import de.seltarel.android.apps.argussearch.ui.index.images.ImagesActivity;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The index tab over a scanned media store: one folder holding two images. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
public class IndexScreenTest {

    private ScannedMedia media;

    @Before
    public void setUp() throws Exception {
        media = new ScannedMedia("/sdcard/DCIM");
    }

    @After
    public void tearDown() {
        ScannedMedia.reset();
    }

    /**
     * Counts process rows flagged for processing whose media file has an image/ MIME type. The
     * DCIM folder row has a null MIME type, so it never matches the LIKE.
     */
    private int imagesToIndex() {
        return media.count("SELECT * FROM ProcessEntity p JOIN MediaFileEntity m ON p.process_media_file_id = m.media_file_id"
                + " WHERE p.process_to_process = 1 AND m.media_file_mime_type LIKE 'image/%'");
    }

    /**
     * Measures and lays out at exactly 1080x1920. RecyclerViews create their rows only during such
     * a pass.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The folders page lists the folder; its switch selects (and deselects) its images for indexing; the search box
     * filters; a tap opens it, where its index data can be deleted.
     */
    @Test
    public void folderSwitchChangesWhatIsIndexed() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new IndexFragment(), IndexFragment.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The folders list is on the pager's first page, which shows by default.
        final RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        layOut(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, list.getVisibility());
        // A single row, for the DCIM folder.
        assertEquals(1, list.getChildCount());
        final View row = list.getChildAt(0);
        // After the scan no image is flagged for indexing.
        assertEquals(0, imagesToIndex());

        // The first click flags both images of the folder, and the second click unflags them. The
        // same row view is reused, so it must stay bound in between.
        row.findViewById(R.id.button_change_checked_for_analyse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, imagesToIndex());

        row.findViewById(R.id.button_change_checked_for_analyse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, imagesToIndex());

        // the search box filters the folders by name
        final SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_item_search).getActionView();
        // "xyz" matches no folder, so the empty view shows, while "dc" brings the list back.
        search.setQuery("xyz", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        search.setQuery("dc", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());

        // a tap opens the folder, which lists its images and deletes their index data when asked
        row.performClick();
        // The folder screen is started without a result request, unlike the image screens.
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceFolderActivity.class.getName(), opened.getComponent().getClassName());
        final DeviceFolderActivity folder = Robolectric.buildActivity(DeviceFolderActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(folder.getWindow().getDecorView());
        // The adapter holds one item besides the two images, hence the minus one.
        assertEquals(2, ((RecyclerView) folder.findViewById(R.id.recycler_view)).getAdapter().getItemCount() - 1);

        // Both images get status 2, so indexed() starts at 2 before the delete.
        media.db.getFavoriteDao().setStatus(media.imageId(11), "default", 2);
        media.db.getFavoriteDao().setStatus(media.imageId(12), "default", 2);
        folder.getSupportFragmentManager().findFragmentByTag(DeviceFolderFragment.TAG)
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_delete_index_data));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing delete alone leaves both statuses unchanged until the dialog is confirmed.
        assertEquals(2, indexed());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears status 2 from every process row.
        assertEquals(0, indexed());
    }

    /** The images screen (the home list's "view erroneous images") lists the failed images and filters by index status. */
    @Test
    public void imagesScreenFiltersByIndexStatus() throws InterruptedException {
        // Image 11 gets status 3 and image 12 gets status 2, so the default list of failed images
        // shows one entry.
        media.db.getFavoriteDao().setStatus(media.imageId(11), "default", 3);
        media.db.getFavoriteDao().setStatus(media.imageId(12), "default", 2);
        final ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class,
                ImagesActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView grid = activity.findViewById(R.id.recycler_view_grid);
        final IndexAdapter adapter = (IndexAdapter) grid.getAdapter();
        assertEquals(1, adapter.getItemCount());

        final Fragment images = activity.getSupportFragmentManager().getFragments().get(0);
        // The unsupported filter matches neither image, so the grid hides and the empty view
        // shows.
        images.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_filter_by_index_status_show_unsupported));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        images.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_filter_by_index_status_show_all));
        // the adapter compares the new list with the old one on a thread of its own
        for (int i = 0; i < 250 && adapter.getItemCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getItemCount());
    }

    /** The images page loads further pages as the grid scrolls: the last of 70 images shows, not a placeholder. */
    @Test
    public void imagesPageLoadsFurtherPagesOnScroll() throws InterruptedException {
        // Adds ids 13 to 80, which is 68 more images in folder 10. Together with 11 and 12 that
        // makes 70.
        for (int id = 13; id <= 80; id++) {
            media.store.add(id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", id + ".png", 10, id * 1000,
                    64, 48, "/sdcard/DCIM/" + id + ".png");
        }
        // Rescans so the database learns of the added store rows.
        new MediaStoreSync().scan(RuntimeEnvironment.getApplication(), media.db);
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new IndexFragment(), IndexFragment.TAG).commitNow();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView grid = activity.findViewById(R.id.recycler_view_grid);
        // The count already covers all 70 positions, including placeholders for pages not yet
        // loaded.
        assertEquals(70, grid.getAdapter().getItemCount());

        // from here pages load on a background thread and reach the grid on the main thread, as on a device
        ArchTaskExecutor.getInstance().setDelegate(null);
        // Position 69 is the last of the 70.
        grid.scrollToPosition(69);
        RecyclerView.ViewHolder last = null;
        // Each round sleeps, advances the main looper clock by 20 ms so posted page results run,
        // lays the window out again so the grid rebinds, and looks up the holder at 69. That
        // holder is null until it is laid out. The loop stops once it is an image row or after 250
        // rounds.
        for (int i = 0; i < 250 && (last == null || last.getItemViewType() != 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layOut(activity.getWindow().getDecorView());
            last = grid.findViewHolderForAdapterPosition(69);
        }
        // view type 1 is an image row, -1 a placeholder
        assertEquals(1, last.getItemViewType());
    }

    /**
     * Counts process rows with status 2 of any process type.
     */
    private int indexed() {
        return media.count("SELECT * FROM ProcessEntity WHERE process_process_status = 2");
    }
}
