package com.Quarilor.CMI.Modules.Warps;

import com.Quarilor.CMI.Containers.CMILocation;

import java.util.UUID;

/**
 * A named place anyone with access can teleport to, and who made it.
 */
public class CmiWarp {

    private String name;
    private CMILocation loc;
    private UUID creator;

    public CmiWarp(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public CMILocation getLoc() {
	return loc;
    }

    public void setLoc(CMILocation loc) {
	this.loc = loc;
    }

    public UUID getCreator() {
	return creator;
    }

    public void setCreator(UUID creator) {
	this.creator = creator;
    }
}
