// Stand-in for CraftBukkit's console sender: prints what it is sent plainly and keeps it for tests.
package org.bukkit.craftbukkit.v1_15_R1.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_15_R1.CraftPermissible;

public class CraftConsoleCommandSender extends CraftPermissible implements ConsoleCommandSender {
    private final Server server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public CraftConsoleCommandSender(Server server) {
	this.server = server;
    }

    /** Every message this console was sent, colours stripped, oldest first. */
    public List<String> getReceived() {
	return received;
    }

    @Override
    public void sendMessage(String message) {
	if (message == null)
	    return;
	String plain = ChatColor.stripColor(message);
	received.add(plain);
	System.out.println(plain);
    }

    @Override
    public void sendMessage(String[] messages) {
	for (String m : messages)
	    sendMessage(m);
    }

    @Override
    public Server getServer() {
	return server;
    }

    @Override
    public String getName() {
	return "CONSOLE";
    }

    @Override
    public boolean isOp() {
	return true;
    }

    @Override
    public void setOp(boolean value) {
	throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

}
