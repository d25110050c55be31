/*
 * Holds two checks on locale texts. The first runs back, death and warnings commands and compares
 * the exact lines the player and the console get. The second scans the main source tree with
 * regular expressions for every locale key the code names. These are command info keys from info,
 * getIM and getIML calls, and full paths passed to getLM().getMessage. Each must exist in the
 * English locale the plugin writes when it starts.
 */
package com.Quarilor.CMI.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Texts read by the code come from the locale's defaults, their placeholders filled.
 */
class LocaleTest {

    /**
     * Matches the command part of a call: this, a qualified this, a quoted name, or a class
     * literal with or without getSimpleName().
     */
    private static final String CMD = "(this|\\w+\\.this|\"\\w+\"|\\w+\\.class(?:\\.getSimpleName\\(\\))?)";
    /**
     * Group 1 is the command of an info( call whose second argument is not a plain string, group 2
     * that of getIM( or getIML(, and group 3 the quoted key after it. The lookbehind stops a name
     * such as myinfo( from matching.
     */
    private static final Pattern COMMAND_KEY = Pattern.compile("(?<!\\w)(?:info\\(" + CMD + ",\\s*[^\",\\s][^,]*,|getIML?\\(" + CMD + ",)\\s*\"(\\w+)\"\\s*[,)]");
    /**
     * Group 1 is a dotted path given as the first argument to getMessage or getMessageList.
     */
    private static final Pattern PATH = Pattern.compile("getLM\\(\\)\\.getMessage(?:List)?\\(\\s*\"([\\w.]+)\"\\s*[,)]");

    @Test
    void backDeathAndNoWarningsShowTheirTexts() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Bob");
	    World w = Bukkit.getWorlds().get(0);
	    for (int x : new int[] { 11, 50 })
		((CraftBlock) w.getBlockAt(x, 63, 21)).setTypeName("STONE");
	    bob.teleport(new Location(w, 11.5, 64, 21.5));
	    ts.line("Bob: /cmi tppos 50 64 21");
	    bob.getReceived().clear();
	    ts.line("Bob: /cmi back");
	    assertEquals(List.of("Returned to last saved location (world,11,64,21)!"), bob.getReceived());
	    bob.setHealth(0);
	    assertTrue(bob.getReceived().contains("Death location: world 11:64:21"), bob.getReceived().toString());
	    ts.line("cmi editwarnings Bob");
	    TestServer.await(ts.console(), "Player has no warnings"::equals);
	}
    }

    @Test
    void everyKeyTheCodeNamesHasADefault() throws Exception {
	// Resolved from the working directory, so the sources are found only when the test runs two
	// levels below the folder that holds src.
	Path src = Paths.get("../../src/main/java/com/Quarilor/CMI").toAbsolutePath().normalize();
	TreeSet<String> read = new TreeSet<>();
	try (Stream<Path> files = Files.walk(src)) {
	    for (Path one : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
		String text = new String(Files.readAllBytes(one), "UTF-8");
		// The file name without .java and without a trailing underscore and digits, so a file
		// Name_2.java counts as Name.
		String own = one.getFileName().toString().replaceAll("(_\\d+)?\\.java$", "");
		Matcher m = COMMAND_KEY.matcher(text);
		while (m.find()) {
		    String cmd = m.group(1) != null ? m.group(1) : m.group(2);
		    // this maps to the file's own name; a quoted name loses its quotes and a qualified one
		    // loses everything from its first dot. So "back" and back.class both give
		    // command.back.info.<key>.
		    read.add("command." + (cmd.equals("this") ? own : cmd.replaceAll("\"|\\..*", "")) + ".info." + m.group(3));
		}
		m = PATH.matcher(text);
		while (m.find())
		    read.add(m.group(1));
	    }
	}
	// Requiring over 700 keys guards against a scan that finds nothing, since an empty set would
	// pass the final check.
	assertTrue(read.size() > 700, "only " + read.size() + " keys found in " + src);
	try (TestServer ts = new TestServer()) {
	    YamlConfiguration locale = YamlConfiguration.loadConfiguration(new File(CMI.getInstance().getDataFolder(), "Translations/Locale_EN.yml"));
	    // What is left are the keys the locale lacks, and the assert lists them on failure.
	    read.removeIf(locale::contains);
	    assertEquals(new TreeSet<>(), read);
	}
    }
}
