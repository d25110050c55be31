/*
 * Owns all holograms by lowercase name and decides which players are sent which hologram. check
 * compares each hologram's range against a player and calls update or hide only when the shown
 * state must change, so repeated checks resend nothing. Join, the delayed teleport check and
 * settings changes all go through check. load and save map each persistent hologram to a section
 * of holograms.yml holding location, lines, commands, spacing and range. The settings GUI edits a
 * hologram in place, then changed rebuilds it, resends it, saves and reopens the GUI.
 */
package com.Quarilor.CMI.Modules.Holograms;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.commands.list.hologram;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Keeps the holograms (the persistent ones in holograms.yml) and shows each to the players in
 * its range, hiding it from those who left it: on join, after a teleport and every second.
 */
public class HologramManager implements Listener {

    private final CMI plugin;
    /**
     * Keys are lowercase names, so lookups ignore case; after load the order is the file order.
     */
    private final LinkedHashMap<String, CMIHologram> holograms = new LinkedHashMap<String, CMIHologram>();

    public HologramManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "holograms.yml");
    }

    public void load() {
	// Starts empty, so a missing file leaves no holograms.
	holograms.clear();
	if (!getFile().isFile())
	    return;
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());
	for (String key : cfg.getKeys(false)) {
	    ConfigurationSection sec = cfg.getConfigurationSection(key);
	    Location loc = sec == null ? null : CMILocation.fromDbString(sec.getString("Location"));
	    if (loc == null) {
		plugin.consoleMessage("&cHologram " + key + " has no valid location");
		continue;
	    }
	    // Built with no lines, so its pages must be rebuilt after the lists below are filled,
	    // which updatePages does.
	    CMIHologram holo = new CMIHologram(key, loc);
	    holo.getLines().addAll(sec.getStringList("Lines"));
	    holo.getCommands().addAll(sec.getStringList("Commands"));
	    // Missing keys keep CMIHologram's defaults, spacing 0.28 and range 32.
	    holo.setSpacing(sec.getDouble("Spacing", holo.getSpacing()));
	    holo.setRange(sec.getDouble("Range", holo.getRange()));
	    holo.makePersistent();
	    holo.updatePages();
	    holograms.put(key.toLowerCase(Locale.ROOT), holo);
	}
    }

    public void save() {
	// A fresh configuration rewrites the whole file, so a hologram that is not persistent never
	// appears in it, and one removed from the map drops out of it.
	YamlConfiguration cfg = new YamlConfiguration();
	for (CMIHologram holo : holograms.values()) {
	    if (!holo.isPersistent())
		continue;
	    String key = holo.getName();
	    cfg.set(key + ".Location", CMILocation.toDbString(holo.getLocation()));
	    cfg.set(key + ".Lines", holo.getLines());
	    cfg.set(key + ".Commands", holo.getCommands());
	    cfg.set(key + ".Spacing", holo.getSpacing());
	    cfg.set(key + ".Range", holo.getRange());
	}
	try {
	    cfg.save(getFile());
	} catch (Exception e) {
	    plugin.consoleMessage("&cCan't save " + getFile() + ": " + e);
	}
    }

    public CMIHologram getByName(String name) {
	return name == null ? null : holograms.get(name.toLowerCase(Locale.ROOT));
    }

    /** A name already taken keeps its hologram. */
    public void addHologram(CMIHologram holo) {
	// Compared by lowercase name, so "Shop" and "shop" clash.
	if (getByName(holo.getName()) != null)
	    return;
	holograms.put(holo.getName().toLowerCase(Locale.ROOT), holo);
	// Checking every online player shows the new hologram at once to those already in range;
	// nothing is saved here.
	for (Player one : Bukkit.getOnlinePlayers())
	    check(one);
    }

    public void removeHolo(CMIHologram holo) {
	// Removed from the map first, then hidden from its viewers, then saved so the file no longer
	// holds it.
	holograms.remove(holo.getName().toLowerCase(Locale.ROOT));
	for (UUID one : holo.getViewers()) {
	    Player player = Bukkit.getPlayer(one);
	    if (player != null)
		holo.hide(player);
	}
	save();
    }

    /**
     * Hides the hologram from everyone it was shown to; on the next tick, once its pages are
     * rebuilt, the players in range are sent it again.
     */
    public void resetHoloForAllPlayers(CMIHologram holo) {
	for (UUID one : holo.getViewers()) {
	    Player player = Bukkit.getPlayer(one);
	    if (player != null)
		holo.hide(player);
	}
	// Deferred one tick; hiding emptied the shown records, so check treats everyone in range as
	// not shown and sends the rebuilt page.
	Bukkit.getScheduler().runTask(plugin, this::checkAll);
    }

    /**
     * Holograms of the location's world nearest first, then those of other worlds.
     */
    public List<CMIHologram> getHologramsByDistance(Location loc) {
	List<CMIHologram> list = new ArrayList<CMIHologram>(holograms.values());
	// A hologram in another world gets Double.MAX_VALUE, and List.sort is stable, so those keep
	// the map's order after all the nearer ones.
	list.sort(Comparator.comparingDouble(h -> h.getLocation().getWorld() != null && h.getLocation().getWorld().equals(loc.getWorld()) ? h.getLocation().distance(
	    loc) : Double.MAX_VALUE));
	return list;
    }

    /** Shows each hologram in the player's range that he doesn't see yet, hides the others. */
    public void check(Player player) {
	for (CMIHologram holo : holograms.values()) {
	    boolean in = holo.isInRange(player);
	    // A hologram already shown is not resent here, so changed text reaches players only
	    // through update or a reset.
	    if (in && !holo.isShownTo(player))
		holo.update(player);
	    else if (!in && holo.isShownTo(player))
		holo.hide(player);
	}
    }

    public void checkAll() {
	for (Player one : Bukkit.getOnlinePlayers())
	    check(one);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
	check(event.getPlayer());
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
	Player player = event.getPlayer();
	// Checked a tick later because the teleport event fires before the player moves; the online
	// test covers a player who left in between.
	Bukkit.getScheduler().runTask(plugin, () -> {
	    if (player.isOnline())
		check(player);
	});
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
	// Hiding drops the player's records, so no hologram counts him as a viewer after he leaves.
	for (CMIHologram holo : holograms.values())
	    holo.hide(event.getPlayer());
    }

    /**
     * The settings GUI: left click raises a value, right click lowers it, shift ten times as
     * much; relocate moves the hologram to the player, teleport takes him there.
     */
    public void openGui(Player player, CMIHologram holo) {
	CMIGui gui = new CMIGui(player);
	gui.setTitle(holo.getName());
	Location l = holo.getLocation();
	String[] axes = { "X", "Y", "Z" };
	// Values captured when the GUI opens; each click reopens it through changed, so the labels
	// show the new coordinates.
	double[] values = { l.getX(), l.getY(), l.getZ() };
	for (int i = 0; i < 3; i++) {
	    // Copied into a final local so each button's action moves along its own axis: 0 is X, 1 is
	    // Y, 2 is Z.
	    final int axis = i;
	    CMIGuiButton b = new CMIGuiButton(i, CMIMaterial.ARROW, plugin.getIM(hologram.class, "move" + axes[i], "[" + axes[i].toLowerCase() + "]", String.format(
		Locale.ROOT, "%.2f", values[i])));
	    for (String one : plugin.getLM().getMessageList("command.hologram.info.shift"))
		b.addLore(one);
	    gui.addButton(b.setAction((p, click) -> {
		// Left gives +0.01, shift left +0.1, right -0.01, shift right -0.1.
		double step = (click == GUIClickType.LeftShift || click == GUIClickType.RightShift ? 0.1 : 0.01) * (click == GUIClickType.Right
		    || click == GUIClickType.RightShift ? -1 : 1);
		holo.setLocation(holo.getLocation().clone().add(axis == 0 ? step : 0, axis == 1 ? step : 0, axis == 2 ? step : 0));
		changed(p, holo);
	    }));
	}
	gui.addButton(new CMIGuiButton(4, CMIMaterial.COMPASS, plugin.getIM(hologram.class, "range", "[blocks]", (int) holo.getRange())).setAction((p, click) -> {
	    int step = (click == GUIClickType.LeftShift || click == GUIClickType.RightShift ? 10 : 1) * (click == GUIClickType.Right
		|| click == GUIClickType.RightShift ? -1 : 1);
	    // Range stays at least 1: at 5, a shift right click gives max(1, -5) = 1.
	    holo.setRange(Math.max(1, holo.getRange() + step));
	    changed(p, holo);
	}));
	gui.addButton(new CMIGuiButton(5, CMIMaterial.LADDER, plugin.getIM(hologram.class, "text", "[space]", String.format(Locale.ROOT, "%.2f", holo.getSpacing())))
	    .setAction((p, click) -> {
		double step = (click == GUIClickType.LeftShift || click == GUIClickType.RightShift ? 0.1 : 0.01) * (click == GUIClickType.Right
		    || click == GUIClickType.RightShift ? -1 : 1);
		// Spacing stays at least 0.01: at 0.05, a shift right click gives max(0.01, -0.05) = 0.01.
		holo.setSpacing(Math.max(0.01, holo.getSpacing() + step));
		changed(p, holo);
	    }));
	gui.addButton(new CMIGuiButton(7, CMIMaterial.ENDER_PEARL, plugin.getIM(hologram.class, "teleport")).setAction((p, click) -> p.teleport(holo.getLocation())));
	gui.addButton(new CMIGuiButton(8, CMIMaterial.ARMOR_STAND, plugin.getIM(hologram.class, "relocate")).setAction((p, click) -> {
	    // Placed one block above the player's feet.
	    holo.setLocation(p.getLocation().clone().add(0, 1, 0));
	    changed(p, holo);
	}));
	gui.open();
    }

    /**
     * Order matters: pages are rebuilt before the reset schedules the resend, then the file is
     * saved, then the GUI reopens with the new values.
     */
    private void changed(Player player, CMIHologram holo) {
	holo.updatePages();
	resetHoloForAllPlayers(holo);
	save();
	openGui(player, holo);
    }
}
