/*
 * Gathers small helpers the plugin's commands share: joining and slicing argument arrays,
 * colour-code handling through the nested CMIChatColor enum, and lookups of the block or entity a
 * player looks at. It also covers distance, inventory and item helpers. The only state is the
 * reply map, which setMessageReplayTo fills and getMessageReplayTo reads, both keyed by the
 * lower-cased sender name. The getTargetBlock variants and getLastTwoTargetBlock share one
 * stepping scheme: they march from eye height in tenth-of-a-block steps. The variant taking a
 * material hands over to the liquid-aware one.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.itemInfo;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.list.colorlimits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * The util manager, and the plugin's chat colours.
 */
public class Util {

    /**
     * The values joined with single spaces.
     */
    public String arrayToString(String[] array) {
	// A null array gives an empty string rather than "null"; an empty array gives an empty string
	// too.
	return array == null ? "" : String.join(" ", array);
    }

    /**
     * Keys are lower-cased on both put and get, so lookups ignore the case of the sender's name,
     * while values are kept exactly as given. A ConcurrentHashMap refuses null keys and null
     * values.
     */
    private final Map<String, String> replyTo = new ConcurrentHashMap<>();

    /**
     * Who the named sender last had a private message with, or null.
     */
    public String getMessageReplayTo(String name) {
	// A null name returns null here and never reaches the map, which would throw on a null key.
	return name == null ? null : replyTo.get(name.toLowerCase());
    }

    /**
     * A loaded world by name, ignoring case.
     */
    public World getWorld(String name) {
	// Scans the loaded worlds in order and the first name that matches wins. A null name matches
	// none, since equalsIgnoreCase(null) is false.
	for (World one : Bukkit.getWorlds())
	    if (one.getName().equalsIgnoreCase(name))
		return one;
	return null;
    }

    public boolean validName(String regex, String name) {
	// String.matches needs the whole name to match the pattern, not just a part of it. A null name
	// is never valid, and a malformed pattern throws PatternSyntaxException.
	return name != null && name.matches(regex);
    }

    public int getOnlinePlayerCount() {
	return Bukkit.getOnlinePlayers().size();
    }

    public void setMessageReplayTo(String name, String partner) {
	// Lower-cases the key just as getMessageReplayTo does. A null name throws here, and the
	// partner must not be null because the map refuses null values.
	replyTo.put(name.toLowerCase(), partner);
    }

