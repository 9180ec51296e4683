/*
 * Launches UnityPlayerActivity through create, start and resume, then checks what the launch
 * built. The content view holds the player first and the ad layout over it, and the banner sits
 * inside that layout. Both ads carry the expected ad unit ids, and the interstitial is already
 * loaded.
 */
package com.daltedex.GooSweetsMaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void launchShowsPlayerWithBannerOverItAndLoadsBothAds() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child order sets draw order, so the ad layout at index 1 draws over the player at index
        // 0.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(MopubIntegrationUtils.customLayout, content.getChildAt(1));
        assertSame(MopubIntegrationUtils.customLayout, MopubIntegrationUtils.mopubView.getParent());

        assertEquals("b195f8dd8ded45fe847ad89ed1d016da", MopubIntegrationUtils.mopubView.getAdUnitId());
        assertEquals("24534e1901884e398f1253216226017e", MopubIntegrationUtils.mopubInterstitial.getAdUnitId());
        // A ready interstitial means it was loaded during the launch itself, with no wait.
        assertTrue(MopubIntegrationUtils.mopubInterstitial.isReady());
    }
}
