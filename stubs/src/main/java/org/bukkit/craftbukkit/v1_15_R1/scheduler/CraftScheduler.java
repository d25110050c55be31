// Stand-in for CraftBukkit's scheduler: sync tasks run on the main thread at their tick, async tasks on a thread pool.
package org.bukkit.craftbukkit.v1_15_R1.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
	Thread t = new Thread(r, "Craft Scheduler Thread");
	t.setDaemon(true);
	return t;
    });
    private final Logger logger;
    private volatile long currentTick = 0;

    public CraftScheduler(Logger logger) {
	this.logger = logger;
    }

    private final class Task implements BukkitTask {
	final int id = ids.getAndIncrement();
	final Plugin owner;
	final Runnable runnable;
	final boolean sync;
	final long period;
	long nextRun;
	volatile boolean cancelled;

	Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
	    this.owner = owner;
	    this.runnable = runnable;
	    this.sync = sync;
	    this.period = period;
	    this.nextRun = currentTick + Math.max(0, delay);
	}

	@Override
	public int getTaskId() {
	    return id;
	}

	@Override
	public Plugin getOwner() {
	    return owner;
	}

	@Override
	public boolean isSync() {
	    return sync;
	}

	@Override
	public boolean isCancelled() {
	    return cancelled;
	}

	@Override
	public void cancel() {
	    cancelTask(id);
	}

	void run() {
	    try {
		runnable.run();
	    } catch (Throwable t) {
		logger.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
	    }
	}
    }

    private Task add(Plugin plugin, Runnable r, boolean sync, long delay, long period) {
	// A disabled plugin gets an IllegalArgumentException here, where CraftBukkit throws
	// IllegalPluginAccessException instead.
	if (plugin == null || !plugin.isEnabled())
	    throw new IllegalArgumentException("Plugin attempted to register task while disabled");
	// A period of 0 makes the task run only once here, while CraftBukkit turns a period of 0 into
	// 1 and repeats the task every tick.
	Task t = new Task(plugin, r, sync, delay, period <= 0 ? -1 : period);
	tasks.put(t.id, t);
	return t;
    }

    /** Runs one tick on the calling (main) thread: every sync task that is due, and hands due async tasks to the pool. */
    public void mainThreadHeartbeat() {
	currentTick++;
	List<Task> due = new ArrayList<>();
	for (Task t : tasks.values())
	    if (!t.cancelled && t.nextRun <= currentTick)
		due.add(t);
	due.sort((a, b) -> Integer.compare(a.id, b.id));
	for (Task t : due) {
	    if (t.period > 0)
		t.nextRun = currentTick + t.period;
	    else
		tasks.remove(t.id);
	    if (t.sync)
		t.run();
	    else
		pool.execute(t::run);
	}
    }

    public long getCurrentTick() {
	return currentTick;
    }

    public void shutdown() {
	tasks.clear();
	pool.shutdown();
	try {
	    pool.awaitTermination(5, TimeUnit.SECONDS);
	} catch (InterruptedException e) {
	    Thread.currentThread().interrupt();
	}
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
	return add(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
	return add(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
	return add(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
	return add(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
	return add(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
	return add(plugin, task, false, delay, period);
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
	return add(plugin, task, true, delay, -1).id;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
	return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
	return add(plugin, task, true, delay, period).id;
    }

    @Override
    public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task, long delay) {
	return add(plugin, task, false, delay, -1).id;
    }

    @Override
    public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
	return scheduleAsyncDelayedTask(plugin, task, 0);
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
	FutureTask<T> f = new FutureTask<>(task);
	add(plugin, f, true, 0, -1);
	return f;
    }

    @Override
    public void cancelTask(int taskId) {
	Task t = tasks.remove(taskId);
	if (t != null)
	    t.cancelled = true;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
	for (Task t : new ArrayList<>(tasks.values()))
	    if (t.owner == plugin)
		cancelTask(t.id);
    }

    @Override
    public boolean isQueued(int taskId) {
	return tasks.containsKey(taskId);
    }
}
