/*
 * Stand-in for grafika's full-screen blit (GPU code no registry serves): it hands out texture
 * names and counts the frames it is asked to draw, drawing nothing.
 */
package com.android.grafika.gles;

public class FullFrameRect {
    private static int sNextTextureId = 1;

    private final Texture2dProgram mProgram;
    private int mFramesDrawn;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public int createTextureObject() {
        return sNextTextureId++;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        mFramesDrawn++;
    }

}
