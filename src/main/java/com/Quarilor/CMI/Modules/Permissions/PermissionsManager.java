/*
 * Checks permission nodes for senders, either every time or with the answer held for a delay, and
 * reads numeric limits from node endings. CMIPerm builds each node from the command label and the
 * constant's name, then asks the sender. The delays map holds expiry times and the cache map holds
 * results; both are keyed by player uuid and node, and are shared by the timed hasPermission and
 * getPermissionInfo. getMainGroup reaches a permission plugin through Vault's service by
 * reflection.
 */
package com.Quarilor.CMI.Modules.Permissions;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Permission checks. A CMIPerm's node is "cmi." and its name with '_' read as '.', its $1, $2
 * filled from the given values: command_$1_others with "heal" is cmi.command.heal.others.
 */
public class PermissionsManager {

    /**
     * Time in epoch milliseconds until which the cached entry under the same key may be used.
     */
    private final Map<String, Long> delays = new HashMap<>();
    /**
     * The held result for a key: a PermissionInfo, or null meaning a timed check was refused.
     */
    private final Map<String, PermissionInfo> cache = new HashMap<>();

    /**
     * Each constant carries a description and the labels of its $ variables, in order.
     */
    public enum CMIPerm {
	selection("Selects areas with the selection tool"),
	command_warp_$1("Allows the warp that requires permission", "[warpName]"),
	command_setwarp_max_$1("Most warps a player may create", "[amount]"),
	spawners_charge_$1("Puts the player in the spawner charge group", "[group]"),
	command_alert_inform("Is told when an alerted player logs in"),
	command_mutechat_bypass("Can chat while public chat is muted"),
	colors_$1("Allows the color in every kind of text", "[color]"),
	colors_$1_$2("Allows the color in one kind of text", "[type]", "[color]"),
	command_msg_spy("Sees others' private messages while social spy is on"),
	title_colors("Allows colors in title messages"),
	actionbar_colors("Allows colors in action bar messages"),
	anvil_colors("Allows colors when renaming items in an anvil"),
	anvil_itemrename_bypass("Bypasses the item renaming limits of anvils"),
	anvil_nolimits("Removes the anvil's cost limit"),
	bossbar_hpbar("Shows the health bar of attacked entities in the boss bar"),
	command_$1("Allows the command", "[command]"),
	command_$1_others("Allows the command on other players", "[command]"),
	command_$1_others_$2("Allows a sub action of the command on other players", "[command]", "[action]"),
	command_attachcommand_cc("Allows console commands on items"),
	command_attachcommand_silent("Allows silent commands on items"),
	command_back_ondeath("Allows returning to the death location"),
	command_ban_bypass("Can't be banned"),
	command_banip_bypass("Can't be ip banned"),
	command_broadcast_colors("Allows colors in broadcasts"),
	command_charges_edit("Allows editing spawner charges"),
	command_checkaccount_showip("Shows ip addresses in account checks"),
	command_checkban_seereason("Shows the ban reason"),
	command_cheque_admin("Allows cheques without taking money"),
	command_ctext_$1("Allows the custom text", "[ctextName]"),
	command_cuff_bypass("Can't be cuffed"),
	command_donate_bypass("Bypasses donation limits"),
	command_enchant_bypassinvalid("Allows enchants that don't fit the item"),
	command_enchant_bypasslimit("Allows enchants above their limit"),
	command_feed_all("Allows feeding everyone"),
	command_fixchunk_speed("Allows setting the chunk fixing speed"),
	command_flightcharge_admin("Allows editing others' flight charge"),
	command_give_max_$1("Most items given at once", "[amount]"),
	command_glow_color_$1("Allows the glow color", "[color]"),
	command_gm_$1("Allows the game mode", "[gameMode]"),
	command_head_othersource("Allows heads from other sources"),
	command_heal_all("Allows healing everyone"),
	command_helpop_inform("Gets helpop messages"),
	command_home_bypassprivate("Allows visiting others' private homes"),
	command_ignore_bypass("Can't be ignored"),
	command_info_deathlocation("Shows the death location in the info"),
	command_info_ip("Shows the ip address in the info"),
	command_jump_$1("Longest jump distance", "[distance]"),
	command_kick_bypass("Can't be kicked"),
	command_list_admin("Listed in the admin line"),
	command_list_group_$1("Listed in the group line with this number", "[group]"),
	command_list_hidden("Sees hidden players in the list"),
	command_list_staff("Listed in the staff line"),
	command_mail_clear("Allows clearing mail"),
	command_mail_read("Allows reading mail"),
	command_mail_send("Allows sending mail"),
	command_maintenance_bypass("Can join during maintenance"),
	command_money_admin("Allows giving, taking and setting money"),
	command_money_betweenworldgroups("Allows paying between world groups"),
	command_more_oversize("Allows stacks above their size"),
	command_msg_$1_send("Allows messages to this group", "[group]"),
	command_msg_togglebypass("Bypasses disabled private messages"),
	command_msg_vanish("Allows messages to vanished players"),
	command_near_max_$1("Widest near search", "[range]"),
	command_nick_bypass_length("Bypasses the nick name length limit"),
	command_nick_bypassblacklist("Bypasses the nick name black list"),
	command_nick_bypassinuse("Allows a nick name that's in use"),
	command_nick_different("Allows a nick name different from the name"),
	command_note_add("Allows adding notes"),
	command_note_remove("Allows removing notes"),
	command_portal_$1("Allows the portal", "[portalName]"),
	command_removewarp_bypass("Allows removing others' warps"),
	command_repair_$1("Allows the repair type", "[type]"),
	command_repair_repairshare_bypass("Bypasses repair sharing"),
	command_ride_$1("Allows riding the entity type", "[entityType]"),
	command_scan_speed("Allows setting the scan speed"),
	command_sell_$1("Allows selling by this type", "[type]"),
	command_sethome_bypass("Bypasses the home limit"),
	command_sethome_customloc("Allows homes at a given location"),
	command_sethome_overwrite("Allows overwriting homes"),
	command_silence_bypass("Bypasses silence"),
	command_silent("Runs commands silently"),
	command_sit_stairs("Allows sitting on stairs"),
	command_skin_perm_$1("Allows the skin", "[skinName]"),
	command_spawner_$1("Allows the spawner type", "[entityType]"),
	command_sudo_bypass("Can't be forced to run commands"),
	command_tempban_bypass("Can't be temp banned"),
	command_tempban_max_$1("Longest temp ban in seconds", "[seconds]"),
	command_tempban_max_unlimited("Allows temp bans of any length"),
	command_tfly_maxtime_$1("Longest temporary flight in seconds", "[seconds]"),
	command_time_edit("Allows changing the time"),
	command_tptoggle_bypass("Bypasses disabled teleports"),
	command_warp_redefine("Allows redefining warps"),
	command_warp_showlist("Shows the warp list"),
	command_world_$1("Allows teleporting to the world", "[worldName]"),
	customalias_$1("Allows the custom alias", "[alias]"),
	deathlocation("Saves the death location"),
	dynmap_hidden("Hidden on the dynmap"),
	enchantments_$1("Allows the enchantment", "[enchant]"),
	enchantments_$1_$2("Highest level of the enchantment", "[enchant]", "[level]"),
	interactivesign_$1("Allows the interactive sign", "[signName]"),
	kit_$1("Allows the kit", "[kitName]"),
	kit_bypass_exp("Kits without their exp cost"),
	kit_bypass_money("Kits without their money cost"),
	kit_bypass_onetimeuse("Uses one time kits again"),
	kit_bypass_time("Kits without their cooldown"),
	messages_disablelogin("Joins without a join message"),
	messages_disablequit("Leaves without a quit message"),
	namehistory("Name history"),
	permisiononerror("Shows the missing permission node"),
	prewards_$1("Allows the play time reward", "[rewardName]"),
	randomteleport_cooldownbypass("Bypasses the random teleport cooldown"),
	saveinv("Saves the inventory on death"),
	seevanished("Sees vanished players"),
	spawners_charge_bypass("Bypasses spawner charges"),
	teleport_currentlocation("Teleports to the current location"),
	invedit("Edits the inventory opened with inv"),
	enderedit("Edits the ender chest opened with ender"),
	command_inv_preventmodify("Others can't edit this player's inventory"),
	command_ender_preventmodify("Others can't edit this player's ender chest"),
	command_inv_location("Is told where the player whose inventory he opens is");

