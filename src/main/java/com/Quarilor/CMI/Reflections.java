package com.Quarilor.CMI;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Reaches into the running server where the Bukkit API has no method for it.
 */
public class Reflections {

    // ---- nms ----

    /**
     * A class of the server by name; "{nms}" stands for Minecraft's package of the running
     * version (net.minecraft.server.v1_15_R1) and "{cb}" for CraftBukkit's.
     */
    public Class<?> getClass(String name) throws ClassNotFoundException {
	String cb = Bukkit.getServer().getClass().getPackage().getName();
	String version = cb.substring(cb.lastIndexOf('.') + 1);
	return Class.forName(name.replace("{nms}", "net.minecraft.server." + version).replace("{cb}", cb));
    }

    /**
     * The field, declared on the class or one it extends, made accessible.
     */
    public Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
	for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
	    try {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	    } catch (NoSuchFieldException e) {
	    }
	}
	throw new NoSuchFieldException(name + " in " + clazz.getName());
    }

    /**
     * The field's value on the object; null when it cannot be read.
     */
    public Object getFieldValue(Field field, Object obj) {
	try {
	    return field.get(obj);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * The server's own player object behind the Bukkit player (CraftPlayer's getHandle).
     */
    public Object getNmsPlayer(Player player) {
	try {
	    return player.getClass().getMethod("getHandle").invoke(player);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * The NBT of the block's block entity (a sign's lines, a spawner's settings); null for a block
     * without one.
     */
    public Object getNbt(org.bukkit.block.Block block) {
	try {
	    org.bukkit.block.BlockState state = block.getState();
	    return state.getClass().getMethod("getSnapshotNBT").invoke(state);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Whether the item carries an NBT tag (a name, lore, enchantments or custom data).
     */
    public boolean hasNbt(org.bukkit.inventory.ItemStack item) {
	try {
	    Object nms = getClass("{cb}.inventory.CraftItemStack").getMethod("asNMSCopy", org.bukkit.inventory.ItemStack.class).invoke(null, item);
	    return nms != null && (Boolean) nms.getClass().getMethod("hasTag").invoke(nms);
	} catch (Exception e) {
	    return false;
	}
    }
}
