/*
 * Each player's settings live in one Mirrors object per UUID, and mirroring holds the same object,
 * so a GUI change applies at once while he mirrors. Place and break events run after other
 * handlers. They ask getActive whether this player mirrors here now, ask getImages where the
 * images fall, and then set those blocks. Quitting drops both maps, so the center and axes are
 * lost when he leaves.
 */
package com.Quarilor.CMI.Modules.Mirror;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Block mirroring: a player who mirrors has a center and the axes he picked in the mirror GUI;
 * each block he places or breaks is placed or broken again at its mirror images. Outside
 * creative the mirrored blocks come out of his inventory.
 */
public class MirrorManager implements Listener {

    public enum MirrorAction {
	XAxis("Mirrors over the line along X through the center"), ZAxis("Mirrors over the line along Z through the center"),
	Center("Mirrors through the center point");

	private String name;
	private String desc;

	MirrorAction(String desc) {
	    this.name = name();
	    this.desc = desc;
	}

	public String getName() {
	    return name;
	}

	public void setName(String name) {
	    this.name = name;
	}

	public String getDesc() {
	    return desc;
	}

	public void setDesc(String desc) {
	    this.desc = desc;
	}
    }

    /** Farthest a player may be from his center before mirroring pauses. */
    private static final int MAX_DISTANCE = 64;
    private final CMI plugin;
    /**
     * Players mirroring now. Each value is the object also held in settings, so toggling an axis
     * never needs a new addMirroring call.
     */
    private final HashMap<UUID, Mirrors> mirroring = new HashMap<>();
    /**
     * Every player's settings, created on first use and kept while he isn't mirroring, until he
     * quits.
     */
    private final HashMap<UUID, Mirrors> settings = new HashMap<>();

    public MirrorManager(CMI plugin) {
	this.plugin = plugin;
    }

    private Mirrors getSettings(Player player) {
	// computeIfAbsent returns the existing object when there is one, so the GUI, addMirroring and
	// the events all share one Mirrors.
	return settings.computeIfAbsent(player.getUniqueId(), k -> new Mirrors());
    }

    public void addMirroring(Player player) {
	mirroring.put(player.getUniqueId(), getSettings(player));
    }

    public void removeMirroring(Player player) {
	mirroring.remove(player.getUniqueId());
    }

    /**
     * The mirror settings: one button per action to turn it on or off and one that makes the
     * player's place the center.
     */
    public void openNewGui(CMIUser user) {
	Player player = user.getPlayer();
	Mirrors m = getSettings(player);
	CMIGui gui = new CMIGui(player);
	gui.setTitle(plugin.getIM("mirror", "title"));
	// The action buttons fill slots 0 to 2 in enum order, and the compass sits in slot 8.
	int slot = 0;
	for (MirrorAction one : MirrorAction.values()) {
	    gui.addButton(new CMIGuiButton(slot++, CMIMaterial.GLASS.newItemStack()) {
		@Override
		public void click(GUIClickType type) {
		    // m is captured by the button, so the flip changes the same settings object that live
		    // mirroring reads.
		    m.set(one, !m.is(one));
		    updateLooks();
		    update(gui);
		}

		@Override
		public void updateLooks() {
		    // The colour code turns the name green when the action is on and red when it is off.
		    setName((m.is(one) ? "&2" : "&c") + one.getName());
		}
	    });
	}
	gui.addButton(new CMIGuiButton(8, CMIMaterial.COMPASS.newItemStack()) {
	    @Override
	    public void click(GUIClickType type) {
		// The whole location is stored, but getImages reads only its block X and Z.
		m.setCenter(player.getLocation());
		plugin.info("mirror", player, "set");
		updateLooks();
		update(gui);
	    }

	    @Override
	    public void updateLooks() {
		setName(m.getCenter() == null ? plugin.getIM("mirror", "notSet") : plugin.getIM("mirror", "set"));
	    }
	});
	gui.open();
    }

