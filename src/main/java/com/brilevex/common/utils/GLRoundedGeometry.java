package com.brilevex.common.utils;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * Builds a quad over the whole -1..1 space with rounded corners, as an indexed triangle fan
 * around the centre plus an outline of line pairs. Each vertex is 5 floats: x, y, z and the
 * texture coordinates u, v.
 */
public class GLRoundedGeometry {

    private static final int CORNER_SEGMENTS = 8;

    private float scaleX;
    private float scaleY;

    public static class GeometryArrays {
        public float[] triangleVertices;
        /** Triangles for GL_TRIANGLES. */
        public short[] triangleIndices;
        /** The outline as pairs for GL_LINES. */
        public short[] triangleIndices_round;
    }

    /**
     * Fraction of the texture cut off across its width, half on each side, like
     * CustomTextureRotationUtil.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * @param radii corner radii in pixels: left is the top-left corner, top the top-right, right
     *              the bottom-right and bottom the bottom-left
     * @param textureRect where the quad's left, top, right and bottom edges sample the texture,
     *                    in -1..1 units: (-1, -1, 1, 1) shows it upright, (1, -1, -1, 1) mirrored
     *                    and (-1, 1, 1, -1) upside down
     * @param viewPortPxSize the output size in pixels, which turns the radii into -1..1 units; a
     *                       zero side gives square corners on that axis
     */
    public GeometryArrays generateVertexData(RectF radii, RectF textureRect, Point viewPortPxSize) {
        // Corners in counter-clockwise order from the top-right, so each arc starts where the
        // straight edge from the previous one ends.
        float[] cornerRadii = {radii.top, radii.left, radii.bottom, radii.right};
        int outline = 4 * (CORNER_SEGMENTS + 1);
        float[] vertices = new float[(1 + outline) * 5];
        putVertex(vertices, 0, 0, 0, textureRect);
        int index = 1;
        for (int corner = 0; corner < 4; corner++) {
            float rx = viewPortPxSize.x > 0 ? Math.min(cornerRadii[corner] * 2 / viewPortPxSize.x, 1) : 0;
            float ry = viewPortPxSize.y > 0 ? Math.min(cornerRadii[corner] * 2 / viewPortPxSize.y, 1) : 0;
            float centerX = (corner == 0 || corner == 3) ? 1 - rx : -1 + rx;
            float centerY = corner < 2 ? 1 - ry : -1 + ry;
            for (int i = 0; i <= CORNER_SEGMENTS; i++) {
                double angle = Math.PI / 2 * (corner + i / (double) CORNER_SEGMENTS);
                putVertex(vertices, index++, centerX + rx * (float) Math.cos(angle),
                        centerY + ry * (float) Math.sin(angle), textureRect);
            }
        }
        GeometryArrays arrays = new GeometryArrays();
        arrays.triangleVertices = vertices;
        arrays.triangleIndices = new short[outline * 3];
        arrays.triangleIndices_round = new short[outline * 2];
        for (int i = 0; i < outline; i++) {
            short from = (short) (1 + i);
            short to = (short) (1 + (i + 1) % outline);
            arrays.triangleIndices[i * 3] = 0;
            arrays.triangleIndices[i * 3 + 1] = from;
            arrays.triangleIndices[i * 3 + 2] = to;
            arrays.triangleIndices_round[i * 2] = from;
            arrays.triangleIndices_round[i * 2 + 1] = to;
        }
        return arrays;
    }

    private void putVertex(float[] vertices, int index, float x, float y, RectF textureRect) {
        int offset = index * 5;
        vertices[offset] = x;
        vertices[offset + 1] = y;
        vertices[offset + 2] = 0;
        // Position across the quad, 0..1 from the left edge and from the top edge.
        float across = (x + 1) / 2;
        float down = (1 - y) / 2;
        float s = (textureRect.left + across * (textureRect.right - textureRect.left) + 1) / 2;
        float t = (textureRect.top + down * (textureRect.bottom - textureRect.top) + 1) / 2;
        vertices[offset + 3] = scaleX / 2 + s * (1 - scaleX);
        vertices[offset + 4] = scaleY / 2 + t * (1 - scaleY);
    }
}