    /**
     * Takes out of the text each '&' colour code the sender may not use for this kind of text
     * (cmi.colors.[color] or cmi.colors.[type].[color]); with inform, the sender is told which.
     */
    public String cleanFromColorCodes(CommandSender sender, String text, colorlimits.CMIColorTypes type, boolean inform) {
	if (text == null)
	    return null;
	StringBuilder out = new StringBuilder();
	List<String> removed = new ArrayList<>();
	// Walks the text one character at a time; an '&' followed by a known code character counts as
	// one colour code.
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    // Only '&' codes are looked at, so codes already written with the section sign stay in the
	    // text. A trailing '&' with nothing after it is kept.
	    CMIChatColor color = c == '&' && i + 1 < text.length() ? CMIChatColor.getByChar(text.charAt(i + 1)) : null;
	    // A code the sender may use is kept: the '&' is appended now and its code character on the
	    // next turn.
	    if (color != null && !colorlimits.canUse(sender, type, color)) {
		// Each denied colour is recorded once by its lower-case name, so "&c&c" reports red a
		// single time.
		if (!removed.contains(color.name().toLowerCase()))
		    removed.add(color.name().toLowerCase());
		// Skipping the code character drops both halves of the pair, so "&chi" with red denied
		// becomes "hi".
		i++;
		continue;
	    }
	    out.append(c);
	}
	// At most one message goes out, after the whole walk, naming the removed colours joined by
	// comma and space.
	if (inform && !removed.isEmpty())
	    CMI.getInstance().info(colorlimits.class.getSimpleName(), sender, "removed", "[colors]", String.join(", ", removed));
	return out.toString();
    }

    /**
     * Constant order matters: isColor compares ordinals with WHITE and getRGBColor indexes RGB by
     * ordinal. The sixteen colours must therefore come first, in the same order as the RGB
     * entries, and the formats after them.
     */
    public enum CMIChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'),
	GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'),
	ITALIC('o'), RESET('r');

	private final char code;

	CMIChatColor(char code) {
	    this.code = code;
	}

	public char getChar() {
	    return code;
	}

	/**
	 * The text without colour codes, whether written with '&' or with the section sign.
	 */
	public static String stripColor(String text) {
	    // Translating first turns '&' codes into section-sign codes, so stripColor removes both
	    // kinds: "&cHi" gives "Hi".
	    return text == null ? null : ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
	}

	/**
	 * Colour codes written with the section sign back to '&' codes, as they are typed.
	 */
	public static String deColorize(String text) {
	    // Every section sign becomes '&', whether or not a code character follows it.
	    return text == null ? null : text.replace(ChatColor.COLOR_CHAR, '&');
	}

	/**
	 * By colour code ("&c" or "c") or by name ("red"); null when none.
	 */
	public static CMIChatColor getColor(String text) {
	    if (text == null || text.isEmpty())
		return null;
	    // A two-character text is a code only when it starts with '&' or the section sign; any
	    // other two-letter text is tried as a name.
	    if (text.length() == 2 && (text.charAt(0) == '&' || text.charAt(0) == ChatColor.COLOR_CHAR))
		return getByChar(text.charAt(1));
	    // A single character is taken as the bare code, in either case, because getByChar
	    // lower-cases it.
	    if (text.length() == 1)
		return getByChar(text.charAt(0));
	    // Names are compared with the constant names ignoring case, so "dark_red" is found but
	    // "dark red" is not.
	    for (CMIChatColor one : values())
		if (one.name().equalsIgnoreCase(text))
		    return one;
	    return null;
	}

	public ChatColor getColor() {
	    return ChatColor.getByChar(code);
	}

	public static CMIChatColor getByChar(char code) {
	    // The input is lower-cased and the stored codes are all lower case, so 'C' finds RED.
	    for (CMIChatColor one : values())
		if (one.code == Character.toLowerCase(code))
		    return one;
	    return null;
	}


	/**
	 * '&' colour codes to the section sign, as the client shows them.
	 */
	public static String translate(String text) {
	    return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
	}

	public static String translateAlternateColorCodes(String text) {
	    return translate(text);
	}

	/**
	 * True for the sixteen colours, false for the formats and reset.
	 */
	public boolean isColor() {
	    return ordinal() <= WHITE.ordinal();
	}

	/**
	 * The colour as written with '&', as typed ("&c").
	 */
	public String getColorCode() {
	    return "&" + code;
	}

	/**
	 * The colour as the client shows it (section sign and code).
	 */
	public String getBukkitColorCode() {
	    return ChatColor.COLOR_CHAR + "" + code;
	}

	/**
	 * Holds one entry per colour from BLACK to WHITE and is indexed by ordinal. Formats have no
	 * entry, which is why getRGBColor checks isColor first.
	 */
	private static final int[] RGB = { 0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55,
	    0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF };

	/**
	 * The colour's red, green and blue as the client draws it; null for formats.
	 */
	public Color getRGBColor() {
	    return isColor() ? Color.fromRGB(RGB[ordinal()]) : null;
	}

	/**
	 * The colour and format codes in force at the end of the text, '&' or section sign codes.
	 */
	public static String getLastColors(String text) {
	    // Translates first so '&' codes count as well. Unlike the other helpers here, a null text
	    // gives an empty string, not null.
	    return text == null ? "" : ChatColor.getLastColors(translate(text));
	}
    }

    /**
     * The values but the first, joined with single spaces; empty when there are none.
     */
    public String removeFirst(String[] array) {
	// copyOfRange from index 1 drops the first value, and fewer than two values leave nothing to
	// join.
	return array == null || array.length < 2 ? "" : String.join(" ", Arrays.copyOfRange(array, 1, array.length));
    }

    /**
     * Whether the player carries an item the Teleport.BlackListedItems setting bars from the
     * teleport kind, telling the player. Checking the carried items needs the inventory of the
     * server, which this build's server parts don't have yet, so nothing is barred.
     */
    public boolean haveBlackListedItems(Player player, TpManager.TpAction action) {
	return false;
    }

    /**
     * The first block that isn't air along the player's view, up to the distance; null when there
     * is none.
     */
    public Block getTargetBlock(Player player, int distance) {
	// Adds 1.62 to the feet position to start from eye height; the direction comes from that
	// location's yaw and pitch.
	Location eye = player.getLocation().clone().add(0, 1.62, 0);
	// Each step moves a tenth of a block, so a distance of 5 makes 50 steps and reaches 5 blocks
	// from the eye.
	Vector dir = eye.getDirection().multiply(0.1);
	for (int i = 0; i < distance * 10; i++) {
	    eye.add(dir);
	    // Returns null once a sample falls below y 0 or at or above the world's maximum height.
	    if (eye.getBlockY() < 0 || eye.getBlockY() >= eye.getWorld().getMaxHeight())
		return null;
	    Block b = eye.getBlock();
	    // isEmpty is true only for air, so water or lava stops the search here, unlike in the
	    // throughLiquids variant.
	    if (!b.isEmpty())
		return b;
	}
	return null;
    }

    /** How a GUI button runs its command line: as if the player typed it, or silently. */
    public enum CommandType {
	gui, silent,
	rank;
    }

    /**
     * The nearest entity within 30 blocks whose middle lies less than a block off the player's
     * line of sight, in front of any block the view hits.
     */
    public Entity getTargetEntity(Player player) {
	return getTargetEntity(player, 1D);
    }

    /**
     * As getTargetEntity(player), with the largest distance of the entity's middle from the line
     * of sight given.
     */
    public Entity getTargetEntity(Player player, double offset) {
	Location eye = player.getEyeLocation();
	Vector dir = eye.getDirection().normalize();
	// The first block hit within 30 blocks caps the search, so entities behind it are not taken.
	Block wall = player.getTargetBlockExact(30);
	// Measures to the block's centre. With a wall 10 blocks away, an entity up to about 10 blocks
	// along the view can still count; with no wall the cap is the full 30.
	double max = wall == null ? 30 : wall.getLocation().add(0.5, 0.5, 0.5).distance(eye);
	Entity found = null;
	// best shrinks to the along-view distance of each match, so a later entity wins only if it is
	// nearer along the view.
	double best = max;
	for (Entity one : player.getNearbyEntities(30, 30, 30)) {
	    // Takes 0.9 above the feet as the middle for every entity, whatever its height.
	    Vector to = one.getLocation().add(0, 0.9, 0).toVector().subtract(eye.toVector());
	    // The dot product with the unit direction gives how far along the view line the middle
	    // lies. Zero or less means level with the player or behind.
	    double along = to.dot(dir);
	    if (along <= 0 || along > best)
		continue;
	    // Subtracting that projection leaves the sideways part, and its length is the distance
	    // from the view line. For example, an entity 5 blocks along and 0.6 to the side passes
	    // with offset 1.
	    if (to.clone().subtract(dir.clone().multiply(along)).length() < offset) {
		best = along;
		found = one;
	    }
	}
	return found;
    }

    /**
     * The unit vector from one location towards the other.
     */
    public Vector getVector(Location from, Location to) {
	// Worlds are not compared; only the coordinates count. Two equal locations give a zero vector,
	// and normalizing it divides by a zero length.
	return to.toVector().subtract(from.toVector()).normalize();
    }

    /**
     * The values from index from up to, not including, until (null for all the rest), joined with
     * single spaces; empty when there are none.
     */
    public String getMessageFromArray(String[] args, int from, Integer until) {
	// An until past the end is clamped to the array's length, but from must be zero or more. For
	// example, {"a","b","c"} with from 1 and until null gives "b c".
	int end = until == null ? args.length : Math.min(until, args.length);
	StringBuilder sb = new StringBuilder();
	for (int i = from; i < end; i++)
	    sb.append(sb.length() == 0 ? "" : " ").append(args[i]);
	return sb.toString();
    }

    /**
     * "DAMAGE_ALL" becomes "Damage_all": the first letter upper case, the rest lower case.
     */
    public String firstToUpperCase(String name) {
	if (name == null || name.isEmpty())
	    return name;
	return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }

    /**
     * The name of the loaded world with that id; null when none is loaded.
     */
    public String getWorldName(UUID uuid) {
	World world = Bukkit.getWorld(uuid);
	return world == null ? null : world.getName();
    }

    /**
     * The distance between two places; Double.MAX_VALUE when they are in different worlds.
     */
    public double getDistance(Location from, Location to) {
	// A null location, a null world or two different worlds count as infinitely far, so any range
	// check on the result treats them as out of range.
	if (from == null || to == null || from.getWorld() == null || !from.getWorld().equals(to.getWorld()))
	    return Double.MAX_VALUE;
	return from.distance(to);
    }

    /**
     * How far (in blocks) clients see other players in that world: the server's view distance in
     * chunks, at most 4 chunks from the player, as the server tracks players.
     */
    public int getPlayerTrackingRange(World world) {
	// A view distance of 10 gives min(10, 4) * 16 = 64 blocks, and a view distance of 2 gives 32.
	return Math.min(Bukkit.getViewDistance(), 4) * 16;
    }

    /**
     * The nearest entity of the type within range blocks of the location, or null.
     */
    public Entity getClosestEntity(Location loc, double range, EntityType type) {
	Entity found = null;
	double best = range;
	// The search box reaches range blocks in each direction, so its corners can lie farther than
	// range; the distance check below drops those.
	for (Entity one : loc.getWorld().getNearbyEntities(loc, range, range, range)) {
	    // best starts at range and only shrinks, so among entities at equal distance the first one
	    // found is kept.
	    if (one.getType() != type || one.getLocation().distance(loc) > best)
		continue;
	    best = one.getLocation().distance(loc);
	    found = one;
	}
	return found;
    }

    /**
     * The lines as one text, one per line.
     */
    public String listToString(List<String> list) {
	// An empty list gives an empty string; a null list makes String.join throw.
	return String.join("\n", list);
    }

    /**
     * The first block in the player's line of sight within the distance; with throughLiquids,
     * water and lava are looked through as air is.
     */
    public Block getTargetBlock(Player player, int distance, boolean throughLiquids) {
	Location eye = player.getLocation().clone().add(0, 1.62, 0);
	Vector dir = eye.getDirection().multiply(0.1);
	for (int i = 0; i < distance * 10; i++) {
	    eye.add(dir);
	    if (eye.getBlockY() < 0 || eye.getBlockY() >= eye.getWorld().getMaxHeight())
		return null;
	    Block b = eye.getBlock();
	    // With throughLiquids, water and lava are stepped over; without it this behaves like the
	    // two-argument variant.
	    if (!b.isEmpty() && !(throughLiquids && b.isLiquid()))
		return b;
	}
	return null;
    }

    /**
     * The first block in the player's line of sight within the distance, after the last empty
     * block before it: two blocks, one when the view starts inside a block, none when nothing is hit.
     */
    public ArrayList<Block> getLastTwoTargetBlock(Player player, int distance) {
	ArrayList<Block> list = new ArrayList<Block>();
	Location eye = player.getLocation().clone().add(0, 1.62, 0);
	Vector dir = eye.getDirection().multiply(0.1);
	// Holds the latest empty block passed, which is the block the view came from just before the
	// hit.
	Block last = null;
	for (int i = 0; i < distance * 10; i++) {
	    eye.add(dir);
	    // Leaving the height range ends the walk with the list still empty.
	    if (eye.getBlockY() < 0 || eye.getBlockY() >= eye.getWorld().getMaxHeight())
		break;
	    Block b = eye.getBlock();
	    if (!b.isEmpty()) {
		// The empty block goes into the list first and the hit block second.
		if (last != null)
		    list.add(last);
		list.add(b);
		break;
	    }
	    // Every step overwrites last, even a step that stays in the same block, so last is always
	    // the block right before the hit.
	    last = b;
	}
	return list;
    }

    /**
     * The first block in the player's line of sight within the distance, looking through water and
     * lava; the caller checks that it is of the material it looks for, since a block in the way
     * is returned instead.
     */
    public Block getTargetBlock(Player player, Material material, int distance) {
	return getTargetBlock(player, distance, true);
    }

    public String arrayToString(String[] array, String separator) {
	return array == null ? "" : String.join(separator, array);
    }

    /**
     * Whether the item has durability and is damaged.
     */
    public boolean canRepair(ItemStack item) {
	// getDurability counts the damage taken, so a value above zero means damaged. Materials with
	// no maximum durability are never repairable.
	return item != null && item.getType().getMaxDurability() > 0 && item.getDurability() > 0;
    }

    /**
     * The item with its damage taken away (changed in place).
     */
    public ItemStack repairItem(ItemStack item) {
	if (item == null)
	    return null;
	item.setDurability((short) 0);
	return item;
    }

    /**
     * Adds the stacks to the inventory; what it has no room for is dropped at the entity.
     */
    public void addOrDrop(HumanEntity entity, Inventory inventory, ItemStack... items) {
	// addItem returns the stacks that did not fit, and each one is dropped at the entity's
	// location, so nothing is lost when the inventory is full.
	for (ItemStack left : inventory.addItem(items).values())
	    entity.getWorld().dropItemNaturally(entity.getLocation(), left);
    }

    /**
     * Runs the command line as the sender, as if typed.
     */
    public boolean performCommand(CommandSender sender, String command, CommandType type) {
	return CMI.getInstance().performCommand(sender, command);
    }

    /**
     * A bar of that many '|': the share value / max of them green, the rest gray.
     */
    public String createTextProbgressBar(int bars, int max, int value) {
	// Rounds the share to whole bars and clamps it to 0..bars: a value above max fills the bar, a
	// negative value empties it, and max 0 or less gives an empty bar. For example, bars 10, max 3
	// and value 2 give round(6.67) = 7 green and 3 gray.
	int filled = max <= 0 ? 0 : Math.max(0, Math.min(bars, (int) Math.round(bars * (double) value / max)));
	// The colours are '&' codes, so the text still needs translating before the client shows it in
	// colour.
	return "&2" + "|".repeat(filled) + "&7" + "|".repeat(bars - filled);
    }

    /**
     * The block position as world:x:y:z.
     */
    public String convertLocToStringShort(Location loc) {
	// Block coordinates floor the position, so x 10.7 becomes 10 and x -0.5 becomes -1. The world
	// must not be null.
	return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    /**
     * The item kind of a typed id: a material ("diamond", "35:14") with any data, or a material and
     * a damage value ("diamond_sword:20"); NONE when nothing matches.
     */
    public itemInfo getItemInfo(String id) {
	// A whole id that CMIMaterial knows is used first; only a failed lookup that has a colon in it
	// gets split.
	CMIMaterial mat = CMIMaterial.get(id);
	// Data -1 means no damage value was given.
	if (!mat.isNone() || !id.contains(":"))
	    return new itemInfo(mat, -1);
	try {
	    // Splits at the first colon, so "diamond_sword:20" gives the material for "diamond_sword"
	    // with 20. An unknown part before the colon still keeps the number, with NONE as the
	    // material.
	    return new itemInfo(CMIMaterial.get(id.substring(0, id.indexOf(':'))),
		Integer.parseInt(id.substring(id.indexOf(':') + 1)));
	} catch (NumberFormatException e) {
	    // Anything after the colon that is not a whole number gives NONE with no data.
	    return new itemInfo(CMIMaterial.NONE, -1);
	}
    }

    /**
     * The item's data value: its damage.
     */
    public int getItemData(ItemStack item) {
	// A null item counts as data 0.
	return item == null ? 0 : item.getDurability();
    }
}
