/*
 * Handles the sethome command. It reads the arguments into a home name, an optional target player,
 * a privacy flag, a custom location, an icon material and a slot, then validates them and stores a
 * new home on the resolved user. Arguments are sorted in one pass. The checks then run in order:
 * custom-location permission, home limit, overwrite permission, slot notice, optional block-break
 * test and name pattern. Only after these does it remove any same-named home and add the new one.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

public class sethome implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
        // Default texts for this command's locale keys, where [homeName] is replaced when the
        // message is sent.
        c.get("set", "&eYou correctly created the home with name of &6[homeName]&e!");
        c.get("setBed", "&eCreated bed respawn location");
        c.get("private", " &2(private)");
        c.get("noMore", "&cYou have reached max sethome limit");
        c.get("noOverwrite", "&cYou don't have permission to overwrite existing home location. Remove old one or pick different home name.");
        c.get("slotTaken", "!actionbar!&cHome slot is already been used by &7[homeName]&c, consider another one");
    }

    @Override
    @CAnnotation(
            priority = 115,
            info = "&eSets home location",
            args = "(homeName) (playerName) (-p) (-l:worldName;x;y;z) (block/Material) (slotNumber)",
            tab = {"", "-p"},
            explanation = {"cmi.command.sethome.unlimited", "-l will define custom location for new home location, this requires cmi.command.sethome.customloc permission node"},
            regVar = {0, 1, 2, 3, 4},
            consoleVar = 666,
            others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        String playerName = null;
        boolean inPrivateState = false;
        Location customLocation = null;
        String homeName = null;

        CMIMaterial homeMat = null;

        int homeMatSource = 0;
        Integer slot = null;

        // Each argument takes the first rule it matches: -p, a parsable -l: location, the first
        // remaining word as the home name, a known user name, the word block, an integer slot, and
        // otherwise a material name. For example, "base someUser 3" gives home base, player
        // someUser (if that user exists) and slot 3.
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-p")) {
                inPrivateState = true;
                continue;
            }

            // An -l: argument whose location cannot be parsed falls through to the later rules and
            // can become the home name or another value.
            if (arg.startsWith("-l:") && (customLocation = plugin.getPlayerManager().convertStringToLocation(arg.substring("-l:".length()))) != null) {
                continue;
            }

            if (homeName == null) {
                homeName = arg;
                continue;
            }

            if (plugin.getPlayerManager().getUser(arg) != null) {
                playerName = arg;
                continue;
            }

            if (arg.equalsIgnoreCase("block")) {
                homeMatSource = 1;
                continue;
            }

            // Any argument that is not an integer is looked up as a material, and air or none
            // results are filtered out before the material is stored.
            try {
                slot = Integer.parseInt(arg);
            } catch (Throwable e) {
                homeMat = CMIMaterial.get(arg);
            }
        }
        if (homeName == null) {
            homeName = CMI.getInstance().getHomeManager().getDefaultHomeName();
        }
        // Resolves the user who will own the home, and a null result ends the command here.
        CMIUser us = plugin.getUser(sender, playerName, this);
        if (us == null)
            return null;

        Location sloc = ((Player) sender).getLocation();
        if (customLocation != null) {
            if (!PermissionsManager.CMIPerm.command_sethome_customloc.hasPermission(sender, true)) {
                return null;
            }
            sloc = customLocation;
        }

        // With the block keyword, the icon becomes the material one block below the home location,
        // replacing any material given as an argument.
        if (homeMatSource != 0) {
            homeMat = CMIMaterial.get(sloc.clone().add(0, -1, 0).getBlock());
        }

        int maxHomes = plugin.getHomeManager().getMaxHomes(sender);

        // A non-null home means this name already exists, so the command is an overwrite. The
        // limit test needs count < max for a new name but count <= max for an overwrite. For
        // example, with max 3 and 3 homes, a new name is refused but reusing a name passes.
        CmiHome home = us.getHome(homeName);

        // reached max homes count
        if (us.getHomes().size() >= maxHomes && home == null || us.getHomes().size() > maxHomes && home != null) {
            plugin.info(this, sender, "noMore");
            return null;
        }

        // Replacing an existing home needs its own permission, apart from creating one.
        if (home != null && !PermissionsManager.CMIPerm.command_sethome_overwrite.hasPermission(sender)) {
            plugin.info(this, sender, "noOverwrite");
            return null;
        }

        // Reports other homes already in the requested slot but does not stop the command.
        if (slot != null && us.getHomesBySlot(slot) != null) {
            for (CmiHome oth : us.getHomesBySlot(slot)) {
                if (!oth.getName().equalsIgnoreCase(homeName))
                    plugin.info(this, sender, "slotTaken", "[homeName]", oth.getName());
            }
        }

        // When enabled, fires a BlockBreakEvent at the home block, and any listener that cancels
        // it refuses the home. The bypass permission skips this test.
        if (plugin.getHomeManager().isCheckBlockbreak() && !PermissionsManager.CMIPerm.command_sethome_bypass.hasPermission(sender)) {
            BlockBreakEvent ev = new BlockBreakEvent(sloc.getBlock(), (Player) sender);
            Bukkit.getServer().getPluginManager().callEvent(ev);
            if (ev.isCancelled()) {
                plugin.sendMessage(sender, LC.Information_BadArea);
                return null;
            }
        }

        if (!plugin.getUtilManager().validName(plugin.getHomeManager().getHomeNameRegex(), homeName)) {
            plugin.sendMessage(sender, LC.info_invalidName);
            return null;
        }

        // The old home is removed only after every check has passed, so a refused command leaves
        // it in place.
        if (home != null) {
            us.removeHome(home);
        }

        // Clamps the slot into 1..900. For example, 0 becomes 1 and 1200 becomes 900.
        if (slot != null && slot < 1)
            slot = 1;
        if (slot != null && slot > 900)
            slot = 900;

        CmiHome nh = new CmiHome(homeName, new CMILocation(sloc), inPrivateState);

        // Air or none materials are never stored as the icon.
        if (homeMat != null && !homeMat.isAir() && !homeMat.isNone())
            nh.setMaterial(homeMat);

        if (slot != null)
            nh.setSlot(slot);

        us.addHome(nh, true);
        plugin.sendMessage(sender, plugin.getIM(this, "set", "[homeName]", nh.getName()) + (inPrivateState ? plugin.getIM(this, "private") : ""));

        return true;

    }

}
