/*
 * Draws frames from an external OES texture fed by a SurfaceTexture, either as a full-screen quad
 * or, for LOCATION_FORWARD, as a rounded-corner window mesh followed by a gray outline pass.
 * Layout is tracked in three pixel spaces: the output (device) size, a canvas centered inside it,
 * and a display rect holding the source fitted to the output and multiplied by scaleValue. The
 * window center is kept in both device and canvas coordinates. Scale, rotation, default (fit)
 * scale and translation matrices are combined into the customMatrix uniform on every change. Crop
 * fractions, computed from the source and window sizes, rebuild the texture coordinates.
 * setTextureId creates the SurfaceTexture and initializes the program, and draw and drawEncoder
 * hold one shared lock.
 */
package com.brilevex.common.filter;

import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;

import com.brilevex.common.utils.CustomFilterInfo;
import com.brilevex.common.utils.CustomTextureRotationUtil;
import com.brilevex.common.utils.DisplayConfig;
import com.brilevex.common.utils.GLRoundedGeometry;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OpenGLUtils;
import com.brilevex.common.utils.Rotation;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GPUImageFilter subclass that adds its own matrix, draw-box and background-color uniforms. The
 * location passed at construction fixes displayType for the life of the instance.
 */
public class CustomFilter extends GPUImageFilter {

    /**
     * Multiplies every vertex by customMatrix, so the transforms set through setScale, setRotate,
     * setDefaultScale and setTranslate move the geometry, while texture coordinates pass through
     * unchanged.
     */
    public static final String   CUSTOM_FILTER_VERTEX_SHADER   = "uniform mat4 customMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = customMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Samples an external OES texture, which SurfaceTexture output requires. When drawBox is above
     * zero it outputs backGroundColor instead, and the outline pass relies on that.
     */
    public static final String   CUSTOM_FILTER_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform samplerExternalOES inputTexture;\n" +
            " \n" +
            "uniform int drawBox;\n" +
            " \n" +
            "uniform vec4 backGroundColor;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     if(drawBox > 0){\n" +
            "       gl_FragColor = backGroundColor;\n" +
            "     }else{\n" +
            "       gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
            "     }\n" +
            "}";

    /**
     * Gray at 0.75 with alpha 0.5, repeated four times; drawForWard_background uploads it with a
     * count of one vec4.
     */
    private static final float[]  COLOR_GRAY = {0.75f, 0.75f, 0.75f, 0.5f, 0.75f, 0.75f, 0.75f, 0.5f, 0.75f, 0.75f, 0.75f, 0.5f, 0.75f, 0.75f, 0.75f, 0.5f,};

    private GLRoundedGeometry  glRoundedGeometry;
    /**
     * Held by draw and drawEncoder, so only one of them runs on this filter at a time.
     */
    private final Object customFilterLock = new Object();

    /**
     * Margin in pixels left between the window edge and the canvas edge when setTranslateValue
     * clamps the center.
     */
    private static final float   MEASURE_OFFEST                = 3;
    private static final String  TAG                           = "CustomFilter";

    private SurfaceTexture       surfaceTexture;
    /**
     * Fit ratios from the last setDefaultScale call. They are 1 when that call was automatic, even
     * though the matrix then uses the passed ratios.
     */
    private float                defaultScaleX;
    private float                defaultScaleY;
    /**
     * Window scale: the gesture path clamps it to 0.2..1, and initialization resets it to 0.35 for
     * the forward window and to 1 otherwise.
     */
    private float                scaleValue;
    private RectF                scaleRectF;
    /**
     * Window center in canvas pixels, worked out during a drag; translateX/Y hold the matrix
     * translation derived from it.
     */
    private float                mobileX;
    private float                mobileY;
    private float                translateX;
    private float                translateY;
    private float                translateZ;
    private DisplayConfig        displayConfig;

    private int                  textureId;
    private int                  displayLocation;
    private int                  displayType;

    private ForwardInfo          forwardInfo;
    /**
     * Frame sizes of the two sources. These defaults hold until setBackWardSize and setForWardSize
     * are called.
     */
    private float                backwardWidth                   = 1920;
    private float                backwardHeight                  = 1080;
    private float                forwardWidth                    = 1920;
    private float                forwardHeight                   = 1080;

    private CustomFilterInfo     customFilterInfo;
    /**
     * Window center in output pixels. The canvas version differs from it by half the gap between
     * the device size and the canvas size.
     */
    private float                centerXFromDevice;
    private float                centerYFromDevice;
    /**
     * The canvas is centered in the output and equals the fitted source size, or the whole output
     * in full-device mode.
     */
    private float                canvasWidth                     = 1920;
    private float                canvasHeight                    = 1080;
    /**
     * Source size fitted into the output, before scaleValue is applied.
     */
    private float                displayWidth                    = 1920;
    private float                displayHeight                   = 1080;
    private float                centerXFromCanvas;
    private float                centerYFromCanvas;
    /**
     * Output size from onOutputSizeChanged. That method ignores zero sizes, so these stay
     * non-zero.
     */
    private float                devicesWidth                    = 1920;
    private float                devicesHeight                   = 1080;
    private RectF                devicesRectF;
    private RectF                canvasRectF;
    /**
     * Distance from the window center to the touch-down point, so a drag keeps the grabbed point
     * under the finger.
     */
    private float                offsetX;
    private float                offsetY;
    /**
     * When set, the canvas fills the output and the texture is center-cropped to cover it.
     */
    private boolean              fullDevice;

    /**
     * Index buffers for the rounded mesh: triangles for the filled window, and line pairs for the
     * outline.
     */
    private ShortBuffer          mTriangleIndices;
    private short[]              mTriangleIndicesData;

    private ShortBuffer          mTriangleIndices_round;
    private short[]              mTriangleIndicesData_round;

    /**
     * Interleaved vertices, five floats each: x, y, z, then u, v.
     */
    private FloatBuffer          mTriangleVertices;
    private float[]              mTriangleVerticesData;
    private GLRoundedGeometry.GeometryArrays geometryArrays;

    /**
     * Full-screen quad and its texture coordinates, used by every non-forward draw and by
     * drawEncoder.
     */
    private FloatBuffer          mGLCubeBuffer;
    private FloatBuffer          mGLTextureBuffer;
    private int                  mGLCustomMatrix;
    private float[]              customMatrix;

    /**
     * Component matrices. calculateMatrix is scratch space reused by each setter before
     * multiplyMatrix overwrites it with the product; unitMatrix stays identity.
     */
    private float[]              scaleMatrix;
    private float[]              rotateMatrix;
    private float[]              translateMatrix;
    private float[]              defaultScaleMatrix;
    private float[]              calculateMatrix;
    private float[]              unitMatrix;

    private CustomTextureRotationUtil customTextureRotationUtil;
    /**
     * Last rotation and flips passed to changedRotation, reused when setTextureBuffer rebuilds the
     * coordinates.
     */
    private int                  saveDegress;
    private boolean              saveFlipH;
    private boolean              saveFlipV;
    /**
     * Last gesture progress; -1 after initScale means none has been seen yet.
     */
    private double               saveScale;

