/*
 * Holds a hologram's text lines, split into pages, and the per-player record of what each viewer
 * was sent. updatePages must run after the line list changes, because paging reads only the pages
 * built from it. update turns the viewer's current page into client-side entities through the
 * version adapter and records their ids, and hide removes exactly those ids. Each player's page
 * number counts from 1 and is clamped into the page count whenever it is set.
 */
package com.Quarilor.CMI.Modules.Holograms;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIInteractType;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Packets.FakeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A hologram: its lines stacked downward, each spacing blocks apart. A line holding only
 * "!nextpage!" starts a new page; each player sees his own page. A line "ICON:MATERIAL" floats
 * an item, "SICON:MATERIAL" shows it held by a stand. Each player near it is sent its lines as
 * client-side entities through the version adapter, and, when it has commands, an invisible box
 * he can click to run them.
 */
public class CMIHologram {

    public static final String PAGE_BREAK = "!nextpage!";

    private final List<String> lines = new ArrayList<String>();
    /**
     * Vertical distance in blocks between consecutive lines.
     */
    private double spacing = 0.28D;

    private String name;
    private Location loc;
    private double range = 32D;
    private boolean persistent = false;
    private final List<String> commands = new ArrayList<String>();
    /**
     * Never empty after updatePages: a hologram without lines has one empty page.
     */
    private final List<List<String>> pages = new ArrayList<List<String>>();
    /**
     * Only players who changed page are stored; absent players are on page 1.
     */
    private final HashMap<UUID, Integer> playerPages = new HashMap<UUID, Integer>();
    /**
     * Entities sent to each player; a key here is what isShownTo and getViewers report, so it must
     * go when the entities are removed.
     */
    private final HashMap<UUID, List<CMIDataWatcher>> shown = new HashMap<UUID, List<CMIDataWatcher>>();

    public CMIHologram(List<String> lines) {
	if (lines != null)
	    this.lines.addAll(lines);
	updatePages();
    }

    public CMIHologram(String name, Location loc) {
	this.name = name;
	this.loc = loc;
	updatePages();
    }

    /**
     * How tall the stacked lines are: one spacing per line.
     */
    public double getHeight() {
	// Page break lines count too: five lines plus one break make 6 * 0.28 = 1.68 with the default
	// spacing.
	return lines.size() * spacing;
    }

    public String getName() {
	return name;
    }

    public Location getLocation() {
	return loc;
    }

    public void setLocation(Location loc) {
	this.loc = loc;
    }

    public List<String> getLines() {
	// The live list: after editing it, call updatePages or the pages keep the old text.
	return lines;
    }

    public List<String> getCommands() {
	return commands;
    }

    public double getSpacing() {
	return spacing;
    }

    public void setSpacing(double spacing) {
	this.spacing = spacing;
    }

    public double getRange() {
	return range;
    }

    public void setRange(double range) {
	this.range = range;
    }

    /** A persistent hologram is kept in the holograms file. */
    public void makePersistent() {
	persistent = true;
    }

    public boolean isPersistent() {
	return persistent;
    }

    /**
     * Splits the lines into pages at each page break line; a player whose page no longer exists
     * goes back to the first.
     */
    public void updatePages() {
	pages.clear();
	List<String> page = new ArrayList<String>();
	for (String one : lines) {
	    // Example: lines "a", "!NextPage!", "b" give the pages ["a"] and ["b"]; the match ignores
	    // case.
	    if (one.equalsIgnoreCase(PAGE_BREAK)) {
		pages.add(page);
		page = new ArrayList<String>();
	    } else
		page.add(one);
	}
	pages.add(page);
	// A stored page above the new count is dropped, so getPage falls back to 1 for that player.
	playerPages.values().removeIf(p -> p > pages.size());
    }

    public int getPageCount() {
	return pages.size();
    }

    /** The page (from 1) the player sees. */
    public int getPage(UUID uuid) {
	Integer page = playerPages.get(uuid);
	return page == null ? 1 : page;
    }

    /** After the last page comes the first. */
    public void goToNextPage(UUID uuid) {
	// With three pages, page 3 goes to 1 and page 1 goes to 2.
	goToPage(uuid, getPage(uuid) >= pages.size() ? 1 : getPage(uuid) + 1);
    }

    /** Before the first page comes the last. */
    public void goToPrevPage(UUID uuid) {
	goToPage(uuid, getPage(uuid) <= 1 ? pages.size() : getPage(uuid) - 1);
    }

