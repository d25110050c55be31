/*
 * Opens a chest-style editor for the mob spawner the player is looking at, with one button per
 * spawner setting. perform finds the target block, rejects anything that is not a spawner, and
 * builds a three-row GUI. Every value button re-checks that the block at the same location is
 * still a spawner on each click, adjusts its setting by a step chosen by click type, clamps it,
 * writes it with update() and refreshes its own label. The countdown button reads a fresh
 * CMISpawner each time, while the other value buttons share the single spawner object created when
 * the menu opened.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMISpawner;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIRows;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class spawnereditor implements Cmd {

    @Override
    @CAnnotation(regVar = {
	 0,
	 1 }, info = "&eEdit spawner", others = false, priority = 100, consoleVar = 666)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// The cast assumes a player sender; a console sender would throw here.
	Player player = (Player) sender;
	// Looks at most 16 blocks along the player's line of sight; a miss or a non-spawner block ends
	// the command with the "cantDetect" message and still returns true.
	Block block = plugin.getUtilManager().getTargetBlock(player, 16);
		
	if (block == null || !CMIMaterial.SPAWNER.equals(block.getType())) {
	    plugin.info("spawner", sender, "cantDetect");
	    return true;
	}
	
	// This one spawner wrapper is captured by the type button and by the value buttons in slots 11
	// to 16, so their getters and setters all act on it.
	CMISpawner spawner = new CMISpawner(block);
	CMIGui g = new CMIGui(player);
	g.setInvSize(GUIRows.r3);
	g.setTitle(spawner.getSpawnedType().toString());
	// Slot 4 only shows the current mob type; clicking it hands off to the spawner charges
	// manager's picker UI.
	g.addButton(new CMIGuiButton(4, CMIMaterial.SPAWNER.newItemStack()) {
	    
	    @Override
	    public void click(GUIClickType type){
		
		plugin.getSpawnerChargesManager().openSpawnerPickerUI(player);
		
		
	    }

	    @Override
	    public void updateLooks() {
		setName("&7Change type: &e" + spawner.getSpawnedType());
	    }
	    
	});
	
	// Slot 10 edits the current countdown (delay) in ticks, in steps of 20 or 200, which is 1 or
	// 10 seconds at 20 ticks per second.
	CMIGuiButton countDown = new CMIGuiButton(10, CMIMaterial.RED_WOOL.newItemStack()) {
	    
	    @Override
	    public void click(GUIClickType type){
		
		// The block is looked up again by location on every click, so a spawner broken while the
		// menu is open closes the inventory instead of writing to it.
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getType())) {
		    player.closeInventory();
		    return;
		}
		CMISpawner b = new CMISpawner(bl);
		switch (type) {
		case Left:
		    // A left click lowers the delay by 20 only when it is above 20, otherwise sets it to
		    // 20; for example 100 becomes 80, while 15 becomes 20.
		    b.setDelay(b.getDelay() > 20 ? b.getDelay() - 20 : 20);
		    break;
		case LeftShift:
		    b.setDelay(b.getDelay() > 200 ? b.getDelay() - 200 : 20);
		    break;
		case Right:
		    // Right clicks have no upper bound on the delay.
		    b.setDelay(b.getDelay() + 20);
		    break;
		case RightShift:
		    b.setDelay(b.getDelay() + 200);
		    break;
		default:
		    break;
		
		}
		// Changes on the wrapper reach the block only through update(), and the button label is
		// refreshed only after that write.
		b.update();
		updateLooks();
		update(g);
		
	    }

	    @Override
	    public void updateLooks() {
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}

		// Fresh spawner state so the live countdown is shown
		CMISpawner b = new CMISpawner(bl);
		// Ticks are divided by 20 in integer arithmetic before being turned into milliseconds, so
		// 39 ticks shows as 1 second (1000 ms).
		setName("&7Next spawn in: &e" + plugin.getTimeManager().to24hourShort(b.getDelay() / 20 * 1000L));
	    }
	    
	};
	// Auto-update is started with a period of 20 so the countdown label refreshes while the menu
	// stays open.
	countDown.startAutoUpdate(g, 20);
	g.addButton(countDown);
	
	
	g.addButton(new CMIGuiButton(11, CMIMaterial.GREEN_WOOL.newItemStack()) {
	    @Override
	    public void click(GUIClickType type){
		
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    player.closeInventory();
		    return;
		}
		
		// Unlike the countdown button, this reads from the shared wrapper rather than from a fresh
		// one.
		int number = spawner.getMaxNearbyEntities();
				
		switch (type) {
		case Left:
		    number--;
		    break;
		case LeftShift:
		    number -= 10;
		    break;
		case Right:
		    number++;
		    break;
		case RightShift:
		    number += 10;
		    break;
		default:
		    break;
		}
		
		// Only a lower bound of 1 applies to max nearby entities; there is no upper clamp.
		if (number < 1)
		    number = 1;
		
		spawner.setMaxNearbyEntities(number);
		spawner.update();
		updateLooks();
		update(g);
		
	    }

	    @Override
	    public void updateLooks() {
		
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}
		
		setName("&7MaxNearBy entities: &e" + spawner.getMaxNearbyEntities());
	    }
	    
	});
	
	g.addButton(new CMIGuiButton(12, CMIMaterial.BLUE_WOOL.newItemStack()) {
	    @Override
	    public void click(GUIClickType type){
		
		
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    player.closeInventory();
		    return;
		}

		int number = spawner.getMaxSpawnDelay();
		
		switch (type) {
		case Left:
		    number -= 20;
		    break;
		case LeftShift:
		    number -= 200;
		    break;
		case Right:
		    number += 20;
		    break;
		case RightShift:
		    number += 200;
		    break;
		default:
		    break;

		}
		
		// The max delay is raised to the min delay if it would fall below it, then floored at 1,
		// so max never ends up under min; with min 200 and max 300, a LeftShift gives 100 and is
		// raised back to 200.
		int number2 = spawner.getMinSpawnDelay();
		if (number2 > number)
		    number = number2;
		
		if (number < 1) 
		    number = 1;
		
		
		spawner.setMaxSpawnDelay(number);
		spawner.update();
		updateLooks();
		update(g);
		
	    }

	    @Override
	    public void updateLooks() {
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}
		setName("&7Max Spawn Delay: &e" + plugin.getTimeManager().to24hourShort(spawner.getMaxSpawnDelay() / 20 * 1000L));
	    }
	    
	});
	
	g.addButton(new CMIGuiButton(13, CMIMaterial.BROWN_WOOL.newItemStack()) {
	    @Override
	    public void click(GUIClickType type){
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    player.closeInventory();
		    return;
		}

		int number = spawner.getMinSpawnDelay();
		
		switch (type) {
		case Left:
		    number -= 20;
		    break;
		case LeftShift:
		    number -= 200;
		    break;
		case Right:
		    number += 20;
		    break;
		case RightShift:
		    number += 200;
		    break;
		default:
		    break;
		
		}
		
		// Mirror of the max rule: the min delay is capped at the current max, so with max 210 and
		// min 200 a Right click gives 220 and is cut back to 210.
		int number2 = spawner.getMaxSpawnDelay();
		if (number2 < number)
		    number = number2;
		// The floor of 1 is applied after the cap, so a max of 0 or less would still leave the min
		// at 1.
		if (number < 1) 
		    number = 1;
		
		spawner.setMinSpawnDelay(number);
		spawner.update();
		updateLooks();
		update(g);
		
	    }

	    @Override
	    public void updateLooks() {
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}
		setName("&7Min Spawn Delay: &e" + plugin.getTimeManager().to24hourShort(spawner.getMinSpawnDelay() / 20 * 1000L));
	    }
	    
	});
	
	g.addButton(new CMIGuiButton(14, CMIMaterial.GRAY_WOOL.newItemStack()) {
	    @Override
	    public void click(GUIClickType type){
	    
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    player.closeInventory();
		    return;
		}
		
		int number = spawner.getRequiredPlayerRange();
		switch (type) {
		case Left:
		    number--;
		    break;
		case LeftShift:
		    number -= 10;
		    break;
		case Right:
		    number++;
		    break;
		case RightShift:
		    number += 10;
		    break;
		default:
		    break;
		
		}
		
		// Required player range is kept within 1 to 32 inclusive; for example 30 plus 10 becomes
		// 32.
		if (number < 1) 
		    number = 1;
		if (number > 32) 
		    number = 32;
		
		spawner.setRequiredPlayerRange(number);
		spawner.update();
		updateLooks();
		update(g);
	    }

	    @Override
	    public void updateLooks() {
		
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}
		
		setName("&7Required player range: &e" + spawner.getRequiredPlayerRange());
	    }
	    
	});
	
	
	g.addButton(new CMIGuiButton(15, CMIMaterial.PURPLE_WOOL.newItemStack()) {
	    @Override
	    public void click(GUIClickType type){
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    player.closeInventory();
		    return;
		}

		int number = spawner.getSpawnCount();
		switch (type) {
		case Left:
		    number--;
		    break;
		case LeftShift:
		    number -= 10;
		    break;
		case Right:
		    number++;
		    break;
		case RightShift:
		    number += 10;
		    break;
		default:
		    break;
		
		}
		
		// Spawn count uses the same 1 to 32 bounds as the player range.
		if (number < 1) 
		    number = 1;
		if (number > 32) 
		    number = 32;
			
		spawner.setSpawnCount(number);
		spawner.update();
		updateLooks();
		update(g);
	    
	    }

	    @Override
	    public void updateLooks() {
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}
		
		setName("&7Spawn Count: &e" + spawner.getSpawnCount());
	    }
	    
	});
	
	g.addButton(new CMIGuiButton(16, CMIMaterial.PINK_WOOL.newItemStack()) {
	    
	    @Override
	    public void click(GUIClickType type){
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    player.closeInventory();
		    return;
		}
		
		int number = spawner.getSpawnRange();
		switch (type) {
		case Left:
		    number--;
		    break;
		case LeftShift:
		    number -= 10;
		    break;
		case Right:
		    number++;
		    break;
		case RightShift:
		    number += 10;
		    break;
		default:
		    break;

		}
		
		// Spawn range is clamped to 1 to 32 as well.
		if (number < 1) 
		    number = 1;
		if (number > 32) 
		    number = 32;
		
		spawner.setSpawnRange(number);
		spawner.update();
		updateLooks();
		update(g);
	    
	    }

	    @Override
	    public void updateLooks() {
		Block bl = block.getWorld().getBlockAt(block.getLocation());
		if (bl == null || !CMIMaterial.SPAWNER.equals(bl.getState().getType())) {
		    return;
		}
		
		setName("&7Spawn Range: &e" + spawner.getSpawnRange());
	    }
	});
	
	
	// Filling happens after every real button is added, so only the slots left over get
	// placeholder items.
	g.fillEmptyButtons();
	g.open();
		
	return true;
    }

    /**
     * No extra config values are read for this command.
     */
    @Override
    public void getExtra(ConfigReader c) {
    }
}
