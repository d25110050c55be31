/*
 * Loads the signs from Signs.yml, saves them back and runs a one-second timer that rewrites due
 * signs. It also opens the settings menu for a sign. Signs are looked up by a world:x:y:z key.
 * Each timer pass finds the nearest player within a sign's range. Only if one is found does it
 * check the sign's interval, take its next four lines, fill in placeholders for that player,
 * translate & colour codes and push the block state to the world. Every menu click changes the
 * sign and saves the whole file straight away.
 */
package com.Quarilor.CMI.Modules.DynamicSigns;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * The dynamic signs, kept in Signs.yml. Every second each sign whose interval passed and that
 * has a player within range is written again with the next lines, placeholders filled for the
 * nearest player.
 */
public class SignManager {

    private final CMI plugin;
    /**
     * Keyed like "world:10:64:-5", so adding a sign at an existing block replaces the old one.
     * Insertion order decides the numbering in save.
     */
    private final LinkedHashMap<String, CMISign> signs = new LinkedHashMap<>();

    public SignManager(CMI plugin) {
	this.plugin = plugin;
    }

    private static String key(Location loc) {
	return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "Signs.yml");
    }

    public CMISign getByLoc(Location loc) {
	// A null location or world gives null instead of failing inside key().
	return loc == null || loc.getWorld() == null ? null : signs.get(key(loc));
    }

    public void addSign(CMISign sign) {
	signs.put(key(sign.getLoc()), sign);
    }

    public void load() {
	signs.clear();
	ConfigurationSection sec = YamlConfiguration.loadConfiguration(getFile()).getConfigurationSection("Signs");
	if (sec != null) {
	    for (String one : sec.getKeys(false)) {
		// Entries whose location cannot be read are skipped.
		Location loc = CMILocation.fromDbString(sec.getString(one + ".Loc"));
		if (loc == null)
		    continue;
		CMISign sign = new CMISign(loc);
		// Passing the values through the setters applies their clamps, with 1 second and 16 blocks
		// as defaults.
		sign.setLines(sec.getStringList(one + ".Lines"));
		sign.setInterval(sec.getInt(one + ".Interval", 1));
		sign.setRange(sec.getInt(one + ".Range", 16));
		sign.setIndividual(sec.getBoolean(one + ".Individual", false));
		addSign(sign);
	    }
	}
	// A 20-tick delay and period is one second at the normal 20 ticks per second.
	plugin.getServer().getScheduler().runTaskTimer(plugin, this::updateSigns, 20L, 20L);
    }

    public void save() {
	YamlConfiguration cfg = new YamlConfiguration();
	int i = 0;
	for (CMISign one : signs.values()) {
	    // Entries are numbered 0 to n-1 anew on each save, because the file is rebuilt from the
	    // map and not patched.
	    String path = "Signs." + i++;
	    cfg.set(path + ".Loc", CMILocation.toDbString(one.getLoc()));
	    cfg.set(path + ".Lines", one.getLinesAsList());
	    cfg.set(path + ".Interval", one.getInterval());
	    cfg.set(path + ".Range", one.getRange());
	    cfg.set(path + ".Individual", one.isIndividual());
	}
	try {
	    cfg.save(getFile());
	} catch (IOException e) {
	    plugin.consoleMessage("&cCan't save " + getFile() + ": " + e);
	}
    }

    /**
     * Writes every due sign with a player in range; a sign whose block is gone is left alone.
     */
    public void updateSigns() {
	// While the module is off the timer keeps firing but writes nothing.
	if (!CMIModule.dynamicsigns.isEnabled())
	    return;
	long now = System.currentTimeMillis();
	for (CMISign one : signs.values()) {
	    Location loc = one.getLoc();
	    Player nearest = null;
	    // Starting at the range means only players within that distance of the block centre count.
	    // With <=, an equal distance goes to the player checked later.
	    double best = one.getRange();
	    for (Player p : loc.getWorld().getPlayers()) {
		double d = p.getLocation().distance(loc.clone().add(0.5, 0.5, 0.5));
		if (d <= best) {
		    best = d;
		    nearest = p;
		}
	    }
	    // The player test comes first because isTimeToUpdate records the time. Checking it with
	    // nobody near would use up the interval without a write.
	    if (nearest == null || !one.isTimeToUpdate(now))
		continue;
	    BlockState state = loc.getBlock().getState();
	    // A block that is no longer a sign is skipped, but its entry stays in the map and the
	    // file.
	    if (!(state instanceof Sign))
		continue;
	    // nextView advances the scroll, so it is called only when the sign is actually written.
	    List<String> view = one.nextView();
	    for (int i = 0; i < 4; i++)
		((Sign) state).setLine(i, ChatColor.translateAlternateColorCodes('&', plugin.getPlaceholderAPIManager().updatePlaceHolders(nearest, view.get(i))));
	    // The setLine calls only change the captured state; update() writes them to the block.
	    state.update();
	}
    }

    /**
     * The sign's settings: individual on or off, update interval and range (left click lowers,
     * right click raises).
     */
    public void openGui(Player player, CMISign sign) {
	CMIGui gui = new CMIGui(player);
	gui.setTitle("&7Dynamic sign");
	gui.addButton(new CMIGuiButton(0, CMIMaterial.LEVER.newItemStack()) {
	    @Override
	    public void click(GUIClickType type) {
		sign.setIndividual(!sign.isIndividual());
		save();
		updateLooks();
		update(gui);
	    }

	    @Override
	    public void updateLooks() {
		setName(plugin.getIM("dsign", "individual", "[state]", plugin.getMsg(sign.isIndividual() ? LC.info_variables_True
		    : LC.info_variables_False)));
	    }
	});
	gui.addButton(new CMIGuiButton(1, CMIMaterial.CLOCK.newItemStack()) {
	    @Override
	    public void click(GUIClickType type) {
		sign.setInterval(sign.getInterval() + (type == GUIClickType.Left || type == GUIClickType.LeftShift ? -1 : 1));
		save();
		updateLooks();
		update(gui);
	    }

	    @Override
	    public void updateLooks() {
		setName(plugin.getIM("dsign", "interval", "[second]", sign.getInterval()));
	    }
	});
	gui.addButton(new CMIGuiButton(2, CMIMaterial.COMPASS.newItemStack()) {
	    @Override
	    public void click(GUIClickType type) {
		sign.setRange(sign.getRange() + (type == GUIClickType.Left || type == GUIClickType.LeftShift ? -1 : 1));
		save();
		updateLooks();
		update(gui);
	    }

	    @Override
	    public void updateLooks() {
		setName(plugin.getIM("dsign", "range", "[blocks]", sign.getRange()));
	    }
	});
	gui.open();
    }
}