    /** A number out of range is moved to the first or the last page. */
    public void goToPage(UUID uuid, int page) {
	// With three pages, 0 becomes 1 and 7 becomes 3.
	playerPages.put(uuid, Math.max(1, Math.min(pages.size(), page)));
    }

    public boolean isShownTo(Player player) {
	return shown.containsKey(player.getUniqueId());
    }

    /** Whether the player is in the hologram's world and within its range. */
    public boolean isInRange(Player player) {
	// The world check comes first because Location.distance throws when the two locations are in
	// different worlds.
	return loc != null && loc.getWorld() != null && player.getWorld().equals(loc.getWorld()) && player.getLocation().distance(loc) <= range;
    }

    /**
     * Sends the player the lines of his page in place of what he was shown of this hologram.
     */
    public void update(Player player) {
	// Hiding first removes the entities of the previous page so they don't stay on the client.
	hide(player);
	if (loc == null || loc.getWorld() == null)
	    return;
	// Safe to index: getPage is at least 1, pages is never empty, and updatePages and goToPage
	// keep page numbers within the count.
	List<String> page = pages.get(getPage(player.getUniqueId()) - 1);
	List<CMIDataWatcher> sent = new ArrayList<CMIDataWatcher>();
	for (int i = 0; i < page.size(); i++) {
	    String line = page.get(i);
	    // Line i sits i spacings below the location: with spacing 0.28 the third line (i = 2) is
	    // 0.56 below.
	    Location at = loc.clone().add(0, -i * spacing, 0);
	    CMIDataWatcher w;
	    // The prefix test ignores case, and substring cuts the prefix length from the original
	    // line: 5 for "ICON:", 6 for "SICON:".
	    if (line.toUpperCase().startsWith("ICON:"))
		w = CMI.getInstance().getNMS().makeFloatingIcon(player, at, getIcon(line.substring(5)));
	    else if (line.toUpperCase().startsWith("SICON:"))
		w = CMI.getInstance().getNMS().spawnHologram(player, at, "", getIcon(line.substring(6)));
	    else
		w = CMI.getInstance().getNMS().spawnHologram(player, at, line, null);
	    // Lines for which the adapter returns no entity are left out of the record.
	    if (w != null)
		sent.add(w);
	}
	// The click box is centred on the page: four lines at spacing 0.28 put it 0.56 below the
	// location.
	FakeInfo box = commands.isEmpty() ? null : CMI.getInstance().getNMS().spawnClickable(player, loc.clone().add(0, -page.size() * spacing / 2, 0), this, false);
	if (box != null)
	    sent.add(new CMIDataWatcher(box.getId(), null, CMIHoloLineType.plainText));
	shown.put(player.getUniqueId(), sent);
    }

    /**
     * The player clicked the hologram's box: its commands run for him, as an interactive block's
     * do, a line made for one kind of click only for that click.
     */
    public void click(Player player, boolean left) {
	// Sneaking selects the shift variant of the clicked side.
	CMIInteractType type = left ? player.isSneaking() ? CMIInteractType.LeftShiftClick : CMIInteractType.LeftClick
	    : player.isSneaking() ? CMIInteractType.RightShiftClick : CMIInteractType.RightClick;
	CMI.getInstance().getSpecializedCommandManager().processCmds(CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(player, commands), player, type);
    }

    /** Removes what the player was sent of this hologram. */
    public void hide(Player player) {
	List<CMIDataWatcher> old = shown.remove(player.getUniqueId());
	if (old == null)
	    return;
	for (CMIDataWatcher one : old)
	    CMI.getInstance().getNMS().removeHologram(player, one.getId());
    }

    public List<UUID> getViewers() {
	return new ArrayList<UUID>(shown.keySet());
    }

    /** "DIAMOND-3" is three diamonds; an unknown material shows as stone. */
    private static ItemStack getIcon(String value) {
	// A value without "-", or with a non-number after it, gets amount 1.
	String[] split = value.split("-");
	CMIMaterial mat = CMIMaterial.get(split[0]);
	int amount = 1;
	if (split.length > 1) {
	    try {
		amount = Integer.parseInt(split[1]);
	    } catch (NumberFormatException e) {
	    }
	}
	return (mat == null || mat == CMIMaterial.NONE ? CMIMaterial.STONE : mat).newItemStack(amount);
    }
}
