/*
 * Reads the banner and interstitial ad unit IDs and the banner position from manifest metadata,
 * builds one banner and one interstitial in static fields, and places the banner inside a
 * full-screen RelativeLayout laid over the activity's content. The activity must forward its
 * callbacks in order: onCreate builds everything once and starts both loads, onStart reattaches
 * the layout, and onPause/onResume freeze and resume a countdown that gates showInterstitial. The
 * interstitial listener reloads after each dismissal and retries a failed load ten seconds later
 * from a Timer thread, posting the load back to the main thread. All state is static, so it
 * outlives and is shared by successive activity instances.
 */
package com.daltedex.GooSweetsMaking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

/**
* This class initialize, configure and control Mopub ads.
*
* Call onCreate in onCreate Android Activity method
* Call onStart in onStart Android Activity method
* Call onResume in onResume Android Activity method
* Call onPause in onPause Android Activity method
*
* Use loadMopubInterstitialAd() to load interstitial ad
* Use loadMopubAd() to load banner ad
* Use showInterstitial() to show interstitial ad
**/

public class MopubIntegrationUtils {

    public static final String TAG = "_MOPUB_";

    public static final String MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME = "com.daltedex.GooSweetsMaking.standartAdUnitId"; //metadata name for banner adunitid

    public static final String MOPUB_INTERSTITIAL_AD_UNIT_METADATA_NAME = "com.daltedex.GooSweetsMaking.interstitialAdUnitId"; //metadata name for interstitial adunitid

    public static final String V_POSITION = "com.daltedex.GooSweetsMaking.vPosition"; //metadata name for banner vertical position (-1 top, 0 center, otherwise bottom)

    public static final String H_POSITION = "com.daltedex.GooSweetsMaking.hPosition"; //metadata name for banner horizontal position (-1 left, 1 right, otherwise center)

    public static final int MOPUB_AD_UNIT_ID_LENGTH = 32; //mopub ad unit id must have this length

    /**
     * Minimum gap before an interstitial may be shown, in milliseconds (60 seconds).
     */
    private static final int INTERSTITIAL_COOLDOWN = 60000;
    /**
     * Delay in milliseconds (10 seconds) between a failed interstitial load and the retry
     * scheduled by onInterstitialFailed.
     */
    private static final int MOPUB_INTERSTITIAL_FAILLOAD_REFRESH_RATE = 10000;
    /**
     * Time left on the cooldown, updated once per second by the countdown, so a resume continues
     * from where the pause stopped it; set back to the full 60 s when a countdown finishes.
     */
    private static long interstitialCanShowTimerMillisUntilFinished = INTERSTITIAL_COOLDOWN;
    private static CountDownTimer interstitialCanShowTimer;
    /**
     * Gate read by showInterstitial; set only by the countdown's onFinish, and cleared by showing
     * an ad or by onPause.
     */
    private static boolean interstitialCanShow;
    /**
     * Holds interstitialCanShow across a pause, since onPause forces the live flag to false; it
     * starts false, so the first onResume always starts a full cooldown.
     */
    private static boolean interstitialCanShowMemory;

    public static MoPubView mopubView; //banner ad

    public static MoPubInterstitial mopubInterstitial; //interstitial ad

    public static CustomLayout customLayout; //layout for correct position banner

    public static float dipsToFloatPixels(float dip, Context context) {
        return getDensity(context) * dip;
    }

