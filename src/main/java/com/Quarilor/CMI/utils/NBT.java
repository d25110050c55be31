/*
 * Maps NBT type ids to names through the enum's declaration order.
 */
package com.Quarilor.CMI.utils;

/**
 * NBT helpers shared by the version adapters.
 */
public class NBT {

    /**
     * The NBT tag types by their type id, as the adapters show them next to a key.
     */
    public enum CMINBTListType {
	End, Byte, Short, Int, Long, Float, Double, ByteArray, String, List, Compound, IntArray, LongArray;

	/**
	 * The type of the id (0 end ... 12 long array); null for an unknown id.
	 */
	public static CMINBTListType getType(int id) {
	    // The id is the ordinal, so the constants must keep this order; getType(8) gives String,
	    // and 13 or a negative id gives null.
	    if (id < 0 || id >= values().length)
		return null;
	    return values()[id];
	}
    }
}