	private final String desc;
	private final String[] placeholders;

	CMIPerm(String desc, String... placeholders) {
	    this.desc = desc;
	    this.placeholders = placeholders;
	}

	public String getDesc() {
	    return desc;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getWars() {
	    return placeholders;
	}

	/**
	 * Nodes with variables are shown in checkperm too.
	 */
	public boolean getShow() {
	    return true;
	}

	public String getPermission(String... values) {
	    // Each '_' becomes '.', so command_$1_others turns into label.command.$1.others before the
	    // variables are filled.
	    String perm = CMI.getInstance().getCommandManager().getLabel() + "." + name().replace('_', '.');
	    // values[0] replaces "$1" and values[1] replaces "$2"; values beyond the node's variables
	    // change nothing, and variables without a value stay as "$n".
	    for (int i = 0; i < values.length; i++)
		perm = perm.replace("$" + (i + 1), values[i]);
	    return perm;
	}

	/**
	 * The node with its variables named, as checkperm lists it.
	 */
	public String getPermissionForShow() {
	    // Fills the variables with their labels, e.g. command_$1_others gives
	    // label.command.[command].others.
	    return getPermission(placeholders);
	}

	public boolean hasPermission(CommandSender sender) {
	    return hasPermission(sender, false, new String[0]);
	}

	public boolean hasPermission(CommandSender sender, String... values) {
	    return hasPermission(sender, false, values);
	}

	/**
	 * With inform set, a sender without the node is told so.
	 */
	public boolean hasPermission(CommandSender sender, boolean inform, String... values) {
	    if (sender == null)
		return false;
	    // Without values any $ variable stays literally in the node that is checked.
	    String perm = getPermission(values);
	    if (sender.hasPermission(perm))
		return true;
	    if (inform)
		CMI.getInstance().getPermissionsManager().informNoPermission(sender, perm);
	    return false;
	}

	/**
	 * The result is kept for the delay in milliseconds before the sender is checked again.
	 */
	public boolean hasPermission(CommandSender sender, boolean inform, Long delay) {
	    // Non-players and a null delay skip the cache and are checked on every call.
	    if (!(sender instanceof Player) || delay == null)
		return hasPermission(sender, inform);
	    PermissionsManager pm = CMI.getInstance().getPermissionsManager();
	    // The node is built without values, so every check through this method uses the same key
	    // for the constant.
	    String key = ((Player) sender).getUniqueId() + ":" + getPermission();
	    Long until = pm.delays.get(key);
	    // Within the delay the held answer is returned and inform sends no message.
	    if (until != null && until > System.currentTimeMillis())
		return pm.cache.get(key) != null;
	    // The expiry is set only after a fresh check, so a delay of 1000 ms gives one real check
	    // per second per player and node.
	    boolean has = hasPermission(sender, inform);
	    pm.delays.put(key, System.currentTimeMillis() + delay);
	    pm.cache.put(key, has ? new PermissionInfo(getPermission(), null) : null);
	    return has;
	}

	/**
	 * True when the node is set for the sender, to true or false, rather than only granted.
	 */
	public boolean hasSetPermission(CommandSender sender, String... values) {
	    // isPermissionSet is true for a node set to false as well, unlike hasPermission.
	    return sender != null && sender.isPermissionSet(getPermission(values));
	}
    }

