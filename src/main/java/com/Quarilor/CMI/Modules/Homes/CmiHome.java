/*
 * Value holding one home, turned into and read back from a single pipe-separated line; name,
 * location and privacy are fixed, while material and slot may change and may be null.
 */
package com.Quarilor.CMI.Modules.Homes;

import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;

/**
 * A player's named home: its place, whether others may visit it, and an optional icon and slot
 * for the homes list.
 */
public class CmiHome {

    private final String name;
    private final CMILocation loc;
    private final boolean isPrivate;
    private CMIMaterial material;
    private Integer slot;

    public CmiHome(String name, CMILocation loc, boolean isPrivate) {
	this.name = name;
	this.loc = loc;
	this.isPrivate = isPrivate;
    }

    public String getName() {
	return name;
    }

    public CMILocation getLoc() {
	return loc;
    }

    public boolean isPrivate() {
	return isPrivate;
    }

    public CMIMaterial getMaterial() {
	return material;
    }

    public void setMaterial(CMIMaterial material) {
	this.material = material;
    }

    public Integer getSlot() {
	return slot;
    }

    public void setSlot(Integer slot) {
	this.slot = slot;
    }

    /**
     * The home as one stored line: name|location|private|material|slot.
     */
    public String toDbString() {
	// Example: a public home "base" with no icon and slot 3 gives "base|", then the location
	// string, then "|false||3"; an empty field stands for null.
	return name + "|" + CMILocation.toDbString(loc) + "|" + isPrivate + "|" + (material == null ? "" : material.name()) + "|" + (slot == null ? "" : slot);
    }

    /**
     * The home of a stored line; null when its world is gone or the line is broken.
     */
    public static CmiHome fromDbString(String line) {
	// The -1 limit keeps empty trailing fields, so a line ending in "||" still splits into five.
	String[] p = line.split("\\|", -1);
	if (p.length < 5)
	    return null;
	CMILocation loc = CMILocation.fromDbString(p[1]);
	if (loc == null)
	    return null;
	// Boolean.parseBoolean ignores case, and any text other than "true" reads as a public home.
	CmiHome home = new CmiHome(p[0], loc, Boolean.parseBoolean(p[2]));
	if (!p[3].isEmpty())
	    home.setMaterial(CMIMaterial.get(p[3]));
	if (!p[4].isEmpty())
	    home.setSlot(Integer.valueOf(p[4]));
	return home;
    }
}
