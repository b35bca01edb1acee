/*
 * Keeps a fixed strip of vertices whose bottom row stays at baseLevel and whose top row is
 * recomputed on each draw from a quadratic Bézier. setAmplitude sets a target, update advances the
 * phase and eases the amplitude toward that target, and draw turns sign, amplitude and sin(phase)
 * into the control point. A wave that has settled at amplitude 0 draws a flat curve at the rest
 * level.
 */
package com.dalravik.visualizer;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * A filled hump from baseLevel up to a quadratic curve between left and right. The curve's ends
 * rest halfway between baseLevel and max; its middle swings between baseLevel and max as far as
 * the amplitude allows. Direction 1 swings the other way from direction 0.
 */
class Wave {
    private final float[] color;
    private final float baseLevel;
    private final float max;
    /**
     * Either 1 or -1; it flips which way the curve swings for the same phase.
     */
    private final float sign;
    private final int segments;
    private final FloatBuffer vertices;

    private float phase;
    private float amplitude;
    private float targetAmplitude;

    public Wave(float[] color, float left, float right, float baseLevel, float max, byte direction, Random random) {
        this.color = color;
        this.baseLevel = baseLevel;
        this.max = max;
        this.sign = direction == 0 ? 1 : -1;
        // A random start phase keeps the waves that share one Random out of step with each other.
        this.phase = random.nextFloat() * (float) Math.PI;
        // About one segment per 1/32 of the width.
        segments = MathUtils.clampInt((int) ((right - left) * 32), 4, 64);
        // A triangle strip of (x, baseLevel), (x, curve) pairs; only the curve changes.
        vertices = Visualization.buffer((segments + 1) * 4);
        for (int i = 0; i <= segments; i++) {
            float x = left + (right - left) * i / segments;
            vertices.put(4 * i, x).put(4 * i + 1, baseLevel).put(4 * i + 2, x);
        }
    }

    public void setAmplitude(float amplitude) {
        targetAmplitude = MathUtils.clamp(amplitude, 0, 1);
    }

    public void update(float speed) {
        // At speed 1 the phase grows by .005 per call, so one full sine cycle takes about 1257
        // calls.
        phase += speed * .005f;
        // The amplitude eases toward its target and, going to 0, snaps there once it is tiny.
        amplitude = MathUtils.lerp(amplitude, targetAmplitude, .1f);
        if (targetAmplitude == 0 && amplitude < .01f)
            amplitude = 0;
    }

    public boolean isFinished() {
        // True only after the snap, because easing by a factor of .1 alone never brings the
        // amplitude down to exactly 0.
        return amplitude == 0;
    }

    public void draw() {
        // Example: baseLevel -1 and max -0.5 give a rest of -0.75 and a span of 0.5, so the
        // control point ranges from -1.25 to -0.25 and the curve's middle from -1 to -0.5.
        float rest = (baseLevel + max) / 2;
        float span = max - baseLevel;
        // The curve's middle is halfway between its ends and the control point.
        float control = MathUtils.mapSignedToRange(sign * amplitude * (float) Math.sin(phase), rest - span, rest + span);
        for (int i = 0; i <= segments; i++)
            vertices.put(4 * i + 3, MathUtils.quadraticBezier((float) i / segments, rest, control, rest));
        Visualization.draw(vertices, GLES20.GL_TRIANGLE_STRIP, color, 0, 0);
    }
}