    public static int dipsToIntPixels(float dip, Context context) {
        // Rounds to the nearest pixel for non-negative sizes, e.g. density 2.75 × 50 dp = 137.5,
        // +0.5 = 138.0, truncated to 138.
        return (int) (dipsToFloatPixels(dip, context) + 0.5f);
    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Each null check makes this run its setup once per process, so a recreated activity reuses
     * the existing views. The banner must be created before the layout, because
     * CustomLayout.addView reads and casts the banner's layout params.
     */
    public static void onCreate(Activity activity) {
        //initialize mopub banner
        if (mopubView == null) {
            // Throws if the ID is missing, empty or not exactly 32 characters, so a bad manifest
            // fails at startup.
            String bannerAdUnitID = getRequiredStringMetaDataFromManifest(activity, MOPUB_BANNER_AD_UNIT_ID_METADATA_NAME, MOPUB_AD_UNIT_ID_LENGTH); //get banner ad unit id from metadata
            Log.i(TAG, "Mopub Banner AdUnitId: " + bannerAdUnitID);

            // Create the mopub banner
            mopubView = new MoPubView(activity);
            // A 320×50 dp slot; RelativeLayout params are required here because
            // CustomLayout.addView casts them to add its alignment rules.
            mopubView.setLayoutParams(new RelativeLayout.LayoutParams(dipsToIntPixels(320, activity), dipsToIntPixels(50, activity)));
            mopubView.setAdUnitId(bannerAdUnitID);
            mopubView.setBannerAdListener(bannerAdListener);
            loadMopubAd(); //it's can be loaded here or in other part of app
        }

        //initialize mopub interstitial
        if (mopubInterstitial == null) {
            String interstitialAdUnitID = getRequiredStringMetaDataFromManifest(activity, MOPUB_INTERSTITIAL_AD_UNIT_METADATA_NAME, MOPUB_AD_UNIT_ID_LENGTH);//get interstitial ad unit id from metadata
            Log.i(TAG, "Mopub Interstitial AdUnitId: " + interstitialAdUnitID);

            // Create the mopub interstitial
            mopubInterstitial = new MoPubInterstitial(activity, interstitialAdUnitID);
            mopubInterstitial.setInterstitialAdListener(interstitialAdListener);
            loadMopubInterstitialAd(); //you can start load Interstitial ad in other part of app
        }

        //draw mopub banner for specified place
        if (customLayout == null) {
            customLayout = new CustomLayout(activity);
            // Default 1 maps to BOTTOM when the key is absent or unreadable.
            CustomLayout.VPosition vPosition = CustomLayout.VPosition.detectPosition(getIntMetaDataFromManifest(activity, V_POSITION, 1)); //get vertical position from metadata
            // Default 0 maps to CENTER, so with no metadata the banner sits bottom-centre.
            CustomLayout.HPosition hPosition = CustomLayout.HPosition.detectPosition(getIntMetaDataFromManifest(activity, H_POSITION, 0)); //get horizontal position from metadata
            customLayout.addView(mopubView, hPosition, vPosition);
        }
    }

    public static void onStart(Activity activity) {
        // A view can have only one parent, so the layout is detached from any earlier activity or
        // earlier start before it is added again; otherwise addContentView would throw.
        removeFromParent(customLayout);
        // Match-parent params make the layout span the content area, so the banner's alignment
        // rules work against the screen edges.
        activity.addContentView(customLayout, customLayout.generateDefaultLayoutParams()); //set mopub banner content view to app
    }

    public static void onResume(Activity activity) {

        //implement interstitial show cooldown
        interstitialCanShow = interstitialCanShowMemory;
        if (!interstitialCanShow)
            startInterstitialCanShowTimer(interstitialCanShowTimerMillisUntilFinished);

        // Runs only after the flag is restored, so an ad whose cooldown had already ended before
        // the pause can appear right away.
        showInterstitial(); //try show interstitial if interstitial is ready

    }

    public static void onPause(Activity activity) {
        // Cancelling prevents onFinish from setting the flag while paused; the saved value and the
        // remaining time together let onResume pick up exactly this state.
        stopInterstitialCanShowTimer();
        interstitialCanShowMemory = interstitialCanShow;
        interstitialCanShow = false;
    }

    public static void loadMopubAd() {
        Log.d(TAG, "loadMopubAd");
        mopubView.loadAd();
    }

    public static void loadMopubInterstitialAd() {
        Log.d(TAG, "loadMopubInterstitialAd");
        mopubInterstitial.load();
    }

    /**
     * Shows only when the cooldown has ended and an ad is loaded. Showing clears the flag without
     * starting a timer; after the next pause and resume, onResume sees false and starts a fresh 60
     * s countdown, because onFinish had reset the remainder to 60000.
     */
    public static void showInterstitial() {
        Log.d(TAG, "Attempt to show interstitial");
        if (interstitialCanShow) {
            if (!mopubInterstitial.isReady())
                Log.d(TAG, "Interstitial isn't ready");
            else {
                interstitialCanShow = false; //reset interstitial-show cooldown value
                Log.d(TAG, "Show interstitial");
                mopubInterstitial.show();
            }
        } else
            Log.d(TAG, "Can't show interstitial, try after " + interstitialCanShowTimerMillisUntilFinished / 1000L + " seconds");
    }

    /**
     * Only logs; nothing here reloads the banner after a failure.
     */
    public static MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded (MoPubView banner) {
            Log.d(TAG, "onBannerLoaded");
        }

        @Override
        public void onBannerFailed (MoPubView banner, MoPubErrorCode errorCode) {
            Log.w(TAG, "onBannerFailed");
        }

        @Override
        public void onBannerClicked (MoPubView banner) {
            Log.d(TAG, "onBannerClicked");
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            Log.d(TAG, "onBannerExpanded");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            Log.d(TAG, "onBannerCollapsed");
        }
    };

