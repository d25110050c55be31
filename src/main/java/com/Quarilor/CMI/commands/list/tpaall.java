/*
 * Sends a tpaall request from the sending player to every other online player, asking each of them
 * to come to the sender. The sender's existing requests are cleared first. For each player a
 * request is stored through TpManager, and a clickable message reusing the tpahere and tpa texts
 * is shown with accept and deny buttons. Acceptance is handled by the tpaall case in tpaccept.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpaall implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

        c.get("requestSent", "&eRequest sent to all players");

    }

    @Override
    @CAnnotation(priority = 40, info = "&eAsk all online players to teleport to your location", args = "", tab = "", explanation = {}, regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        Player p = (Player) sender;
        // The sender's existing requests are cleared before the new batch is stored.
        plugin.getTpManager().clearRequests(p);
        Snd snd = new Snd().setSender(sender);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // The sender is skipped by UUID, so they never receive their own request.
            if (player.getUniqueId().equals(p.getUniqueId()))
                continue;

            plugin.getTpManager().addTpRequest(p, player, TpManager.TpAction.tpaall);
            RawMessage msg = new RawMessage();
            // Clicking the text runs tpaccept for the sender. The hover joins the expiry line,
            // where seconds are multiplied by 1000 for to24hourShort, with the tpahere accept hint
            // on a new line.
            msg.add(plugin.getIM("tpahere", "gotRequest", snd), plugin.getIM("tpa", "time", "[time]",
                    plugin.getTimeManager().to24hourShort(plugin.getConfigManager().TeleportTpaTime * 1000)) + " \n"
                    + plugin.getIM("tpahere", "accept"), "cmi tpaccept " + p.getName());
            msg.add(plugin.getMsg(LC.modify_acceptSymbol), plugin.getMsg(LC.modify_acceptSymbolHover),
                    "cmi tpaccept " + p.getName());
            msg.add(plugin.getMsg(LC.modify_denySymbol), plugin.getMsg(LC.modify_denySymbolHover), "cmi tpdeny " + p.getName());
            msg.show(player);
        }

        plugin.info(this, sender, "requestSent");
        return true;
    }

}
