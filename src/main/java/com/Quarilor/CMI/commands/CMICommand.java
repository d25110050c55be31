/*
 * Pairs a command's name, its one instance and its annotation as CommandsHandler registers them,
 * and caches whether the annotation's modules allow the command.
 */
package com.Quarilor.CMI.commands;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;

/**
 * A registered /cmi sub command with its annotation.
 */
public class CMICommand {

    private final String name;
    private final Cmd cmdClass;
    private final CAnnotation anottation;
    /**
     * Null means not yet worked out; isEnabled fills it from the annotation's modules, and
     * setEnabled sets it outright or back to null.
     */
    private Boolean enabled = null;

    public CMICommand(String name, Cmd cmdClass, CAnnotation anottation) {
	this.name = name;
	this.cmdClass = cmdClass;
	this.anottation = anottation;
    }

    public String getName() {
	return name;
    }

    public Cmd getCmdClass() {
	return cmdClass;
    }

    public CAnnotation getAnottation() {
	return anottation;
    }

    /**
     * A command is enabled while every module its annotation names is enabled; null makes it
     * check again.
     */
    public boolean isEnabled() {
	if (enabled == null) {
	    enabled = true;
	    for (String one : anottation.modules()) {
		CMIModule module = CMIModule.getByName(one);
		if (module != null && !module.isEnabled())
		    enabled = false;
	    }
	}
	return enabled;
    }

    public void setEnabled(Boolean enabled) {
	this.enabled = enabled;
    }

    /**
     * The arguments' description as the locale file has it (command.[name].help.args).
     */
    public String getTranslatedArgs() {
	// Example: a command named warp reads command.warp.help.args, which CommandsHandler.loadLocale
	// writes from the annotation's args.
	return CMI.getInstance().getLM().getMessage("command." + name + ".help.args");
    }
}
