/*
 * Opens the image detail screen on a real white photo with one search-hit polygon, then checks
 * that the polygon is drawn and that sharing writes and shares the marked image. The test writes a
 * white JPEG into the cache directory and builds the ScannedMedia fixture over that directory, so
 * the store URI for id 11 points at the file. It then opens ImageDetailActivity with one green
 * overlay and polls the main looper until the image view holds a bitmap. Pixels inside and outside
 * the polygon are read at coordinates scaled to the shown bitmap. The share menu is then driven
 * through its confirmation dialog, and the chooser intent and the written file are checked.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.apps.argussearch.ui.index.ScannedMedia;
import de.seltarel.android.apps.argussearch.utils.imageLoader.Overlay;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;
import de.seltarel.mobilesearch.BuildConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes decoding and drawing produce real pixel values, which the colour
 * assertions read back with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDetailScreenTest {

    /**
     * Undoes the global Rx handlers and the synchronous arch executor that the ScannedMedia
     * constructor installs, so later tests in the same JVM do not inherit them.
     */
    @After
    public void tearDown() {
        ScannedMedia.reset();
    }

    /** The viewer, opened with a search hit's polygon, shows the image with the polygon painted over it
     * and shares it with the marks. */
    @Test
    public void viewerDrawsTheGivenPolygons() throws Exception {
        // a white 64 x 48 photo (the size the media store gives) served by the media store
        final File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A plain RGB image with no alpha channel, a form the JPEG writer accepts.
        final BufferedImage white = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // A new BufferedImage starts black, so every pixel is set to white. The
        // outside-the-polygon check compares red against 240 rather than 255 because JPEG
        // compression can shift values slightly.
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                white.setRGB(x, y, 0xFFFFFF);
            }
        }
        ImageIO.write(white, "jpg", new File(dir, "a.jpg"));
        // Built after the file exists, with the cache directory as the image directory.
        new ScannedMedia(dir.getPath());

        // The host activity only serves as the context for the intent builder.
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final OverlayOptions hits = new OverlayOptions();
        // A square with corners (8,8), (32,8), (32,32) and (8,32) in thumbnail coordinates, with
        // 200 and green handed to Overlay as they stand.
        hits.setOverlays(Collections.singletonList(new Overlay(
                new Polygon(new int[]{8, 32, 32, 8}, new int[]{8, 8, 32, 32}, 4), 200, Color.GREEN)));
        // The thumbnail size given here equals the photo's size, which is the coordinate space the
        // polygon is written in.
        final Intent intent = ImageDetailActivity.Builder.create(host, "content://media/external/file/11")
                .withThumbnailSize(64, 48).withSearchResultsPolygons(hits).build();
        final ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        final ImageView view = activity.findViewById(R.id.img_detail_image_view);

        // The image loads asynchronously. Each round idles the main looper, reads the drawable and
        // sleeps 20 ms, for up to 500 rounds (about 10 s), until a BitmapDrawable appears. If none
        // ever comes, the assertNotNull or the cast that follows fails.
        Drawable drawable = null;
        for (int i = 0; i < 500 && !(drawable instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drawable = view.getDrawable();
            Thread.sleep(20);
        }
        assertNotNull(drawable);
        final Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // Maps thumbnail coordinates onto the shown bitmap. For example, a 128-pixel-wide bitmap
        // gives scale 2, so (20,20) becomes (40,40), inside the square, and (56,40) becomes
        // (112,80), outside it.
        final float scale = shown.getWidth() / 64f;
        final int inside = shown.getPixel((int) (20 * scale), (int) (20 * scale));
        // Inside the square, green must exceed red by more than 100, which a plain white pixel
        // would not do.
        assertTrue(Color.green(inside) > Color.red(inside) + 100);
        // Outside the square the photo stays white, so red stays above 240.
        assertTrue(Color.red(shown.getPixel((int) (56 * scale), (int) (40 * scale))) > 240);

        // sharing asks whether to keep the marks, then shares the marked image through the file provider
        activity.getSupportFragmentManager().findFragmentByTag(ImageDetailFragment.TAG)
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog's click, which writes the image and starts the
        // chooser.
        shadowOf(Looper.getMainLooper()).idle();
        // The share is started for a result and wrapped in a chooser, so the actual send intent
        // sits in the chooser's EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        final Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's file provider under the shared_images path.
        assertTrue(shared.toString().startsWith("content://" + BuildConfig.FILE_PROVIDER_AUTHORITY + "/shared_images/"));
        // Exactly one file must have been written to the shared_images folder under the files
        // directory.
        assertTrue(new File(activity.getFilesDir(), "shared_images").listFiles().length == 1);
    }
}
