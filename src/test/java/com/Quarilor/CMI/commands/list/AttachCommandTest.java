/*
 * Attaches commands to a held stick and fires interact events through the plugin manager to check
 * when they run. With the !right! prefix they run only on right click, no more than the set number
 * of uses, and not again within a cooldown. Bob, who has no permission, cannot attach commands.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * attachcommand: commands kept in the held item's NBT, run when it is clicked, with a use limit
 * and a cooldown.
 */
class AttachCommandTest {

    private static PlayerInteractEvent click(TestServer ts, CraftPlayer who, Action action) {
	// The event is built with a null item and block and dispatched at once, so the caller can read
	// whether a listener cancelled it.
	PlayerInteractEvent event = new PlayerInteractEvent(who, action, null, null);
	ts.server.getPluginManager().callEvent(event);
	return event;
    }

    @Test
    void commandsRunOnClickUntilUsesAreGone() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("Alex: /cmi attachcommand broadcast! used by [playerName]");
	    // With nothing in hand the attach is refused.
	    assertTrue(alex.getReceived().contains("You need to hold an item in hand"), alex.getReceived().toString());

	    alex.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
	    // ;; separates the command from the !limiteduse:2! option; the listing below shows only
	    // the command.
	    ts.line("Alex: /cmi attachcommand !right!broadcast! used by [playerName];;!limiteduse:2!");
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi attachcommand");
	    assertTrue(alex.getReceived().contains(" 1. !right!broadcast! used by [playerName]"), alex.getReceived().toString());
	    List<String> lore = alex.getInventory().getItemInMainHand().getItemMeta().getLore();
	    assertEquals("Item usages: 2", org.bukkit.ChatColor.stripColor(lore.get(0)));

	    bob.getReceived().clear();
	    // A left click does nothing because the command is marked !right!.
	    click(ts, alex, Action.LEFT_CLICK_AIR);
	    assertTrue(bob.getReceived().isEmpty(), bob.getReceived().toString());
	    assertTrue(click(ts, alex, Action.RIGHT_CLICK_AIR).isCancelled());
	    // The right click is cancelled, and the broadcast arrives later with [playerName] replaced
	    // by Alex.
	    TestServer.await(bob.getReceived(), l -> l.equals("used by Alex"));
	    TestServer.awaitBar(alex, b -> b.contains("Item uses left: 1"));
	    // This second use spends the last of the two, so the stick leaves Alex's hand.
	    click(ts, alex, Action.RIGHT_CLICK_AIR);
	    ItemStack left = alex.getInventory().getItemInMainHand();
	    assertTrue(left == null || left.getType() == Material.AIR, String.valueOf(left));
	    assertEquals(2, bob.getReceived().stream().filter(l -> l.equals("used by Alex")).count());

	    alex.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
	    // The 60-second cooldown lets the first right click broadcast ping and refuses the second.
	    ts.line("Alex: /cmi attachcommand broadcast! ping;;!cooldown:60!");
	    bob.getReceived().clear();
	    click(ts, alex, Action.RIGHT_CLICK_AIR);
	    alex.getReceived().clear();
	    click(ts, alex, Action.RIGHT_CLICK_AIR);
	    assertEquals(1, bob.getReceived().stream().filter(l -> l.equals("ping")).count(), bob.getReceived().toString());
	    assertTrue(alex.getReceived().stream().anyMatch(l -> l.startsWith("Item is on cooldown. Wait")), alex.getReceived().toString());

	    // -clear removes the attached commands, so the listing that follows is empty.
	    ts.line("Alex: /cmi attachcommand -clear");
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi attachcommand");
	    assertTrue(alex.getReceived().contains(" There is no comamnds attached to this item"), alex.getReceived().toString());

	    bob.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
	    ts.line("Bob: /cmi attachcommand broadcast! x");
	    assertTrue(bob.getReceived().contains("You don't have permission!"), bob.getReceived().toString());
	}
    }
}
