/*
 * Draws an external OES texture, applying its texture matrix, into a sub-rectangle of the output
 * instead of the full quad. The vertex shader applies both uMVPMatrix and uTexMatrix, and the
 * fragment shader samples samplerExternalOES directly. getVertexBuffer replaces the inherited quad
 * with one placed from the crop fractions, optionally mirrored horizontally, and builds it anew
 * each time it is called.
 */
package com.ralviria.recordlib.service.hardware.ksyfilter;

import com.ralviria.recordlib.service.streamer.renderer.GlUtil;

import java.nio.FloatBuffer;

public class ExternalCropFilter extends KSYImageFilter {

    private float cropX;
    private float cropY;
    private float cropWidth;  //比例，1代表全部
    private float cropHeight;  //比例，1代表全部
    private boolean flipHorizontal;

    /**
     * Only the public constructor uses this. It pairs the fixed vertex shader with the given
     * fragment shader.
     */
    private ExternalCropFilter(String fs) {
        this(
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
                        "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                        "}",
                fs
        );
    }

    private ExternalCropFilter(String vs, String fs) {
        super(vs, fs);
    }

    /**
     * The crop values are fractions of the output. cropX and cropY position the left and top edges
     * from the left and top, and cropWidth and cropHeight give the size.
     */
    public ExternalCropFilter(boolean flipHorizontal, float cropX, float cropY, float cropWidth, float cropHeight) {
        this(
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision highp float;\n" +
                        "uniform samplerExternalOES sTexture;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        " gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                        " }"
        );

        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.flipHorizontal  = flipHorizontal;
    }

    /**
     * @param flipHorizontal 是否水平翻转
     * @param scaleX x偏移
     * @param scaleY y偏移
     * @param scaleWidth 宽度缩放，值越小画面越小
     * @param scaleHeight 高度缩放，值越小画面越小
     */
    private static FloatBuffer createCropBuffer(boolean flipHorizontal, float scaleX, float scaleY, float scaleWidth, float scaleHeight) {
        // Example via getVertexBuffer with cropX=0.5, cropY=0, cropWidth=0.5 and cropHeight=1:
        // scaleX=0.5 gives x=0, scaleY=1 gives y=1, sw=1 and sh=2. The quad therefore spans x 0..1
        // and y -1..1, which is the right half of the output.
        float x = -scaleX * 2 + 1;
        float y = scaleY * 2 - 1;

        float sw = 2 * scaleWidth;
        float sh = 2 * scaleHeight;

        float[] quadCoord = null;
        // Flipping swaps the left and right x values of each corner while keeping the
        // bottom-bottom-top-top vertex order. The texture is mirrored without moving the
        // rectangle.
        if (flipHorizontal) {
            quadCoord = new float[]{
                    x + sw, y - sh, // 右下
                    x, y - sh, // 左下
                    x + sw, y, // 右上
                    x, y, // 左上
            };
        } else {
            quadCoord = new float[]{
                    x, y - sh, // 左下
                    x + sw, y - sh, // 右下
                    x, y, // 左上
                    x + sw, y, // 右上
            };
        }

        return GlUtil.createFloatBuffer(quadCoord);
    }

    /**
     * This takes effect the next time getVertexBuffer is called, since the buffer is rebuilt
     * there.
     */
    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    @Override
    protected FloatBuffer getVertexBuffer() {
        // Passing 1-cropX and 1-cropY makes createCropBuffer place the left edge at 2*cropX-1 and
        // the top edge at 1-2*cropY in clip space.
        return createCropBuffer(flipHorizontal, 1.f - cropX, 1.f - cropY, cropWidth, cropHeight);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
