/*
 * A map from player UUID to the open GUI ties the flow together. openGui builds and shows the
 * inventory and records it, onClick acts only when the view's top inventory is that GUI's, and
 * onClose or onQuit drops the entry. Clicks follow one of three rules: SellHand blocks only shift
 * and double clicks, GUIs with unlocked fields check each slot, and the rest use inventory locks.
 */
package com.Quarilor.CMI.Modules.GUI;

import com.Quarilor.CMI.CMI;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * Keeps the GUI each player has open, runs a button's actions when its slot is clicked and
 * forgets the GUI when its inventory closes.
 */
public class GUIManager implements Listener {

    public enum GUIRows {
	r1, r2, r3, r4, r5, r6;

	public int getRows() {
	    return ordinal() + 1;
	}

	public static GUIRows getByRows(int rows) {
	    // Clamps to 1..6, so 0 or less gives r1 and 9 gives r6.
	    return values()[Math.max(1, Math.min(6, rows)) - 1];
	}

	/**
	 * The number of slots.
	 */
	public int getFields() {
	    return getRows() * 9;
	}
    }

    public enum GUIClickType {
	Left, LeftShift, Right, RightShift, MiddleMouse;

	public static GUIClickType get(ClickType click) {
	    // Every other click, including plain LEFT, double clicks and number keys, maps to Left.
	    switch (click) {
	    case SHIFT_LEFT:
		return LeftShift;
	    case RIGHT:
		return Right;
	    case SHIFT_RIGHT:
		return RightShift;
	    case MIDDLE:
		return MiddleMouse;
	    default:
		return Left;
	    }
	}
    }

    public enum CmiInventoryType {
	Regular, EditableInv, RecipeCreator, Recipes, SellHand, ArmorStandEditor;
    }

    /** Which inventory of the view a click landed in: the GUI or the player's own. */
    public enum InvType {
	Gui, Main;
    }

    private final CMI plugin;
    private final HashMap<UUID, CMIGui> guis = new HashMap<UUID, CMIGui>();

    public GUIManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Opens the GUI as a fresh inventory for its player, in place of whatever he had open.
     */
    public void openGui(CMIGui gui) {
	Player player = gui.getPlayer();
	Inventory inv = Bukkit.createInventory(null, gui.getInvSize().getRows() * 9, gui.getTitle());
	for (CMIGuiButton one : gui.getButtons().values()) {
	    one.updateLooks();
	    if (one.getSlot() < inv.getSize())
		inv.setItem(one.getSlot(), one.getItem());
	}
	gui.setInventory(inv);
	// If a GUI was already open, its close event fires inside openInventory while the map still
	// holds it, so onClose handles the old GUI before this put stores the new one.
	player.openInventory(inv);
	guis.put(player.getUniqueId(), gui);
    }

    public CMIGui getGui(Player player) {
	return guis.get(player.getUniqueId());
    }

    /**
     * LOWEST runs first, so the cancel is set before other listeners see the click.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
	if (!(event.getWhoClicked() instanceof Player))
	    return;
	Player player = (Player) event.getWhoClicked();
	CMIGui gui = guis.get(player.getUniqueId());
	if (gui == null || gui.getInventory() != event.getView().getTopInventory())
	    return;
	// Nothing moves in or out of a locked inventory of the GUI's view.
	boolean inGui = event.getRawSlot() >= 0 && event.getRawSlot() < gui.getInventory().getSize();
	// Returns before buttons are looked up, so SellHand slots never run commands.
	if (gui.getCmiInventoryType() == CmiInventoryType.SellHand) {
	    if (event.getClick().isShiftClick() && !gui.isAllowShift() || event.getClick() == ClickType.DOUBLE_CLICK && !gui.isAllowPickUpAll())
		event.setCancelled(true);
	    return;
	}
	CMIGuiButton button = inGui ? gui.getButtons().get(event.getRawSlot()) : null;
	// Example: a click on an unlocked field goes through, while a locked button or an empty slot
	// is cancelled; in the player's own inventory only disallowed shift clicks are cancelled.
	if (gui.hasUnlockedFields()) {
	    // Items move freely between the player's inventory (no shift clicks) and the unlocked fields.
	    if (inGui ? button == null || button.isLocked() : event.getClick().isShiftClick() && !gui.isAllowShift())
		event.setCancelled(true);
	} else if (gui.isLocked(inGui ? InvType.Gui : InvType.Main))
	    event.setCancelled(true);
	if (!inGui)
	    return;
	// Buttons run even when the click was cancelled; the cancel only stops items from moving.
	if (button != null)
	    button.click(player, GUIClickType.get(event.getClick()));
    }

    /**
     * Forgets the GUI after every other listener has seen it close.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
	CMIGui gui = guis.get(event.getPlayer().getUniqueId());
	if (gui == null || gui.getInventory() != event.getInventory())
	    return;
	// Removed before the sale and the hooks run, so they see the player as having no GUI open.
	guis.remove(event.getPlayer().getUniqueId());
	if (gui.getCmiInventoryType() == CmiInventoryType.SellHand)
	    plugin.getWorthManager().sellFromGui(gui.getPlayer(), gui.getInventory());
	gui.onClose();
	if (gui.getCloseMethod() != null)
	    gui.getCloseMethod().run();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
	guis.remove(event.getPlayer().getUniqueId());
    }

    public boolean isOpenedGui(Player player) {
	return guis.containsKey(player.getUniqueId());
    }

    /** A corner of a GUI's last row. */
    public enum GUIButtonLocation {
	bottomLeft, bottomRight;
    }
}
