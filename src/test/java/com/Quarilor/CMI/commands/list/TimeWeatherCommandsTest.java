/*
 * Tests setting, freezing and reading world and player time, and setting world and personal
 * weather. Clock times map to ticks as (hour − 6) × 1000 within a 24000-tick day, and every reply
 * gives the 24-hour, 12-hour and tick forms. One test restarts on the same folder to check that
 * real-time worlds are saved. Bare lines run as the console, which has no world of its own.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * time, ptime, weather and pweather, run by an operator (Alex) on the worlds and on Bob.
 */
class TimeWeatherCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Joins the console's lines with |, so an equality check also proves the reply was exactly one
     * line.
     */
    private static String console(TestServer ts, String line) {
	ts.console().clear();
	ts.line(line);
	return String.join("|", ts.console());
    }

    @Test
    void timeSetsFreezesAndKeepsRealTimeWorldsAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-time").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World world = Bukkit.getWorld("world");
	    // 13:00 gives (13 − 6) × 1000 = 7000 ticks. The world named is the one Alex stands in.
	    assertEquals(List.of("Time set to 13:00:00 or 1:00 PM or 7000ticks for world"), run(ts, alex, "/cmi time 13:00"));
	    // A window of 100 ticks allows for time passing between the command and the check.
	    assertTrue(world.getTime() >= 7000 && world.getTime() < 7100, "time " + world.getTime());
	    // Freezing turns the daylight cycle game rule off.
	    assertEquals(List.of("world time have has been frozen"), run(ts, alex, "/cmi time freeze"));
	    assertFalse(world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
	    assertEquals(List.of("Automatic time adjustment for world_nether started"), run(ts, alex, "/cmi time autorealtime start world_nether"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    // Only world_nether is loaded back as following real time.
	    assertEquals(List.of("world_nether"), CMI.getInstance().getTimeManager().getWorlds());
	    java.time.LocalTime now = java.time.LocalTime.now();
	    // Wall-clock seconds minus six hours, divided by 3.6 (86400 s over 24000 ticks), wrapped
	    // into one day. At 12:00 this gives (43200 − 21600) / 3.6 = 6000.
	    long real = Math.floorMod(Math.round((now.toSecondOfDay() - 6 * 3600) / 3.6), 24000);
	    // The difference is wrapped too, so 2 ticks ahead gives 2 and 1 tick behind gives 23999.
	    // Both pass.
	    long diff = Math.floorMod(Bukkit.getWorld("world_nether").getTime() - real, 24000);
	    assertTrue(diff < 3 || diff > 23997, "the world follows the real clock: " + diff);
	    assertTrue(console(ts, "cmi time world_nether").endsWith("in world_nether (+)"));
	    // Stopping empties the list of real-time worlds.
	    assertEquals("Automatic time adjustment for world_nether stopped", console(ts, "cmi time autorealtime stop world_nether"));
	    assertTrue(CMI.getInstance().getTimeManager().getWorlds().isEmpty());
	}
    }

    @Test
    void timeReadsEachFormAndRefusesBadValuesOthersAndNoWorld() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // 1pm is read as 13:00, or 7000 ticks, and a trailing world name chooses the world.
	    assertEquals(List.of("Time set to 13:00:00 or 1:00 PM or 7000ticks for world_nether"), run(ts, alex, "/cmi time 1pm world_nether"));
	    // 18000 ticks is 18 + 6 = 24 hours, shown as 00:00.
	    assertEquals(List.of("Time set to 00:00:00 or 12:00 AM or 18000ticks for world"), run(ts, alex, "/cmi time 18000ticks"));
	    // day is 1000 ticks, or 07:00.
	    assertEquals(List.of("Time set to 07:00:00 or 7:00 AM or 1000ticks for world"), run(ts, alex, "/cmi time day"));
	    // Hours past 12 with pm, and words the command doesn't know, are refused.
	    assertEquals(List.of("Can't set time to this value"), run(ts, alex, "/cmi time 13pm"));
	    assertEquals(List.of("Can't set time to this value"), run(ts, alex, "/cmi time xyz"));
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi time night"));
	    // The console has no world of its own, so a time with no world name fails.
	    assertEquals("Can't find world with this name!", console(ts, "cmi time night"));
	}
    }

    @Test
    void ptimeSetsFreezesAndResetsAPlayersTime() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Player time includes whole days, so it is reduced mod 24000 before the range check.
	    assertEquals(List.of("Time set to 13:00:00 or 1:00 PM or 7000ticks for Bob"), run(ts, alex, "/cmi ptime Bob 7000ticks"));
	    assertTrue(bob.getPlayerTime() % 24000 >= 7000 && bob.getPlayerTime() % 24000 < 7100);
	    // Freezing makes Bob's time no longer relative to the world.
	    assertEquals(List.of("Bob time has been frozen"), run(ts, alex, "/cmi ptime Bob freeze"));
	    assertFalse(bob.isPlayerTimeRelative());
	    // night is 13000 ticks, or 19:00. Because the time was frozen, it stays at exactly 13000.
	    assertEquals(List.of("Time set to 19:00:00 or 7:00 PM or 13000ticks for Bob"), run(ts, alex, "/cmi ptime Bob night"));
	    assertEquals(13000, bob.getPlayerTime() % 24000, "a frozen time stays frozen at the new time");
	    // The reading for a frozen time ends in (-).
	    assertEquals(List.of("Personal Time: 19:00:00 or 7:00 PM or 13000ticks (-)"), run(ts, alex, "/cmi ptime Bob"));
	    // With no name, reset acts on the sender.
	    assertEquals(List.of("Alex time has been reset"), run(ts, alex, "/cmi ptime reset"));
	    // ptime needs the target to be online.
	    assertEquals(List.of("Player must be online!"), run(ts, alex, "/cmi ptime Nobody 1pm"));
	    assertEquals(List.of("Can't set time to this value"), run(ts, alex, "/cmi ptime Bob late"));
	}
    }

    @Test
    void weatherSetsStormForItsTimeAndTheConsoleMustNameAWorld() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World world = Bukkit.getWorld("world");
	    // 10m is 600 s, or 12000 ticks. A thunder duration above 11900 allows for a few ticks
	    // having passed.
	    assertEquals(List.of("world -> thundering for next 10m"), run(ts, alex, "/cmi weather storm 10m"));
	    assertTrue(world.hasStorm() && world.isThundering());
	    assertTrue(world.getThunderDuration() > 11900);
	    // The console names the world first. sun clears the storm there.
	    assertEquals("world_nether -> sunny for next 2m", console(ts, "cmi weather world_nether sun 2m"));
	    assertFalse(Bukkit.getWorld("world_nether").hasStorm());
	    // From the console, a weather change without a world name is refused.
	    assertEquals("Can't find world with this name!", console(ts, "cmi weather rain"));
	}
    }

    @Test
    void pweatherSetsAndResetsAnotherPlayersWeather() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // rain becomes Bukkit's DOWNFALL, and Bob is told of the change.
	    assertEquals(List.of("Personal weather set to rainy for Bob"), run(ts, alex, "/cmi pweather Bob rain"));
	    assertEquals(WeatherType.DOWNFALL, bob.getPlayerWeather());
	    assertTrue(bob.getReceived().contains("Your personal weather set to rainy"));
	    assertEquals(List.of("Personal weather: rainy"), run(ts, alex, "/cmi pweather Bob"));
	    // Alex still gets the reply. After the reset Bob has no personal weather, so it reads as
	    // null.
	    assertEquals(List.of("Weather reset"), run(ts, alex, "/cmi pweather Bob reset -s"));
	    assertNull(bob.getPlayerWeather());
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi pweather Nobody rain"));
	}
    }
}
