/*
 * Drives LoadingManager through a real MainActivity under Robolectric. Each test checks the
 * loading overlay, found by its tag inside the activity's root FrameLayout, against the CMS calls
 * it causes, which MainActivityTest.cmsCalls reads back in order. Posted work advances only by
 * idling the main looper for set spans, so progress and removal are checked at chosen moments. The
 * cases are an early end with and without an interstitial, a restart through cmsStarted, dip
 * scaling on a large screen, and starting with no network.
 */
package com.dorririx;

import static com.valdario.MainActivityTest.cmsCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valdario.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadingManagerTest {

    /**
     * Tag of the overlay, which findViewWithTag uses to find it; null means it is detached.
     */
    private static final String TAG = "loading_manager_tag";

    private MainActivity activity;
    private ViewGroup root;

    /**
     * setup() runs create, start and resume; child 0 of the content view is the FrameLayout
     * MainActivity sets, and the overlay is searched for inside it.
     */
    private void startMainActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialAvailableEndsTheLoadingEarlyAndShowsIt() {
        startMainActivity();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child 1 of the overlay is the progress bar; MainActivityTest shows child 0 is an image.
        ProgressBar progressBar = (ProgressBar) ((ViewGroup) root.findViewWithTag(TAG)).getChildAt(1);

        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        // 400 ms after the available signal, the bar must be full, and the CMS must have shown the
        // interstitial for "Start" and then heard loadingHidden; the overlay stays attached until
        // the next idled second.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(progressBar.getMax(), progressBar.getProgress());
        assertEquals(List.of("loadingStarted", "showStartInterstitialForActionID Start", "loadingHidden"), cmsCalls());
        assertNotNull(root.findViewWithTag(TAG));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(root.findViewWithTag(TAG));
    }

    @Test
    public void interstitialUnavailableEndsTheLoadingEarlyWithoutIt() {
        startMainActivity();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(root.findViewWithTag(TAG));
        assertEquals(List.of("loadingStarted", "loadingHidden"), cmsCalls());
    }

    @Test
    public void cmsStartedShowsTheLoadingAgainOnlyWhenEnabled() {
        startMainActivity();
        // Eight seconds lets the first loading run out; clearing the log leaves cmsCalls with only
        // the restart's calls.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        ShadowLog.clear();

        // With the flag false, no overlay appears and the CMS hears nothing.
        LoadingManager.getInstance().cmsStarted(activity, "Restart", false);
        assertNull(root.findViewWithTag(TAG));
        assertEquals(List.of(), cmsCalls());

        LoadingManager.getInstance().cmsStarted(activity, "Restart", true);
        assertNotNull(root.findViewWithTag(TAG));
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(root.findViewWithTag(TAG));
        assertEquals(List.of("loadingStarted", "showStartInterstitialForActionID Restart", "loadingHidden"), cmsCalls());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")
    public void aScreenOverSixInchesScalesTheDipsOneAndAHalfTimes() {
        startMainActivity();
        ProgressBar progressBar = (ProgressBar) ((ViewGroup) root.findViewWithTag(TAG)).getChildAt(1);

        // At xhdpi one dp is 2 px, so 90 px and 60 px are 45 dp and 30 dp; by the test's name,
        // that is 30 dp and 20 dp scaled by 1.5.
        assertEquals(90, ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).bottomMargin);
        assertEquals(60, progressBar.getPaddingLeft());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    }

    @Test
    public void noNetworkShowsNoLoadingAndTellsTheCmsAtOnce() {
        // With no active network set before launch, no overlay is added and loadingHidden is the
        // only CMS call.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startMainActivity();

        assertNull(root.findViewWithTag(TAG));
        assertEquals(List.of("loadingHidden"), cmsCalls());
    }
}
