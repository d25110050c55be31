package com.Quarilor.CMI;

import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	// ---- player 1 ----
	loadPlayer1(config);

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

    // ---- player 1 ----

    public List<String> RemoveNegativeEffects = new ArrayList<>();
    private int maxHp = 200;
    public boolean PlayTimeFromStats = true;

    private void loadPlayer1(ConfigReader config) {
	config.addComment("Heal.RemoveNegativeEffects", "Effects the heal command takes off the player");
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
}
