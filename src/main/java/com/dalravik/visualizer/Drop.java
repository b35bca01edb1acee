/*
 * Models one rising particle. respawn places it and picks a random speed, update moves it up by
 * elapsed milliseconds times speed and multiplier and then recomputes its alpha, and draw renders
 * its square at the current position. isFinished tells the owner when the drop has reached
 * topLevel; respawn can then reuse the same object and vertex buffer.
 */
package com.dalravik.visualizer;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * A square that rises at its own speed from where it spawns to topLevel, fading out on the way.
 * Its colour array is its own: the alpha is rewritten as it rises.
 */
class Drop {
    private final float[] color;
    private final Random random;
    private final FloatBuffer vertices = Visualization.buffer(8);

    private float x;
    private float y;
    private float spawnLevel;
    private float topLevel;
    private float speed;

    public Drop(float[] color, float x, float y, float topLevel, float size, Random random) {
        this.color = color;
        this.random = random;
        respawn(x, y, topLevel, size);
    }

    public void respawn(float x, float y, float topLevel, float size) {
        this.x = x;
        this.y = spawnLevel = y;
        this.topLevel = topLevel;
        // From 0.5 to 1.5 times 0.0004 per millisecond.
        speed = (.5f + random.nextFloat()) * .0004f;
        color[3] = 1;
        float h = size / 2;
        // Four corners centred on the origin, in triangle-strip order; x and y are added as an
        // offset only when drawing.
        vertices.put(0, -h).put(1, -h).put(2, h).put(3, -h).put(4, -h).put(5, h).put(6, h).put(7, h);
    }

    public void update(long elapsed, float speedMultiplier) {
        // Example: at speed .0004 and multiplier 1, 100 ms lifts the drop by .04; the min stops it
        // exactly at topLevel, so isFinished then holds.
        y = Math.min(y + elapsed * speed * speedMultiplier, topLevel);
        // Alpha runs from 1 at spawnLevel to 0 at topLevel, and the clamp keeps it within 0 to 1.
        color[3] = MathUtils.clamp(MathUtils.mapRange(y, spawnLevel, topLevel, 1, 0), 0, 1);
    }

    public boolean isFinished() {
        return y >= topLevel;
    }

    public void draw() {
        Visualization.draw(vertices, GLES20.GL_TRIANGLE_STRIP, color, x, y);
    }
}
