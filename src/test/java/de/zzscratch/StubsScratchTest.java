package de.zzscratch;

import static org.junit.Assert.*;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.MessageButtonBehaviour;
import agency.tango.materialintroscreen.SlideFragment;
import agency.tango.materialintroscreen.SlideFragmentBuilder;
import agency.tango.materialintroscreen.animations.IViewTranslation;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.android.billingclient.api.*;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.vending.licensing.*;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.entity.Library;
import de.seltarel.mobilesearch.LibraryResources;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubsScratchTest {
    public static class Intro extends MaterialIntroActivity {
        boolean finished;
        @Override protected void onCreate(Bundle b) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar);
            super.onCreate(b);
            getViewPagerTranslationWrapper().setDefaultTranslation(new IViewTranslation() {
                public void translate(View page, float p) { page.setAlpha(p); }
            });
            MessageButtonBehaviour mb = new MessageButtonBehaviour(new View.OnClickListener() {
                public void onClick(View v) { onFinish(); finish(); }
            }, "Go");
            addSlide(SlideFragment.createInstance(new SlideFragmentBuilder().backgroundColor(android.R.color.black).buttonsColor(android.R.color.white).title("T1").description("D1")), mb);
            addSlide(SlideFragment.createInstance(new SlideFragmentBuilder().backgroundColor(android.R.color.white).title("T2").description("D2")));
        }
        @Override public void onFinish() { super.onFinish(); finished = true; }
    }

    static void find(View v, String text, List<View> out) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
    }

    @Test public void intro() {
        Intro a = Robolectric.buildActivity(Intro.class).setup().get();
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), "T1", found);
        assertEquals(1, found.size());
        found.clear(); find(a.getWindow().getDecorView(), "Go", found);
        assertEquals(View.VISIBLE, found.get(0).getVisibility());
        found.clear(); find(a.getWindow().getDecorView(), "\u203a", found);
        Button next = (Button) found.get(0);
        next.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        found.clear(); find(a.getWindow().getDecorView(), "Go", found);
        assertEquals(View.GONE, found.get(0).getVisibility());
        next.performClick();
        assertTrue(a.finished);
        assertTrue(a.isFinishing());
    }

    @Test public void photoView() {
        PhotoView pv = new PhotoView(RuntimeEnvironment.getApplication());
        pv.setImageDrawable(new BitmapDrawable(pv.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        pv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pv.layout(0, 0, 200, 200);
        assertEquals(1f, pv.getScale(), 1e-5);
        final float[] seen = {0};
        pv.setOnScaleChangeListener(new com.github.chrisbanes.photoview.OnScaleChangedListener() { public void onScaleChange() { seen[0] = pv.getScale(); } });
        pv.setScale(2f, 100, 100, false);
        assertEquals(2f, seen[0], 1e-5);
        Matrix m = new Matrix(); pv.getSuppMatrix(m);
        pv.getAttacher().update();
        assertEquals(1f, pv.getScale(), 1e-5);
        assertTrue(pv.setSuppMatrix(m));
        assertEquals(2f, pv.getScale(), 1e-5);
        pv.setScale(3f, 10, 10, true);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(3f, pv.getScale(), 1e-3);
        assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, pv.getScaleType());
    }

    @Test public void libsBillingLicence() {
        Application app = RuntimeEnvironment.getApplication();
        Libs libs = new Libs(app, Libs.toStringArray(LibraryResources.LibraryStrings.class.getFields()));
        System.out.println("extern " + libs.getExternLibraries().size() + " detected " + libs.getAutoDetectedLibraries(app).size());
        for (Library l : libs.getAutoDetectedLibraries(app)) System.out.println(l.getLibraryName() + " " + l.getLicense().getLicenseName());
        final List<String> ev = new ArrayList<>();
        BillingClient c = BillingClient.newBuilder(app).setListener(new PurchasesUpdatedListener() { public void onPurchasesUpdated(int r, List<Purchase> p) { ev.add("upd"); } }).build();
        c.startConnection(new BillingClientStateListener() { public void onBillingSetupFinished(int r) { ev.add("setup " + r); } public void onBillingServiceDisconnected() {} });
        assertTrue(ev.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[setup 0]", ev.toString());
        assertEquals(0, c.queryPurchases("inapp").getPurchasesList().size());
        assertEquals(3, c.launchBillingFlow(null, BillingFlowParams.newBuilder().setSku("x").build()));
        LicenseChecker lc = new LicenseChecker(app, new ServerManagedPolicy(app, new AESObfuscator(new byte[20], "p", "d")), "KEY");
        lc.checkAccess(new LicenseCheckerCallback() {
            public void allow() { ev.add("allow"); }
            public void dontAllow(int r) { ev.add("dont " + r); }
            public void applicationError(int e) { ev.add("err"); }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[setup 0, dont 1]", ev.toString());
    }
}
