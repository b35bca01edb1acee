package com.dalravik.visualizer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

/**
 * Wraps an android Visualizer on one audio session and forwards FFT frames. After 0.5 s of
 * all-zero frames, it re-registers the listener.
 */
class AudioCapture {
    private int captureRate;
    private Visualizer visualizer;
    private MediaPlayer silencePlayer;

    private long silenceStart;

    private Visualizer.OnDataCaptureListener dataListener;

    public AudioCapture(Context context, int sessionId, final CaptureListener captureListener) {
        // create a mediaplayer for the bundled one-minute workaround sound.
        silencePlayer = MediaPlayer.create(context, ResourceIds.RawResources.av_workaround_1min);
        visualizer = new Visualizer(sessionId);

        // visualizer is disabled while it is configured.
        visualizer.setEnabled(false);

        // the visualizer always uses the maximum capture size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // getMaxCaptureRate is in milliHertz and is used for every listener registration.
        captureRate = Visualizer.getMaxCaptureRate();

        dataListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                // silenceStart of 0 means no silence window is running.
                boolean isSilent = MathUtils.isSilent(bytes);

                // if there is no starting time on the silence check, and received data is silence,
                // set the starting point of the silence check.
                if (silenceStart == 0) {
                    if (isSilent)
                        silenceStart = System.currentTimeMillis();
                } else {
                    // if there is a starting point for the silence check,
                    if (isSilent) {
                        // if the data has been silent for 0.5 seconds,
                        if (System.currentTimeMillis() - silenceStart >= 500) {
                            // re-register the capture listener and restart the silence check.
                            setListening(true);
                            silenceStart = 0;
                        }
                    } else {
                        // Any non-silent frame cancels the window.
                        silenceStart = 0;
                    }
                }
                // Frames are forwarded whether silent or not.
                captureListener.onCapturedData(bytes);
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                // EMPTY
            }
        };

        // Capture is enabled with no listener yet; frames arrive only after setListening(true).
        visualizer.setEnabled(true);
    }

    public void release() {
        visualizer.setEnabled(false);
        visualizer.release();
        // Once the visualizer is null, setListening does nothing.
        visualizer = null;
        silencePlayer.release();
        silencePlayer = null;
    }

    public void setListening(boolean listening) {
        if (visualizer == null)
            return;

        // The listener is swapped with capture disabled, and capture is re-enabled either way.
        // Stopping leaves the visualizer enabled with no listener.
        visualizer.setEnabled(false);
        if (listening)
            // start listening
            visualizer.setDataCaptureListener(dataListener, captureRate, false, true);
        else
            // stop listening
            visualizer.setDataCaptureListener(null, captureRate, false, false);
        visualizer.setEnabled(true);
    }

    public interface CaptureListener {
        void onCapturedData(byte[] fftData);
    }
}
