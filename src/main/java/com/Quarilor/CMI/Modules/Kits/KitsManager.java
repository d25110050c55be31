/*
 * Keeps the kits of Kits.yml in memory, keyed by lowercased config name, and serves players and
 * editors from them. load fills the map and save rewrites the whole Kits section from it, so every
 * change made through the chat or GUI editors ends in save. Players see the kits their permission
 * allows, either as clickable chat text or as a paged GUI whose buttons run the kit command.
 * Editors open a kit's items in a GUI, and closing it writes the inventory's contents back as the
 * items. giveKit hands out copies of the items and runs the kit's commands from the console.
 */
package com.Quarilor.CMI.Modules.Kits;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;
import com.Quarilor.CMI.commands.list.kit;
import com.Quarilor.CMI.commands.list.kiteditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The kits kept in Kits.yml in the plug-in's folder: lists, preview and claim GUIs, the editor and
 * giving a kit.
 */
public class KitsManager implements Listener {

    private static final String fileName = "Kits.yml";
    /**
     * Kits per page in the editing list; the player GUI uses 45 per page instead.
     */
    private static final int perPage = 9;

    private final CMI plugin;
    private final LinkedHashMap<String, Kit> kits = new LinkedHashMap<String, Kit>();
    // players editing a kit's items in its editor GUI
    private final HashMap<UUID, Kit> editing = new HashMap<UUID, Kit>();

    public KitsManager(CMI plugin) {
	this.plugin = plugin;
    }

    private ConfigReader newReader() throws Exception {
	ConfigReader c = new ConfigReader(fileName);
	c.header(Arrays.asList("Kits given with /cmi kit [CommandName]; cmi.kit.[name] allows one.",
	    "Delay: seconds between two uses (negative: no cooldown); Limit: uses per player (0: no limit);",
	    "Items: MATERIAL:amount[:NBT]; Commands: run from the console ({USERNAME} {DISPLAYNAME} {WORLDNAME} {KITNAME})."));
	return c;
    }

    public void load() {
	kits.clear();
	ConfigReader c;
	try {
	    c = newReader();
	} catch (Exception e) {
	    plugin.consoleMessage("&cCan't read " + fileName + ": " + e);
	    return;
	}
	// Read before the starter kit is added, so a starter kit is written only when the reader
	// reports no file.
	boolean missing = !c.getFile().exists();
	ConfigurationSection sec = c.getC().getConfigurationSection("Kits");
	if (sec != null) {
	    for (String key : sec.getKeys(false)) {
		// A key that is not a section, such as a plain value, is skipped.
		ConfigurationSection one = sec.getConfigurationSection(key);
		if (one == null)
		    continue;
		Kit kit = new Kit(key);
		kit.setCommandName(one.getString("CommandName", key));
		kit.setEnabled(one.getBoolean("Enabled", true));
		kit.setGroup(one.getString("Group", null));
		kit.setDelay(one.getLong("Delay", 0L));
		kit.setMaxUsages(one.getInt("Limit", 0));
		kit.setCost(one.getDouble("MoneyCost", 0D));
		kit.setExpCost(one.getInt("ExpCost", 0));
		kit.getConditions().addAll(one.getStringList("Conditions"));
		kit.getCommands().addAll(one.getStringList("Commands"));
		kit.getDescription().addAll(one.getStringList("Description"));
		for (String item : one.getStringList("Items")) {
		    // An entry the item manager can't turn into an item is dropped, and the next save
		    // leaves it out of the file.
		    ItemStack it = itemFromString(item);
		    if (it != null)
			kit.getItems().add(it);
		}
		// Keyed lowercase so getKit finds the kit in any case; the original key stays as
		// configName for writing back.
		kits.put(key.toLowerCase(), kit);
	    }
	}
	if (missing) {
	    Kit starter = new Kit("starter");
	    starter.setDelay(3600);
	    starter.getItems().add(new ItemStack(Material.BREAD, 16));
	    starter.getItems().add(new ItemStack(Material.STONE_SWORD));
	    kits.put("starter", starter);
	    save();
	}
	plugin.loadMessage(kits.size(), "kits", 0);
    }