    /**
     * The player's main group from the permission plugin that Vault's permission service hands
     * on; null without one.
     */
    public String getMainGroup(Player player) {
	Plugin vault = Bukkit.getPluginManager().getPlugin("Vault");
	if (player == null || vault == null || !vault.isEnabled())
	    return null;
	try {
	    // The class is loaded through Vault's own class loader; any failure in lookup or
	    // invocation falls to the catch and gives null.
	    Class<?> service = Class.forName("net.milkbowl.vault.permission.Permission", true, vault.getClass().getClassLoader());
	    // Null when no plugin has registered as a Vault permission provider.
	    RegisteredServiceProvider<?> rsp = Bukkit.getServicesManager().getRegistration(service);
	    if (rsp == null)
		return null;
	    Object provider = rsp.getProvider();
	    return (String) service.getMethod("getPrimaryGroup", Player.class).invoke(provider, player);
	} catch (Exception e) {
	    return null;
	}
    }

    public void informNoPermission(CommandSender sender, String perm) {
	CMI plugin = CMI.getInstance();
	// The node is shown when the config says so or when the sender holds the permisiononerror node
	// itself; that node is checked directly, not through CMIPerm.hasPermission.
	boolean show = plugin.getConfigManager().isPermisionOnError() || sender.hasPermission(CMIPerm.permisiononerror.getPermission());
	// The no-permission message is always sent; the node follows in a second message coloured with
	// &2.
	plugin.sendMessage(sender, LC.info_NoPermission);
	if (show)
	    plugin.sendMessage(sender, "&2" + perm);
    }

