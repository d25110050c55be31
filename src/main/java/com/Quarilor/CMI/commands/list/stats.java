/*
 * Builds a statistics report for one online player and sends it to the command sender as a series
 * of message lines. perform walks every CMIStatistic, maps it to a Bukkit Statistic through the
 * stats manager, and prints a group only for a few anchor statistics (play time, time since death,
 * walking, damage, kills, blocks, items, interactions, inspections, chests). getTotal sums a
 * statistic over every material or entity type and leaves the per-name values in the shared most
 * map. getList must run right after getTotal, because it sorts, reads and then clears that map.
 * Message texts come from the keys whose defaults getExtra supplies.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Statistics.StatsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;
import com.Quarilor.CMI.utils.VersionChecker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class stats implements Cmd {

    /**
     * Per-name values left by the latest getTotal call; both getTotal and getList clear it, so
     * each list reflects only the statistic summed just before it.
     */
    HashMap<String, Long> most = new HashMap<String, Long>();
    /**
     * Always two decimals, for example 1234.5 becomes "1234.50" and 7 becomes "7.00".
     */
    NumberFormat formatter = new DecimalFormat("#0.00");

    @Override
    public void getExtra(ConfigReader c) {
        c.get("distanceCM", "&e[value]&6cm");
        c.get("distanceM", "&e[value]&6m");
        c.get("distanceKm", "&e[value]&6km");
        c.get("list", "&e[name]:&6[amount]");
        c.get("listCover", "&e([list]&e)");
        c.get("Quit", "&eGames Quit: &6[value]");
        c.get("PlayTime", "&eTime Played: &6[value]");
        c.get("SneakTime", "&eSneak time: &6[value]");
        c.get("Sleep", "&eSleep in bed: &6[value]");
        c.get("Joined", "&eJoined on: &6[time]");
        c.get("Jumps", "&eJumps: &6[value]");

        c.get("SinceDeath", "&eSince Last Death: &6[value]");
        c.get("Deaths", "&eNumber of Deaths: &6[value]");
        c.get("DeathsByMonsters", "&eKilled by monsters: &6[value]");

        c.get("TotalDistance", "&eTotal distance traveled: &6[value]");
        c.get("Walk", "&eWalked: &6[value]");
        c.get("Crouch", "&eCrouched: &6[value]");
        c.get("Sprint", "&eSprinted: &6[value]");
        c.get("Swim", "&eSwum: &6[value]");
        c.get("Fall", "&eFallen: &6[value]");
        c.get("Climb", "&eClimbed: &6[value]");

        c.get("Fly", "&eFlown: &6[value]");
        c.get("Dive", "&eDove: &6[value]");

        c.get("Minecart", "&eMinecart: &6[value]");
        c.get("Boat", "&eBoat: &6[value]");
        c.get("Pig", "&ePig: &6[value]");
        c.get("Horse", "&eHorse: &6[value]");
        c.get("Elytra", "&eElytra: &6[value]");

        c.get("Damage", "&eDamage &6[dealt] [taken]");
        c.get("DamageDealt", "&eDealt: &6[value]");
        c.get("DamageTaken", "&eTaken: &6[value]");
        c.get("JUMP", "&eJumps: &6[value]");

        c.get("Kills", "&eKills &6");
        c.get("KillsMob", "&eMob: &6[value]");
        c.get("KillsPlayer", " &ePlayer: &6[value]");

        c.get("Blocks", "&eBlocks &6");
        c.get("BlocksMined", "&eMined: &6[value]");
        c.get("BlocksPlaced", " &ePlaced: &6[value]");

        c.get("Items", "&eItems &6");
        c.get("ItemsUsed", "&eUse:&6[value]");
        c.get("ItemsDrop", "&eDrop:&6[value]");
        c.get("ItemsPicked", "&ePick:&6[value]");
        c.get("ItemsBroken", "&eBroke:&6[value]");
        c.get("ItemsCrafted", " &eCraft:&6[value]");
        c.get("ItemsEnchanted", " &eEnchant:&6[value]");

        c.get("Opened", "&eOpened &6[list]");
        c.get("OpenChest", "&eChest:&6[value]");
        c.get("OpenEnder", "&eEnderChest:&6[value]");
        c.get("OpenShulker", "&eShulkerBox:&6[value]");

        c.get("Interacted", "&eInteracted &6[list]");
        c.get("InteractBeacon", "&eBeacon:&6[value]");
        c.get("InteractBrewingStand", "&eBrewStand:&6[value]");
        c.get("InteractCraftTable", "&eCraftTable:&6[value]");
        c.get("InteractFurnace", "&eFurnace:&6[value]");
        c.get("Inspected", "&eInspected &6[list]");
        c.get("InspectDispenser", "&eDispenser:&6[value]");
        c.get("InspectDropper", "&eDropper:&6[value]");
        c.get("InspectHopper", "&eHopper:&6[value]");

        // One extra key per CMIStatistic under "Statistics.", defaulting to that statistic's own
        // name.
        for (StatsManager.CMIStatistic one : StatsManager.CMIStatistic.values()) {
            c.get("Statistics." + one.name(), one.getName());
        }
    }

    @Override
    @CAnnotation(
	priority = 257, 
	info = "&eCheck players stats", 
	args = "(playerName)", 
	tab = "playername", 	
	explanation = {},
	regVar = {
		0 ,
		1
	},
	consoleVar = 1,
	alias = true, 
	others = true
    )
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String userName = null;
	// With no argument userName stays null and getUser decides which user that means.
	if (args.length > 0)
	    userName = args[0];

	CMIUser user = plugin.getUser(sender, userName, this);
	// Every value below is read from the live Player, so a user without an online player gets no
	// report and the method returns null rather than true.
	if (user == null || user.getPlayer() == null) {
	    return null;
	}

	Player p = user.getPlayer();

	long start = System.currentTimeMillis();

	long current = System.currentTimeMillis() - start;
	plugin.sendMessage(sender, LC.info_Spliter);

	// Statistics with no Bukkit counterpart on this server are skipped, and most others fall
	// through both switches and print nothing; only the anchor cases below produce output.
	for (StatsManager.CMIStatistic st : StatsManager.CMIStatistic.values()) {
	    Statistic statistic = plugin.getStatsManager().getStatistic(st);
	    if (statistic == null)
		continue;

	    RawMessage rm = new RawMessage();

	    String left = "";
	    String right = "";

	    // Play time constant differs between server versions, so it is matched by name
	    switch (statistic.name()) {
	    case "PLAY_ONE_TICK":
	    case "PLAY_ONE_MINUTE":
		// Total play time comes from the CMI user record rather than from the Bukkit statistic
		// that matched.
		long totalTime = user.getTotalPlayTime(false);
		String playTimeText = plugin.getTimeManager().to24hourShort(totalTime);
		playTimeText = plugin.getIM(this, "PlayTime", "[value]", playTimeText);

		long time = p.getStatistic(Statistic.LEAVE_GAME);
		String sTime = plugin.getIM(this, "Quit", "[value]", time);
		sTime += " \n" + plugin.getIM(this, "Joined", "[time]", DateFormat.MiliToDate(p.getFirstPlayed()));

		try {
		    // The try blocks catch NoSuchFieldError so that a server whose Statistic enum lacks
		    // the constant just omits that line.
		    time = p.getStatistic(Statistic.SNEAK_TIME);
		    // SNEAK_TIME counts ticks, and 50 ms per tick turns it into milliseconds, for example
		    // 1200 ticks become 60000 ms, one minute.
		    String tl24hourShort = plugin.getTimeManager().to24hourShort(time * 50L);
		    sTime += " \n" + plugin.getIM(this, "SneakTime", "[value]", tl24hourShort);
		} catch (NoSuchFieldError e) {
		}

		try {
		    time = p.getStatistic(Statistic.SLEEP_IN_BED);
		    // Zero counts are left out of the detail text.
		    if (time != 0)
			sTime += " \n" + plugin.getIM(this, "Sleep", "[value]", time);
		} catch (NoSuchFieldError e) {
		}

		time = p.getStatistic(Statistic.JUMP);
		if (time != 0)
		    sTime += " \n" + plugin.getIM(this, "Jumps", "[value]", time);

		// The play time line is paired with the quit, join, sneak, sleep and jump details gathered
		// above.
		rm.add(playTimeText, sTime);
		rm.show(sender);
		// continue skips the second switch, because this group has already been shown.
		continue;
	    default:
		break;
	    }

	    switch (statistic) {
	    case TIME_SINCE_DEATH:
		long time = p.getStatistic(Statistic.TIME_SINCE_DEATH);
		// Time since death is also counted in ticks, converted at 50 ms per tick as for sneak
		// time.
		String tl24hourShort = plugin.getTimeManager().to24hourShort(time * 50L);
		tl24hourShort = plugin.getIM(this, "SinceDeath", "[value]", tl24hourShort);

		time = p.getStatistic(Statistic.DEATHS);
		if (time != 0)
		    right = plugin.getIM(this, "Deaths", "[value]", time);

		// getTotal fills the most map with kills per entity type, so the getList call just below
		// shows the top five killers.
		time = getTotal(Statistic.ENTITY_KILLED_BY, p);
		if (time != 0) {
		    right += " \n" + plugin.getIM(this, "DeathsByMonsters", "[value]", time);
		    right += " \n" + getList();
		}

		rm.add(tl24hourShort, right);

		rm.show(sender);
		break;
	    case WALK_ONE_CM:
		// The total starts from CMI's own TRAVEL statistic; from 1.13 on, walking on water is
		// added, looked up by name because the constant does not exist on older servers.
		time = user.getStatistic(StatsManager.CMIStatistic.TRAVEL);
		try {
		    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1))
			time += p.getStatistic(Statistic.valueOf("WALK_ON_WATER_ONE_CM"));
		} catch (NoSuchFieldError e) {
		}

		// The overall distance is the first text; the per-mode distances below are joined into the
		// second text with " \n".
		left = plugin.getIM(this, "TotalDistance", "[value]", convertDistance(time));

		try {
		    time = p.getStatistic(Statistic.WALK_ONE_CM);
		    if (time != 0) {
			right = plugin.getIM(this, "Walk", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.SPRINT_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Sprint", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.SWIM_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Swim", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.FALL_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Fall", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.CROUCH_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Crouch", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.CLIMB_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Climb", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    // Underwater walking is named differently before and after 1.13, so the name is chosen
		    // by version and resolved at run time.
		    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)) {
			time = p.getStatistic(Statistic.valueOf("WALK_UNDER_WATER_ONE_CM"));
		    } else {
			time = p.getStatistic(Statistic.valueOf("DIVE_ONE_CM"));
		    }

		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Dive", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}

		try {
		    time = p.getStatistic(Statistic.BOAT_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Boat", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.FLY_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Fly", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}

		try {
		    time = p.getStatistic(Statistic.HORSE_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Horse", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.MINECART_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Minecart", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.PIG_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Pig", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}
		try {
		    time = p.getStatistic(Statistic.AVIATE_ONE_CM);
		    if (time != 0) {
			right += " \n" + plugin.getIM(this, "Elytra", "[value]", convertDistance(time));
		    }
		} catch (NoSuchFieldError e) {
		}

		rm.add(left, right);

		rm.show(sender);
		break;

	    case DAMAGE_DEALT:
		time = p.getStatistic(Statistic.DAMAGE_DEALT);
		// Damage is divided by ten before formatting, for example 235 becomes "23.50".
		String left2 = plugin.getIM(this, "DamageDealt", "[value]", formatter.format(time / 10.0));
		time = p.getStatistic(Statistic.DAMAGE_TAKEN);
		String left3 = plugin.getIM(this, "DamageTaken", "[value]", formatter.format(time / 10.0));

		String message = plugin.getIM(this, "Damage", "[dealt]", left2, "[taken]", left3);

		rm.add(message);
		rm.show(sender);
		break;

	    case MOB_KILLS:
		// The header line is added first, then the mob and player kill counts, each as its own
		// RawMessage entry.
		message = plugin.getIM(this, "Kills");
		rm.add(message);
		time = getTotal(Statistic.MOB_KILLS, p);
		left2 = plugin.getIM(this, "KillsMob", "[value]", time);
		// This call overwrites the mob kill count in time; its only effect used here is the
		// per-entity map that getList(5) reads on the next line.
		time = getTotal(Statistic.KILL_ENTITY, p);
		rm.add(left2, getList(5));

		time = getTotal(Statistic.PLAYER_KILLS, p);
		left3 = plugin.getIM(this, "KillsPlayer", "[value]", time);
		rm.add(left3);

		rm.show(sender);
		break;

	    case MINE_BLOCK:
		message = plugin.getIM(this, "Blocks");
		rm.add(message);
		// Passing Type.BLOCK forces the per-material loop, so the map keeps only materials that
		// CMIMaterial reports as blocks.
		time = getTotal(Statistic.MINE_BLOCK, p, Statistic.Type.BLOCK);
		left2 = plugin.getIM(this, "BlocksMined", "[value]", time);
		rm.add(left2, getList(5));

		// USE_ITEM summed over block materials serves as the placed-blocks figure, with up to six
		// rows of names in its list.
		time = getTotal(Statistic.USE_ITEM, p, Statistic.Type.BLOCK);
		left3 = plugin.getIM(this, "BlocksPlaced", "[value]", time);
		rm.add(left3, getList(6));
		rm.show(sender);
		break;

	    case DROP:
		message = plugin.getIM(this, "Items");
		rm.add(message);
		// Each item line is added only when its total is non-zero, with up to three rows, that is
		// 15 names, in its list.
		time = getTotal(Statistic.USE_ITEM, p, Statistic.Type.ITEM);
		left2 = plugin.getIM(this, "ItemsUsed", "[value]", time) + " ";
		if (time != 0)
		    rm.add(left2, getList(3));

		time = getTotal(Statistic.DROP, p);
		left3 = plugin.getIM(this, "ItemsDrop", "[value]", time) + " ";
		if (time != 0)
		    rm.add(left3, getList(3));
		// PICKUP is wrapped because the constant may be missing on some server versions.
		try {
		    time = getTotal(Statistic.PICKUP, p);
		    left3 = plugin.getIM(this, "ItemsPicked", "[value]", time) + " ";
		    if (time != 0)
			rm.add(left3, getList(3));

		} catch (NoSuchFieldError e) {
		}
		time = getTotal(Statistic.BREAK_ITEM, p);
		left3 = plugin.getIM(this, "ItemsBroken", "[value]", time) + " ";
		if (time != 0) {
		    rm.add(left3, getList(3));
		}
		
		time = getTotal(Statistic.CRAFT_ITEM, p);
		left3 = plugin.getIM(this, "ItemsCrafted", "[value]", time) + " ";
		if (time != 0)
		    rm.add(left3, getList(3));

		time = getTotal(Statistic.ITEM_ENCHANTED, p);
		left3 = plugin.getIM(this, "ItemsEnchanted", "[value]", time) + " ";
		if (time != 0)
		    rm.add(left3, getList(3));

		rm.show(sender);
		break;

	    case BEACON_INTERACTION:
		// These interaction counts are joined on a single line, with a trailing space after each
		// part, and the line is sent as a plain message only if at least one count is non-zero.
		time = p.getStatistic(Statistic.BEACON_INTERACTION);
		if (time != 0)
		    right = plugin.getIM(this, "InteractBeacon", "[value]", time) + " ";

		time = getTotal(Statistic.BREWINGSTAND_INTERACTION, p);
		if (time != 0)
		    right += plugin.getIM(this, "InteractBrewingStand", "[value]", time) + " ";

		time = getTotal(Statistic.CRAFTING_TABLE_INTERACTION, p);
		if (time != 0)
		    right += plugin.getIM(this, "InteractCraftTable", "[value]", time) + " ";

		time = getTotal(Statistic.FURNACE_INTERACTION, p);
		if (time != 0)
		    right += plugin.getIM(this, "InteractFurnace", "[value]", time) + " ";

		if (!right.isEmpty())
		    plugin.sendMessage(sender, plugin.getIM(this, "Interacted", "[list]", right));
		break;
	    case DISPENSER_INSPECTED:
		// Inspections follow the same pattern: only non-zero parts, and no message when all are
		// zero.
		time = p.getStatistic(Statistic.DISPENSER_INSPECTED);
		if (time != 0)
		    right = plugin.getIM(this, "InspectDispenser", "[value]", time) + " ";

		time = getTotal(Statistic.DROPPER_INSPECTED, p);
		if (time != 0)
		    right += plugin.getIM(this, "InspectDropper", "[value]", time) + " ";

		time = getTotal(Statistic.HOPPER_INSPECTED, p);
		if (time != 0)
		    right += plugin.getIM(this, "InspectHopper", "[value]", time) + " ";

		if (!right.isEmpty())
		    plugin.sendMessage(sender, plugin.getIM(this, "Inspected", "[list]", right));

		break;

	    case CHEST_OPENED:
		time = p.getStatistic(Statistic.CHEST_OPENED);
		if (time != 0)
		    right = plugin.getIM(this, "OpenChest", "[value]", time) + " ";

		time = getTotal(Statistic.ENDERCHEST_OPENED, p);
		if (time != 0)
		    right += plugin.getIM(this, "OpenEnder", "[value]", time) + " ";

		// SHULKER_BOX_OPENED is wrapped because older servers lack the constant.
		try {
		    time = getTotal(Statistic.SHULKER_BOX_OPENED, p);
		    if (time != 0)
			right += plugin.getIM(this, "OpenShulker", "[value]", time) + " ";
		} catch (NoSuchFieldError e) {
		}

		if (!right.isEmpty())
		    plugin.sendMessage(sender, plugin.getIM(this, "Opened", "[list]", right));
		break;

	    default:

		break;
	    }

	}

	plugin.sendMessage(sender, LC.info_Spliter);
	return true;
    }

    /**
     * Picks the unit by size: under 100 cm stays in centimetres; up to 99999 cm (centimetres/100
     * below 1000 under integer division) shows metres; above that, kilometres. For example 12345
     * becomes "123.45" m and 150000 becomes "1.50" km.
     */
    private String convertDistance(long centimetres) {
	String value;
	if (centimetres < 100)
	    value = CMI.getInstance().getIM(this, "distanceCM", "[value]", formatter.format(centimetres));
	else if (centimetres / 100 < 1000)
	    value = CMI.getInstance().getIM(this, "distanceM", "[value]", formatter.format(centimetres / 100.0));
	else
	    value = CMI.getInstance().getIM(this, "distanceKm", "[value]", formatter.format(centimetres / 100000.0));
	return value;
    }

    private String getList() {
	// One row, so at most five names.
	return getList(1);
    }

    /**
     * Here rows is how many rows of up to five entries to show. For example, getList(3) shows at
     * most 15 entries on three lines, and getList() shows only the top five.
     */
    private String getList(int rows) {

	String out = "";

	// The map is replaced by the sorted copy, and the loop takes entries in that order; it stops
	// at the first zero value.
	this.most = CMI.getInstance().getSortingManager().sortByValueLong(this.most);

	// j counts entries in the current row and p is the current row number, starting at 1.
	int j = 0;
	int p = 1;
	for (Map.Entry<String, Long> entry : this.most.entrySet()) {

	    if (entry.getValue() == 0)
		break;

	    ++j;
	    // Every sixth entry starts a new row. The line break is added only while that row is still
	    // within the requested row count.
	    if (j > 5) {
		// For getList(1) with seven entries, the sixth entry makes p 2, no line break is added,
		// and the check below stops the loop, leaving five names. For getList(3) with twelve
		// entries, rows break before the sixth and eleventh names.
		++p;
		j = 1;
		if (rows >= p)
		    out += " \n";
	    }

	    if (p > rows)
		break;

	    // Entries are separated by a space, and one also follows each " \n" row break.
	    if (!out.isEmpty())
		out += " ";

	    // Duplicate display names from getTotal have already collapsed into one map entry, and the
	    // last value written wins.
	    out += CMI.getInstance().getIM(this, "list", "[name]", entry.getKey(), "[amount]", entry.getValue());
	}

	// Clearing here keeps a later call from showing this statistic's names again.
	this.most.clear();

	if (out.isEmpty())
	    return "";

	return CMI.getInstance().getIM(this, "listCover", "[list]", out);
    }

    private int getTotal(Statistic statistic, Player p) {
	// A null type makes the overload use the statistic's own type.
	return getTotal(statistic, p, null);
    }

    private int getTotal(Statistic statistic, Player p, Statistic.Type type) {
	int count = 0;
	// The map is cleared before every sum, so it holds only this statistic's values, and an
	// untyped statistic leaves it empty.
	this.most.clear();
	if (type == null)
	    type = statistic.getType();

	switch (type) {
	case BLOCK:
	    for (Material one : Material.values()) {
		// LEGACY_ materials are skipped.
		if (one.toString().startsWith("LEGACY_"))
		    continue;
		try {
		    // Any exception from reading or naming a material is caught and that material is
		    // skipped; if it is thrown after the sum, its value stays counted but gets no map
		    // entry.
		    long no = p.getStatistic(statistic, one);
		    // count is an int, so this compound assignment silently narrows each long value.
		    count += no;
		    CMIMaterial mat = CMIMaterial.get(one);
		    String name;
		    if (mat != null) {
			// This check runs after the value is added to count, so the total includes materials
			// that are kept out of the map as non-blocks.
			if (!mat.isBlock())
			    continue;
			name = mat.getName();
		    } else
			name = one.name();

		    this.most.put(name, no);
		} catch (Exception e) {

		}
	    }
	    break;
	case ITEM:
	    for (Material one : Material.values()) {
		if (one.toString().startsWith("LEGACY_"))
		    continue;
		try {
		    long no = p.getStatistic(statistic, one);
		    count += no;
		    // Item names come from the item manager when it knows the material, otherwise from the
		    // lower-cased material name.
		    CMIItemStack item = CMI.getInstance().getItemManager().getItem(one);
		    if (item != null)
			this.most.put(item.getRealName(), no);
		    else
			this.most.put(one.name().toLowerCase(), no);
		} catch (Exception e) {

		}
	    }
	    break;
	case ENTITY:
	    for (EntityType one : EntityType.values()) {
		try {
		    long no = p.getStatistic(statistic, one);
		    count += no;
		    String name;
		    CMIEntityType type2 = CMIEntityType.getByType(one);
		    if (type2 != null)
			name = type2.getTranslatedName();
		    else
			name = one.name().toLowerCase().replace("_", " ");

		    this.most.put(name, no);
		} catch (Exception e) {

		}
	    }
	    break;
	case UNTYPED:
	default:
	    // An untyped statistic is one plain value with no per-name breakdown, so a getList call
	    // after it returns "".
	    count = p.getStatistic(statistic);
	    break;
	}

	return count;
    }

}
