/*
 * Covers the item commands on one server shared by all tests, made before them and closed after.
 * Replies are checked together with the items that land in the players' inventories, which are
 * searched by material across every slot. The enchant and item-edit tests stop early, counted as
 * skipped, when no version adapter is loaded, since the held item is read through it.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * give, item, enchant, disableenchant, head, itemname, itemlore and repaircost for an operator
 * (Alex) and Bob.
 */
class ItemsCommandsTest {

    /**
     * Shared by all tests, so held items, inventories and disabled enchantments carry from one
     * test to the next.
     */
    static TestServer ts;
    static CraftPlayer alex;
    static CraftPlayer bob;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	bob = ts.join("Bob");
	ts.line("op Alex");
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Sums the amounts of every stack of this material and skips empty slots, which come back
     * null.
     */
    private static int count(CraftPlayer who, Material type) {
	int n = 0;
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		n += one.getAmount();
	return n;
    }

    @Test
    void giveBuildsTheItemForAnotherPlayer() {
	// e adds an enchantment as name:level, n sets the name with & colour codes, l sets the lore
	// with /n between lines, and unbreakable sets that flag.
	List<String> out = run(alex, "/cmi give Bob diamond_sword 1 e sharpness:3 n &bBlade l first/nsecond_line unbreakable");
	assertEquals(List.of("Giving 1 of Diamond Sword (Blade) to Bob"), out);
	// The last matching stack is kept; if none was given, the lookups below fail on null.
	ItemStack sword = null;
	for (ItemStack one : bob.getInventory().getContents())
	    if (one != null && one.getType() == Material.DIAMOND_SWORD)
		sword = one;
	// Bukkit's name for sharpness is DAMAGE_ALL.
	assertEquals(3, sword.getEnchantments().get(Enchantment.DAMAGE_ALL));
	ItemMeta meta = sword.getItemMeta();
	assertEquals("\u00a7bBlade", meta.getDisplayName());
	assertEquals(List.of("first", "second line"), meta.getLore());
	assertTrue(meta.isUnbreakable());
    }

    @Test
    void giveRefusesUnknownAndOfflinePlayersAndResizesHugeAmounts() {
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi give Nobody stone 5"));
	// Carl joins and quits, so the server knows him but he is offline.
	ts.join("Carl");
	ts.line("quit Carl");
	assertEquals(List.of("Player must be online!"), run(alex, "/cmi give Carl stone 5"));
	// 36 stacks of 16 fill the whole inventory.
	alex.getInventory().clear();
	List<String> out = run(alex, "/cmi give Alex ender_pearl 1000");
	// Ender pearls stack to 16, and 36 slots of 16 is 576, so 1000 is cut down to that.
	assertEquals("You can't give more than 576. Resizing to limit.", out.get(0));
	assertEquals(576, count(alex, Material.ENDER_PEARL));
	// Emptied again so the shared inventory does not carry the pearls into other tests.
	alex.getInventory().clear();
    }

    @Test
    void itemGivesToTheSender() {
	int before = count(alex, Material.DIAMOND);
	assertEquals(List.of("Giving 3 of Diamond () to Alex"), run(alex, "/cmi item diamond 3"));
	assertEquals(before + 3, count(alex, Material.DIAMOND));
	// An unknown item name gives nothing; without an argument the usage is shown.
	List<ItemStack> inv = Arrays.asList(alex.getInventory().getContents().clone());
	assertTrue(run(alex, "/cmi item nosuchthing").isEmpty());
	assertEquals(inv, Arrays.asList(alex.getInventory().getContents()));
	assertEquals("/cmi item [itemname] (amount)", run(alex, "/cmi item").get(0));
    }

    @Test
    void enchantChecksNameAndPlayer() {
	assertEquals(List.of("Incorrect enchant name or id."), run(alex, "/cmi enchant bogus 2"));
	// The player name may follow the level here, or lead, as in the later form.
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi enchant sharpness 2 Nobody"));
	// The held item is read through the version adapter.
	assumeTrue(CMI.getInstance().getNMS() != null);
	bob.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
	assertEquals(List.of("You have enchanted item with Sharpness:4 enchantment for Bob (Online)."), run(alex, "/cmi enchant Bob sharpness 4"));
	assertEquals(4, bob.getInventory().getItemInMainHand().getEnchantments().get(Enchantment.DAMAGE_ALL));
	// clear removes every enchantment from the held item.
	assertEquals(List.of("Cleared ALL enchantments from item for Bob (Online)."), run(alex, "/cmi enchant Bob clear -onlyvalid"));
	assertTrue(bob.getInventory().getItemInMainHand().getEnchantments().isEmpty());
    }

