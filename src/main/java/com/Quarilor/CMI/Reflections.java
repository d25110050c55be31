/*
 * Wraps reflective calls into the running server's internal and CraftBukkit classes, next to a few
 * plain Bukkit calls. getClass turns the "{nms}" and "{cb}" placeholders into the running
 * version's packages, and getMinecraftClass, hasNbt, getItemInfo and the text helpers build on it.
 * Most methods catch their own failures and return null or false or only print the stack trace, so
 * callers must check results; getClass, getField, invokeMethod and getPlayerField throw instead.
 */
package com.Quarilor.CMI;

import com.Quarilor.CMI.Containers.CMIServerProperties;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Reaches into the running server where the Bukkit API has no method for it.
 */
public class Reflections {

    /**
     * Sets the motd the running server shows in the server list (its internal server's setMotd).
     */
    public void setMotd(String motd) {
	try {
	    // Bukkit's server object's getServer gives the internal server that holds the motd.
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
	// With save false nothing at all is changed.
	if (!save)
	    return;
	File file = new File(Bukkit.getWorldContainer(), "server.properties");
	Properties props = new Properties();
	try {
	    // A missing file is no error: the properties start empty and the file is created holding
	    // only this key.
	    if (file.isFile())
		try (InputStream in = new FileInputStream(file)) {
		    props.load(in);
		}
	    // String.valueOf turns Boolean.TRUE into "true" and a null value into "null".
	    props.setProperty(prop.getPath(), String.valueOf(value));
	    try (OutputStream out = new FileOutputStream(file)) {
		// store rewrites the whole file with this header and a timestamp line; comment lines of
		// the old file are not kept, since load skips them.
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
	// Creative and spectator keep their flight settings; only survival and adventure clear both
	// flying and allowed flight.
	if (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE) {
	    player.setFlying(false);
	    player.setAllowFlight(false);
	}
    }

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
	    // Both are private static maps of Enchantment, read with a null receiver; when either
	    // field is absent the stack trace is printed before either map is touched.
	    Field byKey = Enchantment.class.getDeclaredField("byKey");
	    byKey.setAccessible(true);
	    Field byName = Enchantment.class.getDeclaredField("byName");
	    byName.setAccessible(true);
	    Map<NamespacedKey, Enchantment> keys = (Map<NamespacedKey, Enchantment>) byKey.get(null);
	    Map<String, Enchantment> names = (Map<String, Enchantment>) byName.get(null);
	    if (disable) {
		// Removal keeps the Enchantment object itself, which the else branch puts back under the
		// same key and name.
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

    /**
     * A class of the server by name; "{nms}" stands for Minecraft's package of the running
     * version (net.minecraft.server.v1_15_R1) and "{cb}" for CraftBukkit's.
     */
    public Class<?> getClass(String name) throws ClassNotFoundException {
	String cb = Bukkit.getServer().getClass().getPackage().getName();
	// Example: a CraftBukkit package ending in ".v1_15_R1" gives "v1_15_R1", so "{nms}.World"
	// becomes "net.minecraft.server.v1_15_R1.World".
	String version = cb.substring(cb.lastIndexOf('.') + 1);
	return Class.forName(name.replace("{nms}", "net.minecraft.server." + version).replace("{cb}", cb));
    }

    /**
     * The field, declared on the class or one it extends, made accessible.
     */
    public Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
	// Walks from the class up through its superclasses, so a field the class redeclares wins over
	// the parent's of the same name.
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
	    // Pass null as obj for a static field; a failed read and a stored null both come back as
	    // null.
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
	    // getHandle is looked up on the player's runtime class, so a Player without such a public
	    // method gives null.
	    return player.getClass().getMethod("getHandle").invoke(player);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * The NBT of the block's block entity (a sign's lines, a spawner's settings); null for a block
     * without one.
     */
    public Object getNbt(Block block) {
	try {
	    BlockState state = block.getState();
	    return state.getClass().getMethod("getSnapshotNBT").invoke(state);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Whether the item carries an NBT tag (a name, lore, enchantments or custom data).
     */
    public boolean hasNbt(ItemStack item) {
	try {
	    Object nms = getClass("{cb}.inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
	    // The Boolean from hasTag is unboxed; a null copy or any reflective failure gives false.
	    return nms != null && (Boolean) nms.getClass().getMethod("hasTag").invoke(nms);
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * A field of Minecraft's block behind the material with the legacy id, as "strength" (mining
     * hardness) or "durability" (explosion resistance); null when it cannot be read.
     */
    public Object getItemInfo(int id, String field) {
	CMIMaterial cm = CMIMaterial.get(id, 0);
	if (cm.getMaterial() == null)
	    return null;
	try {
	    Object block = getClass("{cb}.util.CraftMagicNumbers").getMethod("getBlock", Material.class).invoke(null, cm.getMaterial());
	    // getField searches superclasses too, so a field declared on a parent block class is
	    // found.
	    return block == null ? null : getFieldValue(getField(block.getClass(), field), block);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * The item's NBT tag as text (SNBT), which NMS.modifyItemStack takes back; null without one.
     */
    public String getItemNbtText(ItemStack item) {
	try {
	    Object nms = getClass("{cb}.inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
	    Object tag = nms == null ? null : nms.getClass().getMethod("getTag").invoke(nms);
	    return tag == null ? null : tag.toString();
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Shows the written book to the player without giving it.
     */
    public void openBook(ItemStack book, Player player) {
	player.openBook(book);
    }

    /**
     * A class of Minecraft's package of the running version by its simple name ("ContainerAnvil",
     * "IChatBaseComponent$ChatSerializer"); null when there is none.
     */
    public Class<?> getMinecraftClass(String name) {
	// Error is caught as well, since loading a class can fail with a linkage error rather than an
	// exception.
	try {
	    return getClass("{nms}." + name);
	} catch (Exception | Error e) {
	    return null;
	}
    }

    /**
     * The public method of the class (or one it extends) by name that takes arguments of these
     * types; null when there is none.
     */
    public Method getMethod(String name, Class<?> clazz, Class<?>... args) {
	// getMethods lists only public methods, inherited ones included, in no fixed order, so among
	// several overloads that fit, which is returned is not fixed.
	for (Method one : clazz.getMethods()) {
	    if (!one.getName().equals(name) || one.getParameterCount() != args.length)
		continue;
	    boolean fits = true;
	    // A null entry in args matches any parameter type; otherwise the parameter must be the
	    // same as or a supertype of the given class, so Integer.class does not match an int
	    // parameter.
	    for (int i = 0; i < args.length; i++)
		fits = fits && (args[i] == null || one.getParameterTypes()[i].isAssignableFrom(args[i]));
	    if (fits)
		return one;
	}
	return null;
    }

    /**
     * Calls the object's public method of that name that takes nothing.
     */
    public Object invokeMethod(String name, Object obj) throws Exception {
	// Failures of the lookup or of the call, a missing method included, reach the caller.
	return obj.getClass().getMethod(name).invoke(obj);
    }

    public Object getPlayerHandle(Player player) {
	return getNmsPlayer(player);
    }

    /**
     * A field of the server's own player object ("inventory", "world", "playerConnection").
     */
    public Object getPlayerField(Player player, String name) throws Exception {
	Object handle = getNmsPlayer(player);
	// When the handle can't be had, this throws a NullPointerException to the caller instead of
	// returning null.
	return getField(handle.getClass(), name).get(handle);
    }

    /**
     * Minecraft's chat component of a JSON text ({"text": "..."}); null when it can't be made.
     */
    public Object textToIChatBaseComponent(String json) {
	try {
	    // The static a is called with a null receiver; when getMinecraftClass returns null the
	    // exception that follows is caught and null is returned.
	    return getMinecraftClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, json);
	} catch (Exception e) {
	    return null;
	}
    }
}
