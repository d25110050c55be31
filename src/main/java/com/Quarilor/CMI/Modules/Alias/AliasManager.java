/*
 * Keeps command aliases from two sources: custom ones read from and saved to Alias.yml, and base
 * ones built from each enabled command's customAlias annotation entries. Every one-word alias is
 * also put into the server's command map through reflection, and the Command placed there is
 * remembered so exactly that object can be taken out when the alias is removed or reloaded.
 * getAliasForCommand resolves typed text to the alias with the most matching words, caching
 * results until the custom set changes. updateCommands then fills the $N variables of that alias's
 * command lines with the typed arguments.
 */
package com.Quarilor.CMI.Modules.Alias;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CommandAlias;
import com.Quarilor.CMI.Containers.CommandReg;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CMICommand;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;

/**
 * Custom aliases kept in Alias.yml in the plugin's folder.
 */
public class AliasManager {

    /**
     * A variable in a command line: $N, or $N- for every argument from N on.
     */
    public static final Pattern patern = Pattern.compile("\\$(\\d+)(-?)");

    /**
     * A command's customAlias: "!" asks for cmi.customalias.[name] as Perm: true does, "+ARGS:" runs
     * the command with ARGS before the typed arguments.
     */
    private static final Pattern basePattern = Pattern.compile("(!?)(?:\\+(.*):)?(.+)");

    private static final String fileName = "Alias.yml";

    private final CMI plugin;
    /**
     * Custom aliases keyed by lower-case alias text, in the order read from the file.
     */
    private final LinkedHashMap<String, CommandAlias> custom = new LinkedHashMap<String, CommandAlias>();
    /**
     * Aliases from command annotations, keyed by lower-case name; load never replaces an existing
     * entry.
     */
    private final LinkedHashMap<String, CommandAlias> base = new LinkedHashMap<String, CommandAlias>();
    /**
     * Lower-case typed text to its resolved alias; misses are kept as null so they aren't searched
     * again.
     */
    private final HashMap<String, CommandAlias> cache = new HashMap<String, CommandAlias>();
    /**
     * Lower-case alias to the Command object put in the server's command map for it.
     */
    private final HashMap<String, Command> registered = new HashMap<String, Command>();

    public AliasManager(CMI plugin) {
	this.plugin = plugin;
    }

    private ConfigReader newReader() throws Exception {
	ConfigReader c = new ConfigReader(fileName);
	// The header carries the format and example as comments in the written file.
	c.header(Arrays.asList("Custom aliases: the name typed (without /) and the command lines it runs.",
	    "Cmds: lines run as the player; 'fromConsole! ' runs a line from the console, 'delay! 5' waits 5 seconds",
	    "  before the lines after it; $1, $2 ... take the typed arguments, $1- every argument from the first on;",
	    "  [playerName] is the player who typed it. A '?' word in the name stands for any one word.",
	    "Perm: true needs cmi.customalias.[name] to use it.",
	    "Example:",
	    "CustomAlias:",
	    "  shout:",
	    "    Cmds:",
	    "    - fromConsole! say [playerName] shouts $1-",
	    "    Perm: true"));
	return c;
    }