    /***
    *
    * @onInterstitialFailed
    * Schedules a reload of the interstitial after a delay if loading failed.
    *
    * @onInterstitialDismissed
    * Reloads the interstitial after it was closed.
    *
    ***/

    public static MoPubInterstitial.InterstitialAdListener interstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialLoaded");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // The null check keeps a single pending retry, so repeated failures within the 10 s
            // window do not stack extra timers.
            Log.w(TAG, "onInterstitialFailed");
            if (interstitialReloadTimer == null) {
                interstitialReloadTimer = new Timer("interstitialReloadTimer");
                TimerTask interstitialReloadTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelled so its thread ends after this task, and cleared before posting,
                        // so a reload that fails at once can schedule a fresh one.
                        interstitialReloadTimer.cancel();
                        interstitialReloadTimer = null;
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {

                            @Override
                            public void run() {
                                loadMopubInterstitialAd();
                            }
                        });
                    }
                };
                interstitialReloadTimer.schedule(interstitialReloadTimerTask, MOPUB_INTERSTITIAL_FAILLOAD_REFRESH_RATE);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialShown");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialClicked");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.d(TAG, "onInterstitialDismissed");
            // Starts loading the next ad at once, so one is likely ready when the cooldown ends.
            loadMopubInterstitialAd();
        }

        // Volatile because it is set on the callback thread and cleared on the Timer thread.
        private volatile Timer interstitialReloadTimer;

    };

    /**
     * Any running countdown is cancelled first so two timers cannot both update the remainder and
     * the flag; ticks arrive every 1000 ms.
     */
    private static void startInterstitialCanShowTimer(long millisInFuture) {
        Log.d(TAG, "Interstitial can show after " + millisInFuture / 1000L + " seconds");
        stopInterstitialCanShowTimer();
        interstitialCanShowTimer = new CountDownTimer(millisInFuture, 1000) {

            public void onTick(long millisUntilFinished) {
                // Saved so a pause can freeze the cooldown at this value.
                interstitialCanShowTimerMillisUntilFinished = millisUntilFinished;
            }

            public void onFinish() {
                Log.i(TAG, "Interstitial can show");
                interstitialCanShow = true;
                interstitialCanShowTimerMillisUntilFinished = INTERSTITIAL_COOLDOWN; //reset timer to default value
                // Clearing the field marks that no countdown is running.
                interstitialCanShowTimer = null;
            }
        }.start();
    }

    /**
     * A cancelled CountDownTimer never calls onFinish, so the flag keeps its current value.
     */
    private static void stopInterstitialCanShowTimer() {
        if (interstitialCanShowTimer != null) {
            interstitialCanShowTimer.cancel();
        }
    }

    /**
     * Falls back to defaultValue when there is no PackageManager, no metadata bundle, no such key,
     * or any exception; Bundle.getInt also returns the default when the stored value is not an
     * int.
     */
    public static int getIntMetaDataFromManifest(Context context, String name, int defaultValue) {
        int value = defaultValue;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.getInt(name, defaultValue);
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Checks run in order: package not found gives IllegalStateException, a missing key gives
     * NullPointerException, and an empty or wrong-length value gives IllegalArgumentException,
     * e.g. a 31-character ID fails the length check against 32.
     */
    public static String getRequiredStringMetaDataFromManifest(Context context, String name, int requiredLength) {
        String value;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            value = bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Metadata doesn't exist. Check your manifest for contains metadata with name = " + name);
            throw new IllegalStateException("Check your manifest for contains metadata with name = " + name);
        }

        if (value == null) {
            Log.e(TAG, "Metadata = null!!! Check your manifest for contains metadata with name = " + name);
            throw new NullPointerException("Metadata = null!!! Check your manifest for contains metadata with name = " + name);
        } else if (value.equals("")) {
            Log.e(TAG, "metadata value with name " + name + " is empty, check your android manifest");
            throw new IllegalArgumentException("metadata value with name " + name + " is empty, check your android manifest");
        } else if (value.length() != requiredLength) {
            Log.e(TAG, "metadata value with name " + name + " has incorrect length, check your android manifest");
            throw new IllegalArgumentException("metadata value with name " + name + " has incorrect length, check your android manifest");
        }
        return value;
    }

    /**
     * Full-screen RelativeLayout that places each child with one horizontal and one vertical
     * alignment rule.
     */
    public static class CustomLayout extends RelativeLayout {

        public enum VPosition {
            TOP("top"),
            CENTER("center"),
            BOTTOM("bottom");

            private String value;

            VPosition(String name) {
                value = name;
            }

            @Override
            public String toString() {
                return value;
            }

            /**
             * "bottom" and any unrecognised text give BOTTOM; a null argument throws
             * NullPointerException, as any switch on a null String does.
             */
            public static VPosition detectPosition(String string) {
                VPosition vPosition;
                switch (string) {
                    case "top":
                        vPosition = VPosition.TOP;
                        break;
                    case "center":
                        vPosition = VPosition.CENTER;
                        break;
                    case "bottom":
                    default:
                        vPosition = VPosition.BOTTOM;
                        break;
                }
                return vPosition;
            }

            /**
             * Mapping used for the vPosition metadata: -1 gives TOP, 0 gives CENTER, and every
             * other value, e.g. 5, gives BOTTOM.
             */
            public static VPosition detectPosition(int i) {
                VPosition vPosition;
                switch (i) {
                    case -1:
                        vPosition = VPosition.TOP;
                        break;
                    case 0:
                        vPosition = VPosition.CENTER;
                        break;
                    case 1:
                    default:
                        vPosition = VPosition.BOTTOM;
                        break;
                }
                return vPosition;
            }
        }

        public enum HPosition {
            LEFT("left"),
            CENTER("center"),
            RIGHT("right");

            private String value;

            HPosition(String name) {
                value = name;
            }

            @Override
            public String toString() {
                return value;
            }

            /**
             * "center" and any unrecognised text give CENTER; a null argument throws.
             */
            public static HPosition detectPosition(String string) {
                HPosition hPosition;
                switch (string) {
                    case "left":
                        hPosition = HPosition.LEFT;
                        break;
                    case "right":
                        hPosition = HPosition.RIGHT;
                        break;
                    case "center":
                    default:
                        hPosition = HPosition.CENTER;
                        break;
                }
                return hPosition;
            }

            /**
             * Mapping used for the hPosition metadata: -1 gives LEFT, 1 gives RIGHT, and every
             * other value, e.g. 7, gives CENTER.
             */
            public static HPosition detectPosition(int i) {
                HPosition hPosition;
                switch (i) {
                    case -1:
                        hPosition = HPosition.LEFT;
                        break;
                    case 1:
                        hPosition = HPosition.RIGHT;
                        break;
                    case 0:
                    default:
                        hPosition = HPosition.CENTER;
                        break;
                }
                return hPosition;
            }
        }

        public CustomLayout(Activity activity) {
            super(activity);
        }

        /**
         * The child must already carry RelativeLayout.LayoutParams, since they are cast and
         * changed in place; rules are added to that same object, so adding one child twice would
         * pile up conflicting rules.
         */
        public void addView(View child, HPosition hPosition, VPosition vPosition) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            switch (hPosition) {
                case LEFT:
                    params.addRule(ALIGN_PARENT_LEFT);
                    break;
                case CENTER:
                    params.addRule(CENTER_HORIZONTAL);
                    break;
                case RIGHT:
                    params.addRule(ALIGN_PARENT_RIGHT);
                    break;
            }
            switch (vPosition) {
                case TOP:
                    params.addRule(ALIGN_PARENT_TOP);
                    break;
                case CENTER:
                    params.addRule(CENTER_VERTICAL);
                    break;
                case BOTTOM:
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    break;
            }
            super.addView(child, params);
        }

        @Override
        public void addView(View child) {
            // Plain addView calls get the same bottom-centre placement as the metadata defaults.
            this.addView(child, HPosition.CENTER, VPosition.BOTTOM);
        }

        @Override
        public ViewGroup.LayoutParams generateDefaultLayoutParams() {
            // Match-parent on both axes, so onStart's addContentView stretches this layout over
            // the whole content area.
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Does nothing for a null view, a view with no parent, or a parent that is not a ViewGroup.
     */
    public static void removeFromParent(View child) {
        if (child != null && child.getParent() != null && child.getParent() instanceof ViewGroup)
            ((ViewGroup) child.getParent()).removeView(child);
    }

}
