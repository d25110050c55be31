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

    // ---- world 1 ----

    public String TimeDay = "7:00";
    public String TimeNight = "19:00";
    public String TimeMorning = "6:00";
    public String TimeDusk = "18:00";
    private boolean autoTimeSmooth = false;

    /**
     * The world settings: the times day, night, morning and dusk stand for, smoothing, and the
     * worlds that follow the real clock.
     */
    public void loadWorld1() {
	config.addComment("Time.Day", "Time of day the time and ptime commands set for day, night, morning and dusk (13:00, 1pm or 7000ticks)");
	TimeDay = config.get("Time.Day", TimeDay);
	TimeNight = config.get("Time.Night", TimeNight);
	TimeMorning = config.get("Time.Morning", TimeMorning);
	TimeDusk = config.get("Time.Dusk", TimeDusk);
	config.addComment("Time.Smooth", "When true the time command moves the clock forward step by step; -smooth does the opposite");
	autoTimeSmooth = config.get("Time.Smooth", false);
	config.addComment("Time.AutoTime.Worlds", "Worlds whose time follows the server's real clock");
	plugin.getTimeManager().getWorlds().clear();
	plugin.getTimeManager().getWorlds().addAll(config.get("Time.AutoTime.Worlds", new java.util.ArrayList<String>()));
	config.save();
    }

    public boolean isAutoTimeSmooth() {
	return autoTimeSmooth;
    }

    /**
     * Sets the value in config.yml and saves it.
     */
    public void ChangeConfig(String path, Object value) {
	config.set(path, value);
	config.save();
    }
}
