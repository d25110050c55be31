/*
 * Holds a warp's name, location and creator, plus its GUI settings: permission need, slot, auto
 * lore and icon. Setters turn null or invalid input into defaults. The icon is copied on the way
 * in and out, so a caller cannot change the stored one.
 */
package com.Quarilor.CMI.Modules.Warps;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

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

    /**
     * Defaults kept when a setter never runs or gets null: no permission needed, first free slot,
     * auto lore on, default icon.
     */
    private boolean reqPerm = false;
    private Integer slot;
    private boolean autoLore = true;
    private ItemStack item;

    /**
     * When true, only players with cmi.command.warp.[name] see and use the warp.
     */
    public boolean isReqPerm() {
	return reqPerm;
    }

    public void setReqPerm(Boolean reqPerm) {
	// Null is taken as false.
	this.reqPerm = reqPerm != null && reqPerm;
    }

    /**
     * The GUI slot counted from 0, or null for the first free one.
     */
    public Integer getSlot() {
	return slot;
    }

    public void setSlot(Integer slot) {
	// Negative slots, such as the -1 the editor produces below the first slot, become null.
	this.slot = slot == null || slot < 0 ? null : slot;
    }

    /**
     * When true, the GUI icon gets the warp's name and place as its name and lore.
     */
    public boolean isAutoLore() {
	return autoLore;
    }

    public void setAutoLore(Boolean autoLore) {
	// Null is taken as true, the same as the default.
	this.autoLore = autoLore == null || autoLore;
    }

    /**
     * The GUI icon, or null for the default one.
     */
    public ItemStack getItem() {
	return item == null ? null : item.clone();
    }

    public void setItem(ItemStack item) {
	this.item = item == null ? null : item.clone();
    }

    /**
     * The creator's name, "Server" for the console's id.
     */
    public String getCreatorName() {
	// Falls back from the stored user's name to the raw id text when the user or his name is
	// unknown.
	if (creator == null || creator.equals(CMI.getInstance().getServerUUID()))
	    return "Server";
	CMIUser user = CMI.getInstance().getPlayerManager().getUser(creator);
	return user == null || user.getName() == null ? creator.toString() : user.getName();
    }

    /**
     * A copy of the place to teleport to, so the stored one never moves.
     */
    public Location getLocIncRand() {
	return loc == null ? null : loc.clone();
    }
}
