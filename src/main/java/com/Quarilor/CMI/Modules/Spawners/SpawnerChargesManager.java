/*
 * Reads charge groups from the config into an ordered map, picks a player's group by permission,
 * changes the type a spawner block spawns, and builds a paged picker GUI of spawnable living
 * types. The groups map is filled only by load, so getGroup returns null for everyone until load
 * has run. Each picker button runs the spawner command with the chosen type, and the pagination
 * control reopens the picker through the same command with a "-p:" page flag.
 */
package com.Quarilor.CMI.Modules.Spawners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.list.spawner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Spawner types and charges: the charge groups from the config (a player is in the group with
 * the most charges whose cmi.spawners.charge.[group] he has), the type picker and type changes.
 */
public class SpawnerChargesManager {

    /**
     * Number of type buttons PageInfo puts on one picker page.
     */
    private static final int PER_PAGE = 45;
    private final CMI plugin;
    /**
     * Keys are lower-cased group names in config order, so two groups differing only by case leave
     * just the later one.
     */
    private final Map<String, ChargeGroup> groups = new LinkedHashMap<>();

    public SpawnerChargesManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	// Cleared first so groups removed from the config disappear on reload.
	groups.clear();
	ConfigReader c = plugin.getConfigManager().getConfig();
	if (c == null)
	    return;
	c.addComment("Spawners.Charges.Groups", "Charge groups: spawners a player may break in a row and seconds for one charge to come back.",
	    "A player is in the group with the most charges whose cmi.spawners.charge.[group] he has");
	// With no groups configured, a default group of 3 charges and 600 seconds is asked for before
	// the section is read below.
	if (c.getC().getConfigurationSection("Spawners.Charges.Groups") == null) {
	    c.get("Spawners.Charges.Groups.default.Charges", 3);
	    c.get("Spawners.Charges.Groups.default.Cooldown", 600);
	}
	for (String one : c.getC().getConfigurationSection("Spawners.Charges.Groups").getKeys(false)) {
	    String path = "Spawners.Charges.Groups." + one + ".";
	    // A group missing Charges gets 1 and one missing Cooldown gets 600 seconds, read as a
	    // double.
	    groups.put(one.toLowerCase(), new ChargeGroup(one, c.get(path + "Charges", 1), c.get(path + "Cooldown", 600D)));
	}
	// Saves so the added comment and any defaults are written back.
	c.save();
    }

    /**
     * The player's charge group, null when he has none.
     */
    public ChargeGroup getGroup(Player player) {
	if (player == null)
	    return null;
	ChargeGroup best = null;
	for (ChargeGroup one : groups.values()) {
	    // Strictly greater keeps the first of equal groups in config order; with default at 3 and
	    // vip at 5 and both permissions, the result is vip.
	    if (CMIPerm.spawners_charge_$1.hasPermission(player, one.getName().toLowerCase()) && (best == null || one.getCharges() > best.getCharges()))
		best = one;
	}
	return best;
    }

    /**
     * Makes the spawner block spawn the type; false for a block that is no spawner or a type that
     * can't be spawned.
     */
    public boolean changeSpawnerType(Block block, EntityType type) {
	// Non-living or non-spawnable types are refused before the block is touched.
	if (block == null || type == null || !type.isAlive() || !type.isSpawnable())
	    return false;
	BlockState state = block.getState();
	if (!(state instanceof CreatureSpawner))
	    return false;
	((CreatureSpawner) state).setSpawnedType(type);
	// The forced update writes the new type and its result is the method's result.
	return state.update(true);
    }

    public void openSpawnerPickerUI(Player player) {
	openSpawnerPickerUI(player, 1);
    }

    /**
     * A page of the living types with a spawn egg icon where there is one; a click runs
     * /cmi spawner [type] for the spawner the player looks at.
     */
    public void openSpawnerPickerUI(Player player, int page) {
	List<EntityType> types = new ArrayList<>();
	// Lists every alive and spawnable type except the player.
	for (EntityType one : EntityType.values())
	    if (one.isAlive() && one.isSpawnable() && one != EntityType.PLAYER)
		types.add(one);
	PageInfo pi = new PageInfo(PER_PAGE, types.size(), page);
	CMIGui gui = new CMIGui(player);
	gui.setTitle(plugin.getIM("spawner", "pickOne"));
	// Counts only the buttons placed, so every page fills from slot 0.
	int slot = 0;
	// PageInfo decides per entry whether it falls before this page (skipped) or after it (loop
	// ends).
	for (EntityType one : types) {
	    if (pi.isContinue())
		continue;
	    if (pi.isBreak())
		break;
	    // For ZOMBIE this looks up ZOMBIE_SPAWN_EGG; a type without such a material shows a
	    // spawner icon instead.
	    CMIMaterial egg = CMIMaterial.get(one.name() + "_SPAWN_EGG");
	    CMIGuiButton b = new CMIGuiButton(slot++, (egg.isNone() ? CMIMaterial.SPAWNER : egg).newItemStack());
	    b.setName("&e" + one.name().toLowerCase());
	    // For example "cmi spawner zombie" when the label is cmi, so the click goes through the
	    // normal command with its permission checks.
	    b.addCommand(plugin.getCommandManager().getLabel() + " spawner " + one.name().toLowerCase());
	    gui.addButton(b);
	}
	gui.addPagination(pi, new spawner(), "-p:");
	gui.open();
    }
}
