// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): the engine is not
// rebuilt here. A plain view that takes the activity's calls and does nothing more.
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class UnityPlayer extends View {

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Empty, unlike Unity's player, which pauses the engine.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
