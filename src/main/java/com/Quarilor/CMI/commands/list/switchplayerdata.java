/*
 * Swaps stored data between two players, each given by name or UUID. perform looks up the source,
 * then the target, and lets the player manager do the switch. It reports "transferred" only when
 * both lookups and the switch succeed. Any failure returns false and this method sends no message.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class switchplayerdata implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("same", "&eProvided target and source users are same already");
        config.get("transferred", "&6[sourceName] &edata got switched with &6[Name]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eSwitch all data from one player to another", args = "[sourcePlayerName/uuid] [targetPlayerName/uuid]", explanation = { "Use UUID for more accurate transfers, especially when usernames matching each other" }, tab = "playername", regVar = 2, consoleVar = 2, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        CMIUser userSource = plugin.getPlayerManager().getUser(args[0], true, false);
        if (userSource == null)
            return false;

        CMIUser userTarget = plugin.getPlayerManager().getUser(args[1], true, false);
        if (userTarget == null)
            return false;

        // The manager's result decides the outcome, and on false no transferred message is sent.
        if (!plugin.getPlayerManager().switchPlayerData(userSource, userTarget))
            return false;

        Snd send = new Snd();
        send.setSource(userSource).setTarget(userTarget);
        plugin.info(this, sender, "transferred", send);

        return true;
    }
}
