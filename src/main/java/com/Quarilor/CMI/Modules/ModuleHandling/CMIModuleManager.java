/*
 * Loads per-module on/off flags from Modules.yml at startup, writing a header and a per-module
 * description into the file, then registers event listeners for enabled modules. load must run
 * before registerListeners, since the latter reads the flags load sets. switchInFile rewrites a
 * single flag on disk without touching the in-memory state.
 */
package com.Quarilor.CMI.Modules.ModuleHandling;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CMICommand;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class CMIModuleManager {

    public static void load() {

	ConfigReader c = null;
	try {
	    c = new ConfigReader("Modules.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// If the file could not be opened, every module keeps its current flag and commands are left
	// untouched.
	if (c == null)
	    return;

	
	int enabled = 0;
	int disabled = 0;
	c.header(Arrays.asList(
		"",
		"List of modules you can turn on and off if you dont use them to save some server resources",
		"This will COMPLETELY disable some of the features",
		"For this to take effect you will need to perform full server restart",
		"Disabling some of modules will disable appropriate commands, like cuffed will disable cuff command, silentChest will disable silentChest command and so on",
		"Disabled commands will not appear in tab complete and it will return error message that command by this name doesnt exist"));
	for (CMIModule one : CMIModule.values()) {
	    c.addComment(one.toString(), " ", one.getDesc(), "Applies for servers from " + one.getFromVersion().getShortFormated() + (one.getToVersion() == null ? " and up" : " to " + one.getToVersion().getShortFormated() + " version"));
	    // Missing keys default to true, so a module absent from the file is on until set to false.
	    one.setEnabled(c.get(one.toString(), true));
	    if (one.isEnabled())
		enabled++;
	    else
		disabled++;
	}
	
	CMI.getInstance().consoleMessage("&f" + enabled + " &2Enabled &3and &f" + disabled + " &eDisabled &3modules");

	c.save();

	for (Map.Entry<String, CMICommand> one : CMI.getInstance().getCommandManager().getCommands().entrySet()) {
	    // Runs after all module flags are final and saved, passing null instead of an explicit
	    // state to each registered command.
	    one.getValue().setEnabled(null);
	}

    }

    public static void registerListeners() {
	for (CMIModule one : CMIModule.values()) {
	    if (one.isEnabled()) {
		try {
		    // Any Exception or Error from one module is swallowed so the remaining modules still
		    // register.
		    one.registerListener();
		} catch (Exception | Error e) {
		}
	    } else {
		// Spawner charge listener is still needed while the spawners module is on
		if (one == CMIModule.spawnerCharge && CMIModule.spawners.isEnabled()) {
		    try {
			one.registerListener();
		    } catch (Exception | Error e) {
		    }
		}
	    }
	}
    }

    public static void switchInFile(CMIModule cModule, boolean value) {
	File cfgFile = new File(CMI.getInstance().getDataFolder(), "Modules.yml");
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(cfgFile);
	cfg.options().copyDefaults(true);

	cfg.set(cModule.toString(), value);
	try {
	    cfg.save(cfgFile);
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }
}
