/*
 * Holds one modifier that never changes: an AttributeType, the AttSlot it applies in and the
 * amount. All three are fixed at construction and read back through the getters.
 */
package com.Quarilor.CMI.Modules.Attributes;

/**
 * One attribute modifier of an item: what it changes, in which slot and by how much.
 */
public class Attribute {

    private final AttributeType type;
    private final AttSlot slot;
    private final double mod;

    public Attribute(AttributeType type, AttSlot slot, double mod) {
	this.type = type;
	this.slot = slot;
	this.mod = mod;
    }

    public AttributeType getType() {
	return type;
    }

    public AttSlot getSlot() {
	return slot;
    }

    public double getMod() {
	return mod;
    }
}
