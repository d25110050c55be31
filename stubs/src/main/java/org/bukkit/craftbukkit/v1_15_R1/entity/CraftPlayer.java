// Stand-in for CraftBukkit's player: a fake connected player; what it is sent prints as "[NAME] text" and is kept for tests.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftPermissible;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftPlayer extends CraftPermissible implements Player {
    private static int nextEntityId = 1;
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final int entityId = nextEntityId++;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final InetSocketAddress address;
    private String displayName;
    private String listName;
    private String customName;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private boolean online = true;

    public CraftPlayer(CraftServer server, String name, UUID uuid, InetSocketAddress address, Location location) {
	this.server = server;
	this.name = name;
	this.uuid = uuid;
	this.displayName = name;
	this.listName = name;
	this.address = address;
	this.location = location;
    }

    /** Every message this player was sent, colours stripped, oldest first. */
    public List<String> getReceived() {
	return received;
    }

    public void setOnline(boolean online) {
	this.online = online;
    }

    @Override
    public void sendMessage(String message) {
	if (message == null)
	    return;
	String plain = ChatColor.stripColor(message);
	received.add(plain);
	System.out.println("[" + name + "] " + plain);
    }

    @Override
    public void sendMessage(String[] messages) {
	for (String m : messages)
	    sendMessage(m);
    }

    @Override
    public CraftServer getServer() {
	return server;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public UUID getUniqueId() {
	return uuid;
    }

    @Override
    public int getEntityId() {
	return entityId;
    }

    @Override
    public String getDisplayName() {
	return displayName;
    }

    @Override
    public void setDisplayName(String name) {
	this.displayName = name == null ? this.name : name;
    }

    @Override
    public String getPlayerListName() {
	return listName;
    }

    @Override
    public void setPlayerListName(String name) {
	this.listName = name == null ? this.name : name;
    }

    @Override
    public InetSocketAddress getAddress() {
	return address;
    }

    @Override
    public void kickPlayer(String message) {
	sendMessage("Kicked: " + message);
	server.quit(name, message);
    }

    @Override
    public void chat(String msg) {
	server.playerInput(this, msg);
    }

    @Override
    public boolean performCommand(String command) {
	return server.dispatchCommand(this, command);
    }

    @Override
    public boolean canSee(Player player) {
	return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
	hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
	hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean isOnline() {
	return online;
    }

    @Override
    public boolean isBanned() {
	return server.getBanList(BanList.Type.NAME).isBanned(name);
    }

    @Override
    public Player getPlayer() {
	return online ? this : null;
    }

    @Override
    public long getFirstPlayed() {
	return server.getOfflinePlayer(uuid).getFirstPlayed();
    }

    @Override
    public long getLastPlayed() {
	return server.getOfflinePlayer(uuid).getLastPlayed();
    }

    @Override
    public boolean hasPlayedBefore() {
	return server.getOfflinePlayer(uuid).hasPlayedBefore();
    }

    @Override
    public Location getLocation() {
	return location.clone();
    }

    @Override
    public World getWorld() {
	return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
	this.location = location.clone();
	return true;
    }

    @Override
    public boolean isDead() {
	return health <= 0;
    }

    @Override
    public boolean isValid() {
	return online && !isDead();
    }

    @Override
    public void remove() {
    }

    @Override
    public String getCustomName() {
	return customName;
    }

    @Override
    public void setCustomName(String name) {
	customName = name;
    }

    @Override
    public double getHealth() {
	return health;
    }

    @Override
    public void setHealth(double health) {
	if (health < 0 || health > getMaxHealth())
	    throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
	this.health = health;
    }

    @Override
    public double getMaxHealth() {
	return 20;
    }

    @Override
    public GameMode getGameMode() {
	return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
	gameMode = mode;
    }

    @Override
    public boolean isOp() {
	return server.isOp(uuid);
    }

    @Override
    public void setOp(boolean value) {
	server.setOp(uuid, value);
    }


    @Override
    public String toString() {
	return "CraftPlayer{name=" + name + "}";
    }

    // ---- items and inventories ----

    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final CraftInventory enderChest = new CraftInventory(this, InventoryType.ENDER_CHEST, 27, null);
    private final CraftInventoryView craftingView = new CraftInventoryView(this, new CraftInventory(this, InventoryType.CRAFTING, 5, null));
    private CraftInventoryView openView = craftingView;
    private ItemStack cursor;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    @Override
    public PlayerInventory getInventory() {
	return inventory;
    }

    @Override
    public Inventory getEnderChest() {
	return enderChest;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
	closeInventory();
	CraftInventoryView view = new CraftInventoryView(this, inv);
	inv.getViewers().add(this);
	openView = view;
	return view;
    }

    /** Fires InventoryCloseEvent for what is open; what was on the cursor goes back into the inventory. */
    @Override
    public void closeInventory() {
	if (openView == craftingView)
	    return;
	InventoryView view = openView;
	server.getPluginManager().callEvent(new InventoryCloseEvent(view));
	view.getTopInventory().getViewers().remove(this);
	if (openView == view)
	    openView = craftingView;
	if (cursor != null)
	    inventory.addItem(cursor);
	cursor = null;
    }

    @Override
    public CraftInventoryView getOpenInventory() {
	return openView;
    }

    @Override
    public ItemStack getItemInHand() {
	return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
	inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemOnCursor() {
	return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
	cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
	effects.put(effect.getType(), effect);
	return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
	effects.remove(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
	return effects.get(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
	return new ArrayList<>(effects.values());
    }
}
