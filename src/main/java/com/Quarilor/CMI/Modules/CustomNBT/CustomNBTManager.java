/*
 * Reads and writes the plugin's NBT keys on items and runs the commands attached to a clicked
 * item. useItem reads the command list, cooldown and use counters from the held item and checks
 * the per-player cooldown map and the uses left. It then filters the commands by click side,
 * spends a use and writes the changed item back to the hand before the commands run. The uses and
 * repair lore lines are kept current through setLoreLine, which finds an existing line by its
 * colour-free prefix.
 */
package com.Quarilor.CMI.Modules.CustomNBT;
import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.commands.list.attachcommand;
import com.Quarilor.CMI.commands.list.attachcommand.ATTACHCOMMAND;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.utils.CMIEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The plugin's own NBT keys on items.
 */
public class CustomNBTManager {

    /** Each name is the NBT key an item carries; MoneyCheque holds a cheque's amount as a long. */
    public enum CustomNBTType {
	NBTCommands, CMILimitedUseMax, CMILimitedUseCurrent, CMISafeLimitedUse, Cooldown, CooldownId, MoneyCheque, CMIRepairMan;
    }

    private final CMI plugin;
    // player -> cooldown id -> time of the last use
    private final HashMap<UUID, HashMap<Integer, Long>> lastUse = new HashMap<UUID, HashMap<Integer, Long>>();

    public CustomNBTManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * The item without its attached commands, use limits and cooldown, and without the uses lore
     * line.
     */
    public ItemStack clear(ItemStack item) {
	item = plugin.getNMS().setNBTList(item, CustomNBTType.NBTCommands.name(), null);
	for (CustomNBTType one : new CustomNBTType[] { CustomNBTType.CMILimitedUseMax, CustomNBTType.CMILimitedUseCurrent, CustomNBTType.CMISafeLimitedUse,
	    CustomNBTType.Cooldown, CustomNBTType.CooldownId })
	    item = plugin.getNMS().setNBTInt(item, one.name(), null);
	return setLoreLine(item, usesPrefix(), null);
    }

    /**
     * The item with its "uses" lore line showing the amount left (replacing an older one).
     */
    public ItemStack updateUsesLore(ItemStack item, int uses) {
	return setLoreLine(item, usesPrefix(), plugin.getIM(attachcommand.class.getSimpleName(), ATTACHCOMMAND.uses.name(), "[amount]", uses));
    }

    /**
     * The item with the lore line naming who repaired it ([playerName]), or without it for null.
     */
    public ItemStack updateRepairLore(ItemStack item, String playerName) {
	String prefix = Language.translate("&7Repaired by ");
	return setLoreLine(item, prefix, playerName == null ? null : prefix + playerName);
    }

    private String usesPrefix() {
	// The locale uses line with the amount left blank, colours stripped and ends trimmed, so it
	// matches that lore line whatever amount it shows.
	String line = plugin.getIM(attachcommand.class.getSimpleName(), ATTACHCOMMAND.uses.name(), "[amount]", "");
	return ChatColor.stripColor(Language.translate(line)).trim();
    }

    private static ItemStack setLoreLine(ItemStack item, String prefix, String line) {
	if (item == null || item.getType() == Material.AIR)
	    return item;
	ItemMeta meta = item.getItemMeta();
	if (meta == null)
	    return item;
	List<String> lore = meta.hasLore() ? new ArrayList<String>(meta.getLore()) : new ArrayList<String>();
	String plain = ChatColor.stripColor(Language.translate(prefix));
	int at = -1;
	// The last matching line wins, because each match overwrites at.
	for (int i = 0; i < lore.size(); i++)
	    if (ChatColor.stripColor(lore.get(i)).startsWith(plain))
		at = i;
	// A null line removes the match if there is one; otherwise the line replaces the match or is
	// appended.
	if (line == null) {
	    if (at < 0)
		return item;
	    lore.remove(at);
	} else if (at < 0)
	    lore.add(Language.translate(line));
	else
	    lore.set(at, Language.translate(line));
	// An empty lore is stored as null rather than as an empty list.
	meta.setLore(lore.isEmpty() ? null : lore);
	item.setItemMeta(meta);
	return item;
    }

