/*
 * Loads schedules from schedules.yml into a name-keyed map and drives them with one
 * self-rescheduling Bukkit task. load stops the running timer and rewrites the file's help header.
 * It then parses each top-level section into a Schedule, reusing and resetting one already known,
 * drops names that vanished, and starts runTimer when the schedule module is enabled. runTimer
 * asks nextIn for the milliseconds until the soonest enabled schedule, then runs checkSchedulers
 * at once or queues autoTimer, which checks and calls runTimer again. The loop repeats this way
 * until stop cancels the stored task id.
 */
package com.Quarilor.CMI.Modules.Sheduler;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Logs.CMIDebug;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class SchedulerManager {
    /**
     * Schedules keyed by lower-cased name; getSchedule lower-cases its argument to match, and
     * nextIn reads this map through the plugin instance.
     */
    private HashMap<String, Schedule> map = new HashMap<>();
    private CMI plugin;
    /**
     * Id of the pending autoTimer task, zero when none; stop and runTimer cancel by this id.
     */
    private int autoTimerBukkitId = 0;

    public static final String randomPlayerLabel = "[randomPlayer]";

    public SchedulerManager(CMI pl) {
	plugin = pl;
    }

    public Schedule getSchedule(String shed) {
	return getSchedule(shed, false);
    }

    /**
     * A disabled schedule is reported as missing unless ignoreDisabled is true.
     */
    public Schedule getSchedule(String shed, boolean ignoreDisabled) {
	Schedule result = map.get(shed.toLowerCase());
	if (result == null)
	    return null;
	if (!result.isEnabled() && !ignoreDisabled)
	    return null;
	return result;
    }

    public void stop() {
	if (autoTimerBukkitId != 0) {
	    Bukkit.getScheduler().cancelTask(autoTimerBukkitId);
	    autoTimerBukkitId = 0;
	}
    }

    public void load() {

	Long started = System.currentTimeMillis();

	stop();

	File file = new File(plugin.getDataFolder(), "schedules.yml");

	// ConfigReader is used here only to write the help header and save; the schedules are read
	// afterwards with YamlConfiguration from the data-folder file.
	ConfigReader c = null;

	try {
	    c = new ConfigReader("schedules.yml");
	    c.load();
	} catch (Exception e1) {
	    e1.printStackTrace();
	}

	if (c != null) {
	    c.header(new ArrayList<>(Arrays.asList("Scheduler file where you can set commands to be performed in regular intervals or in particular time",
						   "Enabled: (true/false) only schedulers which are enabled will be included",
						   "  There can be 2 types, performed in regular time intervals (in seconds) or on particular time",
						   "Delay: (number) defines how long to wait between each action, 600 means that actions will be performed every 10 minutes",
						   "Randomize: (true/false) if set to true, then only one of defined commands will be used. usefull for repeating random announcements",
						   "PerformOn: section will define particular times when perform commands. First of name should be defined and then additional time frames should be given",
						   "  It can have: Month, Day, Hour, Minute, Second sections. All of them in number format and hours uses 24 hour format",
						   "  Example",
						   "  PerformOn:",
						   "    FirstTimeFrame:",
						   "      Hour: 4",
						   "    SecondTimeFrame:",
						   "      Hour: 22",
						   "      Minute: 30",
						   "  You can use week day names to indicate at which day in a week this sheduler should be performed. Example - Day: Monday",
						   "  This will set commands to be performed on 4 a clock in morning and at 22:30. Good way to control server backups when there is less players online",
						   "Repeat: (true/false) if set to false, action will be performed only once other wise it will be repeated all the time in intervals or on particular time",
						   "MinPlayers: (amount) Will limit minimum player amount there should be online when command performe",
						   "MaxPlayers: (amount) Will skip scheduler if there is more than defined amount of players",
						   "Feedback: (true/false) if set to false will not show feedback message in console in case there is not enough players to perform this schedule",
						   "Commands: List of commands to be performed when time is correct. ",
						   "  If command starts with msg! and then player name is given, simple message will be sent to that player if he is online.",
						   "  If command starts with broadcast! then message will be sent to everyone on server in simple manear",
						   "  If command starts with actionbar! then all players will get action bar message defined after this variable",
						   "  If command starts with title! then all players will get title message defined after this variable",
						   "  If command starts with subtitle! then all players will get subtitle message defined after this variable",
						   "  If command starts with kickall! then all players will be kicked from server with defined message. Usefull before server stop.",
						   "  If command starts with perm:[permissionNode]! then command will get performed if player has permission node. This will not work when we dont know who is target player. In example: perm:cmi.announce.vip! broadcast! Hello vip guys",
						   "  If command starts with moneycost:[amount]! then command will get performed if player has enough money. ",
						   "  If command starts with expcost:[amount]! then command will get performed if player has enough exp.",
						   "  Insert line with 'delay! 5' to perform rest of commands after 5 seconds from scheduler trigger. This allows to create in example counter before server stop. Check example.",
						   "  " + randomPlayerLabel + " placeholder can be used to get random online player name who dont have cmi.scheduler.exclude permission node. This can be used to give rewards for random players on particular time. In example: - cmi give " + randomPlayerLabel + " diamond %rand/1-5% will give rando mamount from 1 to 5 diamonds to random online player",
						   "  [allPlayers] placeholder can be used to perform command for all players. In example: cmi heal [allPlayers] will heal everyone who is online.",
						   "Supports PlaceHolderAPI variables",
						   "More information about specialized commands can be found at http://www.plugin-docs.example/cmi/commands/specialized/")));

	    c.save();
	}

	// A missing file is created empty and loading ends, leaving the map untouched and the timer
	// stopped.
	if (!file.exists()) {
	    try {
		file.createNewFile();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    return;
	}

	YamlConfiguration res = YamlConfiguration.loadConfiguration(file);

	// Every name known before this load starts as stale; names parsed successfully are taken off
	// the list, and what remains is removed from the map at the end. An empty file returns before
	// that cleanup, so earlier schedules stay in the map while the timer stays stopped.
	List<String> staleNames = new ArrayList<>();
	for (Entry<String, Schedule> one : map.entrySet()) {
	    staleNames.add(one.getKey());
	}

	if (res.getKeys(false).isEmpty())
	    return;

	for (Entry<String, Object> one : res.getValues(false).entrySet()) {
	    // getSchedule hides disabled entries, so a schedule that was disabled before is rebuilt as
	    // a new object rather than reset.
	    Schedule ent = getSchedule(one.getKey());
	    if (ent == null) {
		ent = new Schedule(one.getKey());
	    } else {
		ent.reset();
	    }
	    try {
		Map<String, Object> a = res.getConfigurationSection(one.getKey()).getValues(false);

		// Enabled must be present and true; a missing key disables the schedule, and a non-Boolean
		// value throws into the catch below, skipping this section.
		if (a.containsKey("Enabled") && (Boolean) a.get("Enabled")) {
		    if (a.containsKey("Enabled") && (Boolean) a.get("Enabled")) {
			ent.setEnabled(true);
		    }
		} else {
		    ent.setEnabled(false);
		}

		// Delay accepts whole or fractional numbers, and longValue truncates fractions, so 2.9
		// becomes 2; setLastPerformedOn runs only when a Delay key exists.
		if (a.containsKey("Delay")) {
		    if (a.get("Delay") instanceof Integer)
			ent.setDelay(((Integer) a.get("Delay")).longValue());
		    else if (a.get("Delay") instanceof Double)
			ent.setDelay(((Double) a.get("Delay")).longValue());

		    ent.setLastPerformedOn();
		}

		if (a.containsKey("Repeat"))
		    ent.setRepeatable((Boolean) a.get("Repeat"));

		if (a.containsKey("Randomize"))
		    ent.setRandomize((Boolean) a.get("Randomize"));

		if (a.containsKey("MinPlayers")) {
		    ent.setMinPlayer((Integer) a.get("MinPlayers"));
		}

		if (a.containsKey("MaxPlayers")) {
		    ent.setMaxPlayer((Integer) a.get("MaxPlayers"));
		}

		// Both spellings are read; when both are present, Feedback wins because it is applied
		// second.
		if (a.containsKey("FeedBack")) {
		    ent.setPlayerAmountFeedback((Boolean) a.get("FeedBack"));
		}

		if (a.containsKey("Feedback")) {
		    ent.setPlayerAmountFeedback((Boolean) a.get("Feedback"));
		}

		if (a.containsKey("PerformOn")) {
		    Map<String, Object> times = res.getConfigurationSection(one.getKey() + ".PerformOn").getValues(false);
		    List<SchedTime> sctimes = new ArrayList<>();
		    for (Entry<String, Object> t : times.entrySet()) {
			Map<String, Object> time = res.getConfigurationSection(one.getKey() + ".PerformOn." + t.getKey()).getValues(false);
			SchedTime st = new SchedTime();
			if (time.containsKey("Year")) {
			    st.setYear((Integer) time.get("Year"));
			}

			if (time.containsKey("Month")) {
			    st.setMonth((Integer) time.get("Month"));
			}

			if (time.containsKey("Day")) {
			    // Day is either a day-of-month number, applied only when above zero, or a weekday
			    // name mapped to Calendar numbering with Sunday as 1; a name sets dayOfWeek and
			    // leaves day unset.
			    Integer day = -1;
			    if (time.get("Day") instanceof Integer) {
				day = (Integer) time.get("Day");
			    } else {
				Calendar c1 = Calendar.getInstance();
				c1.setTime(new Date());
				// Unknown day names fall back to Monday
				int dayOfWeek = 2;
				switch (((String) time.get("Day")).toLowerCase()) {
				case "monday":
				    dayOfWeek = 2;
				    break;
				case "tuesday":
				    dayOfWeek = 3;
				    break;
				case "wednesday":
				    dayOfWeek = 4;
				    break;
				case "thursday":
				    dayOfWeek = 5;
				    break;
				case "friday":
				    dayOfWeek = 6;
				    break;
				case "saturday":
				    dayOfWeek = 7;
				    break;
				case "sunday":
				    dayOfWeek = 1;
				    break;
				}
				st.setDayOfWeek(dayOfWeek);
			    }

			    if (day > 0)
				st.setDay(day);
			}

			// Hour, Minute and Second accept whole numbers or decimals truncated by intValue; any
			// other type throws and skips the whole schedule.
			if (time.containsKey("Hour")) {
			    if (time.get("Hour") instanceof Integer)
				st.setHour((Integer) time.get("Hour"));
			    else
				st.setHour(((Double) time.get("Hour")).intValue());
			}

			if (time.containsKey("Minute")) {
			    if (time.get("Minute") instanceof Integer)
				st.setMinute((Integer) time.get("Minute"));
			    else
				st.setMinute(((Double) time.get("Minute")).intValue());
			}

			if (time.containsKey("Second")) {
			    if (time.get("Second") instanceof Integer)
				st.setSecond((Integer) time.get("Second"));
			    else
				st.setSecond(((Double) time.get("Second")).intValue());
			}
			sctimes.add(st);
		    }
		    // Each PerformOn child becomes one SchedTime; the child's own name is not kept.
		    ent.setTime(sctimes);
		}

		if (a.containsKey("Commands"))
		    ent.setCommands((List<String>) a.get("Commands"));

	    } catch (Exception e) {
		// A parse failure skips only this schedule; its name stays in staleNames, so if it was
		// known before it is removed from the map below.
		Bukkit.getConsoleSender().sendMessage("Cant load schedule (" + one.getKey() + ") ");
		e.printStackTrace();
		continue;
	    }

	    // A schedule without commands is skipped in the same way.
	    if (ent.getCommands().isEmpty()) {
		Bukkit.getConsoleSender().sendMessage("Cant load schedule (" + one.getKey() + ") missing commands");
		continue;
	    }

	    // Stored under the lower-cased name, the same key form that staleNames holds.
	    map.put(ent.getName().toLowerCase(), ent);
	    staleNames.remove(ent.getName().toLowerCase());
	}

	for (String r : staleNames) {
	    map.remove(r);
	}

	// The timer restarts only when some schedule is loaded and the schedule module is enabled;
	// otherwise it stays off after the earlier stop.
	if (!map.isEmpty()) {
	    plugin.loadMessage(map.size(), "schedules", System.currentTimeMillis() - started);
	    if (CMIModule.schedule.isEnabled())
		runTimer();
	}
    }

    /**
     * Chooses how to wait from the gap in milliseconds. Null means no enabled schedule, so no task
     * is queued. A gap of 50 ms or less, one tick, cancels the pending task; if the gap is zero or
     * negative, due schedules run now. Larger gaps are turned into ticks by dividing by 50 and
     * adding one, so 1,000 ms waits 21 ticks.
     */
    private void runTimer() {
	Long delay = nextIn();
	if (delay == null) {
	    return;
	}
	if (delay <= 50) {
	    if (autoTimerBukkitId > 0)
		Bukkit.getScheduler().cancelTask(autoTimerBukkitId);
	    if (delay <= 0) {
		try {
		    CMIDebug.it();
		    checkSchedulers();
		} catch (Exception | Error e) {
		    e.printStackTrace();
		}
		// After due schedules run, a 20-tick follow-up returns to runTimer to work out the next
		// wait; its task id is not stored.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
		    @Override
		    public void run() {
			runTimer();
		    }
		}, 20);
	    } else {
		autoTimerBukkitId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, autoTimer, delay);
	    }
	} else {
	    Bukkit.getScheduler().cancelTask(autoTimerBukkitId);
	    autoTimerBukkitId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, autoTimer, (delay / 50) + 1);
	}
    }

    /**
     * Runs due schedules and then always calls runTimer, so an exception or error thrown by a
     * schedule is printed without ending the loop.
     */
    private Runnable autoTimer = new Runnable() {
	@Override
	public void run() {
	    try {
		checkSchedulers();
	    } catch (Exception | Error e) {
		e.printStackTrace();
	    }
	    runTimer();
	}
    };

    /**
     * Static, so it reads the map through CMI.getInstance(). Returns the milliseconds until the
     * smallest getPerformOn among enabled schedules, negative when that moment has passed, or null
     * when none is enabled.
     */
    private static Long nextIn() {
	Long now = System.currentTimeMillis();
	Long nearest = Long.MAX_VALUE;
	for (Entry<String, Schedule> entry : CMI.getInstance().getSchedulerManager().getMap().entrySet()) {
	    Schedule sh = entry.getValue();
	    if (!sh.isEnabled())
		continue;
	    if (nearest > sh.getPerformOn()) {
		nearest = sh.getPerformOn();
	    }
	}
	if (nearest == Long.MAX_VALUE)
	    return null;
	return nearest - now;
    }

    /**
     * Performs each enabled schedule whose itsTimeToPerform is true, in HashMap iteration order.
     */
    private void checkSchedulers() {
	for (Entry<String, Schedule> entry : this.map.entrySet()) {
	    Schedule sh = entry.getValue();
	    if (!sh.isEnabled())
		continue;
	    if (sh.itsTimeToPerform()) {
		sh.safePerform();
	    }
	}
    }

    public HashMap<String, Schedule> getMap() {
	return map;
    }
}
