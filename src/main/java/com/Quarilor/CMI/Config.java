/*
 * Reads the plugin's settings from config.yml through one ConfigReader, pairing each key with its
 * help text via addComment and then reading it with a default. load() opens the reader, runs the
 * teleport, heal, misc and scan groups, and saves once at the end. The other public load methods
 * reuse that same reader, so load() has to run first. Values end up in static fields that commands
 * read directly, in instance fields behind getters, or are handed to other managers (time, chat
 * format, scavenge, combat, item repair). The maintenance setters and ChangeConfig write back and
 * save at once.
 */
package com.Quarilor.CMI;

import com.Quarilor.CMI.Containers.CMIItemRepair;
import com.Quarilor.CMI.Containers.RandomTeleport;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Particl.CMIEffect;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager;
import com.Quarilor.CMI.Modules.PlayerCombat.PlayerCombatManager;
import com.Quarilor.CMI.Modules.Scavenge.ScavengeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;

/**
 * Settings from config.yml: static values that commands read directly, and the config manager's
 * getters.
 */
public class Config {

    /**
     * Static, so every load overwrites it and all code reads the same value; it keeps false until
     * load() reaches its key.
     */
    public static boolean CommandsListASCOrder = false;

    private final CMI plugin;
    /**
     * Null until load() creates it. Every other load method, ChangeConfig and the maintenance
     * setters dereference it, so they depend on load() having succeeded.
     */
    private ConfigReader config;

    private String language = "EN";
    private String versionCheckUrl = "";
    private boolean permisionOnError = false;

