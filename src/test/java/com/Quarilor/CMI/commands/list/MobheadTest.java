/*
 * Tests mob heads three ways on one server. The command gives a head of a named type to another
 * player, the GUI opened with no arguments gives the clicked head, and a skeleton killed by Alex
 * drops its skull. The test registers its own listener to catch what the death drops.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * mobhead: heads given by mob type and from the GUI; a mob killed by a player drops its head.
 */
class MobheadTest {

    /**
     * Returns true as soon as any non-null slot holds that material.
     */
    private static boolean has(CraftPlayer who, Material type) {
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		return true;
	return false;
    }

    @Test
    void headsByTypeFromTheGuiAndFromKills() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("Alex: /cmi mobhead creeper Bob");
	    assertTrue(bob.getReceived().contains("Got Creeper mob head"), bob.getReceived().toString());
	    assertTrue(has(bob, Material.CREEPER_HEAD));
	    ts.line("Alex: /cmi mobhead notamob Bob");
	    // A word that matches no mob type is refused with a message to the sender.
	    assertTrue(alex.getReceived().contains("Can't determine mob type from notamob variable"), alex.getReceived().toString());

	    ts.line("Alex: /cmi mobhead");
	    ItemStack first = alex.getOpenInventory().getTopInventory().getItem(0);
	    // Color codes are stripped before the first lore line of GUI slot 0 is compared.
	    assertEquals("Base drop chance: 5.0%", org.bukkit.ChatColor.stripColor(first.getItemMeta().getLore().get(0)));
	    ts.line("click Alex 0");
	    // Clicking the slot gives a head of the same material.
	    assertTrue(has(alex, first.getType()));

	    List<ItemStack> drops = new ArrayList<>();
	    // MONITOR runs after every other priority, so the list sees the drops as the plugin left
	    // them.
	    ts.server.getPluginManager().registerEvents(new Listener() {
		@EventHandler(priority = EventPriority.MONITOR)
		public void onDeath(EntityDeathEvent event) {
		    drops.addAll(event.getDrops());
		}
	    }, CMI.getInstance());
	    // With this bonus permission the test counts on the head dropping every time.
	    alex.addAttachment(CMI.getInstance(), "cmi.mobheaddrop.bonus.100", true);
	    LivingEntity skeleton = (LivingEntity) alex.getWorld().spawnEntity(alex.getLocation(), EntityType.SKELETON);
	    // Damage with Alex as the source makes this a player kill, which the head drop needs.
	    skeleton.damage(1000, alex);
	    assertEquals(1, drops.size());
	    assertEquals(Material.SKELETON_SKULL, drops.get(0).getType());
	}
    }
}
