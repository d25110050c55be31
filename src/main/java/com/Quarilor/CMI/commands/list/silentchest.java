/*
 * Toggles silent chest mode for the sending player. The current state is read from the user's
 * noisyChest vanish flag. When that flag is set, the player's UUID is put into
 * silentChestListener's shared ToggledSilentChest map; otherwise it is removed. The flag is then
 * flipped.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.SilentChest.silentChestListener;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class silentchest implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("feedback", "&eYou toggled silent chest mode to &3[offon].");
        config.get("onOpen", "&eOpening chest, silently.");
    }

    @Override
    @CAnnotation(priority = 10, info = "&eToggles silent chest", args = "", tab = {},
        explanation = { "&ePlayers arround you wont see chest opening animation when you opening chest",
            "&eProtocollib required for this feature to work." }, regVar = 0, consoleVar = 666, modules = "silentChest", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        Player player = (Player) sender;

        // This value is read before the flag is flipped at the set call, and the feedback line
        // reports it unchanged.
        boolean onOff = plugin.getPlayerManager().getUser(player).getVanish().is(vanishedit.VanishAction.noisyChest);
        if (onOff)
            silentChestListener.ToggledSilentChest.put(player.getUniqueId(), onOff);
        else
            silentChestListener.ToggledSilentChest.remove(player.getUniqueId());

        // The stored flag becomes the opposite of what was read, so running the command twice
        // restores both the flag and the map entry.
        plugin.getPlayerManager().getUser(player).getVanish().set(vanishedit.VanishAction.noisyChest, !onOff);

        plugin.info(this, sender, "feedback", "[offon]", onOff);
        return true;

    }

}
