/*
 * Wraps code that a chat click runs. Each instance registers itself with RawMessageManager when
 * constructed and keeps the id that call returns; getCommand appends that id to
 * RawMessageManager.rmccmd.
 */
package com.Quarilor.CMI.Modules.RawMessages;

import org.bukkit.command.CommandSender;

/**
 * Code a chat click runs: made with its run method, it is kept under a random id, and
 * getCommand() is the command that runs it once (or again, when kept).
 */
public abstract class RawMessageCommand {

    private final Long id;
    private boolean keep = false;

    public RawMessageCommand() {
	// Registration happens in the constructor, so creating an instance is enough to register it.
	id = RawMessageManager.add(this);
    }

    public abstract void run(CommandSender sender);

    public Long getId() {
	return id;
    }

    public boolean isKeep() {
	return keep;
    }

    public void setKeep(boolean keep) {
	this.keep = keep;
    }

    public String getCommand() {
	return RawMessageManager.rmccmd + id;
    }

    public String getCommandToPerform() {
	return getCommand();
    }
}
