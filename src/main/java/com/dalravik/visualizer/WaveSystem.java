/*
 * Drives one layer of the visualization: a row of waves over a surface, plus a fixed pool of
 * drops. The constructor cuts the -1..1 span into waveCount jittered slices, one per wave.
 * updateLevel takes each new audio reading, sets wave amplitudes and may spawn drops. advance
 * moves everything by elapsed time, and draw renders it. Drops cycle from the idleDrops queue to
 * spawnedDrops, then to activeDrops, and back to idle once they finish. The two drop sets are
 * backed by ConcurrentHashMap, so iterating them does not throw ConcurrentModificationException
 * when they change meanwhile.
 */
package com.dalravik.visualizer;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class WaveSystem {
    private final Visualization.Config config;
    private final Wave[] waves;
    private final Surface surface;
    private final Drop[] drops;
    private final Set<Drop> activeDrops;
    private final Set<Drop> spawnedDrops;
    private final Queue<Drop> idleDrops;
    private final Random random;
    private final float baseLevel;
    private final float topLevel;

    private float level;
    private boolean finished;

    public WaveSystem(Visualization.Config config, float[] baseLevels, float min, float max, Random random) {
        this.config = config;
        this.random = random;
        this.waves = new Wave[config.waveCount];
        // The surface takes the share bottomHeight / (bottomHeight + 2 * waveHeight) of the height
        // between min and max, and the waves sit above it.
        float surfaceLevel = min + (config.bottomHeight / (config.bottomHeight + config.waveHeight * 2)) * (max - min);
        this.surface = new Surface(baseLevels, -1, 1, min, surfaceLevel);

        // Nominal width of each wave's slice; four waves give 0.5 each.
        float gap = 2f / config.waveCount;
        // randomOffsets returns waveCount + 1 edges, so wave i spans horizontalOffsets[i] to
        // horizontalOffsets[i + 1] with no gaps between waves.
        float[] horizontalOffsets = randomOffsets(random, config.waveCount, gap, .15f);
        // createDrops reads baseLevel and topLevel, so they must be assigned before the drops are
        // built below.
        this.baseLevel = surfaceLevel;
        this.topLevel = max;
        for (int i = 0; i < config.waveCount; i++) {
            // neighbouring waves alternate their direction
            byte direction = (byte) (i % 2 == 0 ? 0 : 1);
            this.waves[i] = new Wave(baseLevels, horizontalOffsets[i], horizontalOffsets[i + 1], baseLevel, max, direction, random);
        }

        // Drops are added and removed while activeDrops is iterated in advance and draw.
        this.activeDrops = Collections.newSetFromMap(new ConcurrentHashMap<Drop, Boolean>());
        this.spawnedDrops = Collections.newSetFromMap(new ConcurrentHashMap<Drop, Boolean>());
        this.idleDrops = new LinkedList<>();

        this.drops = createDrops(baseLevels, config.dropCount);
        // Every drop starts idle and only becomes visible after spawnDrops picks it.
        Collections.addAll(this.idleDrops, drops);
    }

    /**
     * The ends stay fixed at -1 and 1, and each inner edge i moves from -1 + i * gap by up to
     * maxDisp * gap in either direction. With 4 waves and maxDisp .15, edge 1 lands in
     * -0.575..-0.425. Neighbouring edges stay at least 0.7 * gap apart, so the slices keep their
     * order.
     */
    private static float[] randomOffsets(Random random, int count, float gap, float maxDisp) {
        float[] offsets = new float[count + 1];
        for (int i = 0; i < offsets.length; i++) {
            if (i == 0) {
                offsets[i] = -1;
            } else if (i == offsets.length - 1) {
                offsets[i] = 1;
            } else {
                float disp = random.nextFloat() * maxDisp * gap;
                if (!random.nextBoolean()) disp = -disp;
                offsets[i] = -1 + i * gap + disp;
            }
        }
        return offsets;
    }

    private Drop[] createDrops(float[] baseLevels, int count) {
        Drop[] drops = new Drop[count];
        for (int i = 0; i < count; i++) {
            float size = config.dropSize;
            // When randomised, the size is scaled by a factor in 0.5..1.3.
            if (config.randomizeDropSize) size *= random.nextFloat() * 0.8f + 0.5f;

            // drop spawn level.
            float levelDisp = 0.1f * random.nextFloat();
            // A drop spawns within 0.1 above or below the surface level.
            if (!random.nextBoolean()) levelDisp = -levelDisp;

            // Each drop gets its own copy of baseLevels, so no two drops share one array instance.
            float[] localBaseLevels = new float[baseLevels.length];
            System.arraycopy(baseLevels, 0, localBaseLevels, 0, localBaseLevels.length);
            // The horizontal start is uniform in -1..1.
            drops[i] = new Drop(localBaseLevels, -1 + 2 * random.nextFloat(), baseLevel + levelDisp, topLevel, size, random);
        }
        return drops;
    }

    private void spawnDrops() {
        // spawn up to two idle drops.
        int count = random.nextInt(3);
        for (int i = 0; i < count; i++) {
            // poll returns null once the pool is empty, so fewer drops spawn when none are idle.
            Drop drop = idleDrops.poll();
            if (drop == null) break;

            float levelDisp = random.nextFloat() * 0.1f;
            if (!random.nextBoolean()) levelDisp = -levelDisp;

            float size = config.dropSize;
            if (config.randomizeDropSize) size *= random.nextFloat() * 0.8f + 0.5f;

            drop.respawn(-1 + 2 * random.nextFloat(), baseLevel + levelDisp, topLevel, size);
            // Respawned drops wait in spawnedDrops until the next advance moves them into
            // activeDrops.
            spawnedDrops.add(drop);
        }
    }

    /**
     * Every wave gets variance scaled by a random 0.7..1.3. A rising level is taken at once and
     * spawns drops only when variance exceeds .25. A falling level moves 80% of the way per call;
     * for example, 1.0 toward 0.0 becomes 0.2.
     */
    public void updateLevel(float variance, float level) {
        // update waves
        for (Wave wave : waves)
            wave.setAmplitude(MathUtils.randomScale(variance, random));

        // update level
        if (level > this.level) {
            this.level = level;
            if (variance > .25f) {
                // spawn drops.
                spawnDrops();
            }
        } else {
            this.level = MathUtils.lerp(this.level, level, .8f);
        }
    }

    public void advance(long elapsed, float variance, float speedMultiplier) {
        // advance waves
        float speed = elapsed * variance;
        // The system counts as finished only once every wave reports finished, and it stays true
        // when there are no waves.
        finished = true;
        for (Wave wave : this.waves) {
            wave.update(speed);
            finished &= wave.isFinished();
        }

        // move drops.
        activeDrops.addAll(spawnedDrops);
        spawnedDrops.clear();
        Iterator<Drop> activeDropsIterator = activeDrops.iterator();
        while (activeDropsIterator.hasNext()) {
            Drop activeDrop = activeDropsIterator.next();
            activeDrop.update(elapsed, speedMultiplier);
            // Finished drops go back to the idle queue and are removed through the iterator.
            if (activeDrop.isFinished()) {
                idleDrops.add(activeDrop);
                activeDropsIterator.remove();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Drawn in this order: waves, surface, then active drops. Drops still in spawnedDrops are not
     * drawn until advance moves them.
     */
    public void draw() {
        for (Wave wave : waves)
            wave.draw();
        surface.draw();
        for (Drop drop : activeDrops)
            drop.draw();
    }
}
