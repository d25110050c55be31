/*
 * Builds a GUI for one armour stand in which each button's action changes the live stand and then
 * calls changed, which reopens the editor so every label shows the new values. Slots 0 to 2 move
 * the stand, slot 4 turns it, slots 9 to 26 set the six body-part poses axis by axis, and slots 45
 * to 52 flip on/off options. editing maps a stand to the player editing it; openEditor fills it
 * and closing an inventory or quitting empties it. last maps a player to the stand he last opened
 * with remember on.
 */
package com.Quarilor.CMI.Modules.ArmorStand;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.CmiInventoryType;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.commands.list.armorstand;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.EulerAngle;

/**
 * The armor stand editor: a GUI whose buttons change a real armor stand. A left click raises a
 * value, a right click lowers it, shift makes the step ten times larger. One player edits a
 * stand at a time; the last stand each player edited is remembered.
 */
public class ArmorStandManager implements Listener {

    /** How far, in blocks, a player may be from a stand he edits. */
    public static final double MAX_DISTANCE = 10D;

    /**
     * Index order matches the getPose and setPose cases 0 to 5 and the pose slot formula.
     */
    private static final String[] PARTS = { "head", "torso", "leftArm", "rightArm", "leftLeg", "rightLeg" };
    /**
     * Locale keys of the X, Y and Z axes, in axis order.
     */
    private static final String[] AXES = { "coordX", "coordY", "coordZ" };

    private final CMI plugin;
    /**
     * Stand UUID to the UUID of the player editing it.
     */
    private final HashMap<UUID, UUID> editing = new HashMap<UUID, UUID>();
    /**
     * Player UUID to the stand he last opened with remember on.
     */
    private final HashMap<UUID, UUID> last = new HashMap<UUID, UUID>();

    public ArmorStandManager(CMI plugin) {
	this.plugin = plugin;
    }

    /** The stand the player last edited, when it is still in his world. */
    public Entity getLast(Player player) {
	UUID id = last.get(player.getUniqueId());
	if (id == null)
	    return null;
	// Only the player's current world is searched, so a stand elsewhere gives null.
	for (Entity one : player.getWorld().getEntities()) {
	    if (one.getUniqueId().equals(id))
		return one;
	}
	return null;
    }

    public boolean isBeingEdited(UUID standId) {
	return editing.containsKey(standId);
    }

    public boolean isTooFar(Player player, Entity ent) {
	// A stand in another world is always too far; distance is measured only within one world.
	return !player.getWorld().equals(ent.getWorld()) || player.getLocation().distance(ent.getLocation()) > MAX_DISTANCE;
    }

    /**
     * Opens the editor of the stand for the player; with remember on the stand becomes his last
     * one. False when the entity is not a living armor stand.
     */
    public boolean openEditor(Player player, Entity ent, boolean remember) {
	if (!(ent instanceof ArmorStand) || ent.isDead())
	    return false;
	ArmorStand stand = (ArmorStand) ent;
	// changed reopens with false, so only the first open sets the last stand.
	if (remember)
	    last.put(player.getUniqueId(), stand.getUniqueId());

	CMIGui gui = new CMIGui(player);
	gui.setType(CmiInventoryType.ArmorStandEditor);
	gui.setTitle(plugin.getIM(armorstand.class, "title"));

	Location l = stand.getLocation();
	double[] pos = { l.getX(), l.getY(), l.getZ() };
	for (int a = 0; a < 3; a++) {
	    final int axis = a;
	    CMIGuiButton b = valueButton(a, CMIMaterial.ARROW, "pos", AXES[a], String.format(Locale.ROOT, "%.2f", pos[a]));
	    // Position buttons do nothing while gravity is on and say so in their lore; a step is 0.1
	    // block, 1 with shift.
	    if (stand.hasGravity())
		b.addLore(plugin.getIM(armorstand.class, "disableGravity"));
	    gui.addButton(b.setAction((p, click) -> {
		if (stand.hasGravity())
		    return;
		double step = step(click, 0.1D);
		stand.teleport(stand.getLocation().add(axis == 0 ? step : 0, axis == 1 ? step : 0, axis == 2 ? step : 0));
		changed(p, stand);
	    }));
	}
	gui.addButton(valueButton(4, CMIMaterial.COMPASS, "body", null, String.format(Locale.ROOT, "%.0f", l.getYaw())).setAction((p, click) -> {
	    Location to = stand.getLocation();
	    // Yaw wraps into 0 to 360: 355 plus 10 gives 5; 2 minus 10 gives -8, -8 % 360 is -8, plus
	    // 360 gives 352.
	    to.setYaw((float) (((to.getYaw() + step(click, 1D)) % 360 + 360) % 360));
	    stand.teleport(to);
	    changed(p, stand);
	}));

	for (int part = 0; part < PARTS.length; part++) {
	    final int pt = part;
	    EulerAngle pose = getPose(stand, part);
	    double[] deg = { Math.toDegrees(pose.getX()), Math.toDegrees(pose.getY()), Math.toDegrees(pose.getZ()) };
	    for (int a = 0; a < 3; a++) {
		final int axis = a;
		// Slot is 9 + part * 3 + axis: head X is 9, leftArm Z is 9 + 6 + 2 = 17, rightLeg Z is 26.
		gui.addButton(valueButton(9 + part * 3 + a, CMIMaterial.STICK, PARTS[part], AXES[a], String.format(Locale.ROOT, "%.0f", deg[a])).setAction((p, click) -> {
		    // Steps are 1 degree, 10 with shift, converted to radians; poses aren't wrapped.
		    double rad = Math.toRadians(step(click, 1D));
		    setPose(stand, pt, getPose(stand, pt).add(axis == 0 ? rad : 0, axis == 1 ? rad : 0, axis == 2 ? rad : 0));
		    changed(p, stand);
		}));
	    }
	}

	// The on/off options fill the bottom row, slots 45 to 52.
	toggle(gui, 45, "plate", stand, ArmorStand::hasBasePlate, (s, v) -> s.setBasePlate(v));
	toggle(gui, 46, "size", stand, ArmorStand::isSmall, (s, v) -> s.setSmall(v));
	toggle(gui, 47, "visible", stand, ArmorStand::isVisible, (s, v) -> s.setVisible(v));
	toggle(gui, 48, "arms", stand, ArmorStand::hasArms, (s, v) -> s.setArms(v));
	toggle(gui, 49, "gravity", stand, ArmorStand::hasGravity, (s, v) -> s.setGravity(v));
	toggle(gui, 50, "glow", stand, ArmorStand::isGlowing, (s, v) -> s.setGlowing(v));
	toggle(gui, 51, "invulnerable", stand, ArmorStand::isInvulnerable, (s, v) -> s.setInvulnerable(v));
	toggle(gui, 52, "name", stand, ArmorStand::isCustomNameVisible, (s, v) -> s.setCustomNameVisible(v));

	gui.open();
	// Recorded once the GUI is opened; onClose and onQuit remove it.
	editing.put(stand.getUniqueId(), player.getUniqueId());
	return true;
    }

