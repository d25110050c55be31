// Stand-in for the Bukkit API (org.bukkit.material.MaterialData): an item or block type with its data value of the versions before 1.13.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;
    private final byte data;

    public MaterialData(Material type, byte data) {
	this.type = type;
	this.data = data;
    }

    public byte getData() {
	return data;
    }
}
