/*
 * Holds one schedule's settings and decides when it is due. getPerformOn gives the next moment,
 * either the last run plus the delay or the nearest pending time frame, and itsTimeToPerform
 * compares that with now. safePerform records the run, applies the player-count limits and calls
 * perform. perform fills in placeholders, splits off delayed parts and hands the lines to the
 * specialized command manager.
 */
package com.Quarilor.CMI.Modules.Sheduler;

import com.Quarilor.CMI.CMI;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A schedule from schedules.yml: commands run every Delay seconds, or at the times of its
 * PerformOn frames, when the online player count is within its limits.
 */
public class Schedule {

    /**
     * Shared by all schedules for the random command pick and the random player pick.
     */
    private static final Random random = new Random();

    private final String name;
    private boolean enabled;
    private long delay;
    private long lastPerformedOn;
    private boolean repeatable;
    private boolean randomize;
    private int minPlayer;
    private int maxPlayer;
    private boolean playerAmountFeedback;
    private List<SchedTime> times;
    private List<String> commands;
    private long nextTimed;

    public Schedule(String name) {
	this.name = name;
	reset();
    }

    /**
     * Back to the values a schedule has before its section is read.
     */
    public void reset() {
	enabled = false;
	delay = 0;
	// Set to now, so a schedule with a delay first runs that many seconds after it is made or
	// reset.
	lastPerformedOn = System.currentTimeMillis();
	repeatable = true;
	randomize = false;
	minPlayer = 0;
	maxPlayer = 0;
	playerAmountFeedback = true;
	times = new ArrayList<SchedTime>();
	commands = new ArrayList<String>();
	// Long.MAX_VALUE means no frame is due, so a schedule with neither a delay nor frames never
	// comes due.
	nextTimed = Long.MAX_VALUE;
    }

    public String getName() {
	return name;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    /**
     * Seconds between two runs; 0 runs on the PerformOn times instead.
     */
    public void setDelay(long delay) {
	this.delay = delay;
    }

    public void setLastPerformedOn() {
	lastPerformedOn = System.currentTimeMillis();
    }

    public void setRepeatable(boolean repeatable) {
	this.repeatable = repeatable;
    }

    public void setRandomize(boolean randomize) {
	this.randomize = randomize;
    }

    public void setMinPlayer(int minPlayer) {
	this.minPlayer = minPlayer;
    }

    /**
     * The most players online for it to run; 0 is no limit.
     */
    public void setMaxPlayer(int maxPlayer) {
	this.maxPlayer = maxPlayer;
    }

    public void setPlayerAmountFeedback(boolean playerAmountFeedback) {
	this.playerAmountFeedback = playerAmountFeedback;
    }

    public void setTime(List<SchedTime> times) {
	// The given list is kept as it is, not copied, and the next due time is worked out from it at
	// once.
	this.times = times;
	updateNextTimed();
    }

    public List<String> getCommands() {
	return commands;
    }

    public void setCommands(List<String> commands) {
	// Copied, so later changes to the caller's list do not change the schedule.
	this.commands = new ArrayList<String>(commands);
    }

    /**
     * The nearest moment of the frames not yet done, or Long.MAX_VALUE when none lies ahead.
     */
    private void updateNextTimed() {
	nextTimed = Long.MAX_VALUE;
	long now = System.currentTimeMillis();
	for (SchedTime one : times) {
	    if (one.isDone())
		continue;
	    long next = one.getNextMili();
	    // Frames up to a second in the past still count, so a frame that just came due is not
	    // skipped between checks.
	    if (next > now - 1000 && next < nextTimed)
		nextTimed = next;
	}
    }

    /**
     * When it runs next, in epoch milliseconds.
     */
    public long getPerformOn() {
	if (delay > 0)
	    return lastPerformedOn + delay * 1000;
	return nextTimed;
    }

    public boolean itsTimeToPerform() {
	return System.currentTimeMillis() >= getPerformOn();
    }

    /**
     * Runs it as its time has come: counts it as performed, and runs the commands when the online
     * player count is within MinPlayers and MaxPlayers (saying so on the console when it is not,
     * if Feedback is on). A schedule that does not repeat is switched off after.
     */
    public void safePerform() {
	// Recorded before the player check, so a run skipped for player count still counts and the
	// next time moves on.
	lastPerformedOn = System.currentTimeMillis();
	if (!repeatable)
	    enabled = false;
	updateNextTimed();

	int online = Bukkit.getOnlinePlayers().size();
	// && binds before ||: the run is skipped below MinPlayers, and above MaxPlayers only when
	// MaxPlayers is set.
	if (online < minPlayer || maxPlayer > 0 && online > maxPlayer) {
	    if (playerAmountFeedback)
		Bukkit.getConsoleSender().sendMessage("Schedule (" + name + ") skipped: " + online + " players online");
	    return;
	}
	try {
	    perform();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Runs the commands now (only one of them, picked at random, with Randomize). A "delay! N"
     * line runs the lines after it N seconds later. [randomPlayer] is an online player without
     * cmi.scheduler.exclude; a line with [allPlayers] runs once for each online player.
     */
    public void perform() {
	List<String> cmds = commands;
	// An empty list skips the pick and runs nothing.
	if (randomize && !cmds.isEmpty())
	    cmds = new ArrayList<String>(List.of(cmds.get(random.nextInt(cmds.size()))));
	run(cmds);
    }

    private void run(List<String> cmds) {
	List<String> now = new ArrayList<String>();
	for (int i = 0; i < cmds.size(); i++) {
	    String one = cmds.get(i);
	    // Lines before the delay run now; the rest goes to a new run after the wait, which may
	    // itself meet another delay! line.
	    if (one.toLowerCase().startsWith("delay!")) {
		List<String> rest = new ArrayList<String>(cmds.subList(i + 1, cmds.size()));
		long secs = 0;
		try {
		    // Fractions are cut off: "delay! 2.5" waits 2 seconds, or 40 ticks. Text that is not a
		    // number gives 0, which Math.max turns into one tick.
		    secs = (long) Double.parseDouble(one.substring("delay!".length()).trim());
		} catch (NumberFormatException e) {
		}
		Bukkit.getScheduler().runTaskLater(CMI.getInstance(), () -> run(rest), Math.max(1, secs * 20));
		break;
	    }
	    if (one.contains(SchedulerManager.randomPlayerLabel)) {
		List<Player> players = new ArrayList<Player>();
		for (Player p : Bukkit.getOnlinePlayers())
		    if (!p.hasPermission("cmi.scheduler.exclude"))
			players.add(p);
		// With no eligible player online, the line is dropped.
		if (players.isEmpty())
		    continue;
		// Each line picks its own random player.
		one = one.replace(SchedulerManager.randomPlayerLabel, players.get(random.nextInt(players.size())).getName());
	    }
	    // Checked after the random player, so a line may carry both; with nobody online it adds
	    // nothing.
	    if (one.contains("[allPlayers]")) {
		for (Player p : Bukkit.getOnlinePlayers())
		    now.add(one.replace("[allPlayers]", p.getName()));
		continue;
	    }
	    now.add(one);
	}
	// Also reached when the loop broke at a delay, so the lines before the delay are processed
	// now.
	CMI.getInstance().getSpecializedCommandManager().processCmds(now);
    }
}
