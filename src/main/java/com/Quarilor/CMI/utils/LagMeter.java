/*
 * Schedules itself to run every tick and writes System.nanoTime into a ring of 6001 slots; getTPS
 * divides a number of tick gaps by the nanoseconds they span. Both methods are synchronized
 * because they share the array and the counter.
 */
package com.Quarilor.CMI.utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The lag meter: notes when each tick of the main thread runs, and works out the ticks per
 * second over the last ticks from those times.
 */
public class LagMeter implements Runnable {

    private static final int SIZE = 6001;

    private final long[] ticks = new long[SIZE];
    private long count = 0;

    public LagMeter(Plugin plugin) {
	Bukkit.getScheduler().runTaskTimer(plugin, this, 1L, 1L);
    }

    @Override
    public synchronized void run() {
	ticks[(int) (count++ % SIZE)] = System.nanoTime();
    }

    /**
     * The ticks per second over the last 20 ticks.
     */
    public double getTPS() {
	return getTPS(20);
    }

    /**
     * The ticks per second over the last span ticks (fewer when fewer have run), at most 20.
     */
    public synchronized double getTPS(int span) {
	// n gaps need n+1 samples, so n is at most SIZE-1. With 21 samples 50 ms apart, n=20 spans 1 s
	// and gives 20 TPS. Until two ticks have run, the result is 20.
	int n = (int) Math.min(Math.min(span, SIZE - 1), count - 1);
	if (n <= 0)
	    return 20D;
	long last = ticks[(int) ((count - 1) % SIZE)];
	long first = ticks[(int) ((count - 1 - n) % SIZE)];
	double secs = (last - first) / 1_000_000_000D;
	return secs <= 0 ? 20D : Math.min(20D, n / secs);
    }
}
