/*
 * Reports server TPS averaged over five windows, from 20 to 6000 ticks. Players receive a raw
 * message in which each figure is paired with a localized label for its window; other senders get
 * the same five figures as one plain line.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.text.DecimalFormat;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tps implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("Tps", "&eTPS: &6[tps]");
    }

    @Override
    @CAnnotation(priority = 257, info = "&eCheck servers tps status", args = "", tab = {}, explanation = {}, regVar = 0, consoleVar = 0, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Two decimals, so 19.987 prints as 19.99.
        DecimalFormat df = new DecimalFormat("0.00");

        if (sender instanceof Player) {

            RawMessage rm = new RawMessage();
            // The tick counts match their labels at 20 ticks per second: 200 ticks is labeled 10
            // seconds and 6000 ticks 10 minutes.
            rm.add(plugin.getIM(this, "Tps", "[tps]", df.format(plugin.getLagMeter().getTPS(20))), plugin.getMsg(LC.info_sec, "[secs]", 1));
            rm.add(" (" + df.format(plugin.getLagMeter().getTPS(200)), plugin.getMsg(LC.info_sec, "[secs]", 10));
            rm.add(" " + df.format(plugin.getLagMeter().getTPS(600)), plugin.getMsg(LC.info_sec, "[secs]", 30));
            rm.add(" " + df.format(plugin.getLagMeter().getTPS(1200)), plugin.getMsg(LC.info_min, "[mins]", 1));
            rm.add(" " + df.format(plugin.getLagMeter().getTPS(6000)) + ")", plugin.getMsg(LC.info_min, "[mins]", 10));

            rm.show((Player) sender);
        } else {
            // Same figures in the same order, without the window labels.
            sender.sendMessage(plugin.getIM(this, "Tps", "[tps]", df.format(plugin.getLagMeter().getTPS(20))) + " (" + df.format(plugin.getLagMeter().getTPS(200)) + " "
                    + df.format(plugin.getLagMeter().getTPS(600)) + " " + df.format(plugin.getLagMeter().getTPS(1200)) + " " + df.format(plugin.getLagMeter().getTPS(6000)) + ")");
        }
        return true;
    }
}
