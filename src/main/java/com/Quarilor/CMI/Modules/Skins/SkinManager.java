/*
 * Keeps a name-to-textures cache, mirrored to Skins.yml, and swaps the textures property on
 * players' game profiles. load reads the settings and refills the cache. getSkin and keep fill the
 * cache from online players. applySkin puts a cached or live skin on a player and refreshes how
 * others see him, and the join handler ties these together.
 */
package com.Quarilor.CMI.Modules.Skins;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.mojang.authlib.properties.Property;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Skins by player name: the textures of players seen on this server, kept in Skins.yml. There is
 * no outside skin service, so a name never seen here has no skin to apply. A player's chosen skin
 * is put on again when he joins.
 */
public class SkinManager implements Listener {

    private final CMI plugin;
    /**
     * Keyed by lowercase name, so lookups ignore case; writes that also touch the file go through
     * synchronized methods.
     */
    private final Map<String, Property> cache = new ConcurrentHashMap<String, Property>();
    private boolean enabled = true;
    private boolean steveOnOff = false;
    private boolean requireSpecificPerm = false;
    private ConfigReader file;

    public SkinManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	// Each setting gets its comment and default written, then the config is saved, so missing keys
	// appear in the file.
	c.addComment("Skins.Enabled", "Lets the skin command change players' skins");
	enabled = c.get("Skins.Enabled", true);
	c.addComment("Skins.SteveOnOff", "skin off takes the skin off altogether instead of putting the player's own back");
	steveOnOff = c.get("Skins.SteveOnOff", false);
	c.addComment("Skins.RequireSpecificPerm", "Each skin needs its own permission, cmi.command.skin.perm.[skinName]");
	requireSpecificPerm = c.get("Skins.RequireSpecificPerm", false);
	c.save();
	// Cleared before reading, so a reload drops names removed from the file.
	cache.clear();
	try {
	    file = new ConfigReader("Skins.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    // Without a file the cache stays empty, and keep and removeSkinFromCache change only
	    // memory.
	    return;
	}
	file.header(Arrays.asList("Skin textures seen on this server by player name (skin cache)"));
	ConfigurationSection section = file.getC().getConfigurationSection("Skins");
	// Each key under Skins is a name with Value and Signature children, read as a textures
	// property.
	if (section != null)
	    for (String one : section.getKeys(false))
		cache.put(one.toLowerCase(), new Property("textures", section.getString(one + ".Value"), section.getString(one + ".Signature")));
    }

    public boolean isEnabled() {
	return enabled;
    }

    public boolean isSteveOnOff() {
	return steveOnOff;
    }

    public boolean isRequireSpecificPerm() {
	return requireSpecificPerm;
    }

    /**
     * The skin of that name: an online player's own (kept for later), else the one kept.
     */
    private Property getSkin(String name) {
	Player owner = plugin.getServer().getPlayerExact(name);
	// A player wearing another skin has that skin in his profile, so his own is taken from the
	// cache instead.
	if (owner != null && !plugin.getPlayerManager().getUser(owner).hasOtherSkin()) {
	    Property own = textures(owner);
	    if (own != null) {
		keep(name, own);
		return own;
	    }
	}
	return cache.get(name.toLowerCase());
    }

    private static Property textures(Player player) {
	// Returns the first textures property, or null when the profile has none.
	for (Property one : ((CraftPlayer) player).getProfile().getProperties().get("textures"))
	    return one;
	return null;
    }

    private synchronized void keep(String name, Property skin) {
	Property old = cache.put(name.toLowerCase(), skin);
	// A value equal to the one already kept skips the file write; the signature is not compared.
	if (file == null || old != null && old.getValue().equals(skin.getValue()))
	    return;
	file.getC().set("Skins." + name.toLowerCase() + ".Value", skin.getValue());
	file.getC().set("Skins." + name.toLowerCase() + ".Signature", skin.getSignature());
	file.save();
    }

    public synchronized void removeSkinFromCache(String name) {
	// A null name, a name not cached or a missing file means nothing is written.
	if (name == null || cache.remove(name.toLowerCase()) == null || file == null)
	    return;
	file.getC().set("Skins." + name.toLowerCase(), null);
	file.save();
    }

    /**
     * Puts the skin of that name on the player and shows him anew to everyone; false when he is
     * offline or there is no such skin.
     */
    public boolean applySkin(Player player, String name) {
	if (player == null || name == null)
	    return false;
	Property skin = getSkin(name);
	if (skin == null)
	    return false;
	Property own = textures(player);
	// The player's own textures are kept under his name while they are still his own. Then every
	// textures property is removed before the new one goes in, so the profile ends with just one.
	if (own != null && !plugin.getPlayerManager().getUser(player).hasOtherSkin())
	    keep(player.getName(), own);
	((CraftPlayer) player).getProfile().getProperties().removeAll("textures");
	((CraftPlayer) player).getProfile().getProperties().put("textures", skin);
	// Without NMS the profile changes, but players who already see him are not refreshed.
	if (plugin.getNMS() != null)
	    plugin.getNMS().updatePlayerViaPackets(player);
	return true;
    }

    /**
     * Keeps the joining player's own skin and puts his chosen one on.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
	Player player = event.getPlayer();
	Property own = textures(player);
	// Kept before the chosen skin is put on, since that replaces the profile's textures.
	if (own != null)
	    keep(player.getName(), own);
	CMIUser user = plugin.getPlayerManager().getUser(player);
	if (user.hasOtherSkin())
	    applySkin(player, user.getSkin());
    }
}
