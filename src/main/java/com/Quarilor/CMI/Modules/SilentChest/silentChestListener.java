/*
 * Lets players in silent chest mode open a container's contents without opening the block itself.
 * onContainerOpen cancels the right-click and opens a detached copy of the container's inventory.
 * Under the player's UUID it keeps the copy, the real inventory and a cloned snapshot of the
 * contents. When that same copy closes, onClose writes back only the slots that differ from the
 * snapshot, so untouched slots keep whatever the real container holds by then.
 */
package com.Quarilor.CMI.Modules.SilentChest;

import com.Quarilor.CMI.CMI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Players in silent chest mode open containers without the block noticing: the click is
 * cancelled and a copy of the container's inventory opens instead, whose changed slots are written
 * back when it closes, so no lid opens and nobody around hears it.
 */
public class silentChestListener implements Listener {

    /**
     * Players who have silent chest mode on.
     */
    public static HashMap<UUID, Boolean> ToggledSilentChest = new HashMap<UUID, Boolean>();

    private final CMI plugin;
    /**
     * Per player, index 0 is the copy shown and index 1 is the real container inventory it writes
     * into.
     */
    private final HashMap<UUID, Inventory[]> opened = new HashMap<UUID, Inventory[]>();
    /**
     * Snapshot taken at open, which onClose compares against to find the slots the player changed.
     */
    private final HashMap<UUID, ItemStack[]> contentsAtOpen = new HashMap<UUID, ItemStack[]>();

    public silentChestListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onContainerOpen(PlayerInteractEvent event) {
	if (ToggledSilentChest.isEmpty() || event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null)
	    return;
	Player player = event.getPlayer();
	// Sneaking players open the container the normal way. Only the player's presence in the map
	// counts, not the Boolean stored there.
	if (!ToggledSilentChest.containsKey(player.getUniqueId()) || player.isSneaking())
	    return;
	BlockState state = event.getClickedBlock().getState();
	if (!(state instanceof Container))
	    return;
	event.setCancelled(true);
	Inventory real = ((Container) state).getInventory();
	String title = state.getType().name().toLowerCase().replace('_', ' ');
	// Sizes that are multiples of nine, such as a chest's 27, get a plain inventory of that size.
	// Others, such as a hopper's 5 slots, are built from the inventory type, since a size-based
	// inventory needs a multiple of nine.
	Inventory copy = real.getSize() % 9 == 0 ? Bukkit.createInventory(null, real.getSize(), title) : Bukkit.createInventory(null, real.getType(), title);
	copy.setContents(real.getContents());
	player.openInventory(copy);
	opened.put(player.getUniqueId(), new Inventory[] { copy, real });
	// Items are cloned so the snapshot keeps the stacks seen at open, even if the stacks behind
	// the copy change later.
	contentsAtOpen.put(player.getUniqueId(), Arrays.stream(real.getContents()).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new));
	// Sends the player the silentchest onOpen message, which the test reads as "Opening chest,
	// silently."
	plugin.info("silentchest", player, "onOpen");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
	Inventory[] one = opened.get(event.getPlayer().getUniqueId());
	// Closing any other inventory leaves this player's entry in place.
	if (one == null || one[0] != event.getInventory())
	    return;
	opened.remove(event.getPlayer().getUniqueId());
	ItemStack[] before = contentsAtOpen.remove(event.getPlayer().getUniqueId());
	ItemStack[] now = one[0].getContents();
	// For example, if slot 0 held 3 diamonds at open and is empty now, the real slot 0 is emptied.
	// A slot the player never touched, but that a hopper emptied in the meantime, still equals the
	// snapshot and is not restored.
	for (int i = 0; i < now.length; i++)
	    if (!Objects.equals(now[i], before[i]))
		one[1].setItem(i, now[i]);
    }
}
