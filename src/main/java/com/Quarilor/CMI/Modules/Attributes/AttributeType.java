/*
 * Lists the attributes a modifier can target, each paired with a dotted full name and an operation
 * number, and turns a freely typed name into one of these constants through get.
 */
package com.Quarilor.CMI.Modules.Attributes;

/**
 * The attributes an item modifier can change, with their Minecraft name and the modifier's
 * operation (0 adds the amount).
 */
public enum AttributeType {
    MaxHealth("generic.maxHealth", 0), FollowRange("generic.followRange", 0), KnockbackResistance("generic.knockbackResistance", 0),
    MovementSpeed("generic.movementSpeed", 0), AttackDamage("generic.attackDamage", 0), AttackSpeed("generic.attackSpeed", 0),
    Armor("generic.armor", 0), ArmorToughness("generic.armorToughness", 0), Luck("generic.luck", 0);

    private final String fullName;
    private final int action;

    AttributeType(String fullName, int action) {
	this.fullName = fullName;
	this.action = action;
    }

    public String getFullName() {
	return fullName;
    }

    public String getName() {
	return name();
    }

    public int getAction() {
	return action;
    }

    /**
     * By short name ("maxhealth") or Minecraft name ("generic.maxHealth"), case and underscores
     * ignored; null if unknown.
     */
    public static AttributeType get(String name) {
	if (name == null)
	    return null;
	// Underscores are stripped before matching, so "max_health" finds MaxHealth. The full names
	// contain none, so "generic.max_health" becomes "generic.maxhealth" and still matches
	// generic.maxHealth when case is ignored.
	String n = name.replace("_", "");
	// Constants are tried in declaration order and the first match wins; every name and full name
	// is distinct, so the order does not change the result.
	for (AttributeType one : values()) {
	    if (one.name().equalsIgnoreCase(n) || one.fullName.equalsIgnoreCase(n))
		return one;
	}
	return null;
    }
}
