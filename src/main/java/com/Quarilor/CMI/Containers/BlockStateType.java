/*
 * Lists block state property names and turns them into the exact text the server writes. getName
 * and toString give the same text, and getByName resolves user text back to a constant through
 * that same text.
 */
package com.Quarilor.CMI.Containers;

/**
 * The block state properties of 1.15 blocks (as in "facing=north" or "waterlogged=true") that the
 * plugin shows and sets, by their property name.
 */
public enum BlockStateType {
    /**
     * The constant short_ carries a trailing underscore because "short" is a Java keyword. getName
     * drops that underscore.
     */
    age, attached, attachment, axis, bites, bottom, conditional, delay, disarmed, distance, down, drag, east, eggs, enabled, extended, eye,
    face, facing, half, hanging, has_book, has_bottle_0, has_bottle_1, has_bottle_2, has_record, hatch, hinge, honey_level, in_wall,
    instrument, inverted, layers, leaves, level, lit, locked, mode, moisture, north, note, occupied, open, part, persistent, pickles,
    power, powered, rotation, shape, short_, signal_fire, snowy, south, stage, triggered, type, unstable, up, waterlogged, west;

    /**
     * The property name as the server writes it.
     */
    public String getName() {
	// Only a trailing underscore is stripped, so short_ gives "short". A name like has_book keeps
	// its inner underscores.
	return name().endsWith("_") ? name().substring(0, name().length() - 1) : name();
    }

    /**
     * By property name, ignoring case; null for a property this list doesn't know.
     */
    public static BlockStateType getByName(String name) {
	if (name == null)
	    return null;
	// Matches against getName, not name(). So "short" finds short_, but "short_" finds nothing.
	// Checking stops at the first match in declaration order.
	for (BlockStateType one : values())
	    if (one.getName().equalsIgnoreCase(name))
		return one;
	return null;
    }

    @Override
    public String toString() {
	return getName();
    }
}
