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
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CMIAnvilGUI {

	public enum AnvilSlot {

		INPUT_LEFT(0), INPUT_RIGHT(1), OUTPUT(2);

		private int slot;

		private AnvilSlot(int slot) {
			this.slot = slot;
		}

		public int getSlot() {
			return slot;
		}

		/**
		 * Maps a raw slot number 0 to 2 to its slot and returns null for any other number.
		 */
		public static AnvilSlot bySlot(int slot) {
			for (AnvilSlot anvilSlot : values()) {
				if (anvilSlot.getSlot() == slot) {
					return anvilSlot;
				}
			}

			return null;
		}
	}

	private boolean colorrename = false;
	private Player player;
	private String title = "Repair & Name";
	private String defaulttext = "";
	private Inventory inventory;
	private HashMap<AnvilSlot, ItemStack> items = new HashMap<AnvilSlot, ItemStack>();
	private Listener listener;
	private AnvilClickEventHandler handler;

	// Nms classes and instances
	private Class<?> BlockPosition;
	private Class<?> PacketPlayOutOpenWindow;
	private Class<?> ContainerAnvil;
	private Class<?> ChatMessage;
	private Class<?> EntityHuman;
	private Class<?> ContainerAccess;
	private Class<?> Containers;

	private boolean useNewVersion = true;

	private void loadClasses() {
		try {
			// Probe whether the server has ContainerAccess. Its presence selects the newer
			// constructor and packet signatures in open(); if it is absent, both classes below
			// stay null and only the older path is used.
			Class.forName("net.minecraft.server." + VersionChecker.Version.getCurrent().toString() + ".ContainerAccess");
			useNewVersion = true;
		} catch (Exception | Error e) {
			useNewVersion = false;
		}

		Reflections ref = CMI.getInstance().getReflectionManager();
		BlockPosition = ref.getMinecraftClass("BlockPosition");
		PacketPlayOutOpenWindow = ref.getMinecraftClass("PacketPlayOutOpenWindow");
		ContainerAnvil = ref.getMinecraftClass("ContainerAnvil");
		ChatMessage = ref.getMinecraftClass("ChatMessage");
		EntityHuman = ref.getMinecraftClass("EntityHuman");
		if (useNewVersion) {
			ContainerAccess = ref.getMinecraftClass("ContainerAccess");
			Containers = ref.getMinecraftClass("Containers");
		}
	}

	/**
	 * This class represents the click-event of the anvil-gui
	 */
	public class AnvilClickEvent {

		private AnvilSlot slot;
		private ItemStack item;
		private String text;

		public AnvilClickEvent(AnvilSlot slot, ItemStack item, String text) {
			this.slot = slot;
			this.item = item;
			this.text = text;
		}

		public AnvilSlot getSlot() {
			return slot;
		}

		public ItemStack getItemStack() {
			return item;
		}

		/**
		 * This also writes the item straight into the open inventory at this event's slot.
		 */
		public void setItemStack(ItemStack stack) {
			this.item = stack;
			inventory.setItem(slot.getSlot(), item);
		}

		public boolean hasText() {
			return text != null;
		}

		public String getText() {
			return text != null ? text : defaulttext;
		}
	}

	public boolean getColorRename() {
		return colorrename;
	}

	public void setColorRename(boolean colorrename) {
		this.colorrename = colorrename;
	}

	/**
	 * Get the player, who should get the inventory opened
	 *
	 * @return bukkit player
	 */
	public Player getPlayer() {
		return player;
	}

	/**
	 * Get the title of the inventory
	 *
	 * @return inventory-title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title of the inventory
	 *
	 * @param title new inventory-title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get the default text of the first slot, when the anvil opens
	 *
	 * @return default text
	 */
	public String getDefaultText() {
		return defaulttext;
	}

	/**
	 * Set the default text of the first slot, when the anvil opens
	 *
	 * @param text default text
	 */
	public void setDefaultText(String text) {
		this.defaulttext = text;
	}

	/**
	 * Get the current item in the anvil-inventory
	 *
	 * @param slot item-slot
	 * @return item, when present, otherwise null
	 */
	public ItemStack getSlot(AnvilSlot slot) {
		return items.get(slot);
	}

	/**
	 * Set a item into the Anvil-Inventory
	 *
	 * @param slot item-slot
	 * @param item itemstack
	 */
	public void setSlot(AnvilSlot slot, ItemStack item) {
		items.put(slot, item);
	}

	/**
	 * Return the display name of a item in the anvil inventory
	 *
	 * @param slot item-slot
	 * @return name, when item set and has display-name, otherwise an empty
	 * string
	 */
	public String getSlotName(AnvilSlot slot) {
		// This reads the stored item, not the live inventory. Missing items or names give an empty
		// string, never null.
		ItemStack item = getSlot(slot);
		if (item != null && item.hasItemMeta()) {
			ItemMeta meta = item.getItemMeta();
			return meta.hasDisplayName() ? meta.getDisplayName() : "";
		}
		return "";
	}

	/**
	 * Set the display name of a item in the anvil inventory
	 *
	 * @param slot item-slot
	 * @param name new display-name
	 */
	public void setSlotName(AnvilSlot slot, String name) {
		ItemStack item = getSlot(slot);
		if (item != null) {
			ItemMeta meta = item.getItemMeta();
			// A null name clears the display name. Any other name has its color codes translated.
			meta.setDisplayName(name != null ? Util.CMIChatColor.translate(name) : null);
			item.setItemMeta(meta);
			setSlot(slot, item);
		}
	}

	/**
	 * Creates a new Anvil-GUI and registers required listener
	 *
	 * @param player player, who should get the inventory opened
	 * @param handler click-handler
	 */
	public CMIAnvilGUI(Player player, AnvilClickEventHandler handler) {
		// Classes are resolved per instance before anything is opened. The listener is registered
		// right away, ahead of open().
		loadClasses();
		this.player = player;
		this.handler = handler;
		this.listener = new Listener() {
			@EventHandler
			public void ICE(InventoryClickEvent event) {
				// Until open() has run, inventory is null and equals(null) is false, so events are
				// ignored until the anvil is shown.
				if (!event.getInventory().equals(inventory)) {
					return;
				}
				// Only plain left and right clicks reach the handler. Shift, drop, number-key and
				// similar clicks are ignored.
				if (event.getClick() != ClickType.LEFT && event.getClick() != ClickType.RIGHT) {
					return;
				}
				ItemStack item = event.getCurrentItem();
				// The raw slot covers the whole view. Slots above 2 belong to the player's
				// inventory, and bySlot returns null for them.
				int slot = event.getRawSlot();
				// This stays null unless the clicked item has a display name.
				// AnvilClickEvent.getText then falls back to defaulttext.
				String text = null;
				if (!(item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName())) {
					text = item.getItemMeta().getDisplayName();
				}
				AnvilClickEvent clickEvent = new AnvilClickEvent(AnvilSlot.bySlot(slot), item, text);
				handler.onAnvilClick(clickEvent);
			}

			@EventHandler
			public void PAE(PrepareAnvilEvent e) {
				if (!e.getInventory().equals(inventory)) {
					return;
				}
				ItemStack original = e.getResult();
				// Color codes in the typed name are translated only when color rename is enabled
				// and a result item exists.
				if (!colorrename || original == null || !original.hasItemMeta()) {
					return;
				}
				ItemMeta meta = original.getItemMeta();
				if (meta.hasDisplayName()) {
					meta.setDisplayName(Util.CMIChatColor.translate(meta.getDisplayName()));
				}
				original.setItemMeta(meta);
				e.setResult(original);
			}

			@EventHandler
			public void onClose(InventoryCloseEvent event) {
				if (!event.getInventory().equals(inventory)) {
					return;
				}
				// Only the two input slots go back to the player, dropped at him where they don't fit.
				// The output slot is not returned, and clear() leaves nothing behind in the container.
				if (inventory.getItem(0) != null) {
					CMI.getInstance().getUtilManager().addOrDrop(player, player.getInventory(), inventory.getItem(0));
				}
				if (inventory.getItem(1) != null) {
					CMI.getInstance().getUtilManager().addOrDrop(player, player.getInventory(), inventory.getItem(1));
				}
				inventory.clear();
				// The listener serves a single session. After a close or a quit, this instance no
				// longer reacts to events.
				HandlerList.unregisterAll(listener);
			}

			@EventHandler
			public void PQE(PlayerQuitEvent event) {
				if (!event.getPlayer().equals(player)) {
					return;
				}
				HandlerList.unregisterAll(listener);
			}
		};

		Bukkit.getPluginManager().registerEvents(listener, CMI.getInstance());
	}

	/**
	 * Opens the anvil to the player
	 */
	public void open() {
		open(title);
	}

	public void open(String title) {
		Reflections ref = CMI.getInstance().getReflectionManager();
		// Create a new ContainerAnvil, it needs the Player's inventory, a world,
		// and the location of the inventory
		try {

			Object entityPlayer = ref.getPlayerHandle(player);
			Constructor<?> chatMessageConstructor = ChatMessage.getConstructor(String.class, Object[].class);

			if (useNewVersion) {
				// The container is bound to block position 0,0,0 in the player's world, not to a
				// real anvil block.
				Method at = ref.getMethod("at", ContainerAccess, ref.getMinecraftClass("World"), BlockPosition);
				Constructor<?> containerConstructor = ContainerAnvil.getConstructor(int.class, ref.getMinecraftClass("PlayerInventory"), ContainerAccess);
				// Items stored with setSlot are copied into the inventory only here. Calls made
				// after open() do not change the open inventory.
				Object containerAnvil = containerConstructor.newInstance(9, ref.getPlayerField(player, "inventory"), at.invoke(ContainerAccess, ref.getPlayerField(player, "world"), BlockPosition.getConstructor(int.class, int.class, int.class).newInstance(0, 0, 0)));
				// Reachability checks are turned off so the server does not close the view because
				// the player is far from that fake block position.
				ref.getField(ref.getMinecraftClass("Container"), "checkReachable").set(containerAnvil, false);
				inventory = (Inventory) ref.invokeMethod("getTopInventory", ref.invokeMethod("getBukkitView", containerAnvil));

				// Set the items to the items from the inventory given
				for (AnvilSlot slot : items.keySet()) {
					inventory.setItem(slot.getSlot(), items.get(slot));
				}

				// Get the next container id
				int windowId = (int) ref.invokeMethod("nextContainerCounter", entityPlayer);

				// Send the packets
				Object playerConnection = ref.getPlayerField(player, "playerConnection");
				Object packet = PacketPlayOutOpenWindow.getConstructor(int.class, Containers, ref.getMinecraftClass("IChatBaseComponent")).newInstance(windowId, ref.getField(Containers, "ANVIL").get(Containers), chatMessageConstructor.newInstance(Util.CMIChatColor.translate(title), new Object[0]));
				ref.getMethod("sendPacket", playerConnection.getClass(), PacketPlayOutOpenWindow).invoke(playerConnection, packet);

				Field field = ref.getField(EntityHuman, "activeContainer");
				if (field != null) {
					// Set the active container to the container
					field.set(entityPlayer, containerAnvil);
					ref.getField(ref.getMinecraftClass("Container"), "windowId").set(field.get(entityPlayer), windowId);
					// Add the slot listener
					ref.getMethod("addSlotListener", field.get(entityPlayer).getClass(), entityPlayer.getClass()).invoke(field.get(entityPlayer), entityPlayer);
					Object activeContainer = ref.getMinecraftClass("Container").cast(field.get(entityPlayer));
					activeContainer.getClass().getMethod("setTitle", ref.getMinecraftClass("IChatBaseComponent")).invoke(activeContainer, CMI.getInstance().getReflectionManager().textToIChatBaseComponent("{\"text\": \"" + Util.CMIChatColor.translate(this.title) + "\"}"));
				}
				return;
			}

			Constructor<?> containerConstructor = ContainerAnvil.getConstructor(ref.getMinecraftClass("PlayerInventory"), ref.getMinecraftClass("World"), BlockPosition, EntityHuman);
			Object container = containerConstructor.newInstance(ref.getPlayerField(player, "inventory"), ref.getPlayerField(player, "world"), BlockPosition.getConstructor(int.class, int.class, int.class).newInstance(0, 0, 0), entityPlayer);
			ref.getField(ref.getMinecraftClass("Container"), "checkReachable").set(container, false);

			inventory = (Inventory) ref.invokeMethod("getTopInventory", ref.invokeMethod("getBukkitView", container));

			// Set the items to the items from the inventory given
			for (AnvilSlot slot : items.keySet()) {
				inventory.setItem(slot.getSlot(), items.get(slot));
			}

			// Get the next container id
			int windowId = (int) ref.invokeMethod("nextContainerCounter", entityPlayer);

			// Send the packets
			Object playerConnection = ref.getPlayerField(player, "playerConnection");

			// Older servers identify the window type by the "minecraft:anvil" string and take a
			// trailing slot count of 0.
			Object packet = PacketPlayOutOpenWindow.getConstructor(int.class, String.class, ref.getMinecraftClass("IChatBaseComponent"), int.class).newInstance(windowId, "minecraft:anvil", chatMessageConstructor.newInstance(Util.CMIChatColor.translate(title), new Object[0]), 0);
			ref.getMethod("sendPacket", playerConnection.getClass(), PacketPlayOutOpenWindow).invoke(playerConnection, packet);

			Field field = ref.getField(EntityHuman, "activeContainer");
			if (field != null) {
				// Set the active container to the container
				field.set(entityPlayer, container);
				ref.getField(ref.getMinecraftClass("Container"), "windowId").set(field.get(entityPlayer), windowId);
				// Add the slot listener
				ref.getMethod("addSlotListener", field.get(entityPlayer).getClass(), entityPlayer.getClass()).invoke(field.get(entityPlayer), entityPlayer);
			}

		} catch (Exception ex) {
			// On any reflection failure the trace is printed and nothing is opened, so inventory
			// may still be null.
			ex.printStackTrace();
		}
	}

	public interface AnvilClickEventHandler {
		void onAnvilClick(AnvilClickEvent event);
	}
}
