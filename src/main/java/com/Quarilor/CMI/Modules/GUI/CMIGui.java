/*
 * Builds a menu's model before GUIManager turns it into an inventory. Buttons live in a TreeMap
 * keyed by slot, so lastKey is the highest used slot and sets the size when none is given.
 * Pagination fixes the size and puts buttons in the last row's corners. GUIManager reads the
 * locks, inventory type and shift and pick-up-all flags when clicks arrive. open hands the GUI to
 * GUIManager, which stores the created inventory back on it.
 */
package com.Quarilor.CMI.Modules.GUI;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIRows;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A chest-like menu for one player: buttons by slot, a title, a size in rows and, for paged
 * lists, previous and next buttons in the last row.
 */
public class CMIGui {

    private final Player player;
    private String title = "";
    private GUIRows invSize;
    /**
     * Sorted by slot, so lastKey gives the highest filled slot and values() iterates in slot
     * order.
     */
    private final TreeMap<Integer, CMIGuiButton> buttons = new TreeMap<Integer, CMIGuiButton>();
    private Inventory inventory;
    private GUIButtonMethod closeMethod;

    public CMIGui(Player player) {
	this.player = player;
    }

    public Player getPlayer() {
	return player;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	// '&' codes are translated here, so getTitle returns the colored text.
	this.title = ChatColor.translateAlternateColorCodes('&', title);
    }

    /**
     * The size set, else enough rows for the buttons (and a row for page buttons).
     */
    public GUIRows getInvSize() {
	if (invSize != null)
	    return invSize;
	// Rows come from the highest slot: last slot 17 gives 17/9+1 = 2 rows; no buttons gives 1 row.
	// getByRows clamps the result to 1..6.
	int last = buttons.isEmpty() ? 0 : buttons.lastKey();
	return GUIRows.getByRows(last / 9 + 1);
    }

    public TreeMap<Integer, CMIGuiButton> getButtons() {
	return buttons;
    }

    /**
     * Puts the button in its own slot or else in the first free one.
     */
    public CMIGui addButton(CMIGuiButton button) {
	Integer slot = button.getSlot();
	if (slot == null) {
	    // A slot-less button gets the lowest free slot: with 0, 1 and 3 taken it lands in 2. A
	    // button that has a slot replaces whatever is there.
	    slot = 0;
	    while (buttons.containsKey(slot))
		slot++;
	    button.setSlot(slot);
	}
	buttons.put(slot, button);
	return this;
    }

    /**
     * Buttons with a slot below the limit take it while it is free; the others, in turn, the free
     * slots below it (those that find none are left out).
     */
    public void addButtons(List<CMIGuiButton> list, int limit) {
	List<CMIGuiButton> free = new ArrayList<CMIGuiButton>();
	for (CMIGuiButton one : list) {
	    // Buttons asking for a taken, negative or out-of-range slot are queued for free slots
	    // instead.
	    if (one.getSlot() != null && one.getSlot() >= 0 && one.getSlot() < limit && !buttons.containsKey(one.getSlot()))
		addButton(one);
	    else
		free.add(one);
	}
	int slot = 0;
	for (CMIGuiButton one : free) {
	    // slot is kept across the loop, so each queued button searches on from where the last one
	    // landed.
	    while (buttons.containsKey(slot))
		slot++;
	    // Breaking here drops every later queued button too, not just this one.
	    if (slot >= limit)
		break;
	    addButton(one.setSlot(slot));
	}
    }

    /**
     * Previous and next page buttons in the last row, which run the command with the prefix and
     * page number ("cmi gamerule -p:2"); none on a single page.
     */
    public void addPagination(PageInfo pi, Cmd cmd, String prefix) {
	if (pi.getTotalPages() <= 1)
	    return;
	// Rows are one past the last button's row, and at least 2: highest slot 20 gives 20/9+2 = 4
	// rows, and the page buttons then sit in slots 27 and 35.
	int last = Math.max(buttons.isEmpty() ? 0 : buttons.lastKey() / 9 + 2, 2);
	GUIRows rows = GUIRows.getByRows(last);
	// Fixing the size keeps getInvSize from recomputing it from the page buttons afterwards.
	invSize = rows;
	String base = CMI.getInstance().getCommandManager().getLabel() + " " + cmd.getClass().getSimpleName() + " " + prefix;
	int start = (rows.getRows() - 1) * 9;
	// Previous appears only after page 1 and next only before the last page, so the first page has
	// just a next button.
	if (pi.getCurrentPage() > 1)
	    addButton(new CMIGuiButton(CMIMaterial.PAPER.newItemStack()).setName("&e<< " + pi.getPrevPageNumber()).setSlot(start)
		.addCommand(base + pi.getPrevPageNumber()));
	if (pi.getCurrentPage() < pi.getTotalPages())
	    addButton(new CMIGuiButton(CMIMaterial.PAPER.newItemStack()).setName("&e" + pi.getNextPageNumber() + " >>").setSlot(start + 8)
		.addCommand(base + pi.getNextPageNumber()));
    }

    public Inventory getInventory() {
	return inventory;
    }

    /**
     * Package-private, so only code in this package, such as GUIManager's openGui, can set it.
     */
    void setInventory(Inventory inventory) {
	this.inventory = inventory;
    }

    public GUIButtonMethod getCloseMethod() {
	return closeMethod;
    }

    public void setCloseMethod(GUIButtonMethod closeMethod) {
	this.closeMethod = closeMethod;
    }

    public void open() {
	CMI.getInstance().getGUIManager().openGui(this);
    }

    private final Set<GUIManager.InvType> locks = new HashSet<GUIManager.InvType>();

