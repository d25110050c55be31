/*
 * Opens a furnace-style container for one player by building the server's own container and
 * open-window packet through reflection, then routes the player's clicks on it to a
 * caller-supplied handler. The constructor probes the server version, loads the needed server
 * classes and registers a listener straight away. Items staged with setSlot or setSlotName are
 * copied into the live view only when open runs, so staging must come before open. The listener
 * compares each event against the inventory field set by open, and it unregisters itself when the
 * view closes or the player quits.
 */
package com.Quarilor.CMI.Modules.Anvil;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Reflections;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CMIFurnaceGUI {

    private Player player;

    /**
     * Maps the raw slot indices 0, 1 and 2 of the furnace view; bySlot returns null for any other
     * raw slot, so a click on raw slot 5 in the player's own inventory yields an event whose slot
     * is null.
     */
    public enum AnvilSlot {
	INPUT_LEFT(0), INPUT_RIGHT(1), OUTPUT(2);

	private int slot;

	private AnvilSlot(int slot) {
	    this.slot = slot;
	}

	public int getSlot() {
	    return slot;
	}

	public static AnvilSlot bySlot(int slot) {
	    for (AnvilSlot anvilSlot : values()) {
		if (anvilSlot.getSlot() == slot) {
		    return anvilSlot;
		}
	    }
	    return null;
	}
    }

    private String title = "Repair & Name"; // default
    private Inventory inventory;
    /**
     * Staging map read only by open; changing it after open leaves the live view untouched.
     */
    private HashMap<AnvilSlot, ItemStack> items = new HashMap<AnvilSlot, ItemStack>();
    private Listener listener;
    private FurnaceClickEventHandler handler;

    private Class<?> BlockPosition;
    private Class<?> PacketPlayOutOpenWindow;
    private Class<?> ContainerFurnace;
    private Class<?> ChatMessage;
    private Class<?> EntityHuman;
    private Class<?> ContainerAccess;
    private Class<?> Containers;

    /**
     * Picks which constructor and packet shape open uses; loadClasses overwrites it on every
     * construction.
     */
    private boolean useNewVersion = true;

    /**
     * The new path is chosen when a ContainerAccess class exists under the running version's
     * server package; on the old path ContainerAccess and Containers stay null, and open never
     * touches them there.
     */
    private void loadClasses() {

	try {
	    Class.forName("net.minecraft.server." + VersionChecker.Version.getCurrent().toString() + ".ContainerAccess");
	    useNewVersion = true;
	} catch (Exception | Error e) {
	    useNewVersion = false;
	}

	Reflections ref = CMI.getInstance().getReflectionManager();
	BlockPosition = ref.getMinecraftClass("BlockPosition");
	PacketPlayOutOpenWindow = ref.getMinecraftClass("PacketPlayOutOpenWindow");
	ContainerFurnace = ref.getMinecraftClass("ContainerFurnace");
	ChatMessage = ref.getMinecraftClass("ChatMessage");

	EntityHuman = ref.getMinecraftClass("EntityHuman");

	if (useNewVersion) {
	    ContainerAccess = ref.getMinecraftClass("ContainerAccess");
	    Containers = ref.getMinecraftClass("Containers");
	}
    }

    public class FurnaceClickEvent {

	private AnvilSlot slot;
	private ItemStack item;
	private String text;

	public FurnaceClickEvent(AnvilSlot slot, ItemStack item, String text) {
	    this.slot = slot;
	    this.item = item;
	    this.text = text;
	}

	public AnvilSlot getSlot() {
	    return slot;
	}

	public ItemStack getItemStack() {
	    return this.item;
	}

	/**
	 * Writes straight into the live inventory, so it needs open to have run and a non-null slot,
	 * meaning a click on raw slot 0, 1 or 2.
	 */
	public void setItemStack(ItemStack item) {
	    this.item = item;
	    inventory.setItem(slot.getSlot(), this.item);
	}

    }

    public interface FurnaceClickEventHandler {
	void onFurnaceClick(FurnaceClickEvent event);
    }

    public Player getPlayer() {
	return this.player;
    }

    public String getTitle() {
	return title;
    }

    /**
     * Set the title of the GUI
     *
     * @param title
     *            title of the GUI
     */
    public void setTitle(String title) {
	this.title = title;
    }

    public ItemStack getSlot(AnvilSlot slot) {
	return this.items.get(slot);
    }

    public void setSlot(AnvilSlot slot, ItemStack item) {
	this.items.put(slot, item);
    }

    /**
     * Returns an empty string when the slot has no item, the item has no meta, or the meta has no
     * display name.
     */
    public String getSlotName(AnvilSlot slot) {
	ItemStack slotItem = getSlot(slot);

	if (slotItem == null || !slotItem.hasItemMeta()) {
	    return "";
	}

	ItemMeta meta = slotItem.getItemMeta();

	return meta.hasDisplayName() ? meta.getDisplayName() : "";
    }

    /**
     * Does nothing for an empty slot; null text clears the display name, otherwise colour codes
     * are translated first.
     */
    public void setSlotName(AnvilSlot slot, String text) {
	ItemStack slotItem = getSlot(slot);

	if (slotItem == null) {
	    return;
	}

	ItemMeta meta = slotItem.getItemMeta();
	meta.setDisplayName(text != null ? Util.CMIChatColor.translate(text) : null);
	slotItem.setItemMeta(meta);

	setSlot(slot, slotItem);
    }

    /**
     * The listener is live from here on, but until open assigns inventory no event matches it, so
     * clicks are ignored.
     */
    public CMIFurnaceGUI(Player player, FurnaceClickEventHandler handler) {
	loadClasses();
	this.player = player;
	this.handler = handler;
	this.listener = new Listener() {
	    @EventHandler
	    public void ICE(InventoryClickEvent event) {
		if (!event.getInventory().equals(inventory)) {
		    return;
		}
		// Only plain left and right clicks reach the handler; shift, middle, number-key and other
		// click types are dropped.
		if ((event.getClick() != ClickType.LEFT) && (event.getClick() != ClickType.RIGHT))
		    return;

		ItemStack clicked = event.getCurrentItem();
		// Raw slots 0 to 2 are the furnace top; higher numbers belong to the player's inventory
		// and map to a null AnvilSlot.
		int slot = event.getRawSlot();
		String text = null;
		if ((clicked != null) && (clicked.hasItemMeta())) {
		    ItemMeta meta = clicked.getItemMeta();
		    if (meta.hasDisplayName()) {
			text = meta.getDisplayName();
		    }
		}

		FurnaceClickEvent clickEvent = new FurnaceClickEvent(AnvilSlot.bySlot(slot), clicked, text);

		handler.onFurnaceClick(clickEvent);
	    }

	    @EventHandler
	    public void onClose(InventoryCloseEvent event) {
		if (!event.getInventory().equals(inventory)) {
		    return;
		}

		// Each of the three furnace slots is handed to addOrDrop before the clear, so the items go
		// back to the player rather than vanishing with the view.
		if (inventory.getItem(0) != null)
		    CMI.getInstance().getUtilManager().addOrDrop(player, player.getInventory(), inventory.getItem(0));
		if (inventory.getItem(1) != null)
		    CMI.getInstance().getUtilManager().addOrDrop(player, player.getInventory(), inventory.getItem(1));
		if (inventory.getItem(2) != null)
		    CMI.getInstance().getUtilManager().addOrDrop(player, player.getInventory(), inventory.getItem(2));

		inventory.clear();

		// Removes every handler of this listener, so reopening this same object later would show a
		// view whose clicks reach no handler.
		HandlerList.unregisterAll(listener);
	    }

	    @EventHandler
	    public void PQE(PlayerQuitEvent event) {
		// A quit only unregisters the listener; it does not take the items out of the view.
		if (!event.getPlayer().equals(player)) {
		    return;
		}
		HandlerList.unregisterAll(listener);
	    }
	};
	Bukkit.getPluginManager().registerEvents(listener, CMI.getInstance());
    }

    public void open() {
	open(title);
    }

    /**
     * Builds a furnace container at block position 0,0,0, takes its Bukkit top inventory, copies
     * in the staged items, allocates a window id, and sends the open-window packet. It then sets
     * the same id on the player's active container and adds the player as a slot listener. Any
     * failure is printed and swallowed, which can leave inventory null or pointing at an earlier
     * view.
     */
    public void open(String title) {
	Reflections ref = CMI.getInstance().getReflectionManager();
	try {
	    Object entityPlayer = ref.getPlayerHandle(player);
	    Constructor<?> chatMessageConstructor = ChatMessage.getConstructor(String.class, Object[].class);

	    if (useNewVersion) {
		// The at method is invoked with the class object as its target.
		Method containerAccessAt = ref.getMethod("at", ContainerAccess,
		    ref.getMinecraftClass("World"),
		    BlockPosition);

		Object container = ContainerFurnace.getConstructor(int.class, ref.getMinecraftClass("PlayerInventory"), ContainerAccess)
				       .newInstance(9, ref.getPlayerField(player, "inventory"),
					   containerAccessAt.invoke(ContainerAccess, ref.getPlayerField(player, "world"),
					       BlockPosition.getConstructor(int.class, int.class, int.class)
						   .newInstance(0, 0, 0)));
		// Turning off the reach check stops the server closing the view because no real furnace
		// exists at 0,0,0.
		ref.getField(ref.getMinecraftClass("Container"), "checkReachable").set(container, false);

		this.inventory = (Inventory) ref.invokeMethod("getTopInventory", ref.invokeMethod("getBukkitView", container));

		for (AnvilSlot slot : this.items.keySet()) {
		    this.inventory.setItem(slot.getSlot(), this.items.get(slot));
		}

		// The same counter goes into the packet and into the container's windowId, so the client's
		// clicks carry an id the server matches to this container.
		int counter = (int) ref.invokeMethod("nextContainerCounter", entityPlayer);

		Object playerConnection = ref.getPlayerField(player, "playerConnection");

		// FURNACE is read as a static field of Containers, so the object passed to get is not
		// used.
		Object packet = PacketPlayOutOpenWindow.getConstructor(int.class, Containers, ref.getMinecraftClass("IChatBaseComponent"))
				    .newInstance(counter, ref.getField(Containers, "FURNACE").get(Containers),
					chatMessageConstructor.newInstance(Util.CMIChatColor.translate(title),
					    new Object[0]));

		ref.getMethod("sendPacket", playerConnection.getClass(), PacketPlayOutOpenWindow).invoke(playerConnection, packet);

		Field activeContainerField = ref.getField(EntityHuman, "activeContainer");
		// If the field lookup returns null, the packet is still sent but the container is not
		// attached as the player's active container.
		if (activeContainerField != null) {
		    activeContainerField.set(entityPlayer, container);

		    // Replaces the window id given to the constructor with the counter the packet
		    // announced.
		    ref.getField(ref.getMinecraftClass("Container"), "windowId").set(activeContainerField.get(entityPlayer), counter);

		    ref.getMethod("addSlotListener", activeContainerField.get(entityPlayer).getClass(), entityPlayer.getClass())
			.invoke(activeContainerField.get(entityPlayer), entityPlayer);
		}
	    } else {

		// The older constructor takes the player inventory, world, position and player entity
		// instead of an id and ContainerAccess.
		Object container = ContainerFurnace.getConstructor(ref.getMinecraftClass("PlayerInventory"), ref.getMinecraftClass("World"), BlockPosition, EntityHuman)
				       .newInstance(ref.getPlayerField(player, "inventory"), ref.getPlayerField(player, "world"),
					   BlockPosition.getConstructor(int.class, int.class, int.class)
					       .newInstance(0, 0, 0),
					   entityPlayer);
		ref.getField(ref.getMinecraftClass("Container"), "checkReachable").set(container, false);

		this.inventory = (Inventory) ref.invokeMethod("getTopInventory", ref.invokeMethod("getBukkitView", container));

		for (AnvilSlot slot : this.items.keySet()) {
		    this.inventory.setItem(slot.getSlot(), this.items.get(slot));
		}

		int counter = (int) ref.invokeMethod("nextContainerCounter", entityPlayer);

		Object playerConnection = ref.getPlayerField(player, "playerConnection");

		// The older packet names the window type by the string id and passes 0 as its final int
		// argument.
		Object packet = PacketPlayOutOpenWindow.getConstructor(int.class, String.class, ref.getMinecraftClass("IChatBaseComponent"), int.class)
				    .newInstance(counter, "minecraft:furnace", chatMessageConstructor.newInstance(Util.CMIChatColor.translate(title),
					new Object[0]), 0);

		ref.getMethod("sendPacket", playerConnection.getClass(), PacketPlayOutOpenWindow).invoke(playerConnection, packet);

		Field activeContainerField = ref.getField(EntityHuman, "activeContainer");
		if (activeContainerField != null) {
		    activeContainerField.set(entityPlayer, container);

		    ref.getField(ref.getMinecraftClass("Container"), "windowId").set(activeContainerField.get(entityPlayer), counter);

		    ref.getMethod("addSlotListener", activeContainerField.get(entityPlayer).getClass(), entityPlayer.getClass())
			.invoke(activeContainerField.get(entityPlayer), entityPlayer);
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
