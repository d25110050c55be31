/*
 * Holds an immutable permission or command entry: the node or name, its description and two flags,
 * all fixed at construction.
 */
package com.Quarilor.CMI.Containers;

/**
 * A permission node (or command name) with its description, as checkperm and checkcommand list
 * them.
 */
public class PInfo {

    private final String permission;
    private final String desc;
    private final boolean cmd;
    private final boolean others;

    /**
     * The shorter constructors set both missing flags to false, so a two-argument entry is a plain
     * permission without the others flag.
     */
    public PInfo(String permission, String desc) {
	this(permission, desc, false, false);
    }

    public PInfo(String permission, String desc, boolean cmd) {
	this(permission, desc, cmd, false);
    }

    public PInfo(String permission, String desc, boolean cmd, boolean others) {
	this.permission = permission;
	this.desc = desc;
	this.cmd = cmd;
	this.others = others;
    }

    public String getPermission() {
	return permission;
    }

    public String getDesc() {
	return desc;
    }

    public boolean isCmd() {
	return cmd;
    }

    public boolean isOthers() {
	return others;
    }
}
