/*
 * Names the kind of place a result is; BLOCK, SHULKER_BOX and ENTITY carry a [type] placeholder
 * for the block or entity type, while the minecarts have a fixed name.
 */
package com.Quarilor.CMI.Modules.Scan;

/**
 * Where a scan found items; the name shows the block or entity type in place of [type].
 */
public enum ScanPlace {
    BLOCK("[type]"), SHULKER_BOX("Shulker box in [type]"), ENTITY("[type]"), MINECART_CHEST("Minecart chest"), MINECART_HOPPER("Minecart hopper");

    private final String name;

    ScanPlace(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }
}