    /**
     * Runs the commands attached to the item in the player's main hand for a left or right click
     * ([interactedPlayer] the player clicked, or null). Returns true when the item carried
     * commands (so the click is used up).
     */
    public boolean useItem(Player player, boolean left, Player interacted) {
	ItemStack item = plugin.getNMS().getItemInMainHand(player);
	if (item == null || item.getType() == Material.AIR)
	    return false;
	List<String> cmds = plugin.getNMS().getNBTList(item, CustomNBTType.NBTCommands.name());
	if (cmds.isEmpty())
	    return false;

	Integer cooldown = plugin.getNMS().getNBTInt(item, CustomNBTType.Cooldown.name());
	Integer cooldownId = plugin.getNMS().getNBTInt(item, CustomNBTType.CooldownId.name());
	if (cooldown != null && cooldown > 0 && cooldownId != null) {
	    Long last = lastUse.computeIfAbsent(player.getUniqueId(), k -> new HashMap<Integer, Long>()).get(cooldownId);
	    // A last use at 10000 with a 5-second cooldown, checked at 12500, leaves 2500 ms, shown
	    // rounded up as (2500 + 999) / 1000 = 3s.
	    long cooldownLeft = last == null ? 0 : last + cooldown * 1000L - System.currentTimeMillis();
	    if (cooldownLeft > 0) {
		plugin.info(attachcommand.class.getSimpleName(), player, ATTACHCOMMAND.cooldown.name(), "[time]", ((cooldownLeft + 999) / 1000) + "s");
		// Returning true cancels the click even though nothing ran.
		return true;
	    }
	}

	Integer current = plugin.getNMS().getNBTInt(item, CustomNBTType.CMILimitedUseCurrent.name());
	boolean safe = plugin.getNMS().getNBTInt(item, CustomNBTType.CMISafeLimitedUse.name()) != null;
	// An item with no uses left only reports that and cancels the click; a safe item stays at zero
	// here instead of being used up.
	if (current != null && current < 1) {
	    plugin.info(attachcommand.class.getSimpleName(), player, ATTACHCOMMAND.usesLeft.name(), "[itemUses]", 0);
	    return true;
	}

	List<String> toRun = new ArrayList<String>();
	List<String> fromConsole = new ArrayList<String>();
	for (String one : cmds) {
	    if (CMIEncoder.isEncoded(one))
		one = CMIEncoder.decode(one);
	    String low = one.toLowerCase();
	    // A command marked !left! runs only on left clicks and one marked !right! only on right
	    // clicks; unmarked commands run on both.
	    if (low.contains("!left!") && !left || low.contains("!right!") && left)
		continue;
	    boolean console = low.contains("!cc!");
	    // Every marker, !silent! included, is stripped in any case before the command is used.
	    one = one.replaceAll("(?i)!(left|right|cc|silent)!", "").trim();
	    if (one.contains("[interactedPlayer]")) {
		if (interacted == null)
		    continue;
		one = one.replace("[interactedPlayer]", interacted.getName());
	    }
	    // [itemUses] shows the uses left after this one: with current 3 it becomes 2.
	    one = one.replace("[itemUses]", current == null ? "" : String.valueOf(current - 1));
	    one = plugin.getLM().updateSnd(new Snd().setSender(player).setTarget(player), one);
	    // A !cc! command runs from the console only if the player has the attachcommand cc
	    // permission; otherwise the player runs it.
	    if (console && CMIPerm.command_attachcommand_cc.hasPermission(player))
		fromConsole.add(one);
	    else
		toRun.add(one);
	}
	// When no command fits this click, false leaves the click alone and neither the cooldown nor a
	// use is spent.
	if (toRun.isEmpty() && fromConsole.isEmpty())
	    return false;

	// The per-player map was created by the cooldown check above under the same condition, so get
	// finds it.
	if (cooldown != null && cooldown > 0 && cooldownId != null)
	    lastUse.get(player.getUniqueId()).put(cooldownId, System.currentTimeMillis());

	if (current != null) {
	    current--;
	    // At zero uses, a non-safe stack loses one item and the rest start again at
	    // CMILimitedUseMax (1 if that key is missing); a single item becomes air.
	    if (current < 1 && !safe) {
		if (item.getAmount() > 1) {
		    item.setAmount(item.getAmount() - 1);
		    Integer max = plugin.getNMS().getNBTInt(item, CustomNBTType.CMILimitedUseMax.name());
		    item = plugin.getNMS().setNBTInt(item, CustomNBTType.CMILimitedUseCurrent.name(), max == null ? 1 : max);
		    item = updateUsesLore(item, max == null ? 1 : max);
		} else
		    item = new ItemStack(Material.AIR);
	    } else {
		item = plugin.getNMS().setNBTInt(item, CustomNBTType.CMILimitedUseCurrent.name(), current);
		item = updateUsesLore(item, current);
	    }
	    // The changed item goes back to the main hand before any command runs.
	    plugin.getNMS().setItemInMainHand(player, item);
	    player.updateInventory();
	    plugin.info(attachcommand.class.getSimpleName(), player, ATTACHCOMMAND.usesLeft.name(), "[itemUses]", current);
	}

	// Player commands go through the specialized command manager; console commands are dispatched
	// with any leading slash removed.
	plugin.getSpecializedCommandManager().processCmds(toRun, player);
	for (String one : fromConsole)
	    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), one.startsWith("/") ? one.substring(1) : one);
	return true;
    }
}