    /**
     * Reads Alias.yml, made with its commented example when missing, then makes each enabled
     * command's customAlias a base alias.
     */
    public void load() {
	// Unregisters every current custom alias first; the copy is needed because removeCustom
	// changes custom during the loop.
	for (CommandAlias one : new ArrayList<CommandAlias>(custom.values()))
	    removeCustom(one);
	ConfigReader c;
	try {
	    c = newReader();
	} catch (Exception e) {
	    // Without a reader no custom aliases are loaded and base aliases aren't built either.
	    plugin.consoleMessage("&cCan't read " + fileName + ": " + e);
	    return;
	}
	// Checked before saveNew creates the file, so a first run writes one with the header and an
	// empty CustomAlias section.
	boolean missing = !c.getFile().exists();
	if (c.getC().isConfigurationSection("CustomAlias")) {
	    for (String key : c.getC().getConfigurationSection("CustomAlias").getKeys(false)) {
		// A double underscore in a key stands for a space, so home__set becomes the two-word alias
		// "home set".
		String name = key.replace("__", " ");
		// Missing Cmds gives no lines and missing Perm gives false.
		List<String> cmds = c.get("CustomAlias." + key + ".Cmds", new ArrayList<String>());
		boolean perm = c.get("CustomAlias." + key + ".Perm", false);
		addCustom(new CommandAlias(name, cmds, perm));
	    }
	}
	if (missing)
	    saveNew();
	plugin.loadMessage(custom.size(), "custom aliases", 0);
	for (CMICommand one : plugin.getCommandManager().getCommands().values()) {
	    // Disabled commands contribute no aliases.
	    for (String alias : one.isEnabled() ? one.getAnottation().customAlias() : new String[0]) {
		Matcher m = basePattern.matcher(alias);
		// An entry that doesn't match gives an empty name and is skipped before any group is read.
		String name = m.matches() ? m.group(3).toLowerCase() : "";
		// Names taken by a custom alias or an earlier base alias are skipped, so the first one
		// wins.
		if (name.isEmpty() || custom.containsKey(name) || base.containsKey(name))
		    continue;
		// For "!+give:gi" on a command named item the groups are "!", "give" and "gi", giving the
		// label then "item give $1-" and an alias that needs permission; without "+...:" group 2
		// is null and nothing is inserted.
		String cmd = plugin.getCommandManager().getLabel() + " " + one.getName() + (m.group(2) == null ? "" : " " + m.group(2)) + " $1-";
		base.put(name, new CommandAlias(m.group(3), Arrays.asList(cmd), !m.group(1).isEmpty(), one.getName()));
		register(base.get(name));
	    }
	}
    }

    public LinkedHashMap<String, CommandAlias> getCustom() {
	return custom;
    }

    /**
     * Adds (or replaces) an alias.
     */
    public void addCustom(CommandAlias alias) {
	// Keyed in lower case, so "Home" replaces "home"; the old one is removed first so its server
	// command is gone before the new one registers.
	CommandAlias old = custom.get(alias.getAlias().toLowerCase());
	if (old != null)
	    removeCustom(old);
	custom.put(alias.getAlias().toLowerCase(), alias);
	// Cached lookups may point at the old set.
	cache.clear();
	register(alias);
    }

    public void removeCustom(CommandAlias alias) {
	custom.remove(alias.getAlias().toLowerCase());
	cache.clear();
	// Aliases that were never registered (several words, or the map unreachable) stop here.
	Command cmd = registered.remove(alias.getAlias().toLowerCase());
	if (cmd == null)
	    return;
	Map<String, Command> known = knownCommands();
	// Removes by identity every key mapped to this Command, including a prefixed copy, and leaves
	// other commands of the same name alone.
	if (known != null)
	    known.values().removeIf(one -> one == cmd);
    }

