/*
 * Fires Bukkit events through the plugin manager with fire, then checks what the listeners leave
 * behind: a user's sitting flag and vehicle, the boss bar named CMIHpBar, and a disguise entity's
 * location. Damage and teleports go through runSync too, so everything happens on the server
 * thread where the events fire. Sleeps cover the work the listeners put off to a later tick.
 */
package com.Quarilor.CMI.Modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The sit listener (module sitanimation), the health bar and the disguise listener, through the
 * events the server fires.
 */
class PlayerListenersTest {

    private static void fire(TestServer ts, Event event) {
	// Wraps callEvent in runSync so the listener runs on the server thread; the checks right after
	// each fire read its result at once.
	ts.server.runSync(() -> ts.server.getPluginManager().callEvent(event));
    }

    @Test
    void stairsSeatAPlayerUntilHeIsHurtOrTheyBreak() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("op Bob");
	    Block stairs = alex.getWorld().getBlockAt(1, 64, 1);
	    stairs.setType(Material.OAK_STAIRS);
	    CMIUser user = CMI.getInstance().getPlayerManager().getUser(alex);
	    // With something in hand the click keeps its normal use.
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
	    // Holding stone, the flag stays false.
	    fire(ts, new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, stairs, BlockFace.UP));
	    assertFalse(user.isSitting());
	    alex.getInventory().setItemInMainHand(null);
	    fire(ts, new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, stairs, BlockFace.UP));
	    assertTrue(user.isSitting());
	    // A seated player rides an armor stand.
	    assertTrue(alex.getVehicle() instanceof ArmorStand);
	    fire(ts, new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, stairs, BlockFace.UP));
	    // Bob's click on the taken stairs is refused with an action bar text; the always-true test
	    // takes the first bar text that arrives.
	    assertEquals("Someone is sitting here already!", TestServer.awaitBar(bob, b -> true));
	    assertFalse(CMI.getInstance().getPlayerManager().getUser(bob).isSitting());

	    // Damage stands him up on the next tick.
	    ts.server.runSync(() -> alex.damage(1));
	    // 200 ms gives the next tick time to stand Alex up; the further 500 ms passes before he
	    // sits again.
	    Thread.sleep(200);
	    assertFalse(user.isSitting());
	    Thread.sleep(500);
	    fire(ts, new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, stairs, BlockFace.UP));
	    assertTrue(user.isSitting());
	    fire(ts, new BlockBreakEvent(stairs, bob));
	    assertFalse(user.isSitting());
	    // Breaking the stairs stands him at the centre of the block above them, 1.5 65 1.5, and
	    // removes the armor stand.
	    assertEquals(new Location(alex.getWorld(), 1.5, 65, 1.5), alex.getLocation());
	    assertTrue(alex.getWorld().getEntitiesByClass(ArmorStand.class).isEmpty());
	}
    }

    @Test
    void hitsShowTheHealthLeftInTheBossBar() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    LivingEntity zombie = (LivingEntity) alex.getWorld().spawnEntity(new Location(alex.getWorld(), 2, 64, 2), EntityType.ZOMBIE);
	    // 15 damage to a zombie at 20 health leaves 5, so the title reads 5.0/20 and progress is 5
	    // / 20 = 0.25.
	    ts.server.runSync(() -> zombie.damage(15, alex));
	    BossBarInfo bar = CMI.getInstance().getPlayerManager().getUser(alex).getBossBar("CMIHpBar");
	    assertEquals("Zombie 5.0/20", ChatColor.stripColor(bar.getBar().getTitle()));
	    assertEquals(0.25, bar.getBar().getProgress());
	    // Alex hurting himself shows nothing.
	    CMI.getInstance().getPlayerManager().getUser(alex).removeBossBar(bar);
	    ts.server.runSync(() -> alex.damage(1, alex));
	    assertNull(CMI.getInstance().getPlayerManager().getUser(alex).getBossBar("CMIHpBar"));
	}
    }

    @Test
    void theDisguiseFollowsItsPlayer() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    LivingEntity cow = (LivingEntity) alex.getWorld().spawnEntity(new Location(alex.getWorld(), 5, 64, 5), EntityType.COW);
	    CMI.getInstance().getDisquiseManager().addDisquise(alex, cow);
	    Location to = new Location(alex.getWorld(), 8, 64, -3);
	    ts.server.runSync(() -> alex.teleport(to));
	    // A move event from the target to itself, after the teleport, is enough to bring the cow
	    // to that exact location.
	    fire(ts, new PlayerMoveEvent(alex, to, to));
	    assertEquals(to, cow.getLocation());
	}
    }
}
