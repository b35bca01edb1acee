/*
 * Runs the visualizer under Robolectric with two shadows. One gives Visualizer a capture range and
 * rate and lets the test push a filled FFT frame; the other counts glDrawArrays calls instead of
 * drawing. The tests reach private state by reflection through field, so renaming a field in the
 * classes under test breaks them. Together they cover the playback path from MediaPlayer start
 * through completion to the finish listener and back through preparation, the per-band bin math,
 * registering again after quiet capture, and WaveSystem's level easing and drop pool.
 */
package com.dalravik.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.opengl.GLES20;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisualizationTest.CapturingVisualizer.class, VisualizationTest.CountingGLES20.class})
public class VisualizationTest {
    /** Gives the capture size range and rate Robolectric lacks, and counts listener registrations. */
    @Implements(Visualizer.class)
    public static class CapturingVisualizer extends ShadowVisualizer {
        /**
         * Incremented only when setDataCaptureListener receives a non-null listener.
         */
        int registrations;
        /**
         * Reflects only the last call, so it is false once a null listener has been set.
         */
        boolean listening;
        /**
         * The bytes that every fed frame returns; a test can also hand this array straight to the
         * processor.
         */
        byte[] fft = new byte[1024];
        boolean released;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum and maximum capture sizes, as [min, max].
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            listening = listener != null;
            if (listening) registrations++;
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }

