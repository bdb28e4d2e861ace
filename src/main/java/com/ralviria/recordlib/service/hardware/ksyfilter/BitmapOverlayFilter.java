/*
 * Draws a bitmap as a 2D texture over the current output, either scaled to cover the whole display
 * or letterboxed inside it. onInitialized caches the uniform locations and the bitmap size.
 * updateAndDraw reads the display size from CameraSharedData and computes either the quad scale
 * (fill mode) or the rectangle uniforms (letterbox mode). It then uploads the bitmap once, lazily,
 * and hands the texture to drawTexture. The very first updateAndDraw call only initializes the
 * filter, so nothing is drawn until the second call.
 */
package com.ralviria.recordlib.service.hardware.ksyfilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ralviria.recordlib.service.hardware.filter.GlSetup;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.streamer.renderer.GlUtil;
import com.ralviria.recordlib.service.streamer.renderer.QuadGeometry;

import java.nio.FloatBuffer;

/**
 * 将位图作为纹理绘制到画面上，可铺满画面或按比例居中显示
 */
public class BitmapOverlayFilter extends KSYImageFilter {
    private Bitmap bitmap;
    /**
     * Chooses how updateAndDraw fits the bitmap. When true, the quad is scaled and the bitmap
     * covers the display. When false, the shader's rectangle uniforms letterbox it.
     */
    private boolean fillScreen;
    /**
     * A value of -1 means no texture has been uploaded yet. updateAndDraw uploads the bitmap when
     * it sees -1, and drawTexture returns immediately for -1.
     */
    public int textureId = -1;

