// Stand-in for recordlib's GL image filter base
// (com.ralviria.recordlib.service.hardware.ksyfilter.KSYImageFilter, missing from the tree): builds
// the shader program from the vertex and fragment source it is given, keeps the attribute and
// uniform locations the filters use, queues uniform values until the next draw, and draws an
// external (camera) texture over a full-screen quad. Without arguments it is the plain camera
// filter. The GLES calls do nothing where there is no GL context (Robolectric).
package com.ralviria.recordlib.service.hardware.ksyfilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.ralviria.recordlib.service.streamer.renderer.GlUtil;
import com.ralviria.recordlib.service.streamer.renderer.QuadGeometry;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class KSYImageFilter {
    private static final String TAG = "KSYImageFilter";

    static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}";

    static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}";

    // bottom-left, bottom-right, top-left, top-right; the camera's texture matrix turns it upright
    private static final FloatBuffer FULL_QUAD = GlUtil.createFloatBuffer(new float[]{
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    });

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> pendingParameters = new LinkedList<Runnable>();

    protected int mGLProgId;
    protected int mPositionLocation;
    protected int mTextureCoordLocation;
    protected int mMvpMatrixLocation;
    protected int mTexMatrixLocation;
    protected float[] mMvpMatrix = new float[16];
    protected int mFirstVertex = 0;
    protected boolean mIsInitialized;
    protected int mOutputWidth;
    protected int mOutputHeight;

    public KSYImageFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public KSYImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(mMvpMatrix, 0);
    }

    /** Builds the program on the current GL context, then calls onInitialized. */
    public void initialize() {
        mGLProgId = createProgram(vertexShader, fragmentShader);
        mPositionLocation = GLES20.glGetAttribLocation(mGLProgId, "aPosition");
        mTextureCoordLocation = GLES20.glGetAttribLocation(mGLProgId, "aTextureCoord");
        mMvpMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "uMVPMatrix");
        mTexMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "uTexMatrix");
        mIsInitialized = true;
        onInitialized();
    }

    public void onInitialized() {
    }

    /** Deletes the program, then calls onDestroy; initialize must run again before drawing. */
    public void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /** The quad positions draw uses; subclasses move or shrink it. */
    protected FloatBuffer getVertexBuffer() {
        return FULL_QUAD;
    }

    /** Queues a vec2 uniform; it is set on the next draw, with the program in use. */
    protected void setFloatVec2(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }

    protected void applyPendingParameters() {
        synchronized (pendingParameters) {
            while (!pendingParameters.isEmpty()) {
                pendingParameters.removeFirst().run();
            }
        }
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (pendingParameters) {
            pendingParameters.addLast(runnable);
        }
    }

    /** Draws the external texture textureId with the camera's texture matrix texMatrix. */
    public void draw(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(mGLProgId);
        applyPendingParameters();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(mMvpMatrixLocation, 1, false, mMvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mTexMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GLES20.glVertexAttribPointer(mPositionLocation, QuadGeometry.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                QuadGeometry.getVertexStride(), getVertexBuffer());
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);
        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, QuadGeometry.textureCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, mFirstVertex, QuadGeometry.getVertexCount());
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
