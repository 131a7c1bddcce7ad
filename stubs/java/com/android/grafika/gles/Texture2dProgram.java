/*
 * Stand-in for grafika's texture shader program (GPU code no registry serves): it keeps its type
 * and compiles no shader.
 */
package com.android.grafika.gles;

public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_EXT
    }

    private final ProgramType mProgramType;

    public Texture2dProgram(ProgramType programType) {
        mProgramType = programType;
    }

}
