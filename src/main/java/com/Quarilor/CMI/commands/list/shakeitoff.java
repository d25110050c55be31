/*
 * Dismounts every entity riding the sending player and tells them which ones were shaken off.
 * Passengers are collected into a list as they are made to leave the vehicle, so the reply can
 * still name them afterwards. An empty list gets the "nothing" message instead.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIEntity;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class shakeitoff implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("shaked", "&eYou have shaken off: &6[entity]");
        config.get("nothing", "&eNothing to shake off");
    }

    @SuppressWarnings("deprecation")
    @Override
    @CAnnotation(priority = 47, info = "&eDismount any entity riding you", regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        Player player = (Player) sender;

        List<Entity> ents = new ArrayList<>();
        // The check is negated, so this branch runs on 1.11_R1 and newer, where getPassengers
        // returns a list that may hold several riders.
        if (!VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_11_R1)) {

            for (Entity one : player.getPassengers()) {
                if (one == null)
                    continue;
                // The entity is recorded before it leaves, so it still appears in the reply.
                ents.add(one);
                one.leaveVehicle();
            }

        } else {
            // Older versions only support a single passenger
            if (player.getPassenger() != null) {
                ents.add(player.getPassenger());
                player.getPassenger().leaveVehicle();
            }

        }

        if (ents.isEmpty()) {
            plugin.info(this, sender, "nothing");
            return null;
        }

        String name = "";
        // Builds a comma-separated list of custom names, adding the separator only once name is
        // non-empty; two riders named A and B give "A, B".
        for (Entity ent : ents) {
            if (!name.isEmpty())
                name += ", ";
            name += new CMIEntity(ent).getCustomName();
        }

        plugin.info(this, sender, "shaked", "[entity]", name);
        return true;

    }
}
