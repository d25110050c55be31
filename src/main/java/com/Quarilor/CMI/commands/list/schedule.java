/*
 * Runs a named schedule on demand. The last argument is taken as the schedule name and looked up
 * in the plugin's scheduler manager. If the lookup returns null, the no-schedule message is sent
 * instead.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Sheduler.Schedule;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class schedule implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
    }

    @Override
    @CAnnotation(info = "&eTrigger schedule", tab = "scheduleName", args = "[scheduleName]", priority = 48, regVar = 1, consoleVar = 1, explanation = {}, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // The loop keeps only the last argument, so extra words before it are ignored. With no
        // arguments the name stays null and is passed to the lookup unchanged.
        String name = null;
        for (String one : args) {
            name = one;
        }

        Schedule schedule = plugin.getSchedulerManager().getSchedule(name, true);

        if (schedule == null) {
            plugin.sendMessage(sender, plugin.getMsg(LC.info_noSchedule));
            return null;
        }

        schedule.perform();
        return true;
    }
}
