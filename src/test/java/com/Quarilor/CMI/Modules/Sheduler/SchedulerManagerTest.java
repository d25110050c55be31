/*
 * Writes schedules.yml into a fresh plugin folder before the server starts, then checks each
 * schedule by waiting for console or player messages. The first test runs one schedule on the
 * clock's second three seconds ahead, two every second with player limits, and one set for next
 * month. The second test covers a manual run, a load error and the command's replies.
 */
package com.Quarilor.CMI.Modules.Sheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.WeatherType;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Schedules from schedules.yml run by the clock, by their delay and by the schedule command.
 */
class SchedulerManagerTest {

    private static TestServer start(String yml) throws Exception {
	File dir = Files.createTempDirectory("cmi-sched").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	Files.writeString(new File(dir, "plugins/CMI/schedules.yml").toPath(), yml);
	return new TestServer(dir);
    }

    @Test
    void schedulesRunAtTheirSecondAndEveryDelayWithinPlayerLimits() throws Exception {
	// Epoch seconds plus three, mod 60, keeps the second in 0..59: at second 58 this gives 1,
	// which wraps into the next minute.
	int second = (int) ((System.currentTimeMillis() / 1000 + 3) % 60);
	// MONTH counts from 0, so the sum is next month in 1..12: December is 11, and (11 + 1) % 12 +
	// 1 gives 1.
	int month = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12 + 1;
	// delay! 1 splits the commands: the storm starts at once, and the player weather waits a
	// second.
	try (TestServer ts = start("AtSecond:\n  Enabled: true\n  Repeat: false\n  PerformOn:\n    One:\n      Second: " + second + "\n"
	    + "  Commands:\n  - cmi weather world_nether storm 1m\n  - delay! 1\n  - cmi pweather [allPlayers] rain\n"
	    + "Every:\n  Enabled: true\n  Delay: 1\n  Commands:\n  - cmi time 1pm world_the_end\n"
	    + "Crowd:\n  Enabled: true\n  Delay: 1\n  MinPlayers: 5\n  Commands:\n  - cmi time 1pm world\n"
	    + "Monthly:\n  Enabled: true\n  PerformOn:\n    One:\n      Month: " + month + "\n  Commands:\n  - cmi setmotd Monthly\n")) {
	    CraftPlayer alex = ts.join("Alex");
	    TestServer.await(ts.console(), l -> l.equals("Time set to 13:00:00 or 1:00 PM or 7000ticks for world_the_end"));
	    // Crowd needs five players, so with one online it is skipped and the console says why.
	    TestServer.await(ts.console(), l -> l.equals("Schedule (Crowd) skipped: 1 players online"));
	    // Checked after the end's line arrived; list contains compares whole lines, so the
	    // world_the_end line does not match the one for world.
	    assertFalse(ts.console().contains("Time set to 13:00:00 or 1:00 PM or 7000ticks for world"));
	    TestServer.await(ts.console(), l -> l.equals("world_nether -> thundering for next 1m"));
	    assertNull(alex.getPlayerWeather(), "the lines after delay! wait a second");
	    TestServer.await(alex.getReceived(), l -> l.equals("Your personal weather set to rainy"));
	    assertEquals(WeatherType.DOWNFALL, alex.getPlayerWeather());
	    assertTrue(Bukkit.getWorld("world_nether").isThundering());
	    assertNull(CMI.getInstance().getSchedulerManager().getSchedule("atsecond"), "a schedule that does not repeat is switched off");
	    // Month alone: the first day of that month
	    Calendar next = Calendar.getInstance();
	    // The next run time in milliseconds: with only a Month given it falls on day 1 of that
	    // month.
	    next.setTimeInMillis(CMI.getInstance().getSchedulerManager().getSchedule("monthly").getPerformOn());
	    assertEquals(month + "/1", (next.get(Calendar.MONTH) + 1) + "/" + next.get(Calendar.DATE));
	}
    }

    @Test
    void scheduleCommandRunsADisabledScheduleAndNamesAnUnknownOne() throws Exception {
	// Empty has no Commands, so it fails to load; Manual is disabled but can still be run by hand.
	try (TestServer ts = start("Manual:\n  Enabled: false\n  Commands:\n  - cmi setmotd By hand\nEmpty:\n  Enabled: true\n")) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    assertTrue(ts.console().contains("Cant load schedule (Empty) missing commands"));
	    alex.getReceived().clear();
	    // Lower case reaches the schedule named Manual.
	    ts.line("Alex: /cmi schedule manual");
	    assertEquals("By hand", Bukkit.getMotd());
	    ts.line("Alex: /cmi schedule Empty");
	    // Empty never loaded, so it counts as unknown.
	    assertEquals(List.of("Schedule by this name not found"), alex.getReceived());
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi schedule");
	    assertTrue(alex.getReceived().get(0).startsWith("/cmi schedule"), "no name shows the usage");
	}
    }
}
