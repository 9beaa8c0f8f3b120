package com.brilevex.Vmate;

import android.graphics.RectF;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * The host's GPU for the app's frame readback: Robolectric's GLES20 draws nothing, so here
 * glReadPixels returns the picture the display would show, which the run sets: black with one
 * white box, or all black. Tests that read frames back use it with
 * {@code @Config(shadows = DisplayPicture.class)}.
 */
@Implements(GLES20.class)
public class DisplayPicture extends ShadowGLES20 {
    /** The white box in fractions of the picture (0..1 from the top left), or null: all black. */
    public static volatile RectF box;
    private static int viewportWidth = 1, viewportHeight = 1;

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        viewportWidth = Math.max(1, width);
        viewportHeight = Math.max(1, height);
    }

    /** Rows from the bottom up, as GL reads them; RGBA bytes, so white is -1 and black 0xFF000000 in little-endian order, 0xFF in big-endian. */
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        IntBuffer out = (IntBuffer) pixels;
        RectF b = box;
        for (int row = 0; row < height; row++) {
            float fy = 1 - (y + row + 0.5f) / viewportHeight;
            for (int column = 0; column < width; column++) {
                boolean white = b != null && b.contains((x + column + 0.5f) / viewportWidth, fy);
                out.put(out.position() + row * width + column, white ? -1
                        : out.order() == ByteOrder.LITTLE_ENDIAN ? 0xFF000000 : 0x000000FF);
            }
        }
    }
}