        void feed(int value) {
            Arrays.fill(fft, (byte) value);
            setSource(new VisualizerSource() {
                @Override
                public int getFft(byte[] out) {
                    // Copies only out.length bytes, so any capture size up to 1024 is served from
                    // the front of fft.
                    System.arraycopy(fft, 0, out, 0, out.length);
                    return Visualizer.SUCCESS;
                }

                @Override
                public void release() {
                    released = true;
                }
            });
            // Delivers the frame before feed returns, which every assertion made right after a
            // feed relies on.
            triggerDataCapture();
        }
    }

    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        /**
         * Static because the shadowed glDrawArrays is static; a test resets it just before the
         * frame it counts.
         */
        static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // Replaces the real call, so only the count changes and nothing reaches a GL context.
            draws++;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void addMedia() {
        // Registers a 60000 ms duration and no preparation delay for the raw clip, so the shadow
        // player can load it.
        String uri = "android.resource://" + context.getPackageName() + "/" + ResourceIds.RawResources.av_workaround_1min;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void playbackDrivesTheWavesUntilCompletionLetsThemSettle() {
        MediaPlayer player = MediaPlayer.create(context, ResourceIds.RawResources.av_workaround_1min);
        Visualization visualization = new Visualization(new Visualization.Config());
        WaveformProcessor processor = visualization.createProcessor(context, player);
        int[] finishes = {0};
        visualization.setFinishListener(() -> finishes[0]++);
        // The renderer never reads its gl or config arguments, so null is passed for them.
        visualization.onSurfaceCreated(null, null);
        visualization.onSurfaceChanged(null, 320, 480);
        // Reflection reaches the capture inside the processor and the Visualizer inside that, so
        // the test can feed frames and check registrations.
        AudioCapture capture = field(processor, "capture");
        CapturingVisualizer visualizer = Shadow.extract(field(capture, "visualizer"));
        MediaPlayer silencePlayer = field(capture, "silencePlayer");
        WaveSystem[] systems = field(visualization, "systems");

        player.start();
        // onStart resumes processing, clearing paused and finishing, before any frame is fed.
        processor.onStart();
        // Rising loud frames raise every band's level and may spawn up to two drops each.
        for (int value = 40; value <= 100; value += 20)
            visualizer.feed(value);
        // Reset right before the frame so that only this frame's draws are counted.
        CountingGLES20.draws = 0;
        visualization.onDrawFrame(null);
        int drops = 0;
        for (WaveSystem system : systems) {
            assertTrue((float) field(system, "level") > 0);
            assertTrue((float) field(((Object[]) field(system, "waves"))[0], "amplitude") > 0);
            drops += ((Collection<?>) field(system, "activeDrops")).size();
        }
        assertTrue(drops > 0);
        // Each system draws its four waves, its surface and its active drops.
        assertEquals(systems.length * 5 + drops, CountingGLES20.draws);

        // Completion stops capture and drops frames that still arrive.
        shadowOf(player).invokeCompletionListener();
        // Completion must have cleared the capture listener.
        assertFalse(visualizer.listening);
        float level = field(systems[0], "level");
        // A frame handed straight to the processor after completion must leave the level
        // unchanged, which shows that paused frames are dropped.
        Arrays.fill(visualizer.fft, (byte) 120);
        processor.onCapturedData(visualizer.fft);
        assertEquals(level, (float) field(systems[0], "level"), 0);
        // Wave.update keeps 90% of the amplitude per call toward a zero target, so an amplitude of
        // 1 falls under .01 after 44 calls; a hundred frames leave room for that.
        for (int i = 0; i < 100; i++)
            visualization.onDrawFrame(null);
        // Exactly one call shows that the listener fires once per stop, not on every settled
        // frame.
        assertEquals(1, finishes[0]);
        for (WaveSystem system : systems)
            assertTrue(system.isFinished());

        // Preparing again resumes processing and capture.
        shadowOf(player).invokePreparedListener();
        visualizer.feed(120);
        assertTrue((float) field(systems[0], "level") > level);

        // Release must release the captured Visualizer and take silencePlayer to END.
        processor.onRelease();
        assertTrue(visualizer.released);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(silencePlayer).getState());
    }

    @Test
    public void eachBandReadsOneBinScaledBy76() {
        // The int constructor needs no MediaPlayer.
        WaveformProcessor processor = new WaveformProcessor(context, 0);
        byte[] data = new byte[1024];
        // 1024 bytes put the four bands at bins 1, 8, 58 and 232; (3k, 4k) pairs give m = 25k².
        int[] bins = {1, 8, 58, 232};
        for (int i = 0; i < 4; i++) {
            // Each bin's first byte sits at the even index 2k and its second at 2k+1, so band i
            // gets the pair (3(i+1), 4(i+1)).
            data[2 * bins[i]] = (byte) (3 * (i + 1));
            data[2 * bins[i] + 1] = (byte) (4 * (i + 1));
        }
        float[] magnitudes = new float[4], energies = new float[4];
        processor.processData(data, 4, magnitudes, energies);
        for (int i = 0; i < 4; i++) {
            // For band 0, m is 25, so the expected magnitude is 20·log10(25)/76 ≈ 0.368 and the
            // expected energy is 5/511 ≈ 0.0098.
            float m = 25 * (i + 1) * (i + 1);
            assertEquals(20 * Math.log10(m) / 76, magnitudes[i], 1e-5);
            assertEquals(Math.sqrt(m) / 511, energies[i], 1e-6);
        }
    }

    @Test
    public void halfASecondOfSilenceRegistersTheListenerAgain() throws InterruptedException {
        List<byte[]> frames = new ArrayList<>();
        // frames::add records every frame that the capture passes on.
        AudioCapture capture = new AudioCapture(context, 0, frames::add);
        capture.setListening(true);
        CapturingVisualizer visualizer = Shadow.extract(field(capture, "visualizer"));
        // AudioCapture reads the real clock.
        visualizer.feed(0);
        visualizer.feed(0);
        // Two frames close together leave only the single registration made by setListening.
        assertEquals(1, visualizer.registrations);
        // Sleeps the full half second on the real clock, as the test name requires.
        Thread.sleep(500);
        visualizer.feed(0);
        assertEquals(2, visualizer.registrations);
        // Registering again does not swallow the third frame: all three reach the list.
        assertEquals(3, frames.size());
    }

    @Test
    public void levelsEaseDownAndDropsComeFromAFixedPool() {
        Visualization.Config config = new Visualization.Config();
        config.dropCount = 3;
        // The seeded Random makes spawn choices repeatable, and the system spans the whole clip
        // space from -1 to 1.
        WaveSystem system = new WaveSystem(config, new float[]{1, 1, 1, 1}, -1, 1, new Random(1));
        system.updateLevel(1, 1);
        system.updateLevel(1, .2f);
        // 0.36 lies between the old level of 1 and the new 0.2, so a fall in level is eased rather
        // than taken at once.
        assertEquals(.36f, (float) field(system, "level"), 1e-6f);

        // Twenty rising loud levels ask for far more drops than the pool holds.
        for (int i = 2; i < 22; i++)
            system.updateLevel(1, i);
        // After a zero-length advance, all three pool drops are active and none is idle, so
        // requests beyond dropCount are not met with new objects.
        system.advance(0, 1, 1);
        Collection<?> active = field(system, "activeDrops"), idle = field(system, "idleDrops");
        assertEquals(3, active.size());
        assertTrue(idle.isEmpty());
        // Ten seconds lift every drop to the top, and they go back to the pool.
        system.advance(10000, 1, 1);
        assertTrue(active.isEmpty());
        assertEquals(3, idle.size());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
