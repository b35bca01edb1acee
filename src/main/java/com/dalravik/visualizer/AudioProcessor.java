/*
 * Receives frames of type T, has a subclass fill four band magnitudes and energies, and passes
 * both arrays to the controller; onStart resumes, while onPause and onRelease pause. The two
 * arrays are reused for every frame, so whatever the controller keeps from one frame is
 * overwritten by the next. setController must run before any frame or lifecycle call, because
 * every one of these paths dereferences the controller.
 */
package com.dalravik.visualizer;

/**
 * Turns captured frames into per-band magnitudes and energies and hands them to the visualization.
 * Frames that arrive while paused are dropped.
 */
public abstract class AudioProcessor<T> {
    // One band per entry of WaveformProcessor's bandFractions.
    private static final int BAND_COUNT = 4;
    private final float[] magnitudes = new float[BAND_COUNT];
    private final float[] energies = new float[BAND_COUNT];
    private VisualizerController controller;
    /**
     * Volatile so that a change made by pause or resume is seen on whichever thread delivers
     * frames.
     */
    private volatile boolean paused;

    // Set by Visualization.createProcessor before any frame can arrive.
    void setController(VisualizerController controller) {
        this.controller = controller;
    }

    void onDataReceived(T data) {
        if (paused)
            return;
        processData(data, BAND_COUNT, magnitudes, energies);
        // The energies are the levels; the controller copies what it keeps.
        controller.update(energies, magnitudes);
    }

    protected abstract void processData(T data, int bandCount, float[] magnitudes, float[] energies);

    public void onStart() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onRelease() {
        pause();
    }

    /**
     * Drops frames from now on and lets the visualization settle; its finish listener fires once
     * the waves are still.
     */
    void pause() {
        paused = true;
        controller.stop();
    }

    void resume() {
        paused = false;
        controller.start();
    }
}
