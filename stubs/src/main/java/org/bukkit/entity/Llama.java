// Stand-in for the Bukkit API (org.bukkit.entity.Llama).
package org.bukkit.entity;

public interface Llama extends ChestedHorse {
    int getStrength();

    void setStrength(int strength);
}
