/*
 * Stateless float and byte helpers for the visualizer: decibel conversion, clamping, range
 * mapping, Bezier and linear interpolation, random scaling, silence detection and colour
 * unpacking. AudioCapture uses isSilent on each FFT frame, WaveformProcessor uses toDecibels, and
 * WaveSystem uses randomScale and lerp.
 */
package com.dalravik.visualizer;

import android.graphics.Color;

import java.util.Random;

class MathUtils {
    /**
     * Zero maps to 0 rather than negative infinity; for example, 100 gives 40.
     */
    public static float toDecibels(float x) {
        return x == 0 ? 0 : (float) (20 * Math.log10(x));
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(Math.min(v, max), min);
    }

    public static float quadraticBezier(float t, float p0, float p1, float p2) {
        return (float) (p0 * Math.pow(1 - t, 2) + 2 * p1 * t * (1 - t) + p2 * t * t);
    }

    /**
     * Linear map; for example, c = 0 taken from -1..1 to 0..10 gives 5. Equal source bounds divide
     * by zero.
     */
    public static float mapRange(float c, float sourceMin, float sourceMax, float targetMin, float targetMax) {
        return targetMin + (c - sourceMin) / (sourceMax - sourceMin) * (targetMax - targetMin);
    }

    /**
     * nextInt(100) + 70 gives 70..169, so the factor is 0.70..1.69 before clamping; the 40
     * outcomes at or above 130 all become 1.3.
     */
    public static float randomScale(float value, Random random) {
        return clamp((random.nextInt(100) + 70) / 100f, .7f, 1.3f) * value;
    }

    public static int clampInt(int v, int min, int max) {
        return Math.max(Math.min(v, max), min);
    }

    /**
     * An empty array counts as silent.
     */
    public static boolean isSilent(byte[] data) {
        for (byte datum : data) {
            if (datum != 0) return false;
        }
        return true;
    }

    /**
     * The result is ordered red, green, blue, alpha, each from 0 to 1.
     */
    public static float[] colorToFloats(int color) {
        return new float[]{Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f};
    }

    public static float mapSignedToRange(float c, float targetMin, float targetMax) {
        return mapRange(c, -1, 1, targetMin, targetMax);
    }

    /**
     * A speed of 0 returns source, and a speed of 1 returns target.
     */
    public static float lerp(float source, float target, float speed) {
        return source * (1 - speed) + target * speed;
    }
}
