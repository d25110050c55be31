// Stand-in for the Bukkit API (org.bukkit.event.block.SignChangeEvent): a player wrote a sign's lines.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class SignChangeEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    private final Player player;
    private final String[] lines;

    public SignChangeEvent(Block theBlock, Player thePlayer, String[] theLines) {
	super(theBlock);
	this.player = thePlayer;
	this.lines = theLines;
    }

    public Player getPlayer() {
	return player;
    }

    public String[] getLines() {
	return lines;
    }

    public String getLine(int index) {
	return lines[index];
    }

    public void setLine(int index, String line) {
	lines[index] = line;
    }

    @Override
    public boolean isCancelled() {
	return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
	this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
