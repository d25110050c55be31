// Stand-in for Minecraft's internal player interaction manager (net.minecraft.server.v1_15_R1): the player's world and game mode, and, with
// CraftBukkit's events, what he does to blocks: breaking one, opening an anvil or a container, placing a block or an armor stand.
package net.minecraft.server.v1_15_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryAnvil;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event.Result;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractManager {
    public WorldServer world;
    public EntityPlayer player;
    private EnumGamemode gamemode = EnumGamemode.NOT_SET;

    public PlayerInteractManager(WorldServer world) {
	this.world = world;
    }

    public EnumGamemode getGameMode() {
	return gamemode;
    }

    public void setGameMode(EnumGamemode gamemode) {
	this.gamemode = gamemode;
    }

    /**
     * Breaks the block in his world through BlockBreakEvent: unless it is cancelled the block becomes air and, but in creative mode
     * or when the event keeps the drops, drops its item and what it held. False when nothing was broken.
     */
    public boolean breakBlock(BlockPosition pos) {
	CraftPlayer p = player.getBukkitEntity();
	CraftBlock block = (CraftBlock) p.getWorld().getBlockAt(pos.getX(), pos.getY(), pos.getZ());
	if (block.isEmpty() || block.isLiquid())
	    return false;
	BlockState state = block.getState();
	BlockBreakEvent event = new BlockBreakEvent(block, p);
	p.getServer().getPluginManager().callEvent(event);
	if (event.isCancelled())
	    return false;
	block.setType(Material.AIR);
	if (!event.isDropItems() || p.getGameMode() == GameMode.CREATIVE)
	    return true;
	List<org.bukkit.inventory.ItemStack> drops = new ArrayList<>();
	// Drops here ignore the tool and loot tables: a grass block gives dirt, stone gives
	// cobblestone, a wall variant gives its standing item (OAK_WALL_SIGN becomes OAK_SIGN), and
	// any other block gives its own material; in the game, stone broken without a pickaxe drops
	// nothing.
	Material drop = state.getType() == Material.GRASS_BLOCK ? Material.DIRT : state.getType() == Material.STONE ? Material.COBBLESTONE
	    : Material.getMaterial(state.getType().name().replace("_WALL_", "_"));
	if (drop != null && drop != Material.SPAWNER && drop != Material.BEDROCK)
	    drops.add(new org.bukkit.inventory.ItemStack(drop));
	if (state instanceof Container)
	    for (org.bukkit.inventory.ItemStack one : ((Container) state).getInventory().getContents())
		if (one != null)
		    drops.add(one);
	Location at = block.getLocation().add(0.5, 0.5, 0.5);
	for (org.bukkit.inventory.ItemStack one : drops)
	    ((org.bukkit.entity.Item) p.getWorld().spawnEntity(at, EntityType.DROPPED_ITEM)).setItemStack(one);
	return true;
    }

    /**
     * His right click on a block, after its PlayerInteractEvent: unless that denies the block (or he sneaks holding something), an anvil
     * opens an anvil view for him and a container its inventory; else, unless it denies the item, a block he holds is placed against
     * the clicked face (into the clicked block when that is air or liquid) through BlockPlaceEvent, or an armor stand item puts up an
     * armor stand there facing him. The item is used up but in creative mode.
     */
    public void useOnBlock(PlayerInteractEvent event) {
	CraftPlayer p = player.getBukkitEntity();
	CraftBlock clicked = (CraftBlock) event.getClickedBlock();
	org.bukkit.inventory.ItemStack hand = p.getInventory().getItemInMainHand();
	if (event.useInteractedBlock() != Result.DENY && (!p.isSneaking() || hand.getType() == Material.AIR)) {
	    BlockState state = ((CraftWorld) clicked.getWorld()).getStateAt(clicked.getX(), clicked.getY(), clicked.getZ());
	    if (state.getType() == Material.ANVIL) {
		p.openInventory(new CraftInventoryAnvil(null, "Repair & Name"));
		return;
	    }
	    if (state instanceof Container) {
		p.openInventory(((Container) state).getInventory());
		return;
	    }
	}
	Material type = hand.getType();
	if (event.useItemInHand() == Result.DENY || type != Material.ARMOR_STAND && (!type.isBlock() || type == Material.AIR))
	    return;
	CraftBlock target = clicked.isEmpty() || clicked.isLiquid() ? clicked : (CraftBlock) clicked.getRelative(event.getBlockFace());
	if (!target.isEmpty() && !target.isLiquid())
	    return;
	// As the game does, the item is used up before BlockPlaceEvent and given back when it is cancelled.
	org.bukkit.inventory.ItemStack used = hand.clone();
	if (p.getGameMode() != GameMode.CREATIVE) {
	    hand.setAmount(hand.getAmount() - 1);
	    p.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
	}
	// No EntityPlaceEvent is called here and the stand spawns even where something blocks it,
	// while the game's armor stand item checks the space and fires that event.
	if (type == Material.ARMOR_STAND) {
	    Location at = target.getLocation().add(0.5, 0, 0.5);
	    at.setYaw((float) Math.floor((p.getLocation().getYaw() - 180 + 22.5) / 45) * 45);
	    p.getWorld().spawnEntity(at, EntityType.ARMOR_STAND);
	    return;
	}
	BlockState replaced = target.getState();
	// The block gets its material's default data, so a stair or log ignores the clicked face and
	// the player's facing, unlike the game.
	target.setType(type);
	BlockPlaceEvent place = new BlockPlaceEvent(target, replaced, clicked, used, p, true, EquipmentSlot.HAND);
	p.getServer().getPluginManager().callEvent(place);
	if (place.isCancelled() || !place.canBuild()) {
	    replaced.update(true);
	    p.getInventory().setItemInMainHand(used);
	}
    }
}
