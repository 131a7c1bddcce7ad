/*
 * Stand-in for grafika's EGL window surface (GPU code no registry serves): it keeps the surface,
 * the last presentation time and whether it was released, and renders nothing.
 */
package com.android.grafika.gles;

import android.view.Surface;

public class WindowSurface {
    private final EglCore mEglCore;
    private Surface mSurface;
    private long mPresentationTime;
    private int mFramesSwapped;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
        mPresentationTime = nsecs;
    }

    public void swapBuffers() {
        mFramesSwapped++;
    }

    public void release() {
        mSurface = null;
    }

}
