// Stand-in for the Bukkit API (org.bukkit.command.CommandMap).
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    boolean register(String label, String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String commandLine);

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String commandLine);
}