    public Config(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * If ConfigReader can't be built, the stack trace is printed and the method returns before any
     * key is read, so every field keeps its initial value. The private helpers called below don't
     * save, so the single save() at the end writes what they added as well.
     */
    public void load() {
	try {
	    config = new ConfigReader("config.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	// The header line uses the name from the plugin's description rather than a fixed string.
	config.header(Arrays.asList("Main settings of " + plugin.getDescription().getName()));

	config.addComment("Language", "Language file to use from the Translations folder, Locale_[Language].yml");
	language = config.get("Language", "EN");

	config.addComment("VersionCheck.Url", "Address that answers with the newest plugin version as plain text. Empty asks nothing");
	versionCheckUrl = config.get("VersionCheck.Url", "");

	config.addComment("PermisionOnError", "Shows the missing permission node to players who get the no permission message");
	permisionOnError = config.get("PermisionOnError", false);

	config.addComment("Commands.List.ASCOrder", "When true, the list command shows its numbered groups from the lowest number up");
	// Assigns a static field from an instance method, so the last Config to load decides it for
	// everyone.
	CommandsListASCOrder = config.get("Commands.List.ASCOrder", false);
	// Uses the config field, while the helpers below receive it as a parameter; both refer to the
	// same reader.
	loadTeleport();

	loadHealMaxHpAndPlayTime(config);
	loadMisc(config);
	loadScanSoftCapAndGroundClean(config);
	// The only save for the keys read during load(); a helper that throws before this line leaves
	// them unsaved.
	config.save();
    }

    public ConfigReader getConfig() {
	return config;
    }

    /**
     * The locale reader belongs to the language manager; this only passes it on.
     */
    public ConfigReader getLocaleConfig() {
	return plugin.getLM().getLocale();
    }

    public String getLanguage() {
	return language;
    }

    public String getVersionCheckUrl() {
	return versionCheckUrl;
    }

    public boolean isPermisionOnError() {
	return permisionOnError;
    }

    /**
     * Set by loadChat; until that runs, readers see these initial values.
     */
    public static boolean MuteNoPm = true;
    public static boolean DisableTeamManagement = false;
    public static boolean ChatDiscordSRV = true;
    /**
     * Used as defaults on the next read, so a missing key keeps whatever was read last time.
     */
    public static String DiscordSRVLabel = "&9[D]";
    public static String DiscordSRVUnlinkedLabel = "&7[D]";
    private boolean modifyChatFormat = true;
    private boolean chatClickHoverMessages = false;
    private boolean chatDynMapChat = false;

    public boolean isModifyChatFormat() {
	return modifyChatFormat;
    }

    public boolean isChatClickHoverMessages() {
	return chatClickHoverMessages;
    }

    public boolean isChatDynMapChat() {
	return chatDynMapChat;
    }
    public static boolean PrivateMessagesGroups = false;
    private boolean colorsPrivateMessage = true;
    private boolean colorsMe = true;
    private int playerMailAllDays = 30;
    /**
     * Public mutable instance fields, read directly instead of through getters.
     */
    public boolean LoginDisabled = false;
    public boolean LoginCustomUse = true;
    public boolean LogoutDisabled = false;
    public boolean LogoutCustomUse = true;
    public boolean FirstJoinMessageUse = true;
    /**
     * These three counts are compared with the online count elsewhere; per their help text, 0
     * turns hiding off.
     */
    private int loginAutoHideFrom = 0;
    private int logoutAutoHideFrom = 0;
    private int deathMessageAutoHideFrom = 0;

    public int getLoginAutoHideFrom() {
	return loginAutoHideFrom;
    }

    public int getLogoutAutoHideFrom() {
	return logoutAutoHideFrom;
    }

    public int getDeathMessageAutoHideFrom() {
	return deathMessageAutoHideFrom;
    }

    public int getPlayerMailAllDays() {
	return playerMailAllDays;
    }

    /**
     * Unlike the private helpers, this saves on its own, so it can run after load() at any time,
     * including on reload.
     */
    public void loadChat() {
	config.addComment("Chat.MuteNoPm", "Muted players can't send private messages or me messages either");
	MuteNoPm = config.get("Chat.MuteNoPm", true);
	config.addComment("Chat.PrivateMessagesGroups", "Private messages to a player of a permission group need cmi.command.msg.[group].send");
	PrivateMessagesGroups = config.get("Chat.PrivateMessagesGroups", false);
	config.addComment("Chat.Colors.PrivateMessage", "Colour codes in private messages, limited by cmi.colors.[color] permissions");
	colorsPrivateMessage = config.get("Chat.Colors.PrivateMessage", true);
	config.addComment("Chat.Colors.Me", "Colour codes in me messages, limited by cmi.colors.[color] permissions");
	colorsMe = config.get("Chat.Colors.Me", true);
	config.addComment("Messages.Login.Disabled", "No join message at all");
	LoginDisabled = config.get("Messages.Login.Disabled", false);
	config.addComment("Messages.Login.Custom", "The join message from the locale's info.LoginCustom; first joins get info.FirstJoin instead");
	LoginCustomUse = config.get("Messages.Login.Custom", true);
	config.addComment("Messages.Login.AutoHideFrom", "No join messages while more players than this are online; 0 always shows them");
	loginAutoHideFrom = config.get("Messages.Login.AutoHideFrom", 0);
	config.addComment("Messages.Logout.Disabled", "No quit message at all");
	LogoutDisabled = config.get("Messages.Logout.Disabled", false);
	config.addComment("Messages.Logout.Custom", "The quit message from the locale's info.LogoutCustom");
	LogoutCustomUse = config.get("Messages.Logout.Custom", true);
	config.addComment("Messages.Logout.AutoHideFrom", "No quit messages while more players than this are online; 0 always shows them");
	logoutAutoHideFrom = config.get("Messages.Logout.AutoHideFrom", 0);
	config.addComment("Messages.FirstJoin", "Everyone is told of a player's first join (info.FirstJoin)");
	FirstJoinMessageUse = config.get("Messages.FirstJoin", true);
	config.addComment("Messages.Death.AutoHideFrom", "No death messages while more players than this are online; 0 always shows them");
	deathMessageAutoHideFrom = config.get("Messages.Death.AutoHideFrom", 0);
	config.addComment("Chat.Format.Enabled", "Public chat lines get the format of the player's permission group, else the default one");
	modifyChatFormat = config.get("Chat.Format.Enabled", true);
	config.addComment("Chat.ClickHoverMessages", "Chat lines relayed from Discord show a hover text and suggest a private message on click");
	chatClickHoverMessages = config.get("Chat.ClickHoverMessages", false);
	config.addComment("Chat.DynMapChat", "Chat lines relayed from Discord also go to the dynmap web chat");
	chatDynMapChat = config.get("Chat.DynMapChat", false);
	config.addComment("Chat.DiscordSRV.Enabled", "Messages DiscordSRV relays from Discord get the linked player's chat format");
	ChatDiscordSRV = config.get("Chat.DiscordSRV.Enabled", true);
	// One help text sits on the parent path for both the Linked and Unlinked keys read below.
	config.addComment("Chat.DiscordSRV.Label", "{discord} in the format, for a player with a linked Discord account, and for one without");
	// The current static values act as defaults, so the first read gets the initial labels and
	// later reads fall back to the last loaded ones.
	DiscordSRVLabel = config.get("Chat.DiscordSRV.Label.Linked", DiscordSRVLabel);
	DiscordSRVUnlinkedLabel = config.get("Chat.DiscordSRV.Label.Unlinked", DiscordSRVUnlinkedLabel);
	config.addComment("TeamManagement.Disabled", "Leaves scoreboard teams to other plugins: no name plates then");
	DisableTeamManagement = config.get("TeamManagement.Disabled", false);
	config.addComment("Mail.MailAllDays", "mailall sends to players seen within this many days");
	// Days counted back from now; with the default 30, players last seen more than 30 days ago get
	// no mail.
	playerMailAllDays = config.get("Mail.MailAllDays", 30);
	config.save();
    }

    public boolean isColorsPrivateMessage() {
	return colorsPrivateMessage;
    }

    public boolean isColorsMe() {
	return colorsMe;
    }

    public static boolean TeleportDenyConfirm = true;
    /**
     * Public long holding seconds; the int default 120 widens on assignment.
     */
    public long TeleportTpaTime = 120;
    /**
     * Keyed by lower-case command text, as commandSeconds builds them, so lookups must lower-case
     * the command first.
     */
    private Map<String, Integer> cooldowns = new HashMap<>();
    private Map<String, Integer> warmUps = new HashMap<>();
    private boolean teleportSwitchPlaces = false;
    private boolean teleportCurrentLoc = false;
    private int teleportJumpDefault = 100;
    private boolean teleportSafeLocation = true;
    private int teleportDenyBlockTime = 0;
    private int teleportWarmUp = 0;
    private boolean teleportWarmUpMove = true;

    private String homesDefaultName = "home";
    private int homesDefaultMax = 1;
    private boolean homesCheckBlockBreak = false;
    /**
     * The default accepts letters, digits, underscore and hyphen, one or more of them.
     */
    private String homesNameRegex = "[a-zA-Z0-9_-]+";
    private boolean homesGui = false;

    /**
     * Holds lower-case world names, so a check must lower-case the world name before contains().
     */
    private List<String> backBlackList = new ArrayList<>();

    public static boolean NearCommand = false;
    public static boolean NearDirection = true;
    public static int NearCommandCount = 10;

    /**
     * Keyed by world name; getRandomTeleport looks worlds up here by getName().
     */
    private Map<String, RandomTeleport> randomTeleports = new LinkedHashMap<>();
    private int randomTeleportCooldown = 5;

    /**
     * Called only from load(), which saves afterwards; it doesn't save on its own.
     */
    private void loadTeleport() {
	config.addComment("RandomTeleportation.Cooldown", "Seconds between two random teleports of a player");
	randomTeleportCooldown = config.get("RandomTeleportation.Cooldown", 5);
	// Emptied first so that worlds dropped from the file don't survive a reload.
	randomTeleports.clear();
	// getC() exposes the underlying Bukkit configuration, so subsections can be read without the
	// reader's default-writing get.
	ConfigurationSection worlds = config.getC().getConfigurationSection("RandomTeleportation.Worlds");
	// When the Worlds section is missing, the loop runs over an empty list, so
	// worlds.getConfigurationSection is never reached with worlds null.
	for (World w : worlds == null ? new ArrayList<World>() : Bukkit.getWorlds()) {
	    // Dots are Bukkit's path separator, so a world called "my.world" is looked up under
	    // "my_world". Worlds with no subsection are skipped.
	    ConfigurationSection one = worlds.getConfigurationSection(w.getName().replace(".", "_"));
	    if (one == null)
		continue;
	    // Each key falls back to the new object's own value, so an omitted MaxRange or MinRange
	    // keeps the defaults RandomTeleport sets.
	    RandomTeleport rt = new RandomTeleport(w);
	    rt.setEnabled(one.getBoolean("Enabled", true));
	    rt.setMaxDistance(one.getInt("MaxRange", rt.getMaxDistance()));
	    rt.setMinDistance(one.getInt("MinRange", rt.getMinDistance()));
	    // Only X and Z are read; Y is fixed at 0, and each axis defaults to the center's current
	    // block coordinate.
	    rt.setCenter(new Location(w, one.getInt("CenterX", rt.getCenter().getBlockX()), 0, one.getInt("CenterZ", rt.getCenter().getBlockZ())));
	    rt.setCircle(one.getBoolean("Circle", false));
	}
	config.addComment("Near.Approximate", "near shows rounded distances and the direction instead of exact distances");
	NearCommand = config.get("Near.Approximate", false);
	config.addComment("Near.Direction", "near adds a button pointing to each player");
	NearDirection = config.get("Near.Direction", true);
	config.addComment("Near.Count", "Most players near lists");
	NearCommandCount = config.get("Near.Count", 10);
	config.addComment("Teleport.BackBlackList", "Worlds back and dback don't return to");
	// Replaced with a new list instead of cleared, so a list handed out earlier keeps its old
	// contents.
	backBlackList = new ArrayList<>();
	for (String one : config.get("Teleport.BackBlackList", new ArrayList<String>()))
	    backBlackList.add(one.toLowerCase());
	config.addComment("Homes.DefaultName", "Name of a home set without one");
	homesDefaultName = config.get("Homes.DefaultName", "home");
	config.addComment("Homes.DefaultMax", "Homes a player may have without a cmi.command.sethome.[amount] node");
	homesDefaultMax = config.get("Homes.DefaultMax", 1);
	config.addComment("Homes.CheckBlockBreak", "Asks protection plugins (through a block break event) whether a home may be set at the spot");
	homesCheckBlockBreak = config.get("Homes.CheckBlockBreak", false);
	config.addComment("Homes.NameRegex", "What a home name may be made of");
	homesNameRegex = config.get("Homes.NameRegex", "[a-zA-Z0-9_-]+");
	config.addComment("Homes.Gui", "Shows homes as a window instead of a clickable list");
	homesGui = config.get("Homes.Gui", false);
	config.addComment("Teleport.TpaTime", "Seconds a teleport request waits to be accepted");
	TeleportTpaTime = config.get("Teleport.TpaTime", 120);
	config.addComment("Teleport.DenyConfirm", "Adds accept and deny buttons to a teleport request");
	TeleportDenyConfirm = config.get("Teleport.DenyConfirm", true);
	config.addComment("Teleport.DenyBlockTime", "Seconds a denied player can't send another request to the one who denied it, 0 for none");
	teleportDenyBlockTime = config.get("Teleport.DenyBlockTime", 0);
	config.addComment("Teleport.SwitchPlaces", "When true, /cmi tp [who] [to] reads its two player names the other way round");
	teleportSwitchPlaces = config.get("Teleport.SwitchPlaces", false);
	config.addComment("Teleport.CurrentLocation", "When true, an accepted request teleports to where the asking player was when asking");
	teleportCurrentLoc = config.get("Teleport.CurrentLocation", false);
	config.addComment("Teleport.JumpDefault", "Default most blocks /cmi jump reaches, cmi.command.jump.[amount] sets it per player");
	teleportJumpDefault = config.get("Teleport.JumpDefault", 100);
	config.addComment("Teleport.SafeLocation", "Refuses teleports into lava, blocks or over the void; /cmi tpbypass then goes there anyway");
	teleportSafeLocation = config.get("Teleport.SafeLocation", true);
	config.addComment("Teleport.WarmUp.Seconds", "Seconds a player waits before an accepted request or a home teleport happens, 0 for none");
	teleportWarmUp = config.get("Teleport.WarmUp.Seconds", 0);
	config.addComment("Teleport.WarmUp.CancelOnMove", "Moving a block cancels the waiting teleport");
	teleportWarmUpMove = config.get("Teleport.WarmUp.CancelOnMove", true);
	config.addComment("Cooldowns", "Seconds before a command can run again, as 'command : seconds', e.g. 'cmi home : 10'");
	// Both maps are rebuilt from scratch on each load; the lines' format is parsed by
	// commandSeconds.
	cooldowns = commandSeconds(config.get("Cooldowns", new ArrayList<String>()));
	config.addComment("WarmUps", "Seconds a command waits before it runs, as 'command : seconds', e.g. 'cmi home : 3'");
	warmUps = commandSeconds(config.get("WarmUps", new ArrayList<String>()));
    }

    /**
     * Lines of "command : seconds" as a map from the lower case command to its seconds; lines
     * that don't parse are left out.
     */
    private static Map<String, Integer> commandSeconds(List<String> lines) {
	// Splits at the last colon, so the command part may contain colons. Example: "cmi home : 10"
	// has its colon at index 9, which gives key "cmi home" and value 10.
	Map<String, Integer> map = new HashMap<>();
	for (String one : lines) {
	    int i = one.lastIndexOf(':');
	    // Skips a line with no colon (-1) or a colon first (0, an empty command).
	    if (i < 1)
		continue;
	    try {
		// Non-numeric seconds make parseInt throw and the line is dropped. A duplicate command
		// replaces the earlier entry, and a negative number is kept as given.
		map.put(one.substring(0, i).trim().toLowerCase(), Integer.parseInt(one.substring(i + 1).trim()));
	    } catch (NumberFormatException e) {
	    }
	}
	return map;
    }

    /**
     * Returns the live map, so a change made by a caller shows up here until the next load
     * replaces it.
     */
    public Map<String, Integer> getCooldowns() {
	return cooldowns;
    }

    public Map<String, Integer> getWarmUps() {
	return warmUps;
    }

    public boolean isTeleportSwitchPlaces() {
	return teleportSwitchPlaces;
    }

    public boolean isTeleportCurrentLoc() {
	return teleportCurrentLoc;
    }

    public int getTeleportJumpDefault() {
	return teleportJumpDefault;
    }

    public boolean isTeleportSafeLocation() {
	return teleportSafeLocation;
    }

    public int getTeleportDenyBlockTime() {
	return teleportDenyBlockTime;
    }

    public int getTeleportWarmUp() {
	return teleportWarmUp;
    }

    public boolean isTeleportWarmUpMove() {
	return teleportWarmUpMove;
    }

    public String getHomesDefaultName() {
	return homesDefaultName;
    }

    public int getHomesDefaultMax() {
	return homesDefaultMax;
    }

    public boolean isHomesCheckBlockBreak() {
	return homesCheckBlockBreak;
    }

    public String getHomesNameRegex() {
	return homesNameRegex;
    }

    public boolean isHomesGui() {
	return homesGui;
    }

    /**
     * The worlds back and dback don't go to, lower case.
     */
    public List<String> getBackBlackList() {
	return backBlackList;
    }

    /**
     * The world's random teleport settings while enabled; null otherwise.
     */
    public RandomTeleport getRandomTeleport(World world) {
	// Disabled settings are hidden, so callers get null for them the same as for a world without
	// settings.
	return getRandomTeleport(world, false);
    }

    /**
     * The world's random teleport settings, disabled ones too with withDisabled; null when there
     * are none.
     */
    public RandomTeleport getRandomTeleport(World world, boolean withDisabled) {
	// A null world gives null without touching the map. Otherwise the world's entry is returned
	// only when it exists and either withDisabled is set or it is enabled.
	RandomTeleport rt = world == null ? null : randomTeleports.get(world.getName());
	return rt != null && (withDisabled || rt.isEnabled()) ? rt : null;
    }

    public Map<String, RandomTeleport> getRandomTeleports() {
	return randomTeleports;
    }

    public int getRandomTeleportCooldown() {
	return randomTeleportCooldown;
    }

    /**
     * Public time strings; loadTime uses the current values as defaults, so a reload without a key
     * keeps the last value.
     */
    public String TimeDay = "7:00";
    public String TimeNight = "19:00";
    public String TimeMorning = "6:00";
    public String TimeDusk = "18:00";
    private boolean autoTimeSmooth = false;

    /**
     * The world settings: the times day, night, morning and dusk stand for, smoothing, and the
     * worlds that follow the real clock.
     */
    public void loadTime() {
	// One help text covers all four keys read below.
	config.addComment("Time.Day", "Time of day the time and ptime commands set for day, night, morning and dusk (13:00, 1pm or 7000ticks)");
	TimeDay = config.get("Time.Day", TimeDay);
	TimeNight = config.get("Time.Night", TimeNight);
	TimeMorning = config.get("Time.Morning", TimeMorning);
	TimeDusk = config.get("Time.Dusk", TimeDusk);
	config.addComment("Time.Smooth", "When true the time command moves the clock forward step by step; -smooth does the opposite");
	autoTimeSmooth = config.get("Time.Smooth", false);
	config.addComment("Time.AutoTime.Worlds", "Worlds whose time follows the server's real clock");
	// The world list is owned by the time manager. Its contents are cleared and refilled, not the
	// list itself replaced, so anyone holding that list sees the new worlds.
	plugin.getTimeManager().getWorlds().clear();
	plugin.getTimeManager().getWorlds().addAll(config.get("Time.AutoTime.Worlds", new ArrayList<String>()));
	config.save();
    }

    public boolean isAutoTimeSmooth() {
	return autoTimeSmooth;
    }

    /**
     * Sets the value in config.yml and saves it.
     */
    public void ChangeConfig(String path, Object value) {
	// Only the file changes; fields read from this path keep their old value until their load
	// method runs again.
	config.set(path, value);
	config.save();
    }

    /**
     * Minutes, per the key's help text; the default 1440 is 24 hours.
     */
    public static int alertTimer = 1440;
    public static boolean helpopfeedbackMessage = true;
    public static boolean CheckForNameChangeOnLogin = true;

    /**
     * Reads the settings of notes, alerts, help requests, staff chat, name history and jails.
     */
    public void loadModeration() {
	config.addComment("Alert.Timer", "Minutes an alert on a player's login stays set");
	alertTimer = config.get("Alert.Timer", 1440);
	config.addComment("HelpOp.FeedbackMessage", "Tells the sender of a help request that it went to staff; when false, the console gets a copy instead");
	helpopfeedbackMessage = config.get("HelpOp.FeedbackMessage", true);
	config.addComment("NameHistory.CheckOnLogin", "Records a player's new name when it changed since the last login");
	CheckForNameChangeOnLogin = config.get("NameHistory.CheckOnLogin", true);
	config.addComment("StaffMessages.BungeeCord", "Forwards staff messages to the other servers behind a BungeeCord proxy");
	// This flag isn't stored here; the chat format manager keeps it.
	plugin.getChatFormatManager().setBungeeStaffMessages(config.get("StaffMessages.BungeeCord", false));
	config.addComment("Maintenance", "Maintenance mode: while Enabled only players with cmi.command.maintenance.bypass can join. The maintenance command switches it",
	    "Message (empty for the default one) is what refused players see; AutoKick kicks players without bypass when it starts; BossBar shows the others a bar");
	maintenance = config.get("Maintenance.Enabled", false);
	maintenanceMessage = config.get("Maintenance.Message", "");
	// An empty message becomes null, so getMaintenanceMessage returns null when the default
	// message applies.
	if (maintenanceMessage.isEmpty())
	    maintenanceMessage = null;
	maintenanceAutoKick = config.get("Maintenance.AutoKick", true);
	maintenanceBossbar = config.get("Maintenance.BossBar", true);
	// One help text covers all four Purge keys.
	config.addComment("Purge", "Which files of a removed user go too, from the world folder (empty WorldName for the main world)");
	PurgeWorldName = config.get("Purge.WorldName", "");
	PlayerDataEnabled = config.get("Purge.PlayerData", true);
	PlayerStatsEnabled = config.get("Purge.PlayerStats", true);
	PlayerAdvancementsEnabled = config.get("Purge.PlayerAdvancements", true);
	config.save();
    }

    public static boolean maintenanceAutoKick = true;
    public static boolean maintenanceBossbar = true;
    /**
     * Read in loadModeration, then changed only through setMaintenance, which also writes it to
     * the file.
     */
    private boolean maintenance = false;
    private String maintenanceMessage;

    public boolean isMaintenance() {
	return maintenance;
    }

    /**
     * Switches maintenance mode, kept in config.yml.
     */
    public void setMaintenance(boolean maintenance) {
	// The field, the file and the save change together, so the mode survives a restart and a
	// reload reads back the same value.
	this.maintenance = maintenance;
	config.set("Maintenance.Enabled", maintenance);
	config.save();
    }

    public String getMaintenanceMessage() {
	return maintenanceMessage;
    }

    public void setMaintenanceMessage(String maintenanceMessage) {
	this.maintenanceMessage = maintenanceMessage;
	// Null is written as an empty string, which loadModeration turns back into null, so the round
	// trip keeps the same meaning.
	config.set("Maintenance.Message", maintenanceMessage == null ? "" : maintenanceMessage);
	config.save();
    }

    /**
     * Static, filled by loadModeration; used by whatever removes a user's files.
     */
    public static String PurgeWorldName = "";
    public static boolean PlayerDataEnabled = true;
    public static boolean PlayerStatsEnabled = true;
    public static boolean PlayerAdvancementsEnabled = true;

    /**
     * Effect names as plain strings; they are not checked here, so a misspelt name stays in the
     * list.
     */
    public List<String> RemoveNegativeEffects = new ArrayList<>();
    private int maxHp = 200;
    public boolean PlayTimeFromStats = true;

    /**
     * Called from load() with its reader; saved by load()'s final save.
     */
    private void loadHealMaxHpAndPlayTime(ConfigReader config) {
	config.addComment("Heal.RemoveNegativeEffects", "Effects the heal command takes off the player");
	// The default list is used only when the key is missing; a list in the file replaces it
	// entirely.
	RemoveNegativeEffects = config.get("Heal.RemoveNegativeEffects", Arrays.asList("BLINDNESS", "CONFUSION", "HUNGER", "POISON", "SLOW",
	    "SLOW_DIGGING", "WEAKNESS", "WITHER"));
	config.addComment("MaxHp.Max", "The most max health the maxhp command may give");
	maxHp = config.get("MaxHp.Max", 200);
	config.addComment("PlayTime.FromStats", "Play time from the play statistic; false takes the ticks lived");
	PlayTimeFromStats = config.get("PlayTime.FromStats", true);
    }

    public int getMaxHp() {
	return maxHp;
    }

    private List<Material> itemNameTypeBlackList = new ArrayList<>();
    private List<Material> itemLoreTypeBlackList = new ArrayList<>();

    /**
     * No save here; the keys and help texts it adds reach the file with the next save on this
     * reader.
     */
    public void loadItems() {
	config.addComment("ItemName.BlackList", "Items of these materials can't be renamed with the itemname command");
	// Both lists default to barrier only and are rebuilt on each call.
	itemNameTypeBlackList = materials(config.get("ItemName.BlackList", Arrays.asList("barrier")));
	config.addComment("ItemLore.BlackList", "Items of these materials can't get lore with the itemlore command");
	itemLoreTypeBlackList = materials(config.get("ItemLore.BlackList", Arrays.asList("barrier")));
    }

    /**
     * The materials named in the list; unknown names are left out.
     */
    private static List<Material> materials(List<String> names) {
	// Unknown names give a CMIMaterial that isNone() or has no Bukkit material; both are dropped
	// without notice.
	List<Material> list = new ArrayList<>();
	for (String one : names) {
	    CMIMaterial mat = CMIMaterial.get(one);
	    if (!mat.isNone() && mat.getMaterial() != null)
		list.add(mat.getMaterial());
	}
	return list;
    }

    public List<Material> getItemNameTypeBlackList() {
	return itemNameTypeBlackList;
    }

    public List<Material> getItemLoreTypeBlackList() {
	return itemLoreTypeBlackList;
    }

    /**
     * Read by loadSellLog; true until that runs.
     */
    private boolean sellLog = true;

    public void loadSellLog() {
	config.addComment("Worth.SellLog", "Writes what players sell to logs/sell.log");
	sellLog = config.get("Worth.SellLog", true);
    }

    public boolean isSellLog() {
	return sellLog;
    }

    public static boolean VaultMoney = true;
    public static boolean CheckForNameChangeOnInfoShow = true;
    private String uuidLookupUrl = "";
    private String geoIpFile = "GeoIP.csv";

    /**
     * Called from load(), so the sign pattern and point particle are replaced on every full load.
     */
    private void loadMisc(ConfigReader config) {
	config.addComment("Info.VaultMoney", "Shows the player's balance in the info command while Vault is on the server");
	VaultMoney = config.get("Info.VaultMoney", true);
	config.addComment("Info.CheckForNameChange", "Lists the player's earlier names in the info command");
	CheckForNameChangeOnInfoShow = config.get("Info.CheckForNameChange", true);
	config.addComment("Info.UUIDLookupUrl", "Address that answers with a name's online UUID as plain text, the name appended. Empty asks nothing");
	uuidLookupUrl = config.get("Info.UUIDLookupUrl", "");
	config.addComment("GeoIP.File", "Local file in the plugin folder with lines: first ip,last ip,country code,country name,region,city[,time zone]. Without it no location is shown");
	geoIpFile = config.get("GeoIP.File", "GeoIP.csv");
	config.addComment("InteractiveCommands.SignRegex", "What on a sign's top line binds it to an interactive command; group 2 is the command's name");
	// Compiled here, so an invalid expression makes Pattern.compile throw PatternSyntaxException
	// out of this method. With the default, a top line "[IC:shop]" matches case-insensitively and
	// group 2 is "shop".
	InteractiveCommandsSignRegex = new SignRegex(config.get("InteractiveCommands.SignRegex", "(?i)\\[(ic):([^\\]]+)\\]"));
	config.addComment("Point.DefaultParticle", "Particle of the lines drawn to point at blocks and entities");
	// Kept as a name and resolved only when getPointDefaultParticle is called.
	pointDefaultParticle = config.get("Point.DefaultParticle", "flame");
    }

    /**
     * The pattern a sign's top line is matched against.
     */
    public static class SignRegex {
	/**
	 * Compiled once per SignRegex; a Pattern can be shared, while each call gets its own Matcher.
	 */
	private final Pattern pattern;

	public SignRegex(String regex) {
	    pattern = Pattern.compile(regex);
	}

	/**
	 * A matcher over the text, ready for find(); null when the text holds no match.
	 */
	public Matcher getMatcher(String text) {
	    // find() tests for a match, then reset() rewinds the matcher, so the caller's own find()
	    // starts at the beginning and fills the groups.
	    Matcher m = pattern.matcher(text);
	    return m.find() ? m.reset() : null;
	}
    }

    /**
     * Static with the same default as loadMisc, so sign checks work before any load has run.
     */
    public static SignRegex InteractiveCommandsSignRegex = new SignRegex("(?i)\\[(ic):([^\\]]+)\\]");
    private String pointDefaultParticle = "flame";

    /**
     * The particle of pointing lines; flame when the setting names none.
     */
    public CMIEffect getPointDefaultParticle() {
	// Resolved on every call; an unknown name falls back to the flame particle, and each call
	// returns a new CMIEffect.
	CMIEffectManager.CMIParticle p = CMIEffectManager.CMIParticle.getCMIParticle(pointDefaultParticle);
	return new CMIEffect(p == null ? CMIEffectManager.CMIParticle.getCMIParticle("flame") : p);
    }

    public String getUuidLookupUrl() {
	return uuidLookupUrl;
    }

    public String getGeoIpFile() {
	return geoIpFile;
    }

    /**
     * Rebuilt by loadScanSoftCapAndGroundClean with clear(), so the same list object is kept
     * across loads.
     */
    private List<Material> groundCleanWhiteList = new ArrayList<>();
    /** Above this TPS a world scan speeds up, below it slows down. */
    public double scanSoftCap = 18D;

    /**
     * Takes its reader as a parameter; load() passes config and saves afterwards.
     */
    private void loadScanSoftCapAndGroundClean(ConfigReader c) {
	c.addComment("Scan.SoftCap", "Server TPS above which chunk scans (finding a biome) go faster, below which they slow down");
	scanSoftCap = c.get("Scan.SoftCap", 18D);
	c.addComment("GroundClean.WhiteList", "Materials groundclean leaves on the ground, as tools, weapons and armor, unless +ci is given");
	groundCleanWhiteList.clear();
	// Names are matched with Material.matchMaterial, which returns null for unknown names, so
	// those are skipped.
	for (String one : c.get("GroundClean.WhiteList", new ArrayList<String>(Arrays.asList("DIAMOND", "EMERALD", "NETHER_STAR")))) {
	    Material m = Material.matchMaterial(one);
	    if (m != null)
		groundCleanWhiteList.add(m);
	}
    }

    public List<Material> getGroundCleanWhiteList() {
	return groundCleanWhiteList;
    }

    /**
     * Static item settings filled by loadItems2.
     */
    public static boolean AttachedCommandsEncrypt = false;
    public static boolean DyeBoundToPlayer = false;
    public static boolean ItemRepairRepairConfirmation = true;
    private boolean repairShareProtectCommandRepair = false;

    /**
     * The four chances go positionally: item break, durability break, ingredient return and
     * enchant fail, defaulting to 0, 50, 100 and 0.
     */
    public void loadScavenge(ScavengeManager manager) {
	config.addComment("Scavenge.ItemBreakChance", "Percent chance that an item put in the scavenger breaks instead",
	    "DurabilityBreakChance: percent added for a fully worn item (less for less wear)",
	    "IngredientReturnChance: percent chance for each ingredient to come back; EnchantFailChance: for each enchantment");
	manager.setChances(config.get("Scavenge.ItemBreakChance", 0D), config.get("Scavenge.DurabilityBreakChance", 50D),
	    config.get("Scavenge.IngredientReturnChance", 100D), config.get("Scavenge.EnchantFailChance", 0D));
    }

    public void loadMobHeads(PlayerCombatManager manager) {
	config.addComment("MobHeads.Chances", "Percent chance that a mob killed by a player drops its head, by mob type");
	// Keeps the order of the lines; a type listed twice keeps the later chance.
	Map<EntityType, Double> map = new LinkedHashMap<>();
	for (String one : config.get("MobHeads.Chances", Arrays.asList("ZOMBIE:5", "SKELETON:5", "CREEPER:5", "WITHER_SKELETON:10",
	    "ENDER_DRAGON:100", "PIG:2", "COW:2", "SHEEP:2", "SPIDER:3", "ENDERMAN:3", "BLAZE:3"))) {
	    // "ZOMBIE:5" splits into "ZOMBIE" and "5", giving 5.0 for that type. An unknown type, a
	    // missing number or a non-numeric one drops the line.
	    String[] split = one.split(":");
	    CMIEntityType type = CMIEntityType.getByName(split[0]);
	    try {
		if (type != null && split.length > 1)
		    map.put(type.getType(), Double.parseDouble(split[1]));
	    } catch (NumberFormatException e) {
	    }
	}
	// The manager receives the whole new map each load.
	manager.setChances(map);
    }

    public boolean isRepairShareProtectCommandRepair() {
	return repairShareProtectCommandRepair;
    }

    /**
     * No save here either; its keys are written by the next save on this reader.
     */
    public void loadItems2() {
	config.addComment("AttachedCommands.Encrypt", "Commands attached to items are kept encoded in the item's NBT");
	AttachedCommandsEncrypt = config.get("AttachedCommands.Encrypt", false);
	config.addComment("Kits.GUI", "The kit command without a kit name opens a GUI of the kits instead of listing them in the chat");
	kitsGUI = config.get("Kits.GUI", false);
	config.addComment("Dye.BoundToPlayer", "Leather armour given a colour mode with the dye command is bound to its owner");
	DyeBoundToPlayer = config.get("Dye.BoundToPlayer", false);
	config.addComment("Repair.CostsMoney", "The repair command charges for each point of damage it takes away");
	// Both repair values go to CMIItemRepair's static settings rather than being kept here.
	CMIItemRepair.setSettings(config.get("Repair.CostsMoney", false), config.get("Repair.CostPerDurability", 0.1D));
	config.addComment("Repair.Confirmation", "A paid repair asks the player to click to confirm");
	ItemRepairRepairConfirmation = config.get("Repair.Confirmation", true);
	config.addComment("Repair.ShareProtect", "Items repaired by command are tagged with who they were repaired for");
	repairShareProtectCommandRepair = config.get("Repair.ShareProtect", false);
    }

    private boolean kitsGUI = false;

    public boolean isKitsGUI() {
	return kitsGUI;
    }

    public static boolean CompassShowDeath = true;
    public static boolean CompassShowHome = true;
    public static boolean CompassShowSpawn = true;
    public static boolean CompassShowCompass = true;
    private boolean bossBarCompassEnabled = true;
    private boolean compassRequireCompass = false;
    private int compassUpdateInterval = 200;
    /**
     * 36 characters, so by the Shape help text each covers 360 / 36 = 10 degrees; S is at index 0,
     * W at 9 (90°), N at 18 (180°) and E at 27 (270°).
     */
    private String compassShape = "S---|----W---|----N---|----E---|----";
    private String compassColor = "&7";
    /**
     * The defaults are Unicode escapes; loaded values replace them, and later reloads fall back to
     * the last ones.
     */
    private String compassHomeIcon = "\u2302";
    private String compassSpawnIcon = "\u2726";
    private String compassDeathIcon = "\u2620";
    private String compassTargetIcon = "\u271A";
    private boolean cmiPlayTimeTracking = true;

    /**
     * Reads the compass, health bar and play time keys; it doesn't save on its own.
     */
    public void loadBossBarsAndPlayTimeTracking() {
	config.addComment("BossBarCompass.Enabled", "A compass in the boss bar that turns with the player");
	bossBarCompassEnabled = config.get("BossBarCompass.Enabled", true);
	config.addComment("BossBarCompass.RequireCompass", "Shows it only while the player holds a compass");
	compassRequireCompass = config.get("BossBarCompass.RequireCompass", false);
	config.addComment("BossBarCompass.UpdateInterval", "Milliseconds between two updates of one player's compass");
	compassUpdateInterval = config.get("BossBarCompass.UpdateInterval", 200);
	config.addComment("BossBarCompass.Shape", "The compass's characters all round, the first one facing south; each covers 360 / length degrees");
	compassShape = config.get("BossBarCompass.Shape", compassShape);
	// Shares the Shape help text; "&7" is a colour code in the & form the other labels use.
	compassColor = config.get("BossBarCompass.Color", "&7");
	config.addComment("BossBarCompass.Show", "What the compass marks with its icon");
	CompassShowHome = config.get("BossBarCompass.Show.Home", true);
	CompassShowSpawn = config.get("BossBarCompass.Show.Spawn", true);
	CompassShowDeath = config.get("BossBarCompass.Show.Death", true);
	CompassShowCompass = config.get("BossBarCompass.Show.CompassTarget", true);
	compassHomeIcon = config.get("BossBarCompass.Icon.Home", compassHomeIcon);
	compassSpawnIcon = config.get("BossBarCompass.Icon.Spawn", compassSpawnIcon);
	compassDeathIcon = config.get("BossBarCompass.Icon.Death", compassDeathIcon);
	compassTargetIcon = config.get("BossBarCompass.Icon.CompassTarget", compassTargetIcon);
	config.addComment("BossBar.HpBar.Enabled", "Shows a player the health left of what he hits in the boss bar (with cmi.bossbar.hpbar)");
	bossBarHpBarEnabled = config.get("BossBar.HpBar.Enabled", true);
	config.addComment("BossBar.HpBar.BlackList", "Entity types whose health is never shown");
	// The list is final, so it is cleared and refilled in place.
	hpBarBlackList.clear();
	for (String one : config.get("BossBar.HpBar.BlackList", Arrays.asList("ENDER_DRAGON", "WITHER")))
	    try {
		// Names are upper-cased for EntityType.valueOf; an unknown name throws
		// IllegalArgumentException and is skipped.
		hpBarBlackList.add(EntityType.valueOf(one.toUpperCase()));
	    } catch (IllegalArgumentException e) {
	    }
	config.addComment("PlayTime.Tracking", "Keeps each player's play time by hour and day for the cplaytime command");
	cmiPlayTimeTracking = config.get("PlayTime.Tracking", true);
    }

    public boolean isBossBarCompassEnabled() {
	return bossBarCompassEnabled;
    }

    public boolean isCompassRequireCompass() {
	return compassRequireCompass;
    }

    public int getCompassUpdateInterval() {
	return compassUpdateInterval;
    }

    public String getCompassShape() {
	return compassShape;
    }

    public String getCompassColor() {
	return compassColor;
    }

    public String getCompassHomeIcon() {
	return compassHomeIcon;
    }

    public String getCompassSpawnIcon() {
	return compassSpawnIcon;
    }

    public String getCompassDeathIcon() {
	return compassDeathIcon;
    }

    public String getCompassTargetIcon() {
	return compassTargetIcon;
    }

    public boolean isCMIPlayTimeTracking() {
	return cmiPlayTimeTracking;
    }

    private boolean bossBarHpBarEnabled = true;
    /**
     * Final and live: callers get this same list, so they see every reload's contents.
     */
    private final List<EntityType> hpBarBlackList = new ArrayList<>();

    public boolean isBossBarHpBarEnabled() {
	return bossBarHpBarEnabled;
    }

    public List<EntityType> getHpBarBlackList() {
	return hpBarBlackList;
    }

    /**
     * Stored as a name; getSelectionTool resolves it each time it is called.
     */
    private String selectionTool = "WOODEN_HOE";

    public void loadPortals() {
	config.addComment("Selection.Tool", "Item a player picks an area's corners with: left click on a block for the first, right click for the second");
	selectionTool = config.get("Selection.Tool", selectionTool);
    }

    /**
     * The item areas are selected with (a wooden hoe when the setting names no item).
     */
    public CMIItemStack getSelectionTool() {
	// A name with no Bukkit material falls back to the wooden hoe, so this never returns a stack
	// built from a null material.
	CMIMaterial m = CMIMaterial.get(selectionTool);
	return new CMIItemStack((m.getMaterial() == null ? CMIMaterial.WOODEN_HOE : m).newItemStack());
    }

    /**
     * Final, cleared and refilled by loadItemTools; keyed by item, each with the regex text
     * checked against new names.
     */
    private final HashMap<CMIItemStack, String> itemRenamingPreventMap = new HashMap<>();

    public void loadItemTools() {
	config.addComment("ItemRenaming.Prevent", "Anvil renames refused: each line an item and a regular expression, material;regex, searched in the",
	    "new name without colours (cmi.anvil.itemrename.bypass lets a player past)");
	itemRenamingPreventMap.clear();
	for (String one : config.get("ItemRenaming.Prevent", new ArrayList<String>())) {
	    // The limit of 2 splits at the first ';' only, so the regex may itself contain ';'.
	    // Example: "DIAMOND_SWORD;(?i)admin" gives item DIAMOND_SWORD and regex "(?i)admin".
	    String[] split = one.split(";", 2);
	    CMIItemStack item = plugin.getItemManager().getItem(split[0]);
	    // Lines with no ';' or an item the item manager doesn't know are dropped; a repeated item
	    // keeps the later regex.
	    if (item != null && split.length == 2)
		itemRenamingPreventMap.put(item, split[1]);
	}
    }

    public HashMap<CMIItemStack, String> getItemRenamingPreventMap() {
	return itemRenamingPreventMap;
    }

    /**
     * Public instance field read directly; false until loadSearch runs.
     */
    public boolean SearchPurge = false;

    public void loadSearch() {
	config.addComment("Search.Purge", "Lets the search command take the items it finds away (its purge option)");
	SearchPurge = config.get("Search.Purge", false);
    }

    public boolean ScanPurge = false;
    /**
     * A boxed Integer, in chunks per the key's help text.
     */
    public Integer DefaultRange = 16;

    /**
     * Doesn't save; like loadSearch, it leaves writing to a later save on this reader.
     */
    public void loadScan() {
	config.addComment("Scan.Purge", "Lets the scan command take the items it finds away (its purge option)");
	ScanPurge = config.get("Scan.Purge", false);
	config.addComment("Scan.DefaultRange", "Range in chunks around the player a scan goes through when no r is given");
	DefaultRange = config.get("Scan.DefaultRange", 16);
    }
}
