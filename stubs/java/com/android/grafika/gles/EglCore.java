/*
 * Stand-in for grafika's EGL helper, GPU code that no registry serves. It keeps the context it
 * shares and its flags; it creates no EGL display or context itself.
 */
package com.android.grafika.gles;

import android.opengl.EGLContext;

public class EglCore {
    /**
     * Asks for a configuration whose surfaces a video encoder can take.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    private final EGLContext mSharedContext;
    private final int mFlags;

    public EglCore(EGLContext sharedContext, int flags) {
        mSharedContext = sharedContext;
        mFlags = flags;
    }

    /**
     * Holds no EGL display or context of its own, so there is nothing to release.
     */
    public void release() {
    }


}