    /**
     * The mirror images of the block's place that the settings ask for, each once.
     */
    private List<Location> getImages(Mirrors m, Location loc) {
	List<Location> list = new ArrayList<>();
	Location c = m.getCenter();
	int x = loc.getBlockX(), z = loc.getBlockZ();
	// Each coordinate is reflected through the center's block. With center x = 10 and block x =
	// 13, mx = 7. XAxis keeps x and flips z, ZAxis keeps z and flips x, and Center flips both.
	int mx = 2 * c.getBlockX() - x, mz = 2 * c.getBlockZ() - z;
	if (m.is(MirrorAction.XAxis))
	    list.add(new Location(loc.getWorld(), x, loc.getBlockY(), mz));
	if (m.is(MirrorAction.ZAxis))
	    list.add(new Location(loc.getWorld(), mx, loc.getBlockY(), z));
	if (m.is(MirrorAction.Center))
	    list.add(new Location(loc.getWorld(), mx, loc.getBlockY(), mz));
	// Images in the block's own column are dropped. A block on the center's Z line mirrored over X
	// lands on itself, and a block at the center gives no images at all.
	list.removeIf(l -> l.getBlockX() == x && l.getBlockZ() == z);
	return list;
    }

    /**
     * The settings to mirror with, or null when the player doesn't mirror, has no center, or is
     * too far from it (then mirroring pauses and he is told once).
     */
    private Mirrors getActive(Player player, Location loc) {
	Mirrors m = mirroring.get(player.getUniqueId());
	// Worlds are compared by reference. In another world the method returns null without pausing
	// or sending a message.
	if (m == null || m.getCenter() == null || m.getCenter().getWorld() != loc.getWorld())
	    return null;
	// The distance is three-dimensional, so height counts. A block 65 away pauses mirroring.
	if (m.getCenter().distance(loc) > MAX_DISTANCE) {
	    // The message goes out only on the step into pause, so placing far away again stays
	    // silent. Being back in range clears the pause, and leaving again warns again.
	    if (!m.isPaused())
		plugin.info("mirror", player, "tooFar", "[blocks]", MAX_DISTANCE);
	    m.setPaused(true);
	    return null;
	}
	m.setPaused(false);
	return m;
    }

    /**
     * This handler sees only placements no other handler cancelled, and it runs after all of them.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
	Player player = event.getPlayer();
	Block placed = event.getBlockPlaced();
	Mirrors m = getActive(player, placed.getLocation());
	if (m == null)
	    return;
	// Only the material is copied to the images, not the placed block's other state.
	Material type = placed.getType();
	boolean free = player.getGameMode() == GameMode.CREATIVE;
	int used = 0;
	for (Location one : getImages(m, placed.getLocation())) {
	    Block b = one.getBlock();
	    // Occupied images are skipped and cost nothing.
	    if (!b.isEmpty())
		continue;
	    if (!free) {
		// Each image costs one item of the placed material. At the first image he can't pay for,
		// the loop stops and the images already set stay.
		if (!player.getInventory().containsAtLeast(new ItemStack(type), 1)) {
		    plugin.info("mirror", player, "noBlocks");
		    break;
		}
		player.getInventory().removeItem(new ItemStack(type));
	    }
	    b.setType(type);
	    used++;
	}
	// The count is reported only outside creative, and only when something was placed.
	if (used > 0 && !free)
	    plugin.info("mirror", player, "used", "[blocks]", used);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
	Block broken = event.getBlock();
	Mirrors m = getActive(event.getPlayer(), broken.getLocation());
	if (m == null)
	    return;
	for (Location one : getImages(m, broken.getLocation())) {
	    Block b = one.getBlock();
	    // Only images holding the broken block's material are cleared, so other blocks there
	    // survive. setType to air drops no items.
	    if (b.getType() == broken.getType())
		b.setType(Material.AIR);
	}
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
	// Both maps are cleared, so a rejoining player starts with fresh settings.
	mirroring.remove(event.getPlayer().getUniqueId());
	settings.remove(event.getPlayer().getUniqueId());
    }
}
