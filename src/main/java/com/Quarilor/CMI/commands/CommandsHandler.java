/*
 * Scans the commands.list package for Cmd classes, keeps one instance of each with its annotation
 * in a case-insensitive map, and serves /cmi from it. fillCommands has to run before the map is
 * read, and loadLocale after it, since usage and help read the texts loadLocale writes. onCommand
 * checks in order the rmc shortcut, a known and enabled command, permission, argument count, then
 * cooldown and warm-up, and calls perform through run, which shows usage on false.
 */
package com.Quarilor.CMI.commands;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/**
 * The /cmi command: finds every Cmd class of commands.list, and runs a sub command after its
 * module, permission and argument count checks.
 */
public class CommandsHandler implements CommandExecutor {

    /**
     * Only classes directly in this package are found; subpackages are not scanned.
     */
    private static final String PACKAGE = "com.Quarilor.CMI.commands.list";
    private final CMI plugin;
    private final String label = "cmi";
    /**
     * Case-insensitive, so /cmi TP and /cmi tp find the same command; showHelp sorts by priority
     * instead of this order.
     */
    private final Map<String, CMICommand> commands = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean testServer = false;

    public CommandsHandler(CMI plugin) {
	this.plugin = plugin;
    }

    public String getLabel() {
	return label;
    }

    public boolean isTestServer() {
	return testServer;
    }

    public Map<String, CMICommand> getCommands() {
	return commands;
    }

    /**
     * Registers every class of commands.list that implements Cmd, under its simple name.
     */
    public void fillCommands() {
	commands.clear();
	for (String className : findClassNames()) {
	    try {
		Class<?> cls = Class.forName(PACKAGE + "." + className, true, getClass().getClassLoader());
		if (!Cmd.class.isAssignableFrom(cls) || cls.isInterface())
		    continue;
		// perform must be public with exactly this signature; its absence, like a missing or
		// inaccessible no-argument constructor, throws into the catch below and the class is
		// skipped.
		Method perform = cls.getMethod("perform", CMI.class, CommandSender.class, String[].class);
		CAnnotation ann = perform.getAnnotation(CAnnotation.class);
		if (ann == null)
		    continue;
		Cmd cmd = (Cmd) cls.getDeclaredConstructor().newInstance();
		// Two classes whose names differ only by the _[number] suffix or by letter case share one
		// key, and the one loaded later replaces the other.
		commands.put(commandName(cls), new CMICommand(commandName(cls), cmd, ann));
	    } catch (Throwable e) {
		// Throwable is caught, so a linkage error in one command class leaves the rest loading.
		plugin.consoleMessage("&cCan't load command " + className + ": " + e);
	    }
	}
    }

