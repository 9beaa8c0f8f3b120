/*
 * Draws the camera's external OES texture onto a mesh built by GLRoundedGeometry instead of a
 * plain full-screen quad. onOutputSizeChanged rebuilds the mesh for each new output size and
 * copies its interleaved vertices and its indices into direct native-order buffers. draw then
 * points the position and texture-coordinate attributes into that one vertex buffer and issues an
 * indexed triangle draw. onOutputSizeChanged must have run before draw, since the buffers and
 * arrays stay null until then.
 */
package com.brilevex.motioncamera.codeModel.preview;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.brilevex.common.filter.GPUImageFilter;
import com.brilevex.common.utils.GLRoundedGeometry;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class RoundGPUImageFilter extends GPUImageFilter {

    private static final String TAG = "RoundGPUImageFilter";
    private GLRoundedGeometry.GeometryArrays geometryArrays;

    /**
     * Holds the vertices interleaved as x, y, z, u, v: five floats per vertex, matching the stride
     * and offsets below.
     */
    private float[] mTriangleVerticesData;
    private short[] mTriangleIndicesData;

    private FloatBuffer mTriangleVertices;
    private ShortBuffer mTriangleIndices;

    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    /**
     * UV_OFFSET counts floats, not bytes, because it is used as a FloatBuffer position. Position 3
     * starts reading at byte 12 of each 20-byte vertex.
     */
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    private static final int SHORT_SIZE_BYTES = 2;

    private GLRoundedGeometry glRoundedGeometry = new GLRoundedGeometry();

    @Override
    public void onOutputSizeChanged(int w, int h) {
        super.onOutputSizeChanged(w, h);

        // Passes 96 in all four fields of the first rectangle, the -1..1 clip-space square with
        // top at +1 as the second, and the output size in pixels. The mesh is regenerated every
        // time the size changes.
        geometryArrays = glRoundedGeometry.generateVertexData(
                new RectF(96, 96, 96, 96),
                new RectF(-1, 1, 1, -1),
                new Point(w, h));
        initBuffer();
    }

    private void initBuffer() {
        mTriangleVerticesData = geometryArrays.triangleVertices;
        mTriangleIndicesData = geometryArrays.triangleIndices;

        // Existing buffers are reused after clear(), which keeps their first capacity. A later
        // mesh must therefore have no more vertices or indices than the first one.
        if (mTriangleVertices != null) {
            mTriangleVertices.clear();
        } else {
            mTriangleVertices = ByteBuffer.allocateDirect(mTriangleVerticesData.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        if (mTriangleIndices != null) {
            mTriangleIndices.clear();
        } else {
            mTriangleIndices = ByteBuffer.allocateDirect(mTriangleIndicesData.length * SHORT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asShortBuffer();
        }

        // Rewinds to 0 after put() so GL reads the data from its start.
        mTriangleVertices.put(mTriangleVerticesData).position(0);
        mTriangleIndices.put(mTriangleIndicesData).position(0);
    }


    public void draw(int textureId) {

        // The program is bound before runPendingOnDrawTasks, so queued tasks that set uniforms act
        // on it. An uninitialized filter returns after that without drawing.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        // A textureId of -1 skips binding and leaves whatever texture is already on unit 0.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGLUtils.checkGlError("glActiveTexture");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(mGLUniformTexture, 0);
            OpenGLUtils.checkGlError("glUniform1i");
        }
        // clamp texture coordinates to the edge
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Both attributes read the same buffer with a 20-byte stride and differ only in start
        // position: 0 for the three position floats and 3 for the two UV floats.
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(
                mGLAttribPosition,
                3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        OpenGLUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        OpenGLUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);

        GLES20.glVertexAttribPointer(
                mGLAttribTextureCoordinate,
                2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        OpenGLUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        OpenGLUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

        onDrawArraysPre();
        // The count is the number of indices, read as unsigned shorts, so no vertex index can
        // exceed 65535.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mTriangleIndicesData.length, GLES20.GL_UNSIGNED_SHORT, mTriangleIndices);
        Log.d(TAG, "onDrawFrame: mTriangleIndicesData.length = " + mTriangleIndicesData.length);
        OpenGLUtils.checkGlError("glDrawElements");

        // Blocks until GL has finished this draw before returning.
        GLES20.glFinish();
    }

}
