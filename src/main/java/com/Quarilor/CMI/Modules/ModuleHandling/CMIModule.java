/*
 * Each module carries a description, a server version range and the listener classes it registers,
 * named relative to com.Quarilor.CMI. The enabled flag starts true and is changed by setEnabled.
 * registerListener returns early outside the range; otherwise it loads each class by reflection,
 * builds it and registers it with Bukkit. getByName finds a module by constant name, ignoring
 * case.
 */
package com.Quarilor.CMI.Modules.ModuleHandling;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.utils.VersionChecker.Version;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

/**
 * The modules that can be switched off in Modules.yml. Each names the listener classes it
 * registers (under com.Quarilor.CMI) and the server versions it applies to.
 */
public enum CMIModule {
    anvil("Anvil renaming with colours, refused names and no cost limit", Version.v1_9_R1, null, "Modules.Anvil.AnvilColorRenameListener",
	"Modules.Anvil.AnvilUnlimitedListener"),
    moneycheque("Cheques paid back when their holder uses them", Version.v1_7_R4, null, "Modules.MoneyCheque.MoneyChequeListener"),
    customalias("Custom command aliases typed by the console", Version.v1_7_R4, null, "Modules.Alias.onServerPreprocessCommand",
	"Modules.Alias.onPreprocessCommand"),
    aliastabcomplete("Custom alias completions through the tab complete event, before 1.14", Version.v1_12_R1, Version.v1_13_R2,
	"Modules.Alias.AliasTabCompListener_1_14_never"),
    afk("Afk mode and its checks", Version.v1_7_R4, null),
    armorstand("Armor stand editor", Version.v1_8_R1, null),
    attachedcommands("Commands attached to items", Version.v1_7_R4, null, "Modules.CustomNBT.CustomNBTListener"),
    bossbarcompass("Compass shown in the boss bar", Version.v1_9_R1, null, "AllListeners.BossBarCompassListener"),
    cmiplaytime("Play time tracking", Version.v1_7_R4, null),
    coloredArmor("Colored leather armor from the dye command", Version.v1_7_R4, null),
    cuffed("Cuffing players", Version.v1_7_R4, null),
    dynamicsigns("Signs with dynamic content", Version.v1_7_R4, null),
    flightcharge("Flight that uses up charges", Version.v1_7_R4, null),
    holograms("Holograms", Version.v1_8_R1, null),
    interactivecommands("Commands run by interacting with blocks and entities", Version.v1_7_R4, null,
	"Modules.InteractiveCommand.InteractiveCommandListener"),
    jail("Jails", Version.v1_7_R4, null),
    portals("Portals", Version.v1_7_R4, null),
    ranks("Ranks", Version.v1_7_R4, null),
    schedule("Scheduled commands", Version.v1_7_R4, null),
    silentChest("Opening chests silently", Version.v1_7_R4, null, "Modules.SilentChest.silentChestListener"),
    sitanimation("Sitting on blocks", Version.v1_7_R4, null, "Modules.Animations.AnimationSitListener"),
    spawnerCharge("Spawner charges", Version.v1_7_R4, null, "Modules.Spawners.SpawnerChargeListener"),
    spawners("Spawners", Version.v1_7_R4, null),
    timedcommands("Commands with a time limit", Version.v1_7_R4, null, "Modules.TimedCommands.TimedCommandListener");

    private final String desc;
    private final Version fromVersion;
    private final Version toVersion;
    private final String[] listeners;
    /**
     * Starts true. registerListener doesn't read it, so callers decide whether a disabled module
     * registers.
     */
    private boolean enabled = true;

    /**
     * listeners is the trailing varargs, so modules that name none get an empty array and
     * registerListener registers nothing for them.
     */
    CMIModule(String desc, Version fromVersion, Version toVersion, String... listeners) {
	this.desc = desc;
	this.fromVersion = fromVersion;
	this.toVersion = toVersion;
	this.listeners = listeners;
    }

    public String getDesc() {
	return desc;
    }

    public Version getFromVersion() {
	return fromVersion;
    }

    public Version getToVersion() {
	return toVersion;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    /**
     * Case is ignored, so "SILENTCHEST" finds silentChest. An unknown name, or null, returns null,
     * since equalsIgnoreCase(null) is false.
     */
    public static CMIModule getByName(String name) {
	for (CMIModule one : values())
	    if (one.name().equalsIgnoreCase(name))
		return one;
	return null;
    }

    /**
     * Registers this module's listeners when the running version is in its range. A listener
     * class built with a CMI constructor gets the plugin.
     */
    public void registerListener() throws Exception {
	// It returns when Version reports the running server below fromVersion or, with a toVersion
	// set, above it. A null toVersion sets no upper limit; aliastabcomplete is the one module with
	// both bounds.
	if (Version.isCurrentLower(fromVersion) || toVersion != null && Version.isCurrentHigher(toVersion))
	    return;
	CMI plugin = CMI.getInstance();
	for (String one : listeners) {
	    // A wrong name throws ClassNotFoundException out of the method, which stops the module's
	    // remaining listeners. Those registered before it stay registered.
	    Class<?> cls = Class.forName("com.Quarilor.CMI." + one);
	    Listener listener;
	    try {
		// A constructor taking CMI is tried first, then the no-argument one. If neither exists,
		// the second NoSuchMethodException propagates, and a class that isn't a Listener fails the
		// cast.
		listener = (Listener) cls.getConstructor(CMI.class).newInstance(plugin);
	    } catch (NoSuchMethodException e) {
		listener = (Listener) cls.getConstructor().newInstance();
	    }
	    // Each listener is registered under this plugin.
	    Bukkit.getPluginManager().registerEvents(listener, plugin);
	}
    }
}
