// Stand-in for the Bukkit API (org.bukkit.event.block.BlockPlaceEvent): a player placed a block (the API's ItemStack and EquipmentSlot parameters come with the item stand-ins).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    protected boolean cancel = false;
    protected boolean canBuild;
    protected Block placedAgainst;
    protected BlockState replacedBlockState;
    protected Player player;

    /**
     * Bukkit has no constructor without the item in hand; here itemInHand and hand stay null.
     */
    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, Player thePlayer, boolean canBuild) {
	super(placedBlock);
	this.placedAgainst = placedAgainst;
	this.player = thePlayer;
	this.replacedBlockState = replacedBlockState;
	this.canBuild = canBuild;
    }

    /**
     * Bukkit exposes these through getItemInHand and getHand, but this stub stores them with no
     * getters.
     */
    protected org.bukkit.inventory.ItemStack itemInHand;
    protected org.bukkit.inventory.EquipmentSlot hand;

    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, org.bukkit.inventory.ItemStack itemInHand, Player thePlayer, boolean canBuild,
	    org.bukkit.inventory.EquipmentSlot hand) {
	this(placedBlock, replacedBlockState, placedAgainst, thePlayer, canBuild);
	this.itemInHand = itemInHand;
	this.hand = hand;
    }

    public Player getPlayer() {
	return player;
    }

    public Block getBlockPlaced() {
	return getBlock();
    }

    public BlockState getBlockReplacedState() {
	return replacedBlockState;
    }

    public Block getBlockAgainst() {
	return placedAgainst;
    }

    public boolean canBuild() {
	return canBuild;
    }

    public void setBuild(boolean canBuild) {
	this.canBuild = canBuild;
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

    /** Placed with the main hand. */
    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, org.bukkit.inventory.ItemStack itemInHand, Player thePlayer, boolean canBuild) {
	this(placedBlock, replacedBlockState, placedAgainst, itemInHand, thePlayer, canBuild, org.bukkit.inventory.EquipmentSlot.HAND);
    }
}
