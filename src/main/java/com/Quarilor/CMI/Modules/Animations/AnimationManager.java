/*
 * Runs the sit feature and the animated leather armour. Sitting spawns an invisible, gravity-free
 * marker armour stand and puts the player on it, recording player to stand in map and, for chairs,
 * block key to player in chairLoc. The online-player removal variants all end in the one-argument
 * removePlayerFromChair, which clears both maps and removes the stand. A repeating task from
 * startLeatherAnimations recolours leather armour whose NBT holds a LeatherAnimationType id. Sit
 * settings come from Animations.Sit in the main config: the chair range in the constructor, the
 * other two in loadConfig.
 */
package com.Quarilor.CMI.Modules.Animations;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Player animations: a sitting player rides an invisible armour stand used as a seat, kept with
 * the chair block it stands on; riders are kept with what they ride.
 */
public class AnimationManager {

    private final CMI plugin;
    /** Sitting player to the seat (armour stand) they ride. */
    public final Map<UUID, UUID> map = new HashMap<>();
    /** Chair block (world:x:y:z) to the player sitting on it. */
    public final Map<String, UUID> chairLoc = new HashMap<>();
    /**
     * Rider to the entity he rides; only addRiding writes it.
     */
    private final Map<UUID, UUID> riding = new HashMap<>();
    /**
     * Read once, in the constructor.
     */
    private int chairRange = 3;

    public AnimationManager() {
	this.plugin = CMI.getInstance();
	plugin.getConfigManager().getConfig().addComment("Animations.Sit.ChairRange", "How far away a player can sit on stairs");
	chairRange = plugin.getConfigManager().getConfig().get("Animations.Sit.ChairRange", 3);
	plugin.getConfigManager().getConfig().save();
    }

    public int getChairRange() {
	return chairRange;
    }

    /**
     * Stairs that are the right side up.
     */
    public boolean isValidChairBlock(Block block) {
	if (block == null || block.getBlockData() == null)
	    return false;
	String data = block.getBlockData().getAsString();
	// Goes by the block data text: any stairs except those with half=top (upside down).
	return data.contains("_stairs") && !data.contains("half=top");
    }

    /**
     * The chair's key, world:x:y:z, as the sit listener looks it up.
     */
    private String locKey(Block block) {
	// The same key is used for putting and looking up, so chair entries line up.
	return plugin.getUtilManager().convertLocToStringShort(block.getLocation());
    }

    public boolean isSomeOneSittingHere(Block block) {
	UUID id = chairLoc.get(locKey(block));
	// An entry whose player is offline doesn't count as taken.
	return id != null && plugin.getServer().getPlayer(id) != null;
    }

    public boolean isSitting(Player player) {
	// Any armour stand vehicle counts, not only seats made here.
	return player != null && player.isInsideVehicle() && player.getVehicle() instanceof ArmorStand;
    }

    /**
     * Sits the player down where they stand.
     */
    public void sit(Player player) {
	// The seat goes 0.2 blocks below the player's feet.
	seat(player, player.getLocation().clone().add(0, -0.2, 0));
    }

    /**
     * Sits the player on the chair block.
     */
    public void sit(Player player, Block block) {
	// Block centre in X and Z, 0.3 above its base, facing the way the player looks.
	Location loc = block.getLocation().clone().add(0.5, 0.3, 0.5);
	loc.setYaw(player.getLocation().getYaw());
	seat(player, loc);
	// Recorded after seat, because seat first calls removePlayerFromChair, which would clear an
	// entry made earlier.
	chairLoc.put(locKey(block), player.getUniqueId());
    }