    /**
     * The node's entry among the player's set permissions, or null when none sets it.
     */
    public PermissionAttachmentInfo getSetPermission(Player player, String perm) {
	// Matching ignores case, and the returned entry may carry a false value.
	for (PermissionAttachmentInfo one : player.getEffectivePermissions())
	    if (one.getPermission().equalsIgnoreCase(perm))
		return one;
	return null;
    }

    public PermissionInfo getPermissionInfo(Player player, CMIPerm perm) {
	// A delay of 0 means the answer is never cached, so each call reads the player's permissions
	// afresh.
	return getPermissionInfo(player, perm, 0L);
    }

    public PermissionInfo getPermissionInfo(Player player, CMIPerm perm, Long delay) {
	// With "" filling $1, command_near_max_$1 gives the prefix label.command.near.max. that ends
	// in the dot.
	return getPermissionInfo(player, perm.getPermission(""), delay);
    }

    public PermissionInfo getPermissionInfo(Player player, String prefix) {
	return getPermissionInfo(player, prefix, 0L);
    }

    /**
     * Reads the numbers that end the player's true nodes which start with the prefix, as in
     * cmi.command.near.max.50 for the prefix cmi.command.near.max. (kept for the delay).
     */
    public PermissionInfo getPermissionInfo(Player player, String prefix, Long delay) {
	// Without a player the result has no values, and both getters give null.
	if (player == null)
	    return new PermissionInfo(prefix, null);
	String key = player.getUniqueId() + ":" + prefix;
	Long until = delays.get(key);
	// A hit needs an unexpired time and a present key; the cached object is returned as it is, not
	// copied.
	if (until != null && until > System.currentTimeMillis() && cache.containsKey(key))
	    return cache.get(key);
	PermissionInfo info = new PermissionInfo(prefix, null);
	for (PermissionAttachmentInfo one : player.getEffectivePermissions()) {
	    // Only nodes granted as true count, and their names are compared with the lowercased
	    // prefix.
	    if (!one.getValue() || !one.getPermission().startsWith(prefix.toLowerCase()))
		continue;
	    try {
		// The text after the prefix must be a whole number, as in 50 from ...max.50; endings such
		// as ...max.unlimited throw and are skipped.
		info.addValue(Double.parseDouble(one.getPermission().substring(prefix.length())));
	    } catch (NumberFormatException e) {
	    }
	}
	// The result is stored only for a positive delay.
	if (delay != null && delay > 0) {
	    delays.put(key, System.currentTimeMillis() + delay);
	    cache.put(key, info);
	}
	return info;
    }
}
