/*
 * Checks the static ad state of MopubIntegrationUtils under Robolectric by launching
 * UnityPlayerActivity. The tests cover banner size and placement taken from manifest meta-data,
 * the banner layout moving between activities, interstitial reload timing, the show cooldown as
 * pause holds it, the rejection of bad banner ids, and CustomLayout's position parsing. The static
 * banner, interstitial and layout outlive each activity, so they are cleared before each test to
 * keep tests apart. Log lines under TAG are counted to tell which calls ran.
 */
package com.daltedex.GooSweetsMaking;

import static com.daltedex.GooSweetsMaking.MopubIntegrationUtils.TAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daltedex.GooSweetsMaking.MopubIntegrationUtils.CustomLayout;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MopubIntegrationUtilsTest {

    private Application app;

    @Before
    public void freshAds() {
        MopubIntegrationUtils.mopubView = null;
        MopubIntegrationUtils.mopubInterstitial = null;
        MopubIntegrationUtils.customLayout = null;
        app = RuntimeEnvironment.getApplication();
    }

    private Bundle metaData() {
        // Edits the application's meta-data through the shadow package manager; values must be put
        // before launch() so that the activity's create reads them.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /**
     * setup() runs the activity through create, start and resume, so the ads are built by the time
     * this returns.
     */
    private static ActivityController<UnityPlayerActivity> launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static long logged(String message) {
        // Counts the log entries under TAG whose message equals the given text exactly, which
        // serves as a count of calls.
        return ShadowLog.getLogsForTag(TAG).stream().filter(item -> item.msg.equals(message)).count();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's fake clock and runs the posted tasks that fall due in that
        // span, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void bannerIsSizedInDipsAndPlacedFromMetaData() {
        // A value of -1 for both positions is expected to place the banner at the top left, as the
        // rules asserted below check.
        metaData().putInt(MopubIntegrationUtils.V_POSITION, -1);
        metaData().putInt(MopubIntegrationUtils.H_POSITION, -1);
        launch();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MopubIntegrationUtils.mopubView.getLayoutParams();
        // density 1.33125: 320 dp is 426 px, 50 dp is 66.56 px, rounded to 67
        assertEquals(426, params.width);
        assertEquals(67, params.height);
        int[] rules = params.getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    public void bannerLayoutMovesToTheNextActivity() {
        UnityPlayerActivity first = launch().get();
        UnityPlayerActivity second = launch().get();

        ViewGroup firstContent = first.findViewById(android.R.id.content);
        assertEquals(1, firstContent.getChildCount());
        // The one static layout is taken out of the first activity's content and put into the
        // second's, which leaves the first activity with a single child.
        assertSame(second.findViewById(android.R.id.content), MopubIntegrationUtils.customLayout.getParent());
    }

    @Test
    public void failedInterstitialReloadsOnceAfterTenSecondsAndDismissedReloadsAtOnce() throws InterruptedException {
        launch();
        ShadowLog.clear();
        long failedAt = System.currentTimeMillis();
        // Two failures in a row must schedule just one reload, not two.
        MopubIntegrationUtils.interstitialAdListener.onInterstitialFailed(MopubIntegrationUtils.mopubInterstitial, MoPubErrorCode.NO_FILL);
        MopubIntegrationUtils.interstitialAdListener.onInterstitialFailed(MopubIntegrationUtils.mopubInterstitial, MoPubErrorCode.NO_FILL);
        // The reload waits on wall-clock time, not on the looper's fake clock, so the test sleeps
        // for real and idles the looper every 100 ms, for up to 15 s.
        while (logged("loadMopubInterstitialAd") == 0 && System.currentTimeMillis() - failedAt < 15000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(System.currentTimeMillis() - failedAt >= 10000);
        // One more second gives any second reload time to appear, and the count must still be one.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("loadMopubInterstitialAd"));

        // Showing reports shown and then dismissed; the dismiss must reload at once, with no
        // delay, so the ad is ready again.
        MopubIntegrationUtils.mopubInterstitial.show();
        assertEquals(2, logged("loadMopubInterstitialAd"));
        assertTrue(MopubIntegrationUtils.mopubInterstitial.isReady());
    }

    @Test
    public void interstitialShowsOnceAfterCooldownThatPauseHolds() {
        ActivityController<UnityPlayerActivity> controller = launch();
        // Trace: 30 s of running time, then 60 s paused that do not count, then 29 s more makes 59
        // s, one short of a 60 s cooldown, so neither call shows an ad.
        idleFor(30);
        controller.pause();
        idleFor(60);
        MopubIntegrationUtils.showInterstitial();
        controller.resume();
        idleFor(29);
        MopubIntegrationUtils.showInterstitial();
        assertEquals(0, logged("onInterstitialShown"));

        idleFor(1);
        // At 60 s the cooldown is over, yet a paused activity still must not show an ad; after
        // resume the ad shows, and it is counted once.
        controller.pause();
        MopubIntegrationUtils.showInterstitial();
        assertEquals(0, logged("onInterstitialShown"));
        controller.resume();
        MopubIntegrationUtils.showInterstitial();
        assertEquals(1, logged("onInterstitialShown"));
    }

    @Test
    public void badBannerIdStopsTheStart() {
        // An empty id, a 31-character id where 32 are expected, and null must each make the launch
        // throw a RuntimeException whose message names the meta-data key.
        String[] badIds = {"", "b195f8dd8ded45fe847ad89ed1d016d", null};
        for (String id : badIds) {
            metaData().putString(MopubIntegrationUtils.MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME, id);
            try {
                launch();
                fail("started with banner id " + id);
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(MopubIntegrationUtils.MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME));
            }
        }
        // A key absent from the meta-data returns the default that was passed, here 5.
        assertEquals(5, MopubIntegrationUtils.getIntMetaDataFromManifest(app, "absent", 5));
    }

    @Test
    public void positionsMapAndPlainAddViewPutsChildBottomCenter() {
        // detectPosition accepts either a name or a number; the unknown name "up" falls back to
        // CENTER, and 7 maps to BOTTOM.
        assertEquals(CustomLayout.VPosition.TOP, CustomLayout.VPosition.detectPosition("top"));
        assertEquals(CustomLayout.VPosition.BOTTOM, CustomLayout.VPosition.detectPosition(7));
        assertEquals(CustomLayout.HPosition.RIGHT, CustomLayout.HPosition.detectPosition(1));
        assertEquals(CustomLayout.HPosition.CENTER, CustomLayout.HPosition.detectPosition("up"));

        CustomLayout layout = new CustomLayout(Robolectric.buildActivity(android.app.Activity.class).get());
        View child = new View(app);
        child.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
        // A plain addView with no position given is expected to put bottom and center rules into
        // the child's own layout params.
        layout.addView(child);
        int[] rules = ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }
}
