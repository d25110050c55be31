// Stand-in for the Bukkit API (org.bukkit.UnsafeValues): the advancements loaded from JSON at run time.
package org.bukkit;

import org.bukkit.advancement.Advancement;

public interface UnsafeValues {
    Advancement loadAdvancement(NamespacedKey key, String advancement);

    boolean removeAdvancement(NamespacedKey key);
}