    private int                  mGlDrawBox;
    private int                  mGlBackGroundColor;
    private RectF                displayDeviceRectF;
    private RectF                displayCanvasRectF;
    /**
     * Factor applied both to touch coordinates and to the 96-pixel corner radius of the rounded
     * window.
     */
    private float                frameScale;

    public CustomFilter() {
        // A location-only instance with no location given defaults to the full-screen
        // LOCATION_BACKWARD layer.
        this(DisplayConfig.LOCATION_BACKWARD);
    }

    public CustomFilter(int displayLocation) {
        this(null, displayLocation, CUSTOM_FILTER_VERTEX_SHADER, CUSTOM_FILTER_FRAGMENT_SHADER);
    }

    public CustomFilter(int displayLocation, String vertexShader, String fragmentShader) {
        this(null, displayLocation, vertexShader, fragmentShader);
    }

    /**
     * customMatrix may be null, which gives identity. A given array is stored by reference, and
     * onInitialized uploads it.
     */
    public CustomFilter(float[] customMatrix, int displayLocation, String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        if (customMatrix == null) {
            this.customMatrix = new float[16];
            Matrix.setIdentityM(this.customMatrix, 0);
        } else {
            this.customMatrix = customMatrix;
        }
        // Every component matrix starts as identity, so the first product equals whichever one a
        // setter changes.
        scaleMatrix = new float[16];
        rotateMatrix = new float[16];
        translateMatrix = new float[16];
        defaultScaleMatrix = new float[16];
        calculateMatrix = new float[16];
        unitMatrix = new float[16];

        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.setIdentityM(rotateMatrix, 0);
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.setIdentityM(defaultScaleMatrix, 0);
        Matrix.setIdentityM(calculateMatrix, 0);
        Matrix.setIdentityM(unitMatrix, 0);

        // -1 marks that no texture is set; drawForWard skips binding while it stays -1.
        textureId = -1;
        this.displayLocation = displayLocation;
        scaleRectF = new RectF();

        // LOCATION_FORWARD becomes DISPLAY_CAMERA (photo, as the branches below call it) and any
        // other location DISPLAY_VIDEO. The type is never changed afterwards.
        if (displayLocation == DisplayConfig.LOCATION_FORWARD) {
            displayType = DisplayConfig.DISPLAY_CAMERA;
        } else {
            displayType = DisplayConfig.DISPLAY_VIDEO;
        }
        // Both scales start at 1, so the first layout uses the full fitted size and unscaled touch
        // coordinates.
        scaleValue = 1;
        frameScale = 1;
        customTextureRotationUtil = new CustomTextureRotationUtil();
        // Direct buffers in native byte order, as the GLES20 pointer calls need.
        mGLCubeBuffer = ByteBuffer.allocateDirect(OpenGLUtils.CUBE.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(OpenGLUtils.CUBE)
                .position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(customTextureRotationUtil.getTEXTURE_NO_ROTATION().length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(customTextureRotationUtil.getTEXTURE_NO_ROTATION())
                .position(0);

        displayConfig = new DisplayConfig();
        displayConfig.setScaleValue(scaleValue);
        glRoundedGeometry = new GLRoundedGeometry();
        canvasRectF = new RectF();
        devicesRectF = new RectF();
        displayDeviceRectF = new RectF();
        displayCanvasRectF = new RectF();
    }

    // 缩放进度，显示区域变化，中心点不变化
    public float getScaleValue() {
        return scaleValue;
    }

    public float getDefaultScaleX() {
        return defaultScaleX;
    }

    public float getDefaultScaleY() {
        return defaultScaleY;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getDisplayLocation() {
        return displayLocation;
    }

    public int getDisplayType() {
        return displayType;
    }

    public float getDisplayWidth() {
        return displayWidth;
    }

    public float getDisplayHeight() {
        return displayHeight;
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    public float getDeviceWidth() {
        return devicesWidth;
    }

    public float getDeviceHeight() {
        return devicesHeight;
    }

    public RectF getScaleRectF() {
        return scaleRectF;
    }

    public RectF getDisplayDeviceRectF() {
        return displayDeviceRectF;
    }

    public RectF getDisplayCanvasRectF() {
        return displayCanvasRectF;
    }

    // 相对于屏幕中心的位置
    public void setCenterFromDevice(float centerXFromDevice, float centerYFromDevice) {
        this.centerXFromDevice = centerXFromDevice;
        this.centerYFromDevice = centerYFromDevice;
        centerXFromCanvas = this.centerXFromDevice - (devicesWidth - canvasWidth) / 2;
        centerYFromCanvas = this.centerYFromDevice - (devicesHeight - canvasHeight) / 2;
    }

    // 相对于屏幕中心的位置
    public Point getCenterFromDevice() {
        // The cast truncates toward zero, so a center of 540.9 reports as 540.
        return new Point((int) centerXFromDevice, (int) centerYFromDevice);
    }

    // 相对于画布中心的位置
    public Point getCenterFromCanvas() {
        return new Point((int) centerXFromCanvas, (int) centerYFromCanvas);
    }

    public boolean isFullDevice() {
        return fullDevice;
    }

    public void setFrameScale(float frameScale) {
        this.frameScale = frameScale;
    }

    /**
     * Unlike the double overload, this applies the value as given, without clamping, and leaves
     * displayConfig unchanged.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
        setScale(scaleValue, scaleValue);
        formatDisplayRectF();
    }

    /**
     * formatTextureBuffer rebuilds the texture crop, canvas and default scale for the new mode.
     */
    public void setFullDevice(boolean fullDevice) {
        this.fullDevice = fullDevice;
        formatTextureBuffer();
    }

    /**
     * Returns a fresh snapshot on each call; canvas size and fullDevice are not part of it.
     */
    public CustomFilterInfo getCustomFilterInfo() {
        return createdFilterInfo();
    }

    /**
     * State is restored first so that swapTextureBuffer crops for the restored location. A null
     * argument fails on its first getter call.
     */
    public void setCustomFilterInfo(CustomFilterInfo customFilterInfo) {
        initFromFilterInfo(customFilterInfo);
        swapTextureBuffer();
    }

    /**
     * The sizes are only stored and take effect at the next formatTextureBuffer or
     * swapTextureBuffer call.
     */
    public void setForWardSize(float forwardWidth, float forwardHeight) {
        this.forwardWidth = forwardWidth;
        this.forwardHeight = forwardHeight;
    }

    public void setBackWardSize(float backwardWidth, float backwardHeight) {
        this.backwardWidth = backwardWidth;
        this.backwardHeight = backwardHeight;
    }

    /**
     * Ignored once mIsInitialized is set. Creates the SurfaceTexture on the given texture name
     * before super.init(), so draw can update it.
     */
    public void setTextureId(int textureId) {
        if (mIsInitialized) {
            return;
        }
        this.textureId = textureId;
        surfaceTexture = new SurfaceTexture(this.textureId);
        super.init();
    }

    /**
     * Without a SurfaceTexture, draw calls must pass updateTexImage false, or they return without
     * drawing.
     */
    public void setTextureId(int textureId, boolean useSurfaceTexture) {
        if (mIsInitialized) {
            return;
        }
        this.textureId = textureId;
        if (useSurfaceTexture) {
            surfaceTexture = new SurfaceTexture(this.textureId);
        }
        super.init();
    }

    /**
     * Does nothing when no SurfaceTexture exists yet, so call it after setTextureId.
     */
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener) {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        }
    }

    /**
     * Uploads the stored matrix, clears drawBox and resets scaleValue by location, so any scale
     * set before initialization is replaced here.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setCustomMatrix(customMatrix);
        setDrawBox(false);
        setDisplayLocation(displayLocation);
    }

    /**
     * Looks up the three uniforms this class adds; setCustomMatrix, setDrawBox and the outline
     * pass use these locations.
     */
    @Override
    public void onInit() {
        super.onInit();
        mGLCustomMatrix = GLES20.glGetUniformLocation(mGLProgId, "customMatrix");
        OpenGLUtils.checkGlError("glGetUniformLocation");
        mGlDrawBox = GLES20.glGetUniformLocation(mGLProgId, "drawBox");
        OpenGLUtils.checkGlError("glGetUniformLocation");
        mGlBackGroundColor = GLES20.glGetUniformLocation(mGLProgId, "backGroundColor");
        OpenGLUtils.checkGlError("glGetUniformLocation");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero width or height is logged and the previous device size kept, but the center below
        // still moves and the rects are rebuilt.
        if(width == 0 || height == 0) {
            Log.e(TAG, "onOutputSizeChanged: width = " + width + " , height = " + height);
        }else {
            devicesWidth = width;
            devicesHeight = height;
        }
        // Any earlier drag position is dropped, and the window returns to the output center.
        centerXFromDevice = devicesWidth / 2;
        centerYFromDevice = devicesHeight / 2;
        formatDisplayRectF();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the rounded window mesh, passing 96 * frameScale for all four corners and the current
     * output size, so the output size must be known first. The rotation picks the texture rect
     * only for photos (DISPLAY_CAMERA); video always samples -1..1.
     */
    public void initRoundBuffer(boolean isFront, int degress, boolean flipH, boolean flipV) {
        forwardInfo = new ForwardInfo(isFront, degress, flipH, flipV);
        RectF textRectf = new RectF();
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        // Each angle sets which corner of the -1..1 texture rect lands at the window's left-top;
        // for example, 90 gives left 1 and right -1, which reverses the horizontal direction.
        switch (degress) {
            case 0:
                left = -1;
                top = -1;
                right = 1;
                bottom = 1;
                break;
            case 90:
                left = 1;
                top = -1;
                right = -1;
                bottom = 1;
                break;
            case 180:
                left = 1;
                top = 1;
                right = -1;
                bottom = -1;
                break;
            case 270:
                left = -1;
                top = 1;
                right = 1;
                bottom = -1;
                break;
            default:
                left = -1;
                top = -1;
                right = 1;
                bottom = 1;
                break;
        }

        if(displayType == DisplayConfig.DISPLAY_CAMERA) {
            // photo
            textRectf.set(left, top, right, bottom);
        }else {
            textRectf.set(-1, -1, 1, 1);
        }
        // flip turns 1 into -1 and anything else into 1, so on a ±1 rect it swaps the two edges:
        // left -1 and right 1 become 1 and -1.
        if (flipH) {
            float newLeft = flip(textRectf.left);
            float newRight = flip(textRectf.right);
            textRectf.set(newLeft, textRectf.top, newRight, textRectf.bottom);
        }
        if (flipV) {
            float newTop = flip(textRectf.top);
            float newBottom = flip(textRectf.bottom);
            textRectf.set(textRectf.left, newTop, textRectf.right, newBottom);
        }
        // With frameScale 0.5, each corner radius becomes 48 pixels.
        geometryArrays = glRoundedGeometry.generateVertexData(new RectF(96 * frameScale, 96 * frameScale, 96 * frameScale, 96 * frameScale), textRectf, new Point(mOutputWidth, mOutputHeight));
        initBuffer();
    }

    /**
     * Copies the latest mesh into direct buffers and reallocates only when an array outgrows its
     * buffer; a smaller mesh reuses the old buffer after clear.
     */
    private void initBuffer() {
        mTriangleVerticesData = geometryArrays.triangleVertices;
        mTriangleIndicesData = geometryArrays.triangleIndices;
        mTriangleIndicesData_round = geometryArrays.triangleIndices_round;
        if (mTriangleVertices == null || mTriangleVertices.capacity() < mTriangleVerticesData.length) {
            mTriangleVertices = ByteBuffer.allocateDirect(mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        } else {
            mTriangleVertices.clear();
        }

        if (mTriangleIndices == null || mTriangleIndices.capacity() < mTriangleIndicesData.length) {
            mTriangleIndices =
                    ByteBuffer.allocateDirect(mTriangleIndicesData.length * SHORT_SIZE_BYTES).order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        } else {
            mTriangleIndices.clear();
        }

        if (mTriangleIndices_round == null || mTriangleIndices_round.capacity() < mTriangleIndicesData_round.length) {
            mTriangleIndices_round =
                    ByteBuffer.allocateDirect(mTriangleIndicesData_round.length * SHORT_SIZE_BYTES).order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        } else {
            mTriangleIndices_round.clear();
        }

        // Rewinding to 0 lets the draw calls read from the start; the draw counts come from the
        // array lengths, not from the buffer limit.
        mTriangleVertices.put(mTriangleVerticesData).position(0);
        mTriangleIndices.put(mTriangleIndicesData).position(0);
        mTriangleIndices_round.put(mTriangleIndicesData_round).position(0);
    }


    /**
     * LOCATION_FORWARD rebuilds the rounded mesh from the last initRoundBuffer call and does
     * nothing before one. Other locations rebuild the full-screen texture coordinates with the last
     * rotation.
     */
    public void setTextureBuffer(float cutLeftRight, float cutTopBottom) {
        if (displayLocation == DisplayConfig.LOCATION_FORWARD) {
            if (forwardInfo != null) {
                // The crop fractions go to the mesh generator before initRoundBuffer regenerates
                // the mesh with the stored rotation and flips.
                glRoundedGeometry.setScaleX(cutLeftRight);
                glRoundedGeometry.setScaleY(cutTopBottom);
                initRoundBuffer(forwardInfo.isFront, forwardInfo.degress, forwardInfo.flipH, forwardInfo.flipV);
            }
        } else {
            // Both crop values are set before formatScale runs, and then the saved rotation and
            // flips are reapplied to produce new coordinates.
            customTextureRotationUtil.setScaleX(cutLeftRight);
            customTextureRotationUtil.setScaleY(cutTopBottom);
            customTextureRotationUtil.formatScale();
            changedRotation(saveDegress, saveFlipH, saveFlipV);
        }
    }

    /**
     * Stores the arguments for later crop changes, then replaces mGLTextureBuffer with a new
     * direct buffer holding the coordinates for that rotation. Angles other than 0, 90, 180 and
     * 270 fall back to NORMAL.
     */
    public void changedRotation(int degress, boolean flipH, boolean flipV) {
        saveDegress = degress;
        saveFlipH = flipH;
        saveFlipV = flipV;
        switch (degress) {
            case 0:
                mGLTextureBuffer = ByteBuffer.allocateDirect(customTextureRotationUtil.getTEXTURE_NO_ROTATION().length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                mGLTextureBuffer.put(customTextureRotationUtil.getRotation(Rotation.NORMAL, flipH, flipV));
                break;
            case 90:
                mGLTextureBuffer = ByteBuffer.allocateDirect(customTextureRotationUtil.getTEXTURE_NO_ROTATION().length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                mGLTextureBuffer.put(customTextureRotationUtil.getRotation(Rotation.ROTATION_90, flipH, flipV));
                break;
            case 180:
                mGLTextureBuffer = ByteBuffer.allocateDirect(customTextureRotationUtil.getTEXTURE_NO_ROTATION().length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                mGLTextureBuffer.put(customTextureRotationUtil.getRotation(Rotation.ROTATION_180, flipH, flipV));
                break;
            case 270:
                mGLTextureBuffer = ByteBuffer.allocateDirect(customTextureRotationUtil.getTEXTURE_NO_ROTATION().length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                mGLTextureBuffer.put(customTextureRotationUtil.getRotation(Rotation.ROTATION_270, flipH, flipV));
                break;
            default:
                mGLTextureBuffer = ByteBuffer.allocateDirect(customTextureRotationUtil.getTEXTURE_NO_ROTATION().length * FLOAT_SIZE_BYTES)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                mGLTextureBuffer.put(customTextureRotationUtil.getRotation(Rotation.NORMAL, flipH, flipV));
                break;
        }
    }

    /**
     * Multiplying by identity into a fresh array gives the same values, so the uniform receives a
     * copy of the argument; the customMatrix field is not updated here.
     */
    public void setCustomMatrix(float[] customMatrix) {
        float[] accountMatrix = new float[16];
        float[] mMVPMatrix = new float[16];
        Matrix.setIdentityM(accountMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, accountMatrix, 0, customMatrix, 0);
        setUniformMatrix4f(mGLCustomMatrix, mMVPMatrix);
    }

    /**
     * The product order is rotate × scale × defaultScale × translate. Since the shader computes
     * customMatrix * position, the translation acts on a vertex first and is then scaled. Example:
     * scale 0.5, fit 1 and translateX 1 move x to 0.5x + 0.5, a shift of 0.5 in clip space.
     */
    private void multiplyMatrix() {
        Matrix.setIdentityM(calculateMatrix, 0);
        Matrix.multiplyMM(calculateMatrix, 0, rotateMatrix, 0, scaleMatrix, 0);
        Matrix.multiplyMM(calculateMatrix, 0, calculateMatrix, 0, defaultScaleMatrix, 0);
        // The main view (LOCATION_BACKWARD) never moves. Its stored translation is reset to
        // identity here, so a later move starts from the center.
        if (displayLocation == DisplayConfig.LOCATION_BACKWARD) {
            Matrix.setIdentityM(translateMatrix, 0);
        }
        Matrix.multiplyMM(calculateMatrix, 0, calculateMatrix, 0, translateMatrix, 0);
        setCustomMatrix(calculateMatrix);
    }

    /**
     * isAuto changes only the stored defaultScaleX/Y, which become 1; the matrix always gets the
     * passed ratios, as when formatDisplayScale passes fullDevice as isAuto.
     */
    public void setDefaultScale(float scaleX, float scaleY, float scaleZ, boolean isAuto) {
        if (isAuto) {
            this.defaultScaleX = 1;
            this.defaultScaleY = 1;
        } else {
            this.defaultScaleX = scaleX;
            this.defaultScaleY = scaleY;
        }
        Matrix.setIdentityM(calculateMatrix, 0);
        Matrix.scaleM(calculateMatrix, 0, scaleX, scaleY, scaleZ);
        Matrix.multiplyMM(defaultScaleMatrix, 0, unitMatrix, 0, calculateMatrix, 0);
        multiplyMatrix();
    }

    /**
     * The angle is in degrees about the z axis and replaces any earlier rotation rather than
     * adding to it.
     */
    public void setRotate(float angle) {
        Matrix.setIdentityM(calculateMatrix, 0);
        Matrix.rotateM(calculateMatrix, 0, angle, 0f, 0f, 1.0f);
        Matrix.multiplyMM(rotateMatrix, 0, unitMatrix, 0, calculateMatrix, 0);
        multiplyMatrix();
    }

    /**
     * Replaces the scale component, with z kept at 1.
     */
    public void setScale(float scaleX, float scaleY) {
        Matrix.setIdentityM(calculateMatrix, 0);
        Matrix.scaleM(calculateMatrix, 0, scaleX, scaleY, 1);
        Matrix.multiplyMM(scaleMatrix, 0, unitMatrix, 0, calculateMatrix, 0);
        multiplyMatrix();
    }

    /**
     * Replaces the translation. For LOCATION_BACKWARD, multiplyMatrix resets it to identity right
     * away, so it has no effect there.
     */
    public void setTranslate(float x, float y, float z) {
        Matrix.setIdentityM(calculateMatrix, 0);
        Matrix.translateM(calculateMatrix, 0, x, y, z);
        Matrix.multiplyMM(translateMatrix, 0, unitMatrix, 0, calculateMatrix, 0);
        multiplyMatrix();
    }

    public void initScale() {
        saveScale = -1;
    }

    /**
     * Each call moves scaleValue by at most 0.005. The first call after initScale follows the sign
     * of the progress; later calls follow whether the progress rose or fell, and zero or unchanged
     * progress leaves the scale alone. Example: after initScale, 0.3 gives +0.005, then 0.25 gives
     * -0.005.
     */
    public void setScaleValue(double progresScale) {
        if (progresScale > 0) {
            // 放大
            if (saveScale == -1) {
                scaleValue += 0.005;
            } else {
                if (progresScale > saveScale) {
                    scaleValue += 0.005;
                } else if (progresScale < saveScale) {
                    scaleValue -= 0.005;
                }
            }
        } else if (progresScale < 0) {
            // 缩小
            if (saveScale == -1) {
                scaleValue -= 0.005;
            } else {
                if (progresScale > saveScale) {
                    scaleValue += 0.005;
                } else if (progresScale < saveScale) {
                    scaleValue -= 0.005;
                }
            }
        }
        // The progress is recorded even when it is zero, so the next call compares against 0.
        saveScale = progresScale;

        // Clamped to 0.2..1, so the window never grows beyond the fitted source size.
        if (scaleValue < 0.2f) {
            scaleValue = 0.2f;
        } else if (scaleValue > 1) {
            scaleValue = 1;
        }
        displayConfig.setScaleValue(scaleValue);

        setScale(scaleValue, scaleValue);
        formatDisplayRectF();
    }

    /**
     * Fits the source aspect inside the output: the result is the largest size of that aspect that
     * fits. Example: output 1080x2340 with source 1920x1080 gives 1080x607.5, and output 1920x800
     * with the same source gives 1422.2x800. A square source takes the second branch.
     */
    private void formatFilterSize(float videoWidth, float videoHeight, boolean isDisplay) {
        // Any zero size would divide by zero below, so the call is logged and every field is left
        // unchanged.
        if(videoWidth == 0 || videoHeight == 0 || devicesWidth == 0 || devicesHeight == 0) {
            Log.e(TAG, "formatFilterSize: srcWidth = " + videoWidth + " , srcHeight = " + videoHeight + " , devicesWidth = " + devicesWidth + " , devicesHeight = " + devicesHeight);
            return;
        }
        float changedWidth = devicesWidth;
        float changedHeight = devicesHeight;

        if (videoWidth > videoHeight) {
            float temHeight = changedWidth * videoHeight / videoWidth;
            if (temHeight > devicesHeight) {
                changedHeight = devicesHeight;
                changedWidth = videoWidth * devicesHeight / videoHeight;
            } else {
                changedHeight = temHeight;
                changedWidth = devicesWidth;
            }
        } else {
            float temWidth = changedHeight * videoWidth / videoHeight;
            if (temWidth > devicesWidth) {
                changedWidth = devicesWidth;
                changedHeight = devicesWidth * videoHeight / videoWidth;
            } else {
                changedHeight = devicesHeight;
                changedWidth = temWidth;
            }
        }
        if (isDisplay) {
            // 显示区域
            displayWidth = changedWidth;
            displayHeight = changedHeight;
        } else {
            // 画布区域
            if (fullDevice) {
                canvasWidth = devicesWidth;
                canvasHeight = devicesHeight;
            } else {
                canvasWidth = changedWidth;
                canvasHeight = changedHeight;
            }
            // The canvas center is derived again because the canvas size has just changed.
            centerXFromCanvas = centerXFromDevice - (devicesWidth - canvasWidth) / 2;
            centerYFromCanvas = centerYFromDevice - (devicesHeight - canvasHeight) / 2;
        }
    }

    /**
     * For each axis, divides the smaller of display and output by the larger, so each ratio is at
     * most 1, then rounds half-up to three decimals. Example: display 1080x607.5 in output
     * 1080x2340 gives 1 and 0.26.
     */
    private void formatDisplayScale() {
        BigDecimal mScaleX;
        BigDecimal mScaleY;
        if (devicesWidth > displayWidth) {
            mScaleX = new BigDecimal(displayWidth / devicesWidth);
        } else {
            mScaleX = new BigDecimal(devicesWidth / displayWidth);
        }
        mScaleX = mScaleX.setScale(3, BigDecimal.ROUND_HALF_UP);
        if (devicesHeight > displayHeight) {
            mScaleY = new BigDecimal(displayHeight / devicesHeight);
        } else {
            mScaleY = new BigDecimal(devicesHeight / displayHeight);
        }
        mScaleY = mScaleY.setScale(3, BigDecimal.ROUND_HALF_UP);
        setDefaultScale(mScaleX.floatValue(), mScaleY.floatValue(), 1, fullDevice);
    }

    /**
     * Both rects are the display size times scaleValue around the center in each space. Example:
     * display 1080x607.5, scale 0.5 and device center (540, 1170) give (270, 1018.125, 810,
     * 1321.875).
     */
    private void formatDisplayRectF() {
        if (displayDeviceRectF == null) {
            displayDeviceRectF = new RectF();
        }
        if (displayCanvasRectF == null) {
            displayCanvasRectF = new RectF();
        }
        displayDeviceRectF.set(centerXFromDevice - (displayWidth * scaleValue / 2), centerYFromDevice - (displayHeight * scaleValue / 2),
                centerXFromDevice + (displayWidth * scaleValue / 2), centerYFromDevice + (displayHeight * scaleValue / 2));
        displayCanvasRectF.set(centerXFromCanvas - (displayWidth * scaleValue / 2), centerYFromCanvas - (displayHeight * scaleValue / 2),
                centerXFromCanvas + (displayWidth * scaleValue / 2), centerYFromCanvas + (displayHeight * scaleValue / 2));
    }
    
    /**
     * Centers the canvas on the output. Example: output 1080x2340 with canvas 1080x607.5 gives (0,
     * 866.25, 1080, 1473.75).
     */
    private void formatCanvasRectF() {
        if (canvasRectF == null) {
            Log.e(TAG, "formatCanvasRectF: canvasRectF = null");
            return;
        }
        float centerDeviceX = devicesWidth / 2;
        float centerDeviceY = devicesHeight / 2;
        float halfCanvasWidth = canvasWidth / 2;
        float halfCanvasHeight = canvasHeight / 2;

        canvasRectF.set(centerDeviceX - halfCanvasWidth, centerDeviceY - halfCanvasHeight, centerDeviceX + halfCanvasWidth, centerDeviceY + halfCanvasHeight);
    }

    /**
     * The display size must be set before formatDisplayScale derives the fit ratios from it and
     * before the rects read it.
     */
    public void initDisplay(float srcWidth, float srcHeight) {
        formatFilterSize(srcWidth, srcHeight, true);
        formatDisplayScale();
        formatDisplayRectF();
    }

    /**
     * Canvas size first, then the canvas rect, which is built from that size.
     */
    public void initCanvas(float srcWidth, float srcHeight) {
        formatFilterSize(srcWidth, srcHeight, false);
        formatCanvasRectF();
    }

    // 初始化相对手势事件位置， 设置offset 和 mobile
    public void initDownOffset(Point motionEvent) {
        if(motionEvent == null) {
            if(displayConfig == null) {
                Log.e(TAG, "initDownOffset: displayConfig = null");
                return;
            }
            motionEvent = displayConfig.getLastMotionPoint();
        }
        if(motionEvent == null) {
            Log.e(TAG, "initDownOffset: motionEvent = null");
            return;
        }
        offsetX =  motionEvent.x * frameScale - centerXFromDevice;
        offsetY =  motionEvent.y * frameScale - centerYFromDevice;
        mobileX = motionEvent.x * frameScale - offsetX - (devicesWidth - canvasWidth) / 2;
        mobileY = motionEvent.y * frameScale - offsetY - (devicesHeight - canvasHeight) / 2;
        translateX = 0;
        translateY = 0;
        translateZ = 0;
    }
    
    /**
     * Moves the window so the grabbed point follows the touch: the new center is the touch times
     * frameScale, minus the down offset, in canvas pixels.
     */
    public void setTranslateValue(Point motionEvent, boolean abnormalTranslate, boolean verticalInvert) {
        if(motionEvent == null) {
            if(displayConfig == null) {
                Log.e(TAG, "setTranslateValue: displayConfig = null");
                return;
            }
            motionEvent = displayConfig.getLastMotionPoint();
        }
        if(motionEvent == null) {
            Log.e(TAG, "setTranslateValue: motionEvent = null");
            return;
        }
        // An empty window rect, with equal left and right, would give a zero divisor below.
        if (displayCanvasRectF == null || displayCanvasRectF.left == displayCanvasRectF.right) {
            Log.e(TAG, "setTranslate: displayCanvasRectF = " + displayCanvasRectF);
            return;
        }

        // 超出移动区域判定
        if (Math.abs(offsetX) >= displayCanvasRectF.width() / 2 || Math.abs(offsetY) >= displayCanvasRectF.height() / 2) {
            Log.e(TAG, "setTranslate: Beyond Boundaries!  isTouchMove = " + abnormalTranslate + " , offsetX = " + offsetX + " , offsetY = " + offsetY + " , displayCanvasRectF = " + displayCanvasRectF.toString());
            if(abnormalTranslate) {
                return;
            }
        }
        mobileX = motionEvent.x * frameScale - offsetX - (devicesWidth - canvasWidth) / 2;
        mobileY = motionEvent.y * frameScale - offsetY - (devicesHeight - canvasHeight) / 2;

        // Only points that pass the checks above become the fallback for later null calls.
        if(displayConfig != null) {
            displayConfig.setLastMotionPoint(motionEvent);
        }

        // Keeps the whole window inside the canvas with MEASURE_OFFEST to spare. Example: canvas
        // 1080 wide and window 540 allow centers from 270 to 810, and a center of 900 is clamped
        // to 807.
        if (mobileX > canvasWidth - displayCanvasRectF.width() / 2) {
            mobileX = canvasWidth - displayCanvasRectF.width() / 2 - MEASURE_OFFEST;
        } else if (mobileX < displayCanvasRectF.width() / 2) {
            mobileX = displayCanvasRectF.width() / 2 + MEASURE_OFFEST;
        }
        
        if (mobileY > canvasHeight - displayCanvasRectF.height() / 2) {
            mobileY = canvasHeight - displayCanvasRectF.height() / 2 - MEASURE_OFFEST;
        } else if (mobileY < displayCanvasRectF.height() / 2) {
            mobileY = displayCanvasRectF.height() / 2 + MEASURE_OFFEST;
        }
        // Combines the old canvas center and the new one, measured from the right edge, over the
        // window width. Example: canvas 1080 wide, window 540, old and new center 810 give (810 -
        // (1080 - 810)) / 540 = 1.0.
        translateX = (centerXFromCanvas - (canvasWidth - mobileX)) / displayCanvasRectF.width();
        // The two branches give the same value with opposite sign, matching the two directions of
        // the y axis.
        if (verticalInvert) {
            translateY = (centerYFromCanvas - (canvasHeight - mobileY)) / displayCanvasRectF.height();
        } else {
            translateY = ((canvasHeight - mobileY) - centerYFromCanvas) / displayCanvasRectF.height();
        }
        setTranslate(translateX, translateY, translateZ);
        // The new center is stored only after the matrix is set, because the formula above reads
        // the old one.
        centerXFromCanvas = mobileX;
        centerYFromCanvas = mobileY;
        // centerXFromDevice 可能比centerXFromCanvas 大
        centerXFromDevice = centerXFromCanvas + (devicesWidth - canvasWidth) / 2;
        centerYFromDevice = centerYFromCanvas + (devicesHeight - canvasHeight) / 2;
        formatDisplayRectF();
    }

    /**
     * Recomputes the crop, canvas and scale for the current fullDevice setting; a zero source size
     * stops it with a log.
     */
    private void formatTextureBuffer() {
        if (forwardWidth == 0 || forwardHeight == 0 || backwardWidth == 0 || backwardHeight == 0) {
            Log.e(TAG, "formatTextureBuffer: displayType = " + displayType + " , forwardWidth = " + forwardWidth + " , forwardHeight = " + forwardHeight + " , backwardWidth = " + backwardWidth + " , backwardHeight = " + backwardHeight);
            return;
        }
        float textWidth;
        float textHeight;
        if (fullDevice) {
            if (displayType == DisplayConfig.DISPLAY_CAMERA) {
                // 图片,使用前摄画面
                textWidth = forwardWidth;
                textHeight = forwardHeight;
            } else {
                // 视频,使用后摄画面
                textWidth = backwardWidth;
                textHeight = backwardHeight;
            }
            float previewWidth;
            float previewHeight;

            if (displayLocation == DisplayConfig.LOCATION_BACKWARD) {
                // 大画幅使用屏幕宽高
                previewWidth = devicesWidth;
                previewHeight = devicesHeight;
            } else {
                // 小画幅使用前摄屏幕宽高
                previewWidth = forwardWidth;
                previewHeight = forwardHeight;
            }
            // In full-device mode the canvas is the output, so the canvas center equals the device
            // center.
            canvasWidth = devicesWidth;
            canvasHeight = devicesHeight;
            centerXFromCanvas = centerXFromDevice - (devicesWidth - canvasWidth) / 2;
            centerYFromCanvas = centerYFromDevice - (devicesHeight - canvasHeight) / 2;

            // Cover crop: scale the texture until it fills the preview and cut the overflow.
            // Example: texture 1920x1080 in preview 1080x2340 shows only 607.5 high, so the shown
            // width is 2340 × 1920 / 1080 = 4160 and the left-right cut is (4160 - 1080) / 4160 =
            // 0.740.
            float previewOriginalTextureCutLR = 0;
            float previewOriginalTextureCutTB = 0;
            BigDecimal temp;
            if (textWidth > textHeight) {
                float originalShowHeight = previewWidth * textHeight / textWidth;
                if (originalShowHeight >= previewHeight) {
                    // 后摄中心位置裁剪 计算图片采样上下裁剪值
                    temp = new BigDecimal((originalShowHeight - previewHeight) / originalShowHeight);
                    previewOriginalTextureCutTB = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                } else {
                    // 后摄中心位置裁剪 计算图片采样左右裁剪值
                    float originalShowWidth = previewHeight * textWidth / textHeight;
                    temp = new BigDecimal((originalShowWidth - previewWidth) / originalShowWidth);
                    previewOriginalTextureCutLR = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            } else {
                float originalShowWidth = previewHeight * textWidth / textHeight;
                if (originalShowWidth >= previewWidth) {
                    // 后摄中心位置裁剪 计算图片采样左右裁剪值
                    temp = new BigDecimal((originalShowWidth - previewWidth) / originalShowWidth);
                    previewOriginalTextureCutLR = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                } else {
                    // 后摄中心位置裁剪 计算图片采样上下裁剪值
                    float originalShowHeight = previewWidth * textHeight / textWidth;
                    temp = new BigDecimal((originalShowHeight - previewHeight) / originalShowHeight);
                    previewOriginalTextureCutTB = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }

            // Both locations pass the same cut; LOCATION_BACKWARD also resets the default scale to
            // 1, so the cropped frame spans the whole output.
            if (displayLocation == DisplayConfig.LOCATION_BACKWARD) {
                // 大画幅使用原始贴图算法裁剪，调整到屏幕尺寸，无拉伸效果
                setTextureBuffer(previewOriginalTextureCutLR, previewOriginalTextureCutTB);
                // 大画幅使用原始比例显示
                setDefaultScale(1, 1, 1, true);
            } else {
                setTextureBuffer(previewOriginalTextureCutLR, previewOriginalTextureCutTB);
            }
        } else {
            // 非充斥设备效果，使用文件原始宽高
            if (displayLocation == DisplayConfig.LOCATION_FORWARD) {
                // 小画幅使用前摄原始宽高
                textWidth = forwardWidth;
                textHeight = forwardHeight;
            } else {
                // 大画幅使用后摄原始宽高
                textWidth = backwardWidth;
                textHeight = backwardHeight;
            }
            // Crop first, then the fitted display size and scale, then the canvas; initDisplay and
            // initCanvas read devicesWidth/Height, not the crop.
            swapTextureBuffer();
            initDisplay(textWidth, textHeight);
            initCanvas(textWidth, textHeight);
        }
    }

    /**
     * Replaces the customFilterInfo field on each call, so an object returned earlier is not
     * changed by later calls.
     */
    private CustomFilterInfo createdFilterInfo() {
        customFilterInfo = new CustomFilterInfo();
        customFilterInfo.setDisplayLocation(displayLocation);
        customFilterInfo.setScaleValue(scaleValue);
        customFilterInfo.setDefaultScaleX(defaultScaleX);
        customFilterInfo.setDefaultScaleY(defaultScaleY);

        customFilterInfo.setCenterXFromDevice(centerXFromDevice);
        customFilterInfo.setCenterYFromDevice(centerYFromDevice);
        customFilterInfo.setDisplayWidth(displayWidth);
        customFilterInfo.setDisplayHeight(displayHeight);
        return customFilterInfo;
    }

    /**
     * Restores scale, center and display size, but not canvas size. In full-device mode
     * LOCATION_BACKWARD uses scale 1, and other locations recompute it from display and device
     * size. setCenterFromDevice then derives the canvas center.
     */
    private void initFromFilterInfo(CustomFilterInfo customFilterInfo) {
        // Only displayLocation is restored; displayType keeps the value set by the constructor,
        // and swapTextureBuffer picks its sizes from both.
        displayLocation = customFilterInfo.getDisplayLocation();
        scaleValue = customFilterInfo.getScaleValue();
        setScale(scaleValue, scaleValue);
        centerXFromDevice = customFilterInfo.getCenterXFromDevice();
        centerYFromDevice = customFilterInfo.getCenterYFromDevice();
        displayWidth = customFilterInfo.getDisplayWidth();
        displayHeight = customFilterInfo.getDisplayHeight();

        if (fullDevice) {
            if (displayLocation == DisplayConfig.LOCATION_BACKWARD) {
                defaultScaleX = 1;
                defaultScaleY = 1;
                setDefaultScale(defaultScaleX, defaultScaleY, 1, true);
            } else {
                formatDisplayScale();
            }
        } else {
            // The saved ratios are reused as they are, not recomputed from the current output.
            defaultScaleX = customFilterInfo.getDefaultScaleX();
            defaultScaleY = customFilterInfo.getDefaultScaleY();
            setDefaultScale(defaultScaleX, defaultScaleY, 1, fullDevice);
        }
        setCenterFromDevice(centerXFromDevice, centerYFromDevice);
        formatCanvasRectF();
        formatDisplayRectF();
    }

    // 同窗显示滤镜更新, 切换显示位置，或 大画幅图片窗口化，小画幅图片窗口化
    private void swapTextureBuffer() {
        float textWidth;
        float textHeight;

        float originalScreenWidth;
        float originalScreenHeight;

        // For a photo in the forward window, file and window are both the forward size, so the
        // crop is 0; for example, 1080x1920 gives a shown width of 1080 and a cut of 0.
        if (displayType == DisplayConfig.DISPLAY_CAMERA && displayLocation == DisplayConfig.LOCATION_FORWARD) {
            // 第一画幅为图片，使用前摄文件宽高
            textWidth = forwardWidth;
            textHeight = forwardHeight;
            originalScreenWidth = forwardWidth;
            originalScreenHeight = forwardHeight;
        } else if (displayType == DisplayConfig.DISPLAY_VIDEO && displayLocation == DisplayConfig.LOCATION_BACKWARD) {
            // 第一画幅为视频，使用后摄文件宽高
            textWidth = backwardWidth;
            textHeight = backwardHeight;
            if (fullDevice) {
                // 视频居中放大时，使用设备原始宽高
                originalScreenWidth = devicesWidth;
                originalScreenHeight = devicesHeight;
            } else {
                // 视频窗口化时，使用后摄原始宽高
                originalScreenWidth = backwardWidth;
                originalScreenHeight = backwardHeight;
            }
        } else {
            // 切换到小画幅
            if (displayLocation == DisplayConfig.LOCATION_FORWARD) {
                // 文件宽高使用后摄录像的宽高
                textWidth = backwardWidth;
                textHeight = backwardHeight;
                // 窗口宽高使用前摄录像的宽高
                originalScreenWidth = forwardWidth;
                originalScreenHeight = forwardHeight;
                // 切换到大画幅
            } else {
                // 文件宽高使用前摄录像的宽高
                textWidth = forwardWidth;
                textHeight = forwardHeight;
                // 窗口宽高使用后摄录像的宽高
                if (fullDevice) {
                    // 充斥设备时使用设备宽高
                    originalScreenWidth = devicesWidth;
                    originalScreenHeight = devicesHeight;
                } else {
                    // 非充斥设备时使用后摄录像宽高
                    originalScreenWidth = backwardWidth;
                    originalScreenHeight = backwardHeight;

                }
            }
        }

        BigDecimal temp;
        float tempTextureCutLeftRight = 0;
        float tempTextureCutTopBottom = 0;

        // Same test as in formatTextureBuffer: the axis whose shown length overflows the window is
        // cut by the overflow fraction.
        if (textWidth > textHeight) {
            float originalShowHeight = originalScreenWidth * textHeight / textWidth;
            if (originalShowHeight >= originalScreenHeight) {
                // 计算图片采样上下裁剪值
                temp = new BigDecimal((originalShowHeight - originalScreenHeight) / originalShowHeight);
                tempTextureCutTopBottom = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            } else {
                // 计算图片采样左右裁剪值
                float originalShowWidth = originalScreenHeight * textWidth / textHeight;
                temp = new BigDecimal((originalShowWidth - originalScreenWidth) / originalShowWidth);
                tempTextureCutLeftRight = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        } else {
            float originalShowWidth = originalScreenHeight * textWidth / textHeight;
            if (originalShowWidth >= originalScreenWidth) {
                // 计算图片采样左右裁剪值
                temp = new BigDecimal((originalShowWidth - originalScreenWidth) / originalShowWidth);
                tempTextureCutLeftRight = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            } else {
                // 计算图片采样上下裁剪值
                float originalShowHeight = originalScreenWidth * textHeight / textWidth;
                temp = new BigDecimal((originalShowHeight - originalScreenHeight) / originalShowHeight);
                tempTextureCutTopBottom = temp.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        }
        setTextureBuffer(tempTextureCutLeftRight, tempTextureCutTopBottom);
    }

    /**
     * LOCATION_FORWARD opens as a small window at 0.35 scale; any other location opens at full
     * scale.
     */
    private void setDisplayLocation(int displayLocation) {
        this.displayLocation = displayLocation;
        if (this.displayLocation == DisplayConfig.LOCATION_FORWARD) {
            scaleValue = 0.35f;
        } else {
            scaleValue = 1f;
        }
        // The matrix and rects are refreshed right away, so the new scale applies from the next
        // draw.
        setScale(scaleValue, scaleValue);
        formatDisplayRectF();
    }

    /**
     * Maps exactly 1.0 to -1.0 and any other value to 1.0, so it acts as a swap only for inputs of
     * ±1.
     */
    private float flip(final float i) {
        if (i == 1.0f) {
            return -1.0f;
        }
        return 1.0f;
    }

    /**
     * True when mOutputWidth/Height or the display size is zero; restored CustomFilterInfo can set
     * the display size.
     */
    public boolean isErrorFromSize() {
        if (mOutputWidth == 0 || mOutputHeight == 0 || displayWidth == 0 || displayHeight == 0) {
            return true;
        } else
            return false;
    }

    public void draw(boolean updateTexImage) {
        synchronized (customFilterLock) {
            // isReleased exists only from API 26, hence the version check before the released
            // test.
            if ((updateTexImage && surfaceTexture == null) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && updateTexImage && surfaceTexture.isReleased())) {
                return;
            }
            // LOCATION_FORWARD draws the rounded window and then its outline. Any other location
            // draws the full-screen quad from mGLCubeBuffer and mGLTextureBuffer.
            if (displayLocation == DisplayConfig.LOCATION_FORWARD) {
                // The order matters: the outline pass reuses the vertex attribute pointers that
                // drawForWard sets.
                drawForWard(updateTexImage);
                drawForWard_background(updateTexImage);
            } else {
                if (updateTexImage) {
                    surfaceTexture.updateTexImage();
                }
                // drawBox is cleared so that an earlier outline pass does not turn the quad gray.
                setDrawBox(false);
                super.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
            }
        }
    }

    /**
     * Always draws the full-screen quad, whatever displayLocation is, so the rounded window mesh
     * is not used here.
     */
    public void drawEncoder(boolean updateTexImage) {
        synchronized (customFilterLock) {
            if ((updateTexImage && surfaceTexture == null) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && updateTexImage && surfaceTexture.isReleased())) {
                return;
            }
            if (updateTexImage) {
                surfaceTexture.updateTexImage();
            }
            setDrawBox(false);
            super.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
        }
    }

    /**
     * Binds the program and texture, points position (3 floats) and texture coordinate (2 floats)
     * at the interleaved vertex buffer, and draws the filled triangles of the rounded mesh.
     */
    private void drawForWard(boolean updateTexImage) {
        if (updateTexImage) {
            surfaceTexture.updateTexImage();
        }
        GLES20.glUseProgram(mGLProgId);
        setDrawBox(false);
        // Runs after glUseProgram, so the pending tasks act on this program.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGLUtils.checkGlError("glActiveTexture");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(mGLUniformTexture, 0);
            OpenGLUtils.checkGlError("glUniform1i");
        }
        // Clamp to edge is the wrap mode external OES textures allow.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES,
                mTriangleVertices);
        OpenGLUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        OpenGLUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");
        // position() counts floats, so offset 3 starts 12 bytes in, at u; the 20-byte stride steps
        // over one whole vertex.
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        OpenGLUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        OpenGLUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

        onDrawArraysPre();

        // 透明背景 或 前景混合展示
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mTriangleIndicesData.length, GLES20.GL_UNSIGNED_SHORT, mTriangleIndices);
        OpenGLUtils.checkGlError("glDrawElements");
    }

    /**
     * Draws the outline as GL_LINES with drawBox on, so every fragment is the gray color instead
     * of the texture. It sets no attribute pointers and relies on those left by drawForWard.
     * glFinish then blocks until the GPU has completed both passes.
     */
    private void drawForWard_background(boolean updateTexImage) {
        if (updateTexImage) {
            surfaceTexture.updateTexImage();
        }
        GLES20.glUseProgram(mGLProgId);
        setDrawBox(true);
        // A count of 1 uploads one vec4, the first four COLOR_GRAY values.
        GLES20.glUniform4fv(mGlBackGroundColor, 1, FloatBuffer.wrap(COLOR_GRAY));
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGLUtils.checkGlError("glActiveTexture");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(mGLUniformTexture, 0);
            OpenGLUtils.checkGlError("glUniform1i");
        }
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        onDrawArraysPre();

        // 绘制圆角边框线
        GLES20.glLineWidth(3);
        GLES20.glDrawElements(GLES20.GL_LINES, mTriangleIndicesData_round.length, GLES20.GL_UNSIGNED_SHORT, mTriangleIndices_round);
        OpenGLUtils.checkGlError("glDrawElements");
        GLES20.glFinish();
    }


    /**
     * The shader tests drawBox > 0; only 0 and 1 are ever sent.
     */
    public void setDrawBox(boolean drawBox) {
        if (drawBox) {
            setInteger(mGlDrawBox, 1);
        } else {
            setInteger(mGlDrawBox, 0);
        }
    }

    private static final int   FLOAT_SIZE_BYTES               = 4;
    private static final int   SHORT_SIZE_BYTES               = 2;
    /**
     * Five floats per vertex (x, y, z, u, v) make a 20-byte stride; the two offsets are counted in
     * floats.
     */
    private static final int   TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int   TRIANGLE_VERTICES_DATA_POS_OFFSET   = 0;
    private static final int   TRIANGLE_VERTICES_DATA_UV_OFFSET    = 3;

    /**
     * Arguments of the last initRoundBuffer call, replayed by setTextureBuffer when the crop
     * changes.
     */
    private class ForwardInfo {
        boolean isFront;
        int degress;
        boolean flipH;
        boolean flipV;

        public ForwardInfo(boolean isFront, int degress, boolean flipH, boolean flipV) {
            this.isFront = isFront;
            this.degress = degress;
            this.flipH = flipH;
            this.flipV = flipV;
        }
    }
}
