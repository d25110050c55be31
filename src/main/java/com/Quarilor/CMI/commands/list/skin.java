/*
 * Changes, resets or refreshes a player's skin through the skin manager. The command stops early
 * with a message when the skin feature is disabled, the server is below 1.8_R1, or BungeeCord mode
 * is on. "off" and "update" are handled at once on the calling thread. A named skin is applied on
 * an async task, and the user's stored skin changes only when that apply succeeds.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class skin implements Cmd {
    

    @Override
    public void getExtra(ConfigReader config) {
        config.get("changed", "&eChanged skin to &6[skinOwner] &elook");
        config.get("failed", "&eFailed to apply skin");
        config.get("resetSteve", "&eRemoved skin");
        config.get("reset", "&eApplied default skin");
        config.get("update", "&eUpdated skin");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eChanges players skin", args = "[skinName/off/update] (playerName) (-s)",
        tab = { "playername", "playername", "-s" }, explanation = {}, regVar = { 1, 2, 3 }, consoleVar = { 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        if (!plugin.getSkinManager().isEnabled()) {
            plugin.sendMessage(sender, LC.info_FeatureNotEnabled);
            return null;
        }

        if (VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_8_R1)) {
            plugin.sendMessage(sender, LC.info_versionNotSupported);
            return null;
        }

        if (plugin.getBungeeCordManager().isBungeeCord()) {
            plugin.sendMessage(sender, LC.info_bungeeNoGo);
            return null;
        }

        String nickName = null;
        String playerName = null;
        boolean sil = false;

        // For example, "Notch Bob -s" sets the skin Notch for Bob silently, and "off Bob" resets
        // Bob. If the sender lacks the silent permission, "-s" is dropped rather than read as a
        // name. A third plain word replaces playerName.
        for (String oneArg : args) {
            if (oneArg.equalsIgnoreCase("off") || oneArg.equalsIgnoreCase("update"))
                nickName = oneArg;
            else if (oneArg.equalsIgnoreCase("-s")) {
                if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
                    sil = true;
                }
            } else if (nickName == null)
                nickName = oneArg;
            else
                playerName = oneArg;
        }

        // A skin name or keyword is required.
        if (nickName == null) {
            return false;
        }

        // These are effectively-final copies so the async lambda can capture them.
        final boolean sil1 = sil;
        final String skinName = nickName;

        final CMIUser user = plugin.getUser(sender, playerName, this);
        if (user == null) {
            return null;
        }

        if (nickName.equalsIgnoreCase("off")) {
            // isSteveOnOff decides how "off" works: either clear the skin to null and send
            // "resetSteve", or reapply the user's own name as their skin and send "reset".
            if (plugin.getSkinManager().isSteveOnOff()) {
                if (user.isOnline())
                    plugin.getNMS().clearSkin(user.getPlayer());
                user.setSkin(null);
                if (user.isOnline())
                    user.getPlayer().updateInventory();
                if (!sil)
                    plugin.info(this, sender, "resetSteve");
                // The change is queued for a delayed save rather than written at once.
                user.addForDelayedSave();
            } else {
                if (user.isOnline())
                    plugin.getSkinManager().applySkin(user.getPlayer(), user.getName());
                user.setSkin(user.getName());
                if (!sil)
                    plugin.info(this, sender, "reset");
                user.addForDelayedSave();
            }
            return true;
        } else if (nickName.equalsIgnoreCase("update")) {
            // The stored skin's cache entry is dropped before it is reapplied to an online player;
            // the stored skin name stays the same.
            String skin = user.getSkin();
            plugin.getSkinManager().removeSkinFromCache(skin);
            if (user.isOnline())
                plugin.getSkinManager().applySkin(user.getPlayer(), user.getSkin());
            if (!sil)
                plugin.info(this, sender, "update");
            return true;
        }

        // When specific permissions are required, the permission is checked against the lowercased
        // skin name, so "Notch" checks the notch variant.
        if (plugin.getSkinManager().isRequireSpecificPerm() && !PermissionsManager.CMIPerm.command_skin_perm_$1.hasPermission(sender, true, nickName.toLowerCase()))
            return null;

        // The method returns true right away, before the outcome is known. The changed or failed
        // reply and setSkin all happen inside this async task.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if (CMI.getInstance().getSkinManager().applySkin(user.getPlayer(), skinName)) {
                if (!sil1)
                    plugin.info(skin.this, sender, "changed", "[skinOwner]", skinName);
                user.setSkin(skinName);
            } else {
                if (!sil1)
                    plugin.info(skin.this, sender, "failed");
            }

        });

        return true;

    }
}
