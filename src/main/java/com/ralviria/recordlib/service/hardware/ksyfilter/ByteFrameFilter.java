/*
 * Draws frames supplied as raw bytes by uploading them into a 2D texture and letterboxing that
 * texture inside the display. The caller sets the frame size with setFrameSize and then passes
 * data with setFrameData once the filter is initialized. Each updateAndDraw re-uploads the latest
 * data, computes the centered rectangle uniforms from CameraSharedData's display size, and draws
 * through drawTexture. The first updateAndDraw call only initializes and draws nothing.
 */
package com.ralviria.recordlib.service.hardware.ksyfilter;

import android.opengl.GLES20;

import com.ralviria.recordlib.service.hardware.filter.GlSetup;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.streamer.renderer.GlUtil;
import com.ralviria.recordlib.service.streamer.renderer.QuadGeometry;

import java.nio.FloatBuffer;

public class ByteFrameFilter extends KSYImageFilter {

    /**
     * Uses the same rectangle-test fragment shader as the letterbox overlay, but here the vertex
     * shader multiplies positions by uMVPMatrix.
     */
    public ByteFrameFilter() {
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
                        "    gl_Position = uMVPMatrix * aPosition;\n" +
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
                        "else {\n" +
                        "gl_FragColor =vec4(0.0, 0.0, 0.0,0.0 );\n" +
                        "}\n"+
                        "}"
        );
    }

    /**
     * onInitialized still looks up bgScale, bgLeftTop and bgRightBtm, and updateAndDraw still sets
     * them, so custom shaders are driven through those names.
     */
    public ByteFrameFilter(String vs, String fs) {
        super(vs,fs);
    }

    public int bgScaleLocation;
    public int bgLeftTopLocation;
    public int bgRightBtmLocation;


    @Override
    public void onInitialized(){
        bgScaleLocation = GLES20.glGetUniformLocation(mGLProgId, "bgScale");
        bgLeftTopLocation = GLES20.glGetUniformLocation(mGLProgId, "bgLeftTop");
        bgRightBtmLocation = GLES20.glGetUniformLocation(mGLProgId, "bgRightBtm");
        textureId = -1;
        // Holds quadVertices, created once per initialization and fed to the position attribute on
        // every draw.
        texCoordBuffer = GlUtil.createFloatBuffer(QuadGeometry.quadVertices);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The id is reset to -1, so after re-initialization loadDataTexture receives -1 instead of
        // the deleted id.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    /**
     * Holds the caller's array by reference with no copy, so later writes by the caller show up in
     * the next upload.
     */
    private byte[] frameData ;
    private FloatBuffer texCoordBuffer;
    private int dataLength;

    public int frameWidth;
    public int frameHeight;
    public int textureId = -1;

    /**
     * Follows the same draw sequence as the bitmap overlay: program, queued parameters, texture
     * unit 0, MVP, attributes, a four-vertex triangle strip (mode 5), then unbinding. It skips the
     * draw when texId is -1.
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
        GLES20.glVertexAttribPointer(mPositionLocation, QuadGeometry.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                QuadGeometry.getVertexStride(), texCoordBuffer);


        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, QuadGeometry.textureCoords);
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glDrawArrays(5, mFirstVertex, QuadGeometry.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Data passed before initialization is dropped, so frames only count once the filter is
     * initialized. length is passed on to loadDataTexture together with the frame size.
     */
    public void setFrameData(byte[] data, int length) {
        if (mIsInitialized) {
            frameData = data;
            dataLength = length;
        }
    }

    public void updateAndDraw() {
        if (!mIsInitialized) {
            initialize();
            return;
        }

        // Once any data has arrived, frameData is never cleared, so every call re-uploads the
        // latest array and passes the current textureId back to the loader.
        if(frameData != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            textureId = GlSetup.loadDataTexture(frameData, frameWidth, frameHeight, dataLength, textureId);
        }
        int displayWidth = CameraSharedData.displayWidth;
        int displayHeight = CameraSharedData.displayHeight;

        // The frame size comes from setFrameSize, so it must be set before drawing. Example: a
        // 1280x720 display and a 720x1280 frame give resW≈1.78 and a drawn height of about 2276,
        // so shift_y < 0 and the else branch runs.
        float resW = displayWidth * 1.0f / (frameWidth);
        float resH = displayHeight * 1.0f / (frameHeight);
        // letterbox: center the frame vertically or horizontally
        float shift_y = displayHeight - resW * frameHeight;
        shift_y /= 2.f;
        // Continuing the example in the else branch: resH=0.5625, drawLen=405 and shift_x=437.5.
        // That gives bgScale≈(0.316, 1) and an x range of about 0.342..0.658. A 1920x1080 frame on
        // the same display gives shift_y=0, which also takes the else branch and yields the full
        // rectangle (0,0)..(1,1).
        if (shift_y > 0) {

            float drawLen = resW * frameHeight;
            float[] s = {1.f, drawLen / displayHeight};
            setFloatVec2(bgScaleLocation, s);

            float botH = shift_y / displayHeight;
            float[] lb = {0f, botH};
            setFloatVec2(bgLeftTopLocation, lb);

            float[] rt = {1f, drawLen / displayHeight + botH};
            setFloatVec2(bgRightBtmLocation, rt);
        }
        else{
            float drawLen = resH * frameWidth;
            float shift_x = displayWidth - drawLen;
            shift_x /= 2.f;
            float[] s = {drawLen / displayWidth, 1.f};
            setFloatVec2(bgScaleLocation, s);
            float left = shift_x / displayWidth;
            float[] lb = {left, 0.f};
            float[] rt = {drawLen / displayWidth + left, 1f};
            setFloatVec2(bgLeftTopLocation, lb);
            setFloatVec2(bgRightBtmLocation, rt);
        }

        if (textureId != -1) {
            drawTexture(textureId);
        }
    }

    /**
     * Only stores the size. Nothing is recomputed until the next updateAndDraw.
     */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }
}
