/*
 * Opens the armor stand editor for one stand picked in one of four ways. "last" uses the stand
 * stored for the player, "near" uses the closest stand within the manager's maximum distance, and
 * a UUID argument works while a GUI is open. With no argument it uses the stand the player is
 * looking at. Before calling openEditor, each path rejects entities that are not stands and stands
 * that are already being edited or fail isTooFar. A null result follows a message already sent to
 * the player, and false is returned when no usable stand is found or openEditor fails.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.ArmorStand.ArmorStandManager;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class armorstand implements Cmd {

    /**
     * Locale keys for the editor's GUI labels, status lines and clone flow; [coord] and [amount]
     * are placeholders inside these labels.
     */
    @Override
    public void getExtra(ConfigReader config) {
        config.get("cantClick", "&cCant do this. Someone is already editing this armor stand");
        config.get("tooFar", "&cArmor stand is too far");
        config.get("title", "Editor");

        config.get("coordX", "&cX");
        config.get("coordY", "&2Y");
        config.get("coordZ", "&eZ");
        config.get("body", "&7Body rotation: &f[amount]");

        config.get("head", "&7Head [coord]&7: &f[amount]");
        config.get("torso", "&7Torso [coord]&7: &f[amount]");
        config.get("leftArm", "&7Left arm [coord]&7: &f[amount]");
        config.get("rightArm", "&7Right arm [coord]&7: &f[amount]");
        config.get("leftLeg", "&7Left leg [coord]&7: &f[amount]");
        config.get("rightLeg", "&7Right leg [coord]&7: &f[amount]");
        config.get("pos", "&7Position [coord]&7: &f[amount]");

        config.get("plate", "&7Plate");
        config.get("size", "&7Small");
        config.get("visible", "&7Visible");
        config.get("arms", "&7Visible arms");
        config.get("gravity", "&7Gravity");
        config.get("glow", "&7Glowing");
        config.get("invulnerable", "&7Invulnerable");
        config.get("name", "&7Visible name");

        config.get("interactable", "&7Interactable");

        config.get("explanation", "&8Left or right mouse button adjusts value");
        config.get("explanation2", "&8Hold shift to make it 10x faster");
        config.get("disableGravity", "&eDisable gravity if you want to change this value");

        config.get("copyLabel", "&7Open clone picker");
        config.get("copyTitle", "&8Pick what you want to clone");

        config.get("click", "&eClick armor stand to duplicate it, or punch any block to cancel process");

        config.get("canceled", "&eArmorStand copy process cancelled");

        config.get("updated", "&eArmorStand updated");
    }

    @Override
    @CAnnotation(
        priority = 47,
        info = "&eOpen armor stand editor",
        args = "(last/near)",
        tab = "last%%near",
        explanation = { },
        regVar = {0, 1, 2},
        consoleVar = 666,
        modules = "armorstand",
        paccess = false,
        others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // The sender is cast to Player; console senders are not handled separately here.
        Player player = (Player) sender;
        if (args.length > 0) {

            switch (args[0].toLowerCase()) {
            case "last":

                // The stored entity may be null or not a stand, so both cases are checked before
                // use.
                Entity ent = plugin.getArmorStandManager().getLast(player);
                if (ent == null)
                    return false;

                if (!ent.getType().equals(EntityType.ARMOR_STAND))
                    return false;

                // Only one editor per stand is allowed at a time, so a stand already being edited
                // is refused with a message.
                if (plugin.getArmorStandManager().isBeingEdited(ent.getUniqueId())) {
                    plugin.info(this, player, "cantClick");
                    return null;
                }

                // The distance is checked again because the player may have moved away from the
                // stored stand.
                if (plugin.getArmorStandManager().isTooFar(player, ent)) {
                    plugin.info(this, sender, "tooFar");
                    return null;
                }

                // This path and the UUID path pass false as openEditor's third argument, while
                // "near" and the targeted stand pass true.
                plugin.getArmorStandManager().openEditor(player, ent, false);

                break;

            case "near":

                // The search covers armor stands within ArmorStandManager.MAX_DISTANCE of the
                // player, and the type check below repeats that filter.
                Entity en = plugin.getUtilManager().getClosestEntity(player.getLocation(), ArmorStandManager.MAX_DISTANCE, EntityType.ARMOR_STAND);
                if (en == null)
                    return false;

                if (!en.getType().equals(EntityType.ARMOR_STAND))
                    return false;

                if (plugin.getArmorStandManager().isBeingEdited(en.getUniqueId())) {
                    plugin.info(this, player, "cantClick");
                    return null;
                }

                if (plugin.getArmorStandManager().isTooFar(player, en)) {
                    plugin.info(this, sender, "tooFar");
                    return null;
                }

                plugin.getArmorStandManager().openEditor(player, en, true);

                break;

            default:

                // Any other argument is accepted only while the player already has a CMI GUI open.
                if (!plugin.getGUIManager().isOpenedGui(player))
                    return false;

                CMIGui gui = plugin.getGUIManager().getGui(player);

                // A 36 character argument is treated as the UUID of a nearby armor stand
                if (args[0].length() == 36) {
                    // UUID.toString() is 36 characters long, and each entity within a 20-block box
                    // around the player is compared by that string form.
                    for (Entity entity : player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20)) {
                        if (!entity.getUniqueId().toString().equals(args[0]))
                            continue;
                        if (plugin.getArmorStandManager().isTooFar(player, entity)) {
                            plugin.info(this, sender, "tooFar");
                            return null;
                        }

                        // The editor is reopened only when the open GUI is the armor stand editor.
                        // With any other GUI, a matching UUID still returns true without opening
                        // anything.
                        if (gui != null && gui.getType().equals(GUIManager.CmiInventoryType.ArmorStandEditor)) {
                            if (!plugin.getArmorStandManager().openEditor(player, entity, false))
                                return false;
                        }

                        return true;
                    }
                }

                // An unknown argument or an unmatched UUID falls through to return true with no
                // message.
                break;
            }

        } else {

            // With no argument, the command uses the entity in the player's line of sight.
            Entity ef = plugin.getUtilManager().getTargetEntity(player, 0.94);

            if (ef == null) {
                plugin.sendMessage(sender, LC.info_lookAtEntity);
                return null;
            }

            if (!ef.getType().equals(EntityType.ARMOR_STAND))
                return false;

            // Stands carrying the CMIArmorStandForSit metadata are not editable through this
            // command.
            if (ef.hasMetadata("CMIArmorStandForSit"))
                return false;

            if (plugin.getArmorStandManager().isBeingEdited(ef.getUniqueId())) {
                plugin.info(this, sender, "cantClick");
                return null;
            }

            if (plugin.getArmorStandManager().isTooFar(player, ef)) {
                plugin.info(this, sender, "tooFar");
                return null;
            }

            // openEditor's boolean result decides the outcome, and false is passed back to the
            // caller.
            if (!plugin.getArmorStandManager().openEditor(player, ef, true))
                return false;
        }

        return true;
    }

}
