// Stand-in for the Bukkit API (org.bukkit.entity.WitherSkull).
package org.bukkit.entity;

public interface WitherSkull extends Fireball {
    boolean isCharged();

    void setCharged(boolean charged);
}
