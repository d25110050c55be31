/*
 * Names the six equipment slots with the lower-case names attribute modifiers use, and looks one
 * up from text.
 */
package com.Quarilor.CMI.Modules.Attributes;

/**
 * The equipment slot an attribute modifier works in, by its Minecraft name.
 */
public enum AttSlot {
    Main_hand("mainhand"), Off_hand("offhand"), Head("head"), Chest("chest"), Legs("legs"), Feet("feet");

    private final String name;

    AttSlot(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    /**
     * By Minecraft name ("mainhand") or enum name, case and underscores ignored; null if unknown.
     */
    public static AttSlot get(String name) {
	if (name == null)
	    return null;
	// Underscores are dropped and only the Minecraft name is compared, ignoring case, so
	// "Main_hand", "MAINHAND" and "mainhand" all give Main_hand.
	String n = name.replace("_", "");
	for (AttSlot one : values()) {
	    if (one.name.equalsIgnoreCase(n))
		return one;
	}
	return null;
    }
}