    private void seat(Player player, Location loc) {
	// A player keeps at most one seat: any old one goes first.
	removePlayerFromChair(player);
	ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class);
	stand.setVisible(false);
	stand.setGravity(false);
	stand.setMarker(true);
	stand.addPassenger(player);
	map.put(player.getUniqueId(), stand.getUniqueId());
    }

    /**
     * Stands the player up: the seat is removed, the chair freed and the player told.
     */
    public void removePlayerFromChair(Player player) {
	UUID standId = map.remove(player.getUniqueId());
	// Removes one chair entry whose value is this player.
	chairLoc.values().remove(player.getUniqueId());
	// No message and no entity work when he had no seat.
	if (standId == null)
	    return;
	plugin.info("sit", player, "onStandUp");
	Entity vehicle = player.getVehicle();
	// Still riding the seat: he dismounts and it is removed; otherwise the stand is looked for by
	// id in the player's current world only.
	if (vehicle != null && vehicle.getUniqueId().equals(standId)) {
	    player.leaveVehicle();
	    vehicle.remove();
	} else {
	    for (Entity one : player.getWorld().getEntities())
		if (one.getUniqueId().equals(standId))
		    one.remove();
	}
    }

    public void addRiding(UUID rider, UUID ridden) {
	riding.put(rider, ridden);
    }

    /**
     * Colour modes of leather armour dyed with the dye command (kept as CMIRainbowArmor in the
     * item's NBT).
     */
    public enum LeatherAnimationType {
	/**
	 * The ids are what the CMIRainbowArmor tag holds.
	 */
	Rainbow(1), Health(2), Day(3);

	private final int id;

	LeatherAnimationType(int id) {
	    this.id = id;
	}

	public int getId() {
	    return id;
	}

	/**
	 * Case-insensitive; null when unknown.
	 */
	public static LeatherAnimationType getByName(String name) {
	    for (LeatherAnimationType one : values())
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    return null;
	}

	/**
	 * A null or unknown id gives null.
	 */
	public static LeatherAnimationType getById(Integer id) {
	    for (LeatherAnimationType one : values())
		if (id != null && one.id == id)
		    return one;
	    return null;
	}
    }

    /**
     * Every half second, recolours the animated leather armour online players wear: Rainbow goes
     * round the colour wheel, Health goes from red to green with the wearer's health, Day is sky blue
     * by day and dark blue by night in the wearer's world.
     */
    public void startLeatherAnimations(CMI plugin) {
	// Every 10 ticks (half a second), the first after 10.
	Bukkit.getScheduler().runTaskTimer(plugin, () -> {
	    // Nothing runs while the coloredArmor module is off or there is no NMS helper to read the
	    // tag with.
	    if (!CMIModule.coloredArmor.isEnabled() || plugin.getNMS() == null)
		return;
	    for (Player player : Bukkit.getOnlinePlayers()) {
		ItemStack[] armor = player.getInventory().getArmorContents();
		boolean changed = false;
		for (ItemStack one : armor) {
		    if (one == null || !CMIMaterial.isLeatherArmor(one.getType()))
			continue;
		    // Items with no id or an unknown one are left alone.
		    LeatherAnimationType type = LeatherAnimationType.getById(plugin.getNMS().getNBTInt(one, "CMIRainbowArmor"));
		    if (type == null)
			continue;
		    // Rainbow hue is the millisecond clock modulo 10000 over 10000, one full turn every 10
		    // seconds (2500 ms in gives 0.25); Health hue is health over max health, divided by 3,
		    // so 20 of 20 gives 1/3 (green), 10 of 20 about 0.17 (yellow) and 0 red, with max
		    // health at least 1 to avoid dividing by zero.
		    Color c;
		    if (type == LeatherAnimationType.Day) {
			// Time within the 24000-tick day; ticks below 12300 or above 23850 count as day.
			long t = player.getWorld().getTime() % 24000L;
			c = t < 12300L || t > 23850L ? new Color(120, 170, 255) : new Color(20, 25, 80);
		    } else
			c = Color.getHSBColor(type == LeatherAnimationType.Rainbow ? (System.currentTimeMillis() % 10000L) / 10000F
			    : (float) (player.getHealth() / Math.max(1D, player.getMaxHealth())) / 3F, 1F, 1F);
		    LeatherArmorMeta meta = (LeatherArmorMeta) one.getItemMeta();
		    // The java.awt colour is carried over to a Bukkit colour by its RGB values.
		    meta.setColor(org.bukkit.Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue()));
		    one.setItemMeta(meta);
		    changed = true;
		}
		// The array is written back only when an item changed.
		if (changed)
		    player.getInventory().setArmorContents(armor);
	    }
	}, 10L, 10L);
    }

    private boolean sitOnStairs = true;
    private boolean removeFromChairOnDamage = true;
    /**
     * Player to the time of his last chair click, in ms.
     */
    private final Map<UUID, Long> lastChairClick = new HashMap<>();

    public void loadConfig() {
	plugin.getConfigManager().getConfig().addComment("Animations.Sit.Stairs", "Right clicking stairs with an empty hand sits the player on them");
	sitOnStairs = plugin.getConfigManager().getConfig().get("Animations.Sit.Stairs", true);
	plugin.getConfigManager().getConfig().addComment("Animations.Sit.RemoveOnDamage", "A player who takes damage stands up");
	removeFromChairOnDamage = plugin.getConfigManager().getConfig().get("Animations.Sit.RemoveOnDamage", true);
    }

    public boolean isSitOnStairs() {
	return sitOnStairs;
    }

    public boolean isRemoveFromChairOnDamage() {
	return removeFromChairOnDamage;
    }

    /**
     * Whether the player clicked a chair less than half a second ago (one click of a double
     * click is enough); the click is remembered.
     */
    public boolean isDoubleClickWait(Player player) {
	long now = System.currentTimeMillis();
	// put records this click and returns the one before; clicks at 1000 and 1300 ms give 300 <
	// 500, so true, and the first click ever gives false.
	Long last = lastChairClick.put(player.getUniqueId(), now);
	return last != null && now - last < 500;
    }

    /**
     * Stands the player up; with standUp he ends up on top of the chair he sat on.
     */
    public void removePlayerFromChair(Player player, boolean standUp) {
	String chair = null;
	// The chair key is found before removePlayerFromChair clears it; if several entries match, the
	// last one iterated is used.
	for (Map.Entry<String, UUID> one : chairLoc.entrySet())
	    if (one.getValue().equals(player.getUniqueId()))
		chair = one.getKey();
	removePlayerFromChair(player);
	Location loc = chair == null ? null : plugin.getPlayerManager().convertStringToLocation(chair, true);
	// One block above the chair block's location, so he ends up standing on the stairs.
	if (standUp && loc != null)
	    player.teleport(loc.add(0, 1, 0));
    }

    /**
     * As removePlayerFromChair(player, standUp); with later, on the next tick (outside the event
     * being handled).
     */
    public void removePlayerFromChair(Player player, boolean standUp, boolean later) {
	if (later)
	    plugin.getServer().getScheduler().runTask(plugin, () -> removePlayerFromChair(player, standUp));
	else
	    removePlayerFromChair(player, standUp);
    }

    public void removePlayerFromChair(UUID uuid) {
	Player player = plugin.getServer().getPlayer(uuid);
	if (player != null) {
	    removePlayerFromChair(player, true);
	    return;
	}
	// An offline player has no vehicle to leave; only his entries are dropped and the stand stays
	// as it is.
	map.remove(uuid);
	chairLoc.values().remove(uuid);
    }
}