    /**
     * The fragment shader here samples the texture across the whole quad with no rectangle test.
     * The vertex shader passes aPosition straight to clip space, so in fill mode all coverage
     * comes from the quad scale built in createQuadBuffer.
     */
    public BitmapOverlayFilter(Bitmap bitmap, boolean fillScreen) {
        super(
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        " \n" +
                        "varying vec2 vTextureCoord;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = aPosition;\n" +
                        "    vTextureCoord = aTextureCoord.xy;\n" +
                        "}",
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision highp float;\n" +
                        "uniform highp vec2 bgScale;\n" +
                        "uniform highp vec2 bgLeftTop;\n" +
                        "uniform highp vec2 bgRightBtm;\n" +
                        "\n" +
                        "uniform sampler2D sTexture;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                        "}"
        );
        this.bitmap = bitmap;
        this.fillScreen = fillScreen;
    }

    /**
     * The fragment shader remaps texture coordinates that fall strictly inside the
     * bgLeftTop..bgRightBtm rectangle with (v - bgLeftTop) / bgScale, so that rectangle shows the
     * whole bitmap. Fragments outside it, including those exactly on its border, get fully
     * transparent black.
     */
    public BitmapOverlayFilter(Bitmap bitmap) {
        super(
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        " \n" +
                        "varying vec2 vTextureCoord;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = aPosition;\n" +
                        "    vTextureCoord = aTextureCoord.xy;\n" +
                        "}",
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision highp float;\n" +
                        "uniform highp vec2 bgScale;\n" +
                        "uniform highp vec2 bgLeftTop;\n" +
                        "uniform highp vec2 bgRightBtm;\n" +
                        "\n" +
                        "uniform sampler2D sTexture;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "highp vec2 bgCoor = (vTextureCoord-bgLeftTop) / bgScale;\n" +
                        "bvec2 bglt = greaterThan(vTextureCoord, bgLeftTop);\n" +
                        "bvec2 bgrb = lessThan(vTextureCoord, bgRightBtm);\n" +
                        // draw the background when in rectangle
                        "if(bglt.x && bglt.y && bgrb.x && bgrb.y) {\n" +
                        "gl_FragColor = texture2D(sTexture, bgCoor);\n" +
                        "}\n" +
                        // transparent outside the rectangle
                        "else {\n" +
                        "gl_FragColor =vec4(0.0, 0.0, 0.0,0.0 );\n" +
                        "}\n" +
                        "}"

        );
        this.bitmap = bitmap;
        fillScreen = false;
    }

    public int bgScaleLocation;
    public int bgLeftTopLocation;
    public int bgRightBtmLocation;

    /**
     * The bitmap's pixel size, cached in onInitialized. These stay 0 when the bitmap is null or
     * recycled. The locals in updateAndDraw shadow these fields, which is why that method reads
     * them as this.width and this.height.
     */
    public int width;
    public int height;

    @Override
    public void onInitialized() {
        bgScaleLocation = GLES20.glGetUniformLocation(mGLProgId, "bgScale");
        bgLeftTopLocation = GLES20.glGetUniformLocation(mGLProgId, "bgLeftTop");
        bgRightBtmLocation = GLES20.glGetUniformLocation(mGLProgId, "bgRightBtm");
        // Resetting to -1 makes the next updateAndDraw upload the bitmap again after
        // re-initialization.
        textureId = -1;
        if (bitmap != null && !bitmap.isRecycled()) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The texture is deleted and the id reset, so a later updateAndDraw after
        // re-initialization reloads the bitmap instead of drawing with a deleted id.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    public static boolean enabled = true;

    /**
     * Builds a clip-space quad spanning ±scaleX by ±scaleY, with corners ordered top-left,
     * top-right, bottom-left, bottom-right for a triangle strip. A scale above 1 pushes edges past
     * the screen, and that part of the bitmap is clipped.
     */
    protected FloatBuffer createQuadBuffer(float scaleX, float scaleY) {

        float[] quadCoord = new float[]{
                -scaleX, scaleY,
                scaleX, scaleY,
                -scaleX, -scaleY,
                scaleX, -scaleY,
        };
        return GlUtil.createFloatBuffer(quadCoord);
    }

    /**
     * Written only by updateAndDraw in fill mode and read by drawTexture in the same call. They
     * stay 0 until the first fill-mode computation.
     */
    private float scaleX;
    private float scaleY;

    /**
     * Binds the program and the texture on unit 0, uploads the queued parameters, sets up the
     * position and texture-coordinate attributes, and draws the quad. The letterbox uniforms set
     * by updateAndDraw through setFloatVec2 are applied here, after glUseProgram.
     */
    public void drawTexture(int texId) {
        if (texId == -1) {
            return;
        }
        GlUtil.checkGlError("draw start");
        // Set the program
        GLES20.glUseProgram(mGLProgId);
        GlUtil.checkGlError("glUseProgram");

        // Apply parameters
        applyPendingParameters();

        // Apply the texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);

        // Configure shader.
        GLES20.glUniformMatrix4fv(mMvpMatrixLocation, 1, false, mMvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Fill mode allocates a new scaled vertex buffer on every draw so the current scaleX and
        // scaleY are used. The other mode uses the shared quadVertices.
        if (fillScreen) {
            GLES20.glVertexAttribPointer(mPositionLocation, QuadGeometry.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                    QuadGeometry.getVertexStride(), createQuadBuffer(scaleX, scaleY));
        } else {
            GLES20.glVertexAttribPointer(mPositionLocation, QuadGeometry.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                    QuadGeometry.getVertexStride(), GlUtil.createFloatBuffer(QuadGeometry.quadVertices));
        }
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // A stride of 8 bytes is two floats per texture coordinate.
        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, QuadGeometry.textureCoords);
        GlUtil.checkGlError("glVertexAttribPointer");

        // GL mode 5 is GL_TRIANGLE_STRIP, which matches the four-corner order of the quad.
        GLES20.glDrawArrays(5, mFirstVertex, QuadGeometry.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        // Attributes are disabled and the texture unbound so later draws in the same context do
        // not inherit these bindings.
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void updateAndDraw() {
        if (!mIsInitialized) {
            initialize();
            return;
        }

        int width = CameraSharedData.displayWidth;
        int height = CameraSharedData.displayHeight;
        // fill mode: scale the quad so the bitmap covers the output while keeping its aspect ratio
        if (fillScreen) {
            // Example: a 1280x720 display and a 640x640 bitmap give sx=2 and sy=1.125. Since sx >
            // sy, scaleX=1 and scaleY=640*2/720≈1.78, so the bitmap fills the width and its top
            // and bottom are clipped.
            float sx = (width * 1.0f) / (this.width);
            float sy = (height * 1.0f) / (this.height);
            if (sx > sy) {
                scaleX = 1.0f;
                scaleY = this.height * sx / height;
            } else {
                scaleX = this.width * sy / width;
                scaleY = 1.0f;
            }
        } else {
            // Example: a 720x1280 display and a 640x480 bitmap give resW=1.125, a drawn height of
            // 540, and shift_y=(1280-540)/2=370. The result is bgScale=(1, 0.4219), bgLeftTop=(0,
            // 0.2891) and bgRightBtm=(1, 0.7109).
            float resW = width * 1.0f / (this.width);
            float resH = height * 1.0f / (this.height);
            // letterbox: center the bitmap vertically or horizontally
            float shift_y = height - resW * this.height;
            shift_y /= 2.f;
            // When scaling to the display width would not leave vertical space (shift_y ≤ 0,
            // including equal aspect ratios), the bitmap is fitted to the display height and
            // centered horizontally. Example: a 1280x720 display and a 640x480 bitmap give
            // drawLen=960 and shift_x=160, so the rectangle is x 0.125..0.875 with bgScale=(0.75,
            // 1).
            if (shift_y > 0) {

                float drawLen = resW * this.height;
                float[] s = {1.f, drawLen / height};
                setFloatVec2(bgScaleLocation, s);

                float botH = shift_y / height;
                float[] lb = {0f, botH};
                setFloatVec2(bgLeftTopLocation, lb);

                float[] rt = {1f, drawLen / height + botH};
                setFloatVec2(bgRightBtmLocation, rt);
            } else {
                float drawLen = resH * this.width;
                float shift_x = width - drawLen;
                shift_x /= 2.f;
                float[] s = {drawLen / width, 1.f};
                setFloatVec2(bgScaleLocation, s);
                float left = shift_x / width;
                float[] lb = {left, 0.f};
                float[] rt = {drawLen / width + left, 1f};
                setFloatVec2(bgLeftTopLocation, lb);
                setFloatVec2(bgRightBtmLocation, rt);
            }
        }

        // The bitmap is uploaded only once. A null or recycled bitmap skips the upload and the
        // draw, though the scale values above are still computed. glActiveTexture selects unit 0
        // before the upload.
        if (textureId == -1) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            textureId = GlSetup.loadBitmapTexture(bitmap, -1, false);
        }
        if (textureId != -1) {
            drawTexture(textureId);
        }
    }
}
