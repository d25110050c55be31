/*
 * Keeps a static registry of RawMessageCommand objects under random long keys so they can be run
 * later by key. add stores a command and returns its key, and perform looks it up, runs it for the
 * sender and drops it unless it is marked to be kept.
 */
package com.Quarilor.CMI.Modules.RawMessages;

import com.Quarilor.CMI.CMI;

import java.security.SecureRandom;
import java.util.HashMap;

import org.bukkit.command.CommandSender;

public class RawMessageManager {

    static HashMap<Long, RawMessageCommand> map = new HashMap<Long, RawMessageCommand>();

    private static final SecureRandom rand = new SecureRandom();

    public static final String rmccmd = "/" + CMI.getInstance().getCommandManager().getLabel() + " rmc ";

    public static Long add(RawMessageCommand command) {
	Long r = rand.nextLong();
	// Draws again until the key is unused, so an existing command is never overwritten.
	while (map.containsKey(r)) {
	    r = rand.nextLong();
	}
	map.put(r, command);
	return r;
    }

    public static void delete(RawMessageCommand command) {
	map.remove(command.getId());
    }

    public static boolean perform(CommandSender sender, Long r) {
	RawMessageCommand command = map.get(r);
	if (command == null)
	    return false;
	command.run(sender);

	if (!command.isKeep())
	    delete(command);
	return true;
    }

    public static void remove(Long r) {
	map.remove(r);
    }

}
