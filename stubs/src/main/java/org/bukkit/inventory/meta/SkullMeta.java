// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): whose head a player head is.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwner(String owner);

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    SkullMeta clone();
}