    public void save() {
	try {
	    ConfigReader c = newReader();
	    // The whole section is cleared first, so kits removed from the map disappear from the
	    // file.
	    c.getC().set("Kits", null);
	    for (Kit kit : kits.values()) {
		String p = "Kits." + kit.getConfigName() + ".";
		c.set(p + "Enabled", kit.isEnabled());
		c.set(p + "CommandName", kit.getCommandName());
		if (kit.getGroup() != null)
		    c.set(p + "Group", kit.getGroup());
		c.set(p + "Delay", kit.getDelay());
		c.set(p + "Limit", kit.getMaxUsages());
		c.set(p + "MoneyCost", kit.getCost());
		c.set(p + "ExpCost", kit.getExpCost());
		// Copies are written so the config does not hold the kit's own lists.
		c.set(p + "Conditions", new ArrayList<String>(kit.getConditions()));
		c.set(p + "Commands", new ArrayList<String>(kit.getCommands()));
		c.set(p + "Description", new ArrayList<String>(kit.getDescription()));
		List<String> items = new ArrayList<String>();
		for (ItemStack one : kit.getItems())
		    items.add(itemToString(one));
		c.set(p + "Items", items);
	    }
	    // With no kits an empty Kits section is still created, so the file keeps the section load
	    // reads.
	    if (kits.isEmpty())
		c.getC().createSection("Kits");
	    c.save();
	} catch (Exception e) {
	    plugin.consoleMessage("&cCan't save " + fileName + ": " + e);
	}
    }

    private String itemToString(ItemStack item) {
	return plugin.getItemManager().itemToText(item);
    }

    private ItemStack itemFromString(String text) {
	return plugin.getItemManager().itemFromText(text);
    }

    public LinkedHashMap<String, Kit> getKits() {
	return kits;
    }

    /**
     * The kit by its command or config name (any case); a disabled one only with withDisabled.
     */
    public Kit getKit(String name, boolean withDisabled) {
	if (name == null)
	    return null;
	Kit found = kits.get(name.toLowerCase());
	// Falls back to command names; with no break, the last kit with a matching command name wins.
	if (found == null)
	    for (Kit one : kits.values())
		if (one.getCommandName().equalsIgnoreCase(name))
		    found = one;
	// Reads as found == null || (!enabled && !withDisabled), so a disabled kit comes back only
	// when withDisabled is true.
	return found == null || !found.isEnabled() && !withDisabled ? null : found;
    }

    /**
     * The kit the target may get: given by another sender (who has the others permission), or
     * allowed to the target by cmi.kit.[name]; null otherwise.
     */
    public Kit getKit(Player target, String name, boolean otherTarget, boolean preview) {
	// Disabled kits are included, so the caller decides what to do with one.
	Kit kit = getKit(name, true);
	if (kit == null)
	    return null;
	// When the kit is given to another player, the target's own permission is not checked.
	if (otherTarget || canUse(target, kit))
	    return kit;
	return null;
    }

    private static boolean canUse(Player player, Kit kit) {
	// Checked against the lowercased config name, so kits named Starter and starter need the same
	// node.
	return CMIPerm.kit_$1.hasPermission(player, kit.getConfigName().toLowerCase());
    }

    private List<Kit> usable(Player player) {
	List<Kit> list = new ArrayList<Kit>();
	for (Kit one : kits.values())
	    if (one.isEnabled() && canUse(player, one))
		list.add(one);
	return list;
    }

    /**
     * The kits the player may use as JSON chat text (for tellraw): each name claims it on a click;
     * empty when there are none.
     */
    public String listPlayersKits(Player player) {
	List<Kit> list = usable(player);
	if (list.isEmpty())
	    return "";
	CMIUser user = plugin.getPlayerManager().getUser(player);
	// The leading empty string is the parent component of the tellraw array, so the kits'
	// components don't inherit its style.
	StringBuilder sb = new StringBuilder("[\"\",{\"text\":\"" + json(plugin.getIM(kiteditor.class.getSimpleName(), "kits")) + "\"}");
	for (Kit one : list) {
	    // A kit is available only with no waiting time left and a remaining-use count other than
	    // 0; otherwise the unavailable name format is used.
	    boolean can = user.getKitUseTimeIn(one) == 0 && user.getLeftKitUseTimes(one) != 0;
	    String name = plugin.getIM(kit.class.getSimpleName(), can ? "nameCanUse" : "nameCantUse", "[kitName]", one.getCommandName());
	    // Each kit becomes one component: clicking it runs the kit command with its command name,
	    // and hovering shows the take text.
	    sb.append(",{\"text\":\"" + json(name) + " \",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/" + plugin.getCommandManager().getLabel()
		+ " kit " + json(one.getCommandName()) + "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"" + json(plugin.getIM(kit.class.getSimpleName(), "take"))
		+ "\"}}");
	}
	return sb.append("]").toString();
    }

