/*
 * Stand-in for the Cocos2d-x engine's activity (not the engine): there is no GL surface here, so
 * the "GL thread" is the main looper and runOnGLThread posts the task there.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
