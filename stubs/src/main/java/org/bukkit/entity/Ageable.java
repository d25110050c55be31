// Stand-in for the Bukkit API (org.bukkit.entity.Ageable): a mob that is a baby or an adult.
package org.bukkit.entity;

/**
 * Lacks Bukkit's setAgeLock, getAgeLock, canBreed and setBreed.
 */
public interface Ageable extends Creature {
    int getAge();

    void setAge(int age);

    void setBaby();

    void setAdult();

    boolean isAdult();
}