    private List<String> findClassNames() {
	List<String> names = new ArrayList<>();
	String dir = PACKAGE.replace('.', '/') + "/";
	try {
	    // The code source is the plugin jar when packaged, or a directory of class files
	    // otherwise; the two branches below handle each.
	    URI source = getClass().getProtectionDomain().getCodeSource().getLocation().toURI();
	    File file = new File(source);
	    if (file.isDirectory()) {
		Path base = Paths.get(source).resolve(dir);
		try (Stream<Path> files = Files.list(base)) {
		    files.map(p -> p.getFileName().toString()).forEach(n -> addClassName(names, n));
		}
	    } else {
		try (JarFile jar = new JarFile(file)) {
		    Enumeration<JarEntry> entries = jar.entries();
		    while (entries.hasMoreElements()) {
			String n = entries.nextElement().getName();
			// Keeps entries directly under the package: a further slash after the prefix means a
			// subpackage.
			if (n.startsWith(dir) && n.indexOf('/', dir.length()) < 0)
			    addClassName(names, n.substring(dir.length()));
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return names;
    }

    private static void addClassName(List<String> names, String fileName) {
	// Nested and anonymous classes, whose file names carry a $ as in Tp$1.class, are skipped.
	if (fileName.endsWith(".class") && !fileName.contains("$"))
	    names.add(fileName.substring(0, fileName.length() - ".class".length()));
    }

    /**
     * Writes each command's help texts and its getExtra texts, under command.[name].
     */
    public void loadLocale(ConfigReader locale) {
	for (CMICommand one : commands.values()) {
	    String name = one.getName();
	    locale.setPath("command." + name + ".help.");
	    locale.get("info", one.getAnottation().info());
	    locale.get("args", one.getAnottation().args());
	    // explanation is written only when the annotation has lines, which is why sendUsage checks
	    // containsKey first.
	    if (one.getAnottation().explanation().length > 0)
		locale.get("explanation", new ArrayList<>(Arrays.asList(one.getAnottation().explanation())));
	    locale.setPath("command." + name + ".info.");
	    try {
		one.getCmdClass().getExtra(locale);
		// Besides getExtra, each nested enum of the command marked with Locale gives one text per
		// constant, keyed by the constant's name; enuMsg and enuList must be public fields.
		for (Class<?> inner : one.getCmdClass().getClass().getDeclaredClasses()) {
		    if (!inner.isEnum() || !inner.isAnnotationPresent(Locale.class))
			continue;
		    for (Object constant : inner.getEnumConstants()) {
			Object msg = inner.getField("enuMsg").get(constant);
			Object list = inner.getField("enuList").get(constant);
			String key = ((Enum<?>) constant).name();
			// A List value wins over enuMsg, and a constant with neither is skipped.
			if (list instanceof List) {
			    List<String> lines = new ArrayList<>();
			    for (Object l : (List<?>) list)
				lines.add(String.valueOf(l));
			    locale.get(key, lines);
			} else if (msg != null)
			    locale.get(key, String.valueOf(msg));
		    }
		}
	    } catch (Throwable e) {
		plugin.consoleMessage("&cCan't load texts of command " + name + ": " + e);
	    }
	}
	locale.resetPath();
    }

    public CMICommand getCommand(String name) {
	CMICommand cmd = commands.get(name);
	// A disabled command counts as unknown, so onCommand reports that it does not exist.
	return cmd == null || !cmd.isEnabled() ? null : cmd;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	if (args.length == 0) {
	    showHelp(sender);
	    return true;
	}
	// rmc with other than one argument is looked up as an ordinary command; a non-numeric id is
	// ignored without a message.
	if (args[0].equalsIgnoreCase("rmc") && args.length == 2) {
	    try {
		RawMessageManager.perform(sender, Long.parseLong(args[1]));
	    } catch (NumberFormatException e) {
	    }
	    return true;
	}
	CMICommand cmd = getCommand(args[0]);
	if (cmd == null) {
	    plugin.sendMessage(sender, LC.info_dontexist);
	    return true;
	}
	String[] rest = Arrays.copyOfRange(args, 1, args.length);
	if (!CMIPerm.command_$1.hasPermission(sender, true, cmd.getName().toLowerCase()))
	    return true;
	// Example with regVar {0, 1}: /cmi heal and /cmi heal x pass, /cmi heal x y shows usage.
	int[] vars = sender instanceof Player ? cmd.getAnottation().regVar() : cmd.getAnottation().consoleVar();
	if (!isAllowedCount(vars, rest.length)) {
	    // With the console's default {666} every count fails, and the console is told to use it
	    // from the game instead of seeing usage.
	    if (!(sender instanceof Player) && vars.length == 1 && vars[0] == 666)
		plugin.sendMessage(sender, LC.info_FromConsole);
	    else
		sendUsage(sender, cmd.getName());
	    return true;
	}
	// Typed /cmi commands only: an alias run through its CommandReg asked the cooldown itself.
	if (sender instanceof Player && command instanceof PluginCommand) {
	    // The cooldown key is the whole typed line with the label, as in "cmi tp a b".
	    String line = this.label + " " + String.join(" ", args);
	    if (plugin.getCooldownManager().isCmdInCooldown(sender, line) || plugin.getWarmUpManager().startCmdUsage((Player) sender, line))
		return true;
	    // Reached only when neither the cooldown nor the warm-up check stopped the command.
	    plugin.getCooldownManager().canUseCmd(sender, line);
	}
	return run(cmd, sender, rest);
    }

    private boolean run(CMICommand cmd, CommandSender sender, String[] args) {
	Boolean result = cmd.getCmdClass().perform(plugin, sender, args);
	if (result != null && !result)
	    sendUsage(sender, cmd.getName());
	// Always true, so Bukkit never prints the plugin.yml usage on its own.
	return true;
    }

    /**
     * See CAnnotation: positive numbers list the allowed counts, -100 needs at least one and
     * other negative numbers forbid a count.
     */
    public static boolean isAllowedCount(int[] vars, int count) {
	// listed records whether any positive count appears; with none, every count not forbidden
	// passes. Examples: {} allows all, {-100} allows one or more, {-2} allows all but 2, {0, 1}
	// fails for 2.
	boolean listed = false;
	boolean inList = false;
	for (int one : vars) {
	    if (one == -100) {
		if (count == 0)
		    return false;
	    } else if (one < 0) {
		if (count == -one)
		    return false;
	    } else {
		listed = true;
		if (one == count)
		    inList = true;
	    }
	}
	return !listed || inList;
    }

    /**
     * Runs another command's perform directly for the sender, with the arguments separated by
     * spaces.
     */
    public boolean performCMICommand(CommandSender sender, Class<?> cmdClass, String args) {
	CMICommand cmd = getCommand(commandName(cmdClass));
	if (cmd == null)
	    return false;
	// Splits on single spaces, so "a  b" gives a, an empty string and b; this path makes no
	// permission, count, cooldown or warm-up check.
	String[] split = args == null || args.trim().isEmpty() ? new String[0] : args.trim().split(" ");
	return run(cmd, sender, split);
    }

    public void sendUsage(CommandSender sender, String cmdName) {
	// Reads the map directly, so usage is shown even for a disabled command.
	CMICommand cmd = commands.get(cmdName);
	if (cmd == null)
	    return;
	String path = "command." + cmd.getName() + ".help.";
	plugin.sendMessage(sender, "&7/" + label + " " + cmd.getName() + " " + plugin.getLM().getMessage(path + "args"));
	plugin.sendMessage(sender, plugin.getLM().getMessage(path + "info"));
	if (plugin.getLM().containsKey(path + "explanation"))
	    for (String line : plugin.getLM().getMessageList(path + "explanation"))
		plugin.sendMessage(sender, "&7" + line);
    }

    private void showHelp(CommandSender sender) {
	List<CMICommand> list = new ArrayList<>(commands.values());
	// Lower priority first, then name; the default 1000 puts unranked commands after any given a
	// smaller number.
	list.sort(Comparator.comparingInt((CMICommand c) -> c.getAnottation().priority()).thenComparing(CMICommand::getName));
	plugin.sendMessage(sender, LC.info_Spliter);
	for (CMICommand one : list) {
	    if (!one.isEnabled() || one.getAnottation().hidden() || one.getAnottation().ignoreHelpPage() || !CMIPerm.command_$1.hasPermission(sender, one.getName().toLowerCase()))
		continue;
	    plugin.sendMessage(sender, "&6/" + label + " " + one.getName() + " &f" + plugin.getLM().getMessage("command." + one.getName() + ".help.args") + " &7- "
		+ plugin.getLM().getMessage("command." + one.getName() + ".help.info"));
	}
	plugin.sendMessage(sender, LC.info_Spliter);
    }

    /**
     * Levenshtein distance: the fewest single character insertions, deletions and changes that
     * turn one text into the other.
     */
    public static int distance(String a, String b) {
	// Keeps two rows of the edit table instead of the whole matrix; prev holds the row for the
	// first i-1 characters of a.
	int[] prev = new int[b.length() + 1];
	int[] cur = new int[b.length() + 1];
	for (int j = 0; j <= b.length(); j++)
	    prev[j] = j;
	for (int i = 1; i <= a.length(); i++) {
	    cur[0] = i;
	    for (int j = 1; j <= b.length(); j++) {
		// Example "tp" to "tpa": the rows come out [1,0,1,2] then [2,1,0,1], so the distance is 1,
		// one insertion.
		int change = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
		cur[j] = Math.min(change, Math.min(prev[j] + 1, cur[j - 1] + 1));
	    }
	    // Swapping reuses the two arrays; after the last swap the finished row sits in prev, which
	    // is why prev is read.
	    int[] t = prev;
	    prev = cur;
	    cur = t;
	}
	return prev[b.length()];
    }

    /**
     * A command's name: its class name without a trailing _[number], which only keeps the class
     * name apart (me_2 is /cmi me).
     */
    public static String commandName(Class<?> cls) {
	// Only digits after a final underscore are cut: Me_2 gives Me, while Tp_a stays Tp_a.
	return cls.getSimpleName().replaceAll("_\\d+$", "");
    }
}