    private CMIGuiButton valueButton(int slot, CMIMaterial mat, String key, String axis, String amount) {
	// [coord] gets the translated axis name, or nothing for the body button; [amount] gets the
	// current value.
	CMIGuiButton b = new CMIGuiButton(slot, mat, plugin.getIM(armorstand.class, key, "[coord]", axis == null ? "" : plugin.getIM(armorstand.class, axis), "[amount]",
	    amount));
	b.addLore(plugin.getIM(armorstand.class, "explanation"));
	b.addLore(plugin.getIM(armorstand.class, "explanation2"));
	return b;
    }

    private void toggle(CMIGui gui, int slot, String key, ArmorStand stand, Function<ArmorStand, Boolean> get, BiConsumer<ArmorStand, Boolean> set) {
	// on only picks the icon and lore; the action reads the value again when clicked, so it flips
	// whatever the stand holds then.
	boolean on = get.apply(stand);
	CMIGuiButton b = new CMIGuiButton(slot, on ? CMIMaterial.LIME_DYE : CMIMaterial.GRAY_DYE, plugin.getIM(armorstand.class, key));
	b.addLore(on ? plugin.getMsg(LC.modify_enabled) : plugin.getMsg(LC.modify_disabled));
	gui.addButton(b.setAction((p, click) -> {
	    set.accept(stand, !get.apply(stand));
	    changed(p, stand);
	}));
    }

    /** Left click up, right click down; shift ten times as much. */
    private static double step(GUIClickType click, double step) {
	// Any other click type counts as a plain left click; RightShift with step 0.1 gives -1.0.
	if (click == GUIClickType.LeftShift || click == GUIClickType.RightShift)
	    step *= 10;
	return click == GUIClickType.Right || click == GUIClickType.RightShift ? -step : step;
    }

    private void changed(Player player, ArmorStand stand) {
	plugin.sendMessage(player, "!actionbar!" + plugin.getIM(armorstand.class, "updated"));
	// Rebuilding the GUI is how each button's shown value is refreshed.
	openEditor(player, stand, false);
    }

    private static EulerAngle getPose(ArmorStand stand, int part) {
	switch (part) {
	case 0:
	    return stand.getHeadPose();
	case 1:
	    return stand.getBodyPose();
	case 2:
	    return stand.getLeftArmPose();
	case 3:
	    return stand.getRightArmPose();
	case 4:
	    return stand.getLeftLegPose();
	default:
	    // Part 5 and any other index fall to the right leg.
	    return stand.getRightLegPose();
	}
    }

    private static void setPose(ArmorStand stand, int part, EulerAngle pose) {
	switch (part) {
	case 0:
	    stand.setHeadPose(pose);
	    break;
	case 1:
	    stand.setBodyPose(pose);
	    break;
	case 2:
	    stand.setLeftArmPose(pose);
	    break;
	case 3:
	    stand.setRightArmPose(pose);
	    break;
	case 4:
	    stand.setLeftLegPose(pose);
	    break;
	default:
	    stand.setRightLegPose(pose);
	    break;
	}
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
	// Drops every stand this player was editing, freeing it for others.
	editing.values().removeIf(id -> id.equals(event.getPlayer().getUniqueId()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
	editing.values().removeIf(id -> id.equals(event.getPlayer().getUniqueId()));
    }
}
