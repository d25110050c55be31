package com.Quarilor.CMI;

import java.lang.reflect.Field;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import com.Quarilor.CMI.Containers.CMIServerProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.bukkit.Bukkit;

/**
 * Reaches into the running server where the Bukkit API has no method for it.
 */
public class Reflections {

    /**
     * Sets the motd the running server shows in the server list (its internal server's setMotd).
     */
    public void setMotd(String motd) {
	try {
	    Object console = Bukkit.getServer().getClass().getMethod("getServer").invoke(Bukkit.getServer());
	    console.getClass().getMethod("setMotd", String.class).invoke(console, motd);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Writes the value into server.properties in the server's folder when save is set, so the
     * server starts with it next time.
     */
    public void setServerProperties(CMIServerProperties prop, Object value, boolean save) {
	if (!save)
	    return;
	File file = new File(Bukkit.getWorldContainer(), "server.properties");
	Properties props = new Properties();
	try {
	    if (file.isFile())
		try (InputStream in = new FileInputStream(file)) {
		    props.load(in);
		}
	    props.setProperty(prop.getPath(), String.valueOf(value));
	    try (OutputStream out = new FileOutputStream(file)) {
		props.store(out, "Minecraft server properties");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Sets the game mode; leaving creative or spectator for survival or adventure takes flight away.
     */
    public void setGameMode(Player player, GameMode mode) {
	if (player == null || mode == null)
	    return;
	player.setGameMode(mode);
	if (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE) {
	    player.setFlying(false);
	    player.setAllowFlight(false);
	}
    }

    // ---- items ----

    /**
     * Takes the enchantment out of the server's registry (Enchantment's byKey and byName maps)
     * when disable is set, so it is no longer among Enchantment.values() and can't be found by
     * key or name; puts it back otherwise.
     */
    @SuppressWarnings("unchecked")
    public void manageEnchantment(Enchantment ench, boolean disable) {
	if (ench == null)
	    return;
	try {
	    Field byKey = Enchantment.class.getDeclaredField("byKey");
	    byKey.setAccessible(true);
	    Field byName = Enchantment.class.getDeclaredField("byName");
	    byName.setAccessible(true);
	    Map<NamespacedKey, Enchantment> keys = (Map<NamespacedKey, Enchantment>) byKey.get(null);
	    Map<String, Enchantment> names = (Map<String, Enchantment>) byName.get(null);
	    if (disable) {
		keys.remove(ench.getKey());
		names.remove(ench.getName());
	    } else {
		keys.put(ench.getKey(), ench);
		names.put(ench.getName(), ench);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public ItemStack getItemInOffHand(Player player) {
	return player.getInventory().getItemInOffHand();
    }
}
