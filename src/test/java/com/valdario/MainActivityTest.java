/*
 * Checks the default run of the loading overlay. It appears with an image and a progress bar, the
 * bar moves as time passes, and the overlay is removed within eight seconds, with the CMS told at
 * the start and at the end. The cmsCalls helper is shared with LoadingManagerTest.
 */
package com.valdario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheLoadingScreenUntilItsTimeRunsOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup overlay = root.findViewWithTag("loading_manager_tag");
        assertNotNull(overlay);
        assertNotNull(((ImageView) overlay.getChildAt(0)).getDrawable());
        ProgressBar progressBar = (ProgressBar) overlay.getChildAt(1);

        // One idled second must move the bar while the overlay is still shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(progressBar.getProgress() > 0);
        assertNotNull(root.findViewWithTag("loading_manager_tag"));

        // Eight seconds in all ends the loading with no early signal, so only the start and hide
        // calls are seen.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertNull(root.findViewWithTag("loading_manager_tag"));
        assertEquals(List.of("loadingStarted", "loadingHidden"), cmsCalls());
    }

    /**
     * Returns, in order, the messages logged under the tag "CMSMain". Each CMSMain method logs one
     * such line, so the result is the sequence of CMS calls, or an empty list if none ran.
     */
    public static List<String> cmsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CMSMain"))
            calls.add(item.msg);
        return calls;
    }
}
