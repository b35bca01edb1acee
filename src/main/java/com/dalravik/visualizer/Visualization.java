/*
 * Builds the GL program and one WaveSystem per band when the surface is created, then on each
 * frame advances every system by the milliseconds since the last frame and draws it. Audio frames
 * arrive through update, which stores each band's variance and forwards variance and level to the
 * matching system. start and stop toggle the finishing flag, and onDrawFrame calls the finish
 * listener once every system has settled after a stop. This object's monitor guards systems,
 * variances and finishing between the thread that calls update, start and stop and the GL thread.
 */
package com.dalravik.visualizer;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of an OpenGL ES 2.0 GLSurfaceView. It draws one WaveSystem per band, stacked from
 * the lowest band at the bottom of the view to the highest at the top, and is fed by the
 * WaveformProcessor that createProcessor builds for a MediaPlayer.
 */
public class Visualization implements VisualizerController, GLSurfaceView.Renderer {
    /**
     * Handed unchanged to every WaveSystem that onSurfaceCreated builds.
     */
    public static class Config {
        public int waveCount = 4;
        public float bottomHeight = 1;
        public float waveHeight = 1.5f;
        public int dropCount = 12;
        public float dropSize = .03f;
        public boolean randomizeDropSize = true;
    }

    // One colour per band, from the lowest band to the highest.
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFFE53935};
    private static final String VERTEX_SHADER = "attribute vec2 p; uniform vec2 o; void main() { gl_Position = vec4(p + o, 0.0, 1.0); }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform vec4 c; void main() { gl_FragColor = c; }";
    // The one program Wave, Surface and Drop share, built again for every new GL context.
    private static int program, position, offset, color;

    private final Config config;
    private final WaveSystem[] systems = new WaveSystem[COLORS.length];
    /**
     * Last clamped magnitude per band; onDrawFrame reads it every frame, and it is kept even while
     * no systems exist.
     */
    private final float[] variances = new float[COLORS.length];
    private FinishListener finishListener;
    /**
     * Set by stop, and cleared by start or by the frame that reports the finish, so the listener
     * fires once per stop.
     */
    private boolean finishing;
    /**
     * Uptime in milliseconds of the previous frame; its difference from now gives each frame's
     * elapsed time.
     */
    private long lastFrame;

    public Visualization(Config config) {
        this.config = config;
    }

    public WaveformProcessor createProcessor(Context context, MediaPlayer mediaPlayer) {
        WaveformProcessor processor = new WaveformProcessor(context, mediaPlayer);
        processor.setController(this);
        return processor;
    }

    /**
     * The listener is called once on the GL thread when the waves have settled after a stop.
     */
    @Override
    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    @Override
    public synchronized void update(float[] levels, float[] magnitudes) {
        for (int i = 0; i < systems.length; i++) {
            // The scaled decibel value is the variance: it sets the wave amplitude and speed.
            variances[i] = MathUtils.clamp(magnitudes[i], 0, 1);
            // Frames that arrive before the surface exists only set the variance.
            if (systems[i] != null)
                systems[i].updateLevel(variances[i], levels[i]);
        }
    }

    @Override
    public synchronized void start() {
        finishing = false;
    }

    @Override
    public synchronized void stop() {
        // Silence lets the waves settle; onDrawFrame then calls the finish listener.
        update(new float[systems.length], new float[systems.length]);
        finishing = true;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Compile and link errors are not checked: a broken program draws nothing.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        position = GLES20.glGetAttribLocation(program, "p");
        offset = GLES20.glGetUniformLocation(program, "o");
        color = GLES20.glGetUniformLocation(program, "c");
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Random random = new Random();
        // Clip space spans -1 to 1, so with four bands each gets a height of 0.5: band 0 covers -1
        // to -0.5 and band 3 covers 0.5 to 1.
        float height = 2f / systems.length;
        for (int i = 0; i < systems.length; i++)
            systems[i] = new WaveSystem(config, MathUtils.colorToFloats(COLORS[i]), -1 + i * height, -1 + (i + 1) * height, random);
        // Resetting the clock here keeps the first frame in a new context from seeing a huge
        // elapsed time.
        lastFrame = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Starts true and is ANDed with each system's state and then with finishing, so it stays
        // true only when every system has settled and a stop is pending.
        boolean finished = true;
        synchronized (this) {
            long now = SystemClock.uptimeMillis();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            for (int i = 0; i < systems.length; i++) {
                // A louder band moves its waves faster and lifts its drops quicker.
                systems[i].advance(now - lastFrame, variances[i], 1 + variances[i]);
                systems[i].draw();
                finished &= systems[i].isFinished();
            }
            lastFrame = now;
            finished &= finishing;
            // Clearing the flag here stops later settled frames from calling the listener again
            // until the next stop.
            if (finished)
                finishing = false;
        }
        // The listener is called after the synchronized block, so the code it runs does not hold
        // this object's monitor.
        if (finished && finishListener != null)
            finishListener.onFinished();
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Direct storage in native byte order, which client-side arrays passed to
     * glVertexAttribPointer need; each float takes 4 bytes.
     */
    static FloatBuffer buffer(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Draws all the x, y pairs of vertices, moved by x and y, in one rgba colour.
     */
    static void draw(FloatBuffer vertices, int mode, float[] rgba, float x, float y) {
        // Rewinds the buffer so that the attribute pointer starts at the first vertex.
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glUniform2f(offset, x, y);
        GLES20.glUniform4fv(color, 1, rgba, 0);
        // The vertex count is half the float capacity because each vertex is an x, y pair; eight
        // floats give four vertices.
        GLES20.glDrawArrays(mode, 0, vertices.capacity() / 2);
    }
}
