/*
 * Holds a fixed coloured rectangle whose four corners are written once into a direct buffer in
 * triangle-strip order and are drawn with no offset through Visualization.draw.
 */
package com.dalravik.visualizer;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A solid rectangle from left to right and bottom to top.
 */
class Surface {
    private final float[] color;
    private final FloatBuffer vertices = Visualization.buffer(8);

    public Surface(float[] color, float left, float right, float bottom, float top) {
        this.color = color;
        vertices.put(new float[]{left, bottom, right, bottom, left, top, right, top});
    }

    public void draw() {
        Visualization.draw(vertices, GLES20.GL_TRIANGLE_STRIP, color, 0, 0);
    }
}
