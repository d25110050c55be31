/*
 * Checks the NBT dump commands through the server's version adapter, reading each tag line back
 * from what Alex receives. One server and one operator are shared by all tests through static
 * fields set up once, so a change to the world or to Alex's hand carries over to the next test.
 * Each line has the form " ->: name (Type): value", with one more leading space per level of
 * nesting. Items, blocks and entities are built with Bukkit calls before the command reads them.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * itemnbt, blocknbt and entitynbt through the version adapter of the running server (v1_15_R1).
 */
class NbtCommandsTest {

    /**
     * Started once before all tests and closed after them.
     */
    static TestServer ts;
    static CraftPlayer alex;
    static World world;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	ts.line("op Alex");
	world = Bukkit.getWorlds().get(0);
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    /**
     * Clears and returns Alex's live received list, so read it before the next call.
     */
    private static List<String> run(String line) {
	alex.getReceived().clear();
	ts.line("Alex: " + line);
	return alex.getReceived();
    }

    /** Alex stands at x 0.5, y 100, z 0.5 looking along +x (yaw -90), level. */
    private static void lookEast() {
	// Yaw -90 faces +x and pitch 0 is level. With the usual eye height of about 1.62, his eyes are
	// at about y 101.6, level with blocks at y 101 along z 0.
	alex.teleport(new Location(world, 0.5, 100, 0.5, -90, 0));
    }

    @Test
    void itemnbtShowsNameLoreAndCustomData() {
	// The adapter class is named after the server's version.
	assertEquals("v1_15_R1", CMI.getInstance().getNMS().getClass().getSimpleName());
	ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
	ItemMeta meta = sword.getItemMeta();
	meta.setDisplayName("Edge");
	meta.setLore(Arrays.asList("first", "second"));
	meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeModifier(UUID.randomUUID(), "damage", 3, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HAND));
	sword.setItemMeta(meta);
	// The tagged stack comes back as the return value, so sword is reassigned to it.
	sword = CMI.getInstance().getNMS().setNBTString(sword, "Owner", "Alex");
	alex.getInventory().setItemInMainHand(sword);
	List<String> out = run("/cmi itemnbt");
	// Top-level tags start with one space, the children of display with two, and list entries with
	// three spaces and a dash.
	assertTrue(out.contains(" ->: display (Compound)"), out.toString());
	assertTrue(out.contains("  ->: Name (String): {\"text\":\"Edge\"}"), out.toString());
	assertTrue(out.contains("  ->: Lore (List)"), out.toString());
	// Name and lore are stored as JSON text.
	assertTrue(out.contains("   - {\"text\":\"second\"}"), out.toString());
	assertTrue(out.contains(" ->: Owner (String): Alex"), out.toString());
	// The modifier shows as one line with its attribute name and an amount of 3 as a double.
	assertTrue(out.stream().anyMatch(l -> l.startsWith(" ->: AttributeModifiers (List): {AttributeName:\"generic.attackDamage\",Name:\"damage\",Amount:3.0d")), out.toString());
	// The custom tag stays on the item in hand.
	assertEquals("Alex", CMI.getInstance().getNMS().getNBTString(alex.getInventory().getItemInMainHand(), "Owner"));
	// What the item had before goes through the adapter unchanged.
	assertEquals(meta.getAttributeModifiers(Attribute.GENERIC_ATTACK_DAMAGE).toString(),
	    alex.getInventory().getItemInMainHand().getItemMeta().getAttributeModifiers(Attribute.GENERIC_ATTACK_DAMAGE).toString());

	alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
	// Plain stone carries no tag at all.
	assertEquals(List.of("Item does not contain any NBT data"), run("/cmi itemnbt"));
	// An empty hand gets its own message.
	alex.getInventory().setItemInMainHand(null);
	assertEquals(List.of("You need to hold an item in hand"), run("/cmi itemnbt"));
	// A name argument checks that player's hand, and an unknown name is refused.
	assertEquals(List.of("Can't find player with this name!"), run("/cmi itemnbt Nobody"));
    }

    @Test
    void blocknbtShowsASignsLines() {
	lookEast();
	Block block = world.getBlockAt(3, 101, 0);
	block.setType(Material.OAK_SIGN);
	Sign sign = (Sign) block.getState();
	sign.setLine(0, "Welcome");
	sign.setLine(1, "home");
	// update writes the lines into the world so that the dump sees them.
	sign.update();
	List<String> out = run("/cmi blocknbt");
	// The sign's block entity is stored with the id minecraft:sign.
	assertTrue(out.contains(" ->: id (String): minecraft:sign"), out.toString());
	assertTrue(out.contains(" ->: Text1 (String): {\"text\":\"Welcome\"}"), out.toString());
	assertTrue(out.contains(" ->: Text2 (String): {\"text\":\"home\"}"), out.toString());
	// The block entity also holds its own coordinates.
	assertTrue(out.contains(" ->: x (Int): 3"), out.toString());

	// Stone has no block entity, so there is no data to show.
	block.setType(Material.STONE);
	assertEquals(List.of("Block does not contain any NBT data"), run("/cmi blocknbt"));
	// Clearing the block also leaves the line of sight free for the entity test.
	block.setType(Material.AIR);
	// Nothing looked at: the usage is shown.
	assertTrue(run("/cmi blocknbt").stream().anyMatch(l -> l.contains("blocknbt")));
    }

    @Test
    void entitynbtShowsTheEntityLookedAt() {
	lookEast();
	// Four blocks ahead on Alex's line of sight, in his column at z 0.5.
	Entity zombie = world.spawnEntity(new Location(world, 4.5, 100, 0.5), EntityType.ZOMBIE);
	zombie.setCustomName("Bert");
	List<String> out = run("/cmi entitynbt");
	assertTrue(out.contains(" ->: id (String): minecraft:zombie"), out.toString());
	assertTrue(out.contains(" ->: CustomName (String): {\"text\":\"Bert\"}"), out.toString());
	// A freshly spawned zombie has its full health of 20.
	assertTrue(out.contains(" ->: Health (Float): 20.0"), out.toString());
	assertTrue(out.stream().anyMatch(l -> l.startsWith(" ->: Pos (List)")), out.toString());

	// setEntityTag writes a tag back into the entity.
	CMI.getInstance().getNMS().setEntityTag(zombie, "CustomName", "{\"text\":\"Ernie\"}");
	// Writing CustomName as JSON text changes the name that Bukkit reports.
	assertEquals("Ernie", zombie.getCustomName());

	zombie.remove();
	// With the zombie gone, nothing is in sight.
	assertEquals(List.of("Look at an entity"), run("/cmi entitynbt"));
    }
}