    /**
     * Clicks in a locked inventory of the view (the GUI's or the player's own) are cancelled.
     */
    public void addLock(GUIManager.InvType type) {
	locks.add(type);
    }

    /**
     * Without any lock added, both inventories are locked (but for an EditableInv GUI, whose items
     * are meant to be moved).
     */
    public boolean isLocked(GUIManager.InvType type) {
	return locks.isEmpty() ? getType() != GUIManager.CmiInventoryType.EditableInv : locks.contains(type);
    }

    /**
     * Fits the size to the buttons: as many rows as the last button needs.
     */
    public void autoResize() {
	// Clearing first makes getInvSize compute from the buttons instead of returning the old size.
	invSize = null;
	invSize = getInvSize();
    }

    /**
     * Every slot of the GUI's size no button holds gets a nameless gray pane, which does nothing.
     */
    public void fillEmptyButtons() {
	// Uses the current size, so set or resize before filling; otherwise panes reach only the
	// highest button's row.
	int size = getInvSize().getRows() * 9;
	for (int i = 0; i < size; i++)
	    if (!buttons.containsKey(i))
		buttons.put(i, new CMIGuiButton(i, CMIMaterial.GRAY_STAINED_GLASS_PANE.newItemStack()).setName(" "));
    }

    private GUIManager.CmiInventoryType cmiInventoryType = GUIManager.CmiInventoryType.Regular;
    private boolean allowShift = false;
    private boolean allowPickUpAll = false;

    public GUIManager.CmiInventoryType getCmiInventoryType() {
	return cmiInventoryType;
    }

    /**
     * A SellHand GUI takes the items put in it and sells them when it closes, so neither of its
     * inventories is locked.
     */
    public void setCmiInventoryType(GUIManager.CmiInventoryType cmiInventoryType) {
	this.cmiInventoryType = cmiInventoryType;
    }

    public void setInvSize(GUIRows invSize) {
	this.invSize = invSize;
    }

    /** Whether shift clicks may move stacks between the GUI and the player's inventory. */
    public boolean isAllowShift() {
	return allowShift;
    }

    public void setAllowShift(boolean allowShift) {
	this.allowShift = allowShift;
    }

    public boolean isAllowPickUpAll() {
	return allowPickUpAll;
    }

    public void setAllowPickUpAll(boolean allowPickUpAll) {
	this.allowPickUpAll = allowPickUpAll;
    }

    public GUIManager.CmiInventoryType getType() {
	return getCmiInventoryType();
    }

    public void setType(GUIManager.CmiInventoryType type) {
	setCmiInventoryType(type);
    }

    /**
     * Page buttons running the command line with the prefix and the page number.
     */
    public void addPagination(PageInfo pi, String cmd, String prefix) {
	if (pi.getTotalPages() <= 1)
	    return;
	int last = Math.max(buttons.isEmpty() ? 0 : buttons.lastKey() / 9 + 2, 2);
	invSize = GUIRows.getByRows(last);
	int start = (invSize.getRows() - 1) * 9;
	if (pi.getCurrentPage() > 1)
	    addButton(new CMIGuiButton(CMIMaterial.PAPER.newItemStack()).setName("&e<< " + pi.getPrevPageNumber()).setSlot(start)
		.addCommand(cmd + " " + prefix + pi.getPrevPageNumber()));
	if (pi.getCurrentPage() < pi.getTotalPages())
	    addButton(new CMIGuiButton(CMIMaterial.PAPER.newItemStack()).setName("&e" + pi.getNextPageNumber() + " >>").setSlot(start + 8)
		.addCommand(cmd + " " + prefix + pi.getNextPageNumber()));
    }

    /**
     * The size by slots (rounded up to whole rows).
     */
    public void setInvSize(int fields) {
	// (fields + 8) / 9 rounds up: 10 slots give 2 rows, 54 give 6, and anything above 54 clamps to
	// 6.
	this.invSize = GUIRows.getByRows((fields + 8) / 9);
    }

    public int getSlot(GUIManager.GUIButtonLocation location) {
	// start is the first slot of the last row: with 3 rows bottomLeft is 18 and bottomRight 26.
	int start = (getInvSize().getRows() - 1) * 9;
	return location == GUIManager.GUIButtonLocation.bottomLeft ? start : start + 8;
    }

    /**
     * Page buttons running the command of the class with the argument and the prefixed page
     * number ("cmi recipe STONE -p:2").
     */
    public void addPagination(PageInfo pi, String prefix, Class<?> cmd, String argument) {
	// Builds "label ClassName argument"; the overload it calls adds a space, the prefix and the
	// page number.
	addPagination(pi, CMI.getInstance().getCommandManager().getLabel() + " " + cmd.getSimpleName() + " " + argument, prefix);
    }

    private Object whatShows;

    /**
     * The object the GUI shows (such as a saved inventory), for listeners that keep it in step.
     */
    public Object getWhatShows() {
	return whatShows;
    }

    public void setWhatShows(Object whatShows) {
	this.whatShows = whatShows;
    }

    /**
     * Run as the GUI closes, before its close method; a GUI made as a subclass says here what.
     */
    public void onClose() {
    }

    private Object tempData;

    public Inventory getInv() {
	return inventory;
    }

    /**
     * Values the GUI's buttons change while it is open, read when it is saved.
     */
    public Object getTempData() {
	return tempData;
    }

    public void setTempData(Object tempData) {
	this.tempData = tempData;
    }

    /**
     * Whether any button is a field the player may put items into.
     */
    public boolean hasUnlockedFields() {
	// One unlocked field makes GUIManager switch from inventory locks to per-field checks.
	for (CMIGuiButton one : buttons.values())
	    if (!one.isLocked())
		return true;
	return false;
    }
}
