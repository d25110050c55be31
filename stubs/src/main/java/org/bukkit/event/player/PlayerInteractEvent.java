// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerInteractEvent): a player clicks a block or the air with a hand (the main hand unless given; the API's ItemStack parameter comes with the item stand-ins).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    protected Action action;
    protected Block blockClicked;
    protected BlockFace blockFace;
    private Result useClickedBlock;
    private Result useItemInHand;
    private EquipmentSlot hand = EquipmentSlot.HAND;

    public PlayerInteractEvent(Player who, Action action, Block clickedBlock, BlockFace clickedFace) {
	this(who, action, clickedBlock, clickedFace, org.bukkit.inventory.EquipmentSlot.HAND);
    }

    public PlayerInteractEvent(Player who, Action action, Block clickedBlock, BlockFace clickedFace, org.bukkit.inventory.EquipmentSlot hand) {
	super(who);
	this.hand = hand;
	this.action = action;
	this.blockClicked = clickedBlock;
	this.blockFace = clickedFace;
	this.useItemInHand = Result.DEFAULT;
	this.useClickedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
    }

    /** The item is the one in the hand named; listeners read it from the player. */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
	// The item argument is ignored, unlike Bukkit, where the event keeps it and returns it from
	// getItem.
	this(who, action, clickedBlock, clickedFace);
	this.hand = hand;
    }

    public EquipmentSlot getHand() {
	return hand;
    }

    public Action getAction() {
	return action;
    }

    public boolean hasBlock() {
	return blockClicked != null;
    }

    public Block getClickedBlock() {
	return blockClicked;
    }

    public BlockFace getBlockFace() {
	return blockFace;
    }

    public Result useInteractedBlock() {
	return useClickedBlock;
    }

    public void setUseInteractedBlock(Result useInteractedBlock) {
	this.useClickedBlock = useInteractedBlock;
    }

    public Result useItemInHand() {
	return useItemInHand;
    }

    public void setUseItemInHand(Result useItemInHand) {
	this.useItemInHand = useItemInHand;
    }

    @Override
    public boolean isCancelled() {
	return useInteractedBlock() == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
	setUseInteractedBlock(cancel ? Result.DENY : useInteractedBlock() == Result.DENY ? Result.DEFAULT : useInteractedBlock());
	setUseItemInHand(cancel ? Result.DENY : useItemInHand() == Result.DENY ? Result.DEFAULT : useItemInHand());
    }

    @Override
    public HandlerList getHandlers() {
	return handlers;
    }

    public static HandlerList getHandlerList() {
	return handlers;
    }
}
