// Stand-in for the Bukkit API (org.bukkit.metadata.FixedMetadataValue): a metadata value that does not change.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
	this.owningPlugin = owningPlugin;
	this.value = value;
    }

    @Override
    public Object value() {
	return value;
    }

    @Override
    public int asInt() {
	// Non-numeric text throws here, where Bukkit returns 0.
	return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString());
    }

    @Override
    public double asDouble() {
	return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(value.toString());
    }

    @Override
    public boolean asBoolean() {
	// Numbers always give false here, whereas Bukkit gives true for any non-zero number.
	return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    @Override
    public String asString() {
	return value == null ? "" : value.toString();
    }

    @Override
    public Plugin getOwningPlugin() {
	return owningPlugin;
    }

    @Override
    public void invalidate() {
    }
}
