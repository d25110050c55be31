package com.Quarilor.CMI;

import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.Arrays;

/**
 * Settings from config.yml: static values that commands read directly, and the config manager's
 * getters.
 */
public class Config {

    public static boolean CommandsListASCOrder = false;

    private final CMI plugin;
    private ConfigReader config;

    private String language = "EN";
    private String versionCheckUrl = "";
    private boolean permisionOnError = false;

    public Config(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	try {
	    config = new ConfigReader("config.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	config.header(Arrays.asList("Main settings of " + plugin.getDescription().getName()));

	config.addComment("Language", "Language file to use from the Translations folder, Locale_[Language].yml");
	language = config.get("Language", "EN");

	config.addComment("VersionCheck.Url", "Address that answers with the newest plugin version as plain text. Empty asks nothing");
	versionCheckUrl = config.get("VersionCheck.Url", "");

	config.addComment("PermisionOnError", "Shows the missing permission node to players who get the no permission message");
	permisionOnError = config.get("PermisionOnError", false);

	config.addComment("Commands.List.ASCOrder", "When true, the list command shows its numbered groups from the lowest number up");
	CommandsListASCOrder = config.get("Commands.List.ASCOrder", false);

	config.save();
    }

    public ConfigReader getConfig() {
	return config;
    }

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

    // ---- moderation 2 ----

    public static int alertTimer = 1440;
    public static boolean helpopfeedbackMessage = true;
    public static boolean CheckForNameChangeOnLogin = true;

    /**
     * Reads the settings of notes, alerts, help requests, staff chat, name history and jails.
     */
    public void loadModeration2() {
	config.addComment("Alert.Timer", "Minutes an alert on a player's login stays set");
	alertTimer = config.get("Alert.Timer", 1440);
	config.addComment("HelpOp.FeedbackMessage", "Tells the sender of a help request that it went to staff; when false, the console gets a copy instead");
	helpopfeedbackMessage = config.get("HelpOp.FeedbackMessage", true);
	config.addComment("NameHistory.CheckOnLogin", "Records a player's new name when it changed since the last login");
	CheckForNameChangeOnLogin = config.get("NameHistory.CheckOnLogin", true);
	config.addComment("StaffMessages.BungeeCord", "Forwards staff messages to the other servers behind a BungeeCord proxy");
	plugin.getChatFormatManager().setBungeeStaffMessages(config.get("StaffMessages.BungeeCord", false));
	config.addComment("Maintenance", "Maintenance mode: while Enabled only players with cmi.command.maintenance.bypass can join. The maintenance command switches it",
	    "Message (empty for the default one) is what refused players see; AutoKick kicks players without bypass when it starts; BossBar shows the others a bar");
	maintenance = config.get("Maintenance.Enabled", false);
	maintenanceMessage = config.get("Maintenance.Message", "");
	if (maintenanceMessage.isEmpty())
	    maintenanceMessage = null;
	maintenanceAutoKick = config.get("Maintenance.AutoKick", true);
	maintenanceBossbar = config.get("Maintenance.BossBar", true);
	config.addComment("Purge", "Which files of a removed user go too, from the world folder (empty WorldName for the main world)");
	PurgeWorldName = config.get("Purge.WorldName", "");
	PlayerDataEnabled = config.get("Purge.PlayerData", true);
	PlayerStatsEnabled = config.get("Purge.PlayerStats", true);
	PlayerAdvancementsEnabled = config.get("Purge.PlayerAdvancements", true);
	config.save();
    }

    public static boolean maintenanceAutoKick = true;
    public static boolean maintenanceBossbar = true;
    private boolean maintenance = false;
    private String maintenanceMessage;

    public boolean isMaintenance() {
	return maintenance;
    }

    /**
     * Switches maintenance mode, kept in config.yml.
     */
    public void setMaintenance(boolean maintenance) {
	this.maintenance = maintenance;
	config.set("Maintenance.Enabled", maintenance);
	config.save();
    }

    public String getMaintenanceMessage() {
	return maintenanceMessage;
    }

    public void setMaintenanceMessage(String maintenanceMessage) {
	this.maintenanceMessage = maintenanceMessage;
	config.set("Maintenance.Message", maintenanceMessage == null ? "" : maintenanceMessage);
	config.save();
    }

    public static String PurgeWorldName = "";
    public static boolean PlayerDataEnabled = true;
    public static boolean PlayerStatsEnabled = true;
    public static boolean PlayerAdvancementsEnabled = true;
}