    private static String json(String text) {
	// Backslashes are escaped first, so those added before quotes and newlines aren't doubled: a"b
	// becomes a\"b.
	return Language.translate(text).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    /**
     * A GUI of the kits the player may use; clicking one claims it.
     */
    public void listPlayersKitsInGUI(Player player, int page) {
	List<Kit> list = usable(player);
	CMIUser user = plugin.getPlayerManager().getUser(player);
	// 45 kits per page; PageInfo's isEntryOk picks the ones on the requested page.
	PageInfo pi = new PageInfo(45, list.size(), page);
	CMIGui gui = new CMIGui(player);
	gui.setTitle(plugin.getIM(kit.class.getSimpleName(), "title"));
	int slot = 0;
	for (Kit one : list) {
	    if (!pi.isEntryOk())
		continue;
	    long left = user.getKitUseTimeIn(one);
	    boolean can = left == 0 && user.getLeftKitUseTimes(one) != 0;
	    // The slot counter grows only for kits that are shown, so every page fills from slot 0.
	    CMIGuiButton b = new CMIGuiButton(icon(one, can)).setSlot(slot++)
		.setName(plugin.getIM(kit.class.getSimpleName(), can ? "nameCanUse" : "nameCantUse", "[kitName]", one.getCommandName()));
	    for (String d : one.getDescription())
		b.addLore(d);
	    if (one.getGroup() != null)
		b.addLore(plugin.getIM(kit.class.getSimpleName(), "group", "[group]", one.getGroup()));
	    if (left > 0)
		b.addLore(plugin.getIM(kit.class.getSimpleName(), "canUseIn", "[time]", plugin.getTimeManager().to24hourShort(left)));
	    if (one.isLimitedUse())
		b.addLore(plugin.getIM(kit.class.getSimpleName(), "limitedTimeUse", "[times]", Math.max(0, user.getLeftKitUseTimes(one))));
	    b.addLore(plugin.getIM(kit.class.getSimpleName(), "left"));
	    // The button runs the kit command by command name, as the chat list does.
	    b.addCommand(plugin.getCommandManager().getLabel() + " kit " + one.getCommandName());
	    gui.addButton(b);
	}
	gui.addPagination(pi, new kit(), "-p:");
	gui.open();
    }

    private static ItemStack icon(Kit kit, boolean available) {
	if (!available)
	    return new ItemStack(Material.BARRIER);
	return kit.getItems().isEmpty() ? new ItemStack(Material.CHEST) : new ItemStack(kit.getItems().get(0).getType());
    }

    /**
     * Opens the kit's items: to look at (with a button that claims it), or, with edit, to change
     * them: what the inventory holds when it is closed becomes the kit's items.
     */
    public void openGuiEditorMain(Kit kit, Player player, boolean edit) {
	CMIGui gui = new CMIGui(player);
	gui.setTitle((edit ? "&c" : "&8") + kit.getCommandName());
	int slot = 0;
	// Only the first 45 items are placed; any beyond that are not shown.
	for (ItemStack one : kit.getItems())
	    if (slot < 45)
		gui.addButton(new CMIGuiButton(one).setSlot(slot++));
	if (edit) {
	    // The edit view starts from an empty button list and places item i in slot i.
	    gui.getButtons().clear();
	    gui.addLock(GUIManager.InvType.Main);
	    for (int i = 0; i < kit.getItems().size() && i < 45; i++)
		gui.addButton(new CMIGuiButton(kit.getItems().get(i)).setSlot(i));
	    gui.addButton(new CMIGuiButton((ItemStack) null).setSlot(44));
	    // Opening closes a GUI open before, so the kit is marked after it.
	    gui.open();
	    editing.put(player.getUniqueId(), kit);
	    // The settings are printed in the chat alongside the open editor.
	    printSettings(kit, player);
	    return;
	}
	// Slot 49 lies below the 45 item slots.
	gui.addButton(new CMIGuiButton(new ItemStack(Material.CHEST)).setSlot(49).setName(plugin.getIM(kit.class.getSimpleName(), "take"))
	    .addCommand(plugin.getCommandManager().getLabel() + " kit " + kit.getCommandName()));
	gui.open();
    }

    @EventHandler
    public void onEditorClose(InventoryCloseEvent event) {
	// remove makes the save one-shot: only the first close after opening the editor writes the
	// kit.
	Kit kit = editing.remove(event.getPlayer().getUniqueId());
	if (kit == null)
	    return;
	Inventory inv = event.getInventory();
	List<ItemStack> items = new ArrayList<ItemStack>();
	// Every non-empty slot of the closed inventory becomes a cloned kit item, in slot order; the
	// gaps between items are not kept.
	for (ItemStack one : inv.getContents())
	    if (one != null && one.getType() != Material.AIR)
		items.add(one.clone());
	kit.setItems(items);
	save();
    }

    /**
     * The kit's settings in the chat, each changed by a click.
     */
    private void printSettings(Kit kit, Player player) {
	String ke = kiteditor.class.getSimpleName();
	RawMessage rm = new RawMessage();
	rm.add(plugin.getMsg(LC.info_Spliter) + "\n");
	// Each setting is a clickable line whose callback changes the kit, saves, and prints the
	// settings again so the chat shows the new value.
	rm.add(plugin.getIM(ke, kit.isEnabled() ? "enabled" : "disabled"), plugin.getIM(ke, "clickToSwitch"), new RawMessageCommand() {
	    @Override
	    public void run(CommandSender sender) {
		kit.setEnabled(!kit.isEnabled());
		save();
		printSettings(kit, player);
	    }
	}.getCommand());
	// The delay is shown in milliseconds, with a negative delay displayed as 0: a delay of 90
	// shows the time for 90000 ms.
	rm.add("\n" + plugin.getIM(ke, "timeDelay", "[time]", plugin.getTimeManager().to24hourShort(Math.max(0, kit.getDelay()) * 1000L)), "+60 s", new RawMessageCommand() {
	    @Override
	    public void run(CommandSender sender) {
		// A negative delay (no cooldown) is raised to 0 before adding, so -1 becomes 60.
		kit.setDelay(Math.max(0, kit.getDelay()) + 60);
		save();
		printSettings(kit, player);
	    }
	}.getCommand());
	rm.add("\n" + plugin.getIM(ke, "usages", "[times]", kit.isLimitedUse() ? kit.getMaxUsages() : plugin.getIM(ke, "usagesUnlimited")), "+1", new RawMessageCommand() {
	    @Override
	    public void run(CommandSender sender) {
		// From the unlimited value 0, one click gives a limit of 1.
		kit.setMaxUsages(kit.getMaxUsages() + 1);
		save();
		printSettings(kit, player);
	    }
	}.getCommand());
	rm.add("\n" + plugin.getIM(ke, "delete"), plugin.getIM(ke, "deleteConfirmFinal"), new RawMessageCommand() {
	    @Override
	    public void run(CommandSender sender) {
		// removed is false when the kit was already gone, as after a second click.
		boolean removed = kits.remove(kit.getConfigName().toLowerCase()) != null;
		save();
		plugin.info(ke, sender, removed ? "kitRemoved" : "kitNotRemoved", "[kitname]", kit.getConfigName());
	    }
	}.getCommand());
	rm.show(player);
    }

    /**
     * Every kit in the chat (a page of them), each opening its editor on a click, and an add link.
     */
    public void listPlayersKitsForEditing(Player player, Integer page) {
	String ke = kiteditor.class.getSimpleName();
	String label = plugin.getCommandManager().getLabel();
	// No requested page means page 1.
	PageInfo pi = new PageInfo(perPage, kits.size(), page == null ? 1 : page);
	plugin.sendMessage(player, LC.info_Spliter);
	plugin.sendMessage(player, plugin.getIM(ke, "kits"));
	for (Kit one : kits.values()) {
	    if (!pi.isEntryOk())
		continue;
	    RawMessage rm = new RawMessage();
	    // Enabled kits are shown in gold and disabled ones in gray; clicking runs the kiteditor
	    // edit command with the config name.
	    rm.add("&e" + pi.getPositionForOutput() + ". " + (one.isEnabled() ? "&6" : "&7") + one.getConfigName(),
		plugin.getIM(ke, "ListEditKitHover", "[kitname]", one.getConfigName()), label + " kiteditor edit " + one.getConfigName());
	    rm.show(player);
	}
	new RawMessage().add(plugin.getIM(ke, "ListAdd"), plugin.getIM(ke, "ListAddHover"), label + " kiteditor add").show(player);
	plugin.ShowPagination(player, pi, label + " kiteditor", "-p:");
    }

    /**
     * Adds a kit by the name (with the items the player carries), or asks for the name in the
     * chat when there is none.
     */
    public void startChatKitAdd(Player player, String name) {
	String ke = kiteditor.class.getSimpleName();
	// Without a name, the chat editor is given the add command as its text and the player is told
	// to supply the name.
	if (name == null || name.isEmpty()) {
	    plugin.getCTextManager().addChatEditor(player, plugin.getCommandManager().getLabel() + " kiteditor add ");
	    plugin.info(ke, player, "addNewInfo");
	    return;
	}
	// Typing cancel ends the prompt without adding a kit.
	if (name.equalsIgnoreCase("cancel"))
	    return;
	// The check covers config names, command names and disabled kits, so a new name can't shadow
	// any existing kit.
	if (getKit(name, true) != null) {
	    plugin.info(ke, player, "kitExists");
	    return;
	}
	Kit kit = new Kit(name);
	// The new kit starts with copies of every non-empty slot the player carries.
	for (ItemStack one : player.getInventory().getContents())
	    if (one != null && one.getType() != Material.AIR)
		kit.getItems().add(one.clone());
	kits.put(name.toLowerCase(), kit);
	save();
	openGuiEditorMain(kit, player, true);
    }

    /**
     * Gives the kit's items (to the ender chest when they don't fit), runs its commands
     * and counts the use.
     */
    public void giveKit(Player player, Kit kit) {
	List<ItemStack> items = new ArrayList<ItemStack>();
	// Clones are handed over so the stacks addItem receives are not the kit's stored ones.
	for (ItemStack one : kit.getItems())
	    items.add(one.clone());
	// addItem returns what didn't fit, keyed by index in the given array; an empty map means
	// everything fit.
	HashMap<Integer, ItemStack> left = player.getInventory().addItem(items.toArray(new ItemStack[0]));
	// What doesn't fit goes to the ender chest; what fits in neither is dropped at the player.
	if (!left.isEmpty())
	    plugin.getUtilManager().addOrDrop(player, player.getEnderChest(), left.values().toArray(new ItemStack[0]));
	player.updateInventory();
	for (String one : kit.getCommands()) {
	    String cmd = one.replace("{USERNAME}", player.getName()).replace("{DISPLAYNAME}", player.getDisplayName())
		.replace("{WORLDNAME}", player.getWorld().getName()).replace("{KITNAME}", kit.getCommandName());
	    // {RANDOMPLAYER} picks one online player at random for each command.
	    if (cmd.contains("{RANDOMPLAYER}")) {
		List<Player> online = new ArrayList<Player>(Bukkit.getOnlinePlayers());
		cmd = cmd.replace("{RANDOMPLAYER}", online.get(new Random().nextInt(online.size())).getName());
	    }
	    // dispatchCommand takes the command without a slash, so a leading one is cut off.
	    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.startsWith("/") ? cmd.substring(1) : cmd);
	}
	CMIUser user = plugin.getPlayerManager().getUser(player);
	// Cost, cooldown and limit are not checked here; the use is counted and the user is queued for
	// saving.
	user.addKitUse(kit);
	user.addForDelayedSave();
    }
}
