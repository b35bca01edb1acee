/*
 * Contract for a visualization: update feeds band levels and magnitudes, and FinishListener
 * reports completion.
 */
package com.dalravik.visualizer;

interface VisualizerController {
    void setFinishListener(FinishListener listener);

    void update(float[] levels, float[] magnitudes);

    void start();

    void stop();

    interface FinishListener {
        void onFinished();
    }
}