    @Test
    void disableenchantTakesItOutAndKeepsItInItsFile() throws Exception {
	assertEquals(List.of("Smite has been Disabled"), run(alex, "/cmi disableenchant smite disable"));
	// Disabling takes the enchantment out of the registry, so it can no longer be found by name
	// and enchant rejects it.
	assertNull(Enchantment.getByName("DAMAGE_UNDEAD"));
	assertEquals(List.of("Incorrect enchant name or id."), run(alex, "/cmi enchant smite 2"));
	// The disabled list is written to DisabledEnchants.yml in the plugin folder.
	File file = new File(ts.getDir(), "plugins/CMI/DisabledEnchants.yml");
	assertTrue(Files.readString(file.toPath()).contains("DAMAGE_UNDEAD"));
	// The menu shows it in red; a click turns it back on and reopens the menu.
	run(alex, "/cmi disableenchant");
	assertEquals("Enchant disabler", alex.getOpenInventory().getTitle());
	// Finds Smite's slot by display name; if it is missing, slot stays -1 and the next check
	// fails.
	int slot = -1;
	for (int i = 0; i < alex.getOpenInventory().getTopInventory().getSize(); i++) {
	    ItemStack one = alex.getOpenInventory().getItem(i);
	    if (one != null && one.getType() != Material.AIR && one.getItemMeta().getDisplayName().equals("Smite"))
		slot = i;
	}
	// Red wool marks a disabled enchantment, green wool an enabled one.
	assertEquals(Material.RED_WOOL, alex.getOpenInventory().getItem(slot).getType());
	ts.line("click Alex " + slot);
	// The click puts Smite back in the registry and takes it out of the file.
	assertEquals(Enchantment.DAMAGE_UNDEAD, Enchantment.getByName("DAMAGE_UNDEAD"));
	assertEquals(Material.GREEN_WOOL, alex.getOpenInventory().getItem(slot).getType());
	assertFalse(Files.readString(file.toPath()).contains("DAMAGE_UNDEAD"));
    }

    @Test
    void headGivesAPlayersHead() {
	bob.getReceived().clear();
	// Gives three of Steve's heads to Bob, who is told who sent them.
	assertEquals(List.of("Steve head created!"), run(alex, "/cmi head Steve Bob 3"));
	assertEquals(List.of("You got Steve head from Alex!"), bob.getReceived());
	ItemStack head = null;
	for (ItemStack one : bob.getInventory().getContents())
	    if (one != null && one.getType() == Material.PLAYER_HEAD)
		head = one;
	assertEquals(3, head.getAmount());
	assertEquals("Steve", ((SkullMeta) head.getItemMeta()).getOwningPlayer().getName());
	// Another player's head needs cmi.command.head.othersource.
	assertEquals(List.of("You don't have permission!"), run(bob, "/cmi head Steve"));
    }

    @Test
    void itemnameItemloreAndRepaircostChangeTheHeldItem() {
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi itemname -p:Nobody Sword"));
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi repaircost Nobody 5"));
	// Lore lines go from 1 to 20; others show the usage.
	assertEquals("/cmi itemlore (-p:[playerName]) [linenumber] [remove/insert/ new lore line]", run(alex, "/cmi itemlore 21 text").get(0));
	// The held item is read through the version adapter.
	assumeTrue(CMI.getInstance().getNMS() != null);
	alex.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
	run(alex, "/cmi itemname &bSword");
	run(alex, "/cmi itemlore 2 &7second");
	run(alex, "/cmi repaircost set 7");
	ItemMeta meta = alex.getInventory().getItemInMainHand().getItemMeta();
	assertEquals("\u00a7bSword", meta.getDisplayName());
	assertEquals(List.of("", "\u00a77second"), meta.getLore());
	assertEquals(7, ((Repairable) meta).getRepairCost());
	assertEquals(List.of("Item lore line 6 was inserted for Alex (Online)."), run(alex, "/cmi itemlore 6 insert"));
	assertEquals(7, alex.getInventory().getItemInMainHand().getItemMeta().getLore().size());
	bob.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
	bob.getReceived().clear();
	// The target player is told who changed their item.
	run(alex, "/cmi repaircost Bob set 4");
	assertEquals(List.of("Your item repair cost was set to 4 by Alex."), bob.getReceived());
	alex.getInventory().setItemInMainHand(new ItemStack(Material.BARRIER));
	// A barrier in hand is refused for renaming.
	assertEquals(List.of("This item is blocked from renaming"), run(alex, "/cmi itemname Wall"));
    }
}
