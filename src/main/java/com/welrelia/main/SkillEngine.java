/*
 * Wraps a native audio engine. The native libraries load when the class is first used, and the
 * constructor starts the engine. A float level passed to skillApplyGenData goes to one static
 * listener.
 */
package com.welrelia.main;

import android.util.Log;

public class SkillEngine {
    static {
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("audioengine");
        } catch (Exception e) {
            Log.e("AudioEngine", e.toString());
        }
    }

    /**
     * Static, so the last listener set through any instance receives every call.
     */
    public static OnSkillApplyGenData onSkillApplyGenData;

    public SkillEngine() {
        initialSkillEngine();
    }

    public interface OnSkillApplyGenData {
        void skillApplyGenData(float db);
    }

    public void setOnSkillApplyGenData(OnSkillApplyGenData callback) {
        SkillEngine.onSkillApplyGenData = callback;
    }

    public void skillApplyGenData(float db) {
        if (onSkillApplyGenData != null) {
            onSkillApplyGenData.skillApplyGenData(db);
        }
    }

    private native void initialSkillEngine();

    public native void startWithTarget(String name);

    public native void stop();

    public native void destoryEngine();
}
