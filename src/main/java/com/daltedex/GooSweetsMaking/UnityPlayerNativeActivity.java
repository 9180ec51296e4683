/*
 * Builds a UnityPlayer as the whole content view and passes the activity's life-cycle steps on to
 * it. Resume and pause go to the player first and then to MopubIntegrationUtils, create and start
 * go only to MopubIntegrationUtils, and destroy goes only to the player.
 */
package com.daltedex.GooSweetsMaking;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player as the activity's content and drives the MoPub ads from the activity's
 * life cycle, as MopubIntegrationUtils asks.
 */
public class UnityPlayerNativeActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is built and set as content before MopubIntegrationUtils.onCreate runs, so
        // the player is already on screen when the ad code starts.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        MopubIntegrationUtils.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MopubIntegrationUtils.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        MopubIntegrationUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        MopubIntegrationUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The player quits before super.onDestroy, while the activity is still alive.
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
