// Stand-in for recordlib's GL setup and texture upload
// (com.ralviria.recordlib.service.hardware.filter.GlSetup, missing from the tree), a GL part:
// blending for the transparent overlays, and uploads of a bitmap or of raw RGBA frame bytes into
// a 2D texture. The GLES calls do nothing where there is no GL context (Robolectric).
package com.ralviria.recordlib.service.hardware.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public class GlSetup {

    public static void init() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Uploads bitmap into textureId, or into a new texture when textureId is -1, and returns the
     * texture used. recycle frees the bitmap afterwards.
     */
    public static int loadBitmapTexture(Bitmap bitmap, int textureId, boolean recycle) {
        int texture = textureId;
        if (texture == -1) {
            texture = newTexture();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return texture;
    }

    /**
     * Uploads length bytes of RGBA pixels (width x height) into textureId, or into a new texture
     * when textureId is -1, and returns the texture used.
     */
    public static int loadDataTexture(byte[] data, int width, int height, int length, int textureId) {
        ByteBuffer pixels = ByteBuffer.wrap(data, 0, length);
        int texture = textureId;
        if (texture == -1) {
            texture = newTexture();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
        return texture;
    }

    // A bound 2D texture with linear filtering and clamped edges.
    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
