/*
 * Turns FFT frames from AudioCapture into a few per-band magnitudes and energies. Capture calls
 * onCapturedData, which passes the bytes to the inherited onDataReceived. processData reads the
 * bytes as real and imaginary pairs, caches a decibel magnitude and a weighted energy for each
 * bin, and copies one chosen bin per band into the caller's arrays. The lifecycle overrides and,
 * when built from a MediaPlayer, the player's prepared and completion callbacks switch capture on
 * and off alongside the inherited resume and pause, then call the optional listeners if set.
 */
package com.dalravik.visualizer;

import android.content.Context;
import android.media.MediaPlayer;

public class WaveformProcessor extends AudioProcessor<byte[]> implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioCapture.CaptureListener {
    /**
     * Each entry times data.length picks the bin for one band, so bandCount must not exceed four.
     * With 1024 bytes the bins are 1, 8, 58 and 232.
     */
    private final float[] bandFractions = new float[]{0.001814059f, 0.007936508f, 0.05668934f, 0.22675736f};
    private final AudioCapture capture;
    private float[] magnitudes;
    private float[] binEnergies;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;


    /**
     * The processor itself is the capture listener, so every FFT frame arrives in onCapturedData.
     */
    WaveformProcessor(Context context, int sessionId) {
        capture = new AudioCapture(context, sessionId, this);
    }

    WaveformProcessor(Context context, MediaPlayer mediaPlayer) {
        this(context, mediaPlayer.getAudioSessionId());

        // receive the player's prepared and completion callbacks.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onCapturedData(byte[] fftData) {
        this.onDataReceived(fftData);
    }

    @Override
    protected void processData(byte[] data, int bandCount, float[] magnitudes, float[] energies) {
        // Bytes are read as (real, imaginary) pairs, so 1024 bytes give n = 511 bins.
        int n = data.length / 2 - 1;

        // The caches are reallocated only when the frame size changes.
        if (this.magnitudes == null || this.magnitudes.length != n)
            this.magnitudes = new float[n];

        if (this.binEnergies == null || this.binEnergies.length != n)
            this.binEnergies = new float[n];

        for (int i = 0; i < n; i++) {
            int rfk = 2 * i;
            int ifk = 2 * i + 1;

            // Squared magnitude, computed in int. With signed bytes it ranges from 0 to 32768, and
            // toDecibels maps that to 0 up to about 90.3.
            float m = data[rfk] * data[rfk] + data[ifk] * data[ifk];
            this.magnitudes[i] = MathUtils.toDecibels(m);

            // The first and last bins count double. A bin's energy is its amplitude divided by n.
            float weight = (i == 0 || i == n - 1) ? 2f : 1f;
            this.binEnergies[i] = (float) (weight * Math.sqrt(m) / n);
        }

        for (int i = 0; i < bandCount; i++) {
            // The index comes from data.length, not n, yet stays in range for these fractions: 232
            // < 511 with 1024 bytes.
            int index = (int) (bandFractions[i] * data.length);
            float mag = this.magnitudes[index];
            float energy = this.binEnergies[index];
            mag /= 76f; // scale the decibel value down.
            magnitudes[i] = mag;
            energies[i] = energy;
        }
    }

    @Override
    public void onStart() {
        // Capture starts after the base start and stops before the base pause.
        super.onStart();
        capture.setListening(true);
    }

    @Override
    public void onPause() {
        capture.setListening(false);
        super.onPause();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        capture.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // End of playback pauses processing and stops capture before the caller's listener is
        // told.
        pause();
        capture.setListening(false);
        if (completionListener != null)
            completionListener.onCompletion(mp);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A newly prepared player resumes processing and re-attaches the capture listener.
        resume();
        // restart visualizer
        capture.setListening(true);
        if (preparedListener != null)
            preparedListener.onPrepared(mp);
    }
}
