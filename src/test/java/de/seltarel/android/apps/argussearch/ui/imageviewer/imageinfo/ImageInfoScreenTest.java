/*
 * Tests the image-info screen over the ScannedMedia fixture, whose image files do not exist on
 * disk. The first test opens the screen from the index tab's images grid, sets an image's process
 * status through the DAO, and checks which of retry and delete is visible. It then invokes that
 * item and reads the stored status back with raw SQL. Options menus are built by hand through
 * preparedMenu and rebuilt after each status change. The second test opens the screen directly and
 * checks that each row with a subtitle shows the title and subtitle of its adapter item.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.index.IndexFragment;
import de.seltarel.android.apps.argussearch.ui.index.ScannedMedia;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The image-info screen, opened from the index tab's images page: retry and delete reset an image's status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
public class ImageInfoScreenTest {

    /**
     * Recreated before each test in setUp, and its global overrides are undone in tearDown.
     */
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
     * Returns the status of the image's 'default' process row. The moveToFirst result is not
     * checked, so a missing row makes getInt throw. The finally block closes the cursor even then.
     */
    private int status(String imageId) {
        android.database.Cursor cursor = media.db.query("SELECT process_process_status FROM ProcessEntity"
                + " WHERE process_media_file_id = ? AND process_process_type = 'default'", new String[]{imageId});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs create and then prepare on a fresh menu so that item visibility reflects the fragment's
     * current state. A menu prepared before a status change would keep the old visibility, which
     * is why the test calls this again after each change.
     */
    private static Menu preparedMenu(AppCompatActivity activity, Fragment fragment) {
        Menu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void retryAndDeleteResetTheImageStatus() {
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new IndexFragment(), IndexFragment.TAG).commitNow();
        ((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final View root = host.getWindow().getDecorView();
        // A RecyclerView creates its rows only during layout, so without this fixed 1080x1920 pass
        // the grid would have no children to click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final RecyclerView images = host.findViewById(R.id.recycler_view_grid);
        // One row for each of the fixture's two images.
        assertEquals(2, images.getChildCount());
        images.getChildAt(0).findViewById(R.id.image_view).performClick();
        // The info screen is started for a result, so it is read from the started-for-result
        // queue.
        final Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ImageInfoActivity.class.getName(), opened.getComponent().getClassName());
        final String imageId = opened.getStringExtra("IMAGE_ID");
        // The grid order is not pinned down, so the first row may be either image.
        assertTrue(imageId.equals(media.imageId(11)) || imageId.equals(media.imageId(12)));
        assertTrue(opened.getStringExtra("URI").startsWith("content://media/external/file/1"));
        // the files do not exist here, so no thumbnail loaded: give the size a loaded one would have
        opened.putExtra("THUMB_WIDTH", 64).putExtra("THUMB_HEIGHT", 48);

        // an image whose indexing failed offers retry, not delete
        media.db.getFavoriteDao().setStatus(imageId, "default", 3);
        final ImageInfoActivity activity = Robolectric.buildActivity(ImageInfoActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment info = activity.getSupportFragmentManager().findFragmentByTag(ImageInfoFragment.TAG);
        Menu menu = preparedMenu(activity, info);
        assertTrue(menu.findItem(R.id.menu_item_retry_indexing).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_delete_index_data).isVisible());
        info.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_retry_indexing));
        shadowOf(Looper.getMainLooper()).idle();
        // Retry puts the stored status back to 0.
        assertEquals(0, status(imageId));

        // an indexed image offers delete, which asks first
        media.db.getFavoriteDao().setStatus(imageId, "default", 2);
        // Idling lets the fragment see the status change before the menu is prepared again.
        shadowOf(Looper.getMainLooper()).idle();
        menu = preparedMenu(activity, info);
        assertFalse(menu.findItem(R.id.menu_item_retry_indexing).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_delete_index_data).isVisible());
        info.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_delete_index_data));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing delete alone changes nothing, because the deletion waits for the confirmation
        // dialog.
        assertEquals(2, status(imageId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming resets the stored status to 0.
        assertEquals(0, status(imageId));
    }

    /** The date row shows the date as its title and the weekday and time as its subtitle. */
    @Test
    public void dateRowShowsTitleAboveSubtitle() {
        // Opened directly through newIntent with a 64x48 thumbnail size instead of from the grid.
        final ImageInfoActivity activity = Robolectric.buildActivity(ImageInfoActivity.class, ImageInfoActivity.newIntent(
                RuntimeEnvironment.getApplication(), media.imageId(11), "content://media/external/file/11", 64, 48))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laying out binds the rows, so the children below hold their texts.
        list.layout(0, 0, 1080, 1920);
        final List<ImageInfoItem> items = ((ImageInfoAdapter) list.getAdapter()).items;
        int dateRows = 0;
        // Rows without a subtitle view are skipped. Each remaining row is matched to its item
        // through its adapter position, and both texts must equal that item's title and subTitle.
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final TextView subtitle = row.findViewById(R.id.sub_title_text_view);
            if (subtitle != null) {
                final ImageInfoItem item = items.get(list.getChildAdapterPosition(row));
                assertEquals(item.title, ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
                assertEquals(item.subTitle, subtitle.getText().toString());
                dateRows++;
            }
        }
        // Exactly one bound row carries a subtitle.
        assertEquals(1, dateRows);
    }
}
