/*
 * Removes ground clutter entities and reports how many of each kind were removed. perform turns
 * "+" flags and a -w: world into local switches, then walks the entities of one world or all
 * loaded worlds. Each entity goes through a single if/else chain that either skips it or counts it
 * and removes it. perform uses isUsefull to spare valuable dropped items unless +ci is given. The
 * nonzero counters are then joined into one message for the sender and, with +b, for a broadcast.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Trident;
import org.bukkit.inventory.ItemStack;

public class groundclean implements Cmd {

    /**
     * Returns false for null and true for tools, weapons, armor, or any material on the configured
     * ground-clean whitelist. The whitelist is matched by material type only.
     */
    public static final boolean isUsefull(ItemStack i) {
	if (i == null)
	    return false;
	CMIMaterial m = CMIMaterial.get(i);
	if (m.isTool())
	    return true;
	if (m.isWeapon())
	    return true;
	if (m.isArmor())
	    return true;
	if (CMI.getInstance().getConfigManager().getGroundCleanWhiteList().contains(i.getType()))
	    return true;
	return false;
    }

    @Override
    public void getExtra(ConfigReader c) {
	c.get("removed", "&eRemoved -[list]");
	c.get("items", " &eItems: &6[items]");
	c.get("arrows", " &eArrows: &6[arrows]");
	c.get("exporbs", " &eExpOrbs: &6[exporbs]");
	c.get("blocks", " &eFallingBlocks: &6[blocks]");
	c.get("projectiles", " &eProjectiles: &6[projectiles]");
	c.get("tnt", " &ePrimedTnt: &6[tnt]");
	c.get("boat", " &eBoats: &6[boat]");
	c.get("minecart", " &eMinecarts: &6[minecart]");
	c.get("nothing", "&eNothing to remove.");
    }

    @Override
    @CAnnotation(priority = 125, info = "&eClears server from unnecessary items", args = "(+cb) (+cm) (+ci) (+b) (+tnt) (-w:[worldName])", tab = {}, explanation = { "+cm will include minecarts into cleaning", "+cb will include boats into cleaning",
	    "+ci defines if you want to include weapons and armors", "+tnt defines if you want to include primed tnt", "+b broadcasts clear message to everyone" }, regVar = -66, consoleVar = -66, alias = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Each removed entity raises exactly one of these counters, and the counters drive the report.
	int items = 0;
	int arrows = 0;
	int exporbs = 0;
	int blocks = 0;
	int projectiles = 0;
	int tnt = 0;
	int boat = 0;
	int minecart = 0;

	boolean includeBoats = false;
	boolean includeMinecarts = false;
	boolean includeItems = false;
	boolean includeTnt = false;
	boolean broadcast = false;

	World world = null;

	// Each argument is tested against every flag on its own, so order does not matter and unknown
	// arguments are ignored. With repeated -w: options, the last one wins.
	for (String one : args) {
	    if (one.equalsIgnoreCase("+cb")) {
		includeBoats = true;
	    }
	    if (one.equalsIgnoreCase("+cm")) {
		includeMinecarts = true;
	    }
	    if (one.equalsIgnoreCase("+ci")) {
		includeItems = true;
	    }

	    if (one.equalsIgnoreCase("+tnt")) {
		includeTnt = true;
	    }

	    if (one.equalsIgnoreCase("+b")) {
		broadcast = true;
	    }

	    if (one.startsWith("-w:")) {
		world = plugin.getUtilManager().getWorld(one.substring("-w:".length(), one.length()));
	    }
	}

	List<World> worldsList = new ArrayList<World>();
	// An unknown -w: world leaves world null, so the command falls back to cleaning every loaded
	// world.
	if (world == null)
	    worldsList.addAll(Bukkit.getWorlds());
	else
	    worldsList.add(world);

	for (World w : worldsList) {
	    // Branch order matters: Arrow is tested before Projectile, so arrows count only as arrows.
	    // Boats and minecarts only match when their flag is set.
	    for (Entity entity : w.getEntities()) {
		if (entity instanceof Item) {
		    // Items custom-named ShopItem are always kept, whatever the flags.
		    if (entity.getCustomName() != null && entity.getCustomName().equalsIgnoreCase("ShopItem"))
			continue;

		    // Without +ci, a dropped tool, weapon, armor piece or whitelisted item stays on the
		    // ground.
		    if (!includeItems && isUsefull(((Item) entity).getItemStack()))
			continue;

		    items++;
		} else if (entity instanceof Arrow) {
		    // Tridents are tested only on 1.13 or higher, and they are kept unless +ci is given.
		    // The same test repeats in the Projectile branch so a trident is spared in whichever
		    // branch catches it.
		    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1) && !includeItems && entity instanceof Trident)
			continue;
		    arrows++;
		} else if (entity instanceof ExperienceOrb)
		    exporbs++;
		else if (entity instanceof FallingBlock)
		    blocks++;
		else if (entity instanceof Projectile) {
		    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1) && !includeItems && entity instanceof Trident)
			continue;
		    projectiles++;
		} else if (entity instanceof TNTPrimed) {
		    // Primed TNT is only removed with +tnt.
		    if (!includeTnt)
			continue;
		    tnt++;
		} else if (includeBoats && entity instanceof Boat) {
		    boat++;
		} else if (includeMinecarts && entity instanceof Minecart) {
		    minecart++;
		} else
		    continue;

		entity.remove();
	    }
	}

	// Only nonzero counters are added, in a fixed order: with 3 items and 0 arrows, the list holds
	// just the items line.
	String list = "";

	if (items != 0)
	    list += plugin.getIM(this, "items", "[items]", items);

	if (arrows != 0)
	    list += plugin.getIM(this, "arrows", "[arrows]", arrows);

	if (exporbs != 0)
	    list += plugin.getIM(this, "exporbs", "[exporbs]", exporbs);

	if (blocks != 0)
	    list += plugin.getIM(this, "blocks", "[blocks]", blocks);

	if (projectiles != 0)
	    list += plugin.getIM(this, "projectiles", "[projectiles]", projectiles);

	if (tnt != 0)
	    list += plugin.getIM(this, "tnt", "[tnt]", tnt);

	if (boat != 0)
	    list += plugin.getIM(this, "boat", "[boat]", boat);

	if (minecart != 0)
	    list += plugin.getIM(this, "minecart", "[minecart]", minecart);

	// An empty list means nothing was removed, so the sender gets "nothing" and no broadcast is
	// sent.
	if (!list.isEmpty()) {
	    plugin.info(this, sender, "removed", "[list]", list);
	    if (broadcast)
		plugin.broadcastMessage(sender, plugin.getIM(this, "removed", "[list]", list), false);
	} else
	    plugin.info(this, sender, "nothing");
	return true;
    }
}
