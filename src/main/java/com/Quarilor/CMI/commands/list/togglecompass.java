/*
 * Lets a player hide or show the boss bar compass by toggling their UUID in the static
 * compassToggle set kept on BossBarCompassListener. A UUID in the set means the compass is hidden:
 * adding it reports ToggleOff and removing it reports ToggleOn.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.AllListeners.BossBarCompassListener;
import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class togglecompass implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

        // Default texts for the two keys that perform later reports by name through plugin.info.
        c.get("ToggleOff", "&eBoss bar compass got disabled");
        c.get("ToggleOn", "&6Boss bar compass got enabled");

    }

    @Override
    @CAnnotation(priority = 40, info = "&eShow or hide compass bossbar", regVar = 0, consoleVar = 666, modules = "bossbarcompass", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        Player p = (Player) sender;

        // When the module is off, the not-enabled notice is sent and null is returned instead of
        // true, so the set is left untouched.
        if (!plugin.getConfigManager().isBossBarCompassEnabled()) {
            plugin.sendMessage(sender, LC.info_FeatureNotEnabled);
            return null;
        }

        // Presence in the set means hidden, so removing the UUID turns the compass back on.
        if (BossBarCompassListener.compassToggle.contains(p.getUniqueId())) {
            BossBarCompassListener.compassToggle.remove(p.getUniqueId());
            plugin.info(this, sender, "ToggleOn");
        } else {
            BossBarCompassListener.compassToggle.add(p.getUniqueId());
            plugin.info(this, sender, "ToggleOff");
        }

        return true;
    }

}
