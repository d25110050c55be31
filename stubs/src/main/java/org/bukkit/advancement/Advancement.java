// Stand-in for the Bukkit API (org.bukkit.advancement.Advancement).
package org.bukkit.advancement;

import java.util.Collection;

import org.bukkit.NamespacedKey;

public interface Advancement {
    NamespacedKey getKey();

    Collection<String> getCriteria();
}
