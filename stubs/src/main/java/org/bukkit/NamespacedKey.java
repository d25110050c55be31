// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): a "namespace:key" name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
	this.namespace = namespace;
	this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
	this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
	return new NamespacedKey(MINECRAFT, key);
    }

    public String getNamespace() {
	return namespace;
    }

    public String getKey() {
	return key;
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NamespacedKey && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
	return toString().hashCode();
    }

    @Override
    public String toString() {
	return namespace + ":" + key;
    }
}
