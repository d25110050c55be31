/*
 * CommandsHandler makes one instance per class with its no-argument constructor and calls these
 * methods on it.
 */
package com.Quarilor.CMI.commands;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import org.bukkit.command.CommandSender;

/**
 * One /cmi sub command: the class's simple name is its name. perform returns true when done,
 * false to show the usage, and null when the command already told the sender why it stopped.
 */
public interface Cmd {

    /**
     * The sub command's name is not among args: for /cmi tp a b they are a and b.
     */
    Boolean perform(CMI plugin, CommandSender sender, String[] args);

    /**
     * Declares the command's locale texts as defaults under command.[name].info.
     */
    void getExtra(ConfigReader config);
}
