// Stand-in for the Bukkit API (org.bukkit.entity.ExperienceOrb): carries experience.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
    int getExperience();

    void setExperience(int value);
}