    /**
     * Makes a one-word alias (its words before a "?") a server command, so the console, command
     * blocks and other plug-ins can run it too.
     */
    private void register(CommandAlias alias) {
	String name = alias.getAliasBaseCommand().toLowerCase();
	// A name with a space can't be a server command.
	if (name.isEmpty() || name.contains(" "))
	    return;
	Map<String, Command> known = knownCommands();
	if (known == null)
	    return;
	// The entry before registering tells whether CommandReg put a new command under the plain
	// name.
	Command before = known.get(name);
	new CommandReg(name, alias) {
	    {
		// Read the command map of the server running now (a restarted server is a new one).
		cmap = null;
	    }
	}.register();
	Command cmd = known.get(name);
	// If the plain name still holds the earlier command, the new one is looked for under ":" +
	// name.
	if (cmd == null || cmd == before)
	    cmd = known.get(":" + name);
	// Only a command actually found is remembered, so removeCustom later leaves the map alone
	// otherwise.
	if (cmd != null)
	    registered.put(alias.getAlias().toLowerCase(), cmd);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Command> knownCommands() {
	try {
	    // Reads the server's private commandMap field and SimpleCommandMap's knownCommands map by
	    // reflection; any exception returns null and callers skip every map change.
	    Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
	    f.setAccessible(true);
	    Object map = f.get(Bukkit.getServer());
	    Field k = SimpleCommandMap.class.getDeclaredField("knownCommands");
	    k.setAccessible(true);
	    return (Map<String, Command>) k.get(map);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Writes every alias to Alias.yml.
     */
    public void saveNew() {
	try {
	    ConfigReader c = newReader();
	    // Clearing the section drops aliases removed since loading from the file.
	    c.getC().set("CustomAlias", null);
	    for (CommandAlias one : custom.values()) {
		c.set("CustomAlias." + one.getAliasAsOneWord() + ".Cmds", new ArrayList<String>(one.getCommands()));
		c.set("CustomAlias." + one.getAliasAsOneWord() + ".Perm", one.isRequiresPerm());
	    }
	    // An empty section keeps the CustomAlias key in the file.
	    if (custom.isEmpty())
		c.getC().createSection("CustomAlias");
	    c.save();
	} catch (Exception e) {
	    plugin.consoleMessage("&cCan't save " + fileName + ": " + e);
	}
    }

    public void clearCache() {
	cache.clear();
    }

    /**
     * The alias a typed command (without its slash) starts with; the one with most words wins.
     */
    public CommandAlias getAliasForCommand(String message) {
	if (message == null)
	    return null;
	String key = message.toLowerCase();
	// containsKey rather than a null check, because misses are cached as null.
	if (cache.containsKey(key))
	    return cache.get(key);
	// Split on single spaces; a double space gives an empty word, which ordinary alias words don't
	// match.
	String[] typed = key.split(" ");
	CommandAlias found = null;
	int foundWords = 0;
	// Custom aliases come first, so one of Alias.yml wins over a command's own of the same name.
	List<CommandAlias> all = new ArrayList<CommandAlias>(custom.values());
	all.addAll(base.values());
	for (CommandAlias one : all) {
	    String[] words = one.getAlias().toLowerCase().split(" ");
	    // Aliases longer than the typed text can't match, and ones no longer than the best so far
	    // are skipped, so among equal lengths the first (custom before base) wins; with "home" and
	    // "home set ?", "home set a b" picks the 3-word alias over the 1-word one.
	    if (words.length > typed.length || words.length <= foundWords)
		continue;
	    boolean match = true;
	    // "?" matches any word.
	    for (int i = 0; i < words.length && match; i++)
		match = words[i].equals("?") || words[i].equals(typed[i]);
	    if (match) {
		found = one;
		foundWords = words.length;
	    }
	}
	// Cached even when nothing was found.
	cache.put(key, found);
	return found;
    }

    /**
     * Fills $N with args[N] and $N- with args from N on, joined with spaces; a missing argument
     * leaves nothing.
     */
    public List<String> updateCommands(List<String> args, List<String> cmds) {
	List<String> result = new ArrayList<String>();
	for (String one : cmds) {
	    // Indices are zero-based into args: with [x, y, z], "$1" gives y, "$1-" gives "y z", and
	    // "$5" and "$5-" give nothing.
	    Matcher m = patern.matcher(one);
	    StringBuffer sb = new StringBuffer();
	    while (m.find()) {
		int n = Integer.parseInt(m.group(1));
		String value = "";
		if (m.group(2).isEmpty())
		    value = n < args.size() ? args.get(n) : "";
		else if (n < args.size())
		    value = String.join(" ", args.subList(n, args.size())).trim();
		// quoteReplacement keeps $ and \ in argument text literal instead of reading them as group
		// references.
		m.appendReplacement(sb, Matcher.quoteReplacement(value));
	    }
	    m.appendTail(sb);
	    // Trailing spaces left by empty variables are cut, so "say $1 $5" gives "say y".
	    result.add(sb.toString().replaceAll(" +$", ""));
	}
	return result;
    }
}
