// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitRunnable): a runnable that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
	// Does nothing if the runnable was never scheduled, whereas Bukkit's cancel throws
	// IllegalStateException then.
	if (task != null)
	    task.cancel();
    }

    public synchronized boolean isCancelled() {
	// Gives false if the runnable was never scheduled, whereas Bukkit's isCancelled throws
	// IllegalStateException then.
	return task != null && task.isCancelled();
    }

    private BukkitTask set(BukkitTask t) {
	if (task != null)
	    throw new IllegalStateException("Already scheduled as " + task.getTaskId());
	task = t;
	return t;
    }

    public synchronized BukkitTask runTask(Plugin plugin) {
	return set(Bukkit.getScheduler().runTask(plugin, this));
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
	return set(Bukkit.getScheduler().runTaskAsynchronously(plugin, this));
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
	return set(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
	return set(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
	return set(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
	return set(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period));
    }

    public synchronized int getTaskId() {
	if (task == null)
	    throw new IllegalStateException("Not scheduled yet");
	return task.getTaskId();
    }
}
