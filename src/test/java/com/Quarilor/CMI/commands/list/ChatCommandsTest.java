/*
 * Checks private messages, reply, me, chat rooms, chat colours and colorlimits on one server
 * shared by all tests, with Alex as operator, Bob given the command nodes, and Cid as spy or
 * ignorer. The user helper reaches each player's CMIUser to set spy, ignore, PM and mute state
 * directly instead of by command. Every test puts such state back before it ends, because the next
 * test runs on the same server and players.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;
import com.Quarilor.CMI.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * msg, reply, me, chat and colorlimits, between an operator (Alex), a player (Bob) given the
 * chat command nodes and a third player (Cid) who spies or ignores.
 */
class ChatCommandsTest {

    static TestServer ts;
    static CraftPlayer alex;
    static CraftPlayer bob;
    static CraftPlayer cid;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	bob = ts.join("Bob");
	cid = ts.join("Cid");
	ts.line("op Alex");
	for (String one : new String[] { "msg", "reply", "me", "chat", "colorlimits" })
	    bob.addAttachment(CMI.getInstance(), "cmi.command." + one, true);
	bob.addAttachment(CMI.getInstance(), "cmi.colors.privatemessage.green", true);
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    /**
     * Clears all three inboxes, so checks on the other players see only this command's output.
     */
    private static List<String> run(CraftPlayer who, String line) {
	alex.getReceived().clear();
	bob.getReceived().clear();
	cid.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    private static CMIUser user(CraftPlayer p) {
	return CMI.getInstance().getPlayerManager().getUser(p);
    }

    @Test
    void msgAndReplyReachEachOtherAndTheSpy() {
	// Cid is made a spy and an operator, so he receives a copy of the message between Alex and
	// Bob.
	user(cid).setDbValue(UserTablesFields.Spy, 1);
	ts.line("op Cid");
	assertEquals(List.of("[me -> Bob] hi http://www.x.com"), run(alex, "/cmi msg Bob hi www.x.com"));
	assertEquals(List.of("[Alex -> me] hi http://www.x.com"), bob.getReceived());
	assertEquals(List.of("[Spy] Alex -> Bob: hi http://www.x.com"), cid.getReceived());
	// The reply goes to Alex, the last player who messaged Bob.
	run(bob, "/cmi reply back");
	assertEquals(List.of("[Bob -> me] back"), alex.getReceived());
	ts.line("deop Cid");
	user(cid).setDbValue(UserTablesFields.Spy, 0);
    }

    @Test
    void msgRules() {
	assertEquals(List.of("Can't find player with this name!"), run(bob, "/cmi msg Nobody hi"));
	assertTrue(run(bob, "/cmi msg").get(0).startsWith("/cmi msg [playerName] [message]"));
	// Cid ignores Bob; an operator passes the ignore
	user(cid).setDbValue(UserTablesFields.Ignores, user(bob).getUniqueId().toString());
	assertEquals(List.of("Player must be online!"), run(bob, "/cmi msg Cid hi"));
	assertTrue(cid.getReceived().isEmpty());
	run(alex, "/cmi msg Cid hi");
	assertEquals(List.of("[Alex -> me] hi"), cid.getReceived());
	user(cid).setDbValue(UserTablesFields.Ignores, "");
	user(cid).setAcceptingPM(false);
	assertEquals(List.of("Player is not accepting private messages now"), run(bob, "/cmi msg Cid hi"));
	user(cid).setAcceptingPM(true);
	// a muted sender is refused, and so is a vanished target he can't see
	user(bob).setMutedUntil(System.currentTimeMillis() + 60000L);
	// A muted sender gets back a single line, and nothing reaches Alex, for msg and for me alike.
	assertEquals(1, run(bob, "/cmi msg Alex hi").size());
	assertTrue(alex.getReceived().isEmpty());
	assertTrue(run(bob, "/cmi me hi").size() == 1 && alex.getReceived().isEmpty());
	user(bob).setMutedUntil(null);
	// Once Bob cannot see Cid, Cid counts as a player who can't be found.
	bob.hidePlayer(CMI.getInstance(), cid);
	assertEquals(List.of("Can't find player with this name!"), run(bob, "/cmi msg Cid hi"));
	bob.showPlayer(CMI.getInstance(), cid);
	// nobody to reply to yet
	CraftPlayer dan = ts.join("Dan");
	dan.addAttachment(CMI.getInstance(), "cmi.command.reply", true);
	ts.line("Dan: /cmi reply hi");
	assertEquals("There is no one to replay", dan.getReceived().get(dan.getReceived().size() - 1));
    }

    @Test
    void meGoesToEveryone() {
	run(bob, "/cmi me waves");
	assertEquals(List.of("* Bob waves"), alex.getReceived());
	assertEquals(List.of("* Bob waves"), cid.getReceived());
    }

    @Test
    void chatRoomKeepsItsLinesInside() {
	// Room members see each other's joins, leaves and plain chat, which carries the room name,
	// while Cid, outside the room, gets nothing.
	assertEquals(List.of("Joined chat room: talk"), run(alex, "/cmi chat talk"));
	run(bob, "/cmi chat talk");
	assertEquals(List.of("Bob joined chat room"), alex.getReceived());
	run(alex, "hello");
	assertEquals(List.of("|talk| Alex: hello"), bob.getReceived());
	assertTrue(cid.getReceived().isEmpty());
	assertEquals(List.of("talk: Alex, Bob"), run(alex, "/cmi chat list"));
	assertEquals(List.of("Left talk chat room"), run(bob, "/cmi chat leave"));
	assertEquals(List.of("Bob left chat room"), alex.getReceived());
	run(alex, "/cmi chat leave");
	// Once both have left, plain chat reaches Cid again with no room tag.
	run(alex, "hello all");
	assertEquals(List.of("Alex: hello all"), cid.getReceived());
	// list outside a room shows the usage
	assertTrue(run(bob, "/cmi chat list").get(0).startsWith("/cmi chat"));
    }

    @Test
    void publicChatKeepsTheColorsTheSenderMayUseThere() {
	List<String> said = new ArrayList<>();
	// A MONITOR listener records each chat message as it stands after the colour handling.
	ts.server.getPluginManager().registerEvents(new Listener() {
	    @EventHandler(priority = EventPriority.MONITOR)
	    public void onChat(AsyncPlayerChatEvent event) {
		said.add(event.getMessage());
	    }
	}, CMI.getInstance());
	bob.addAttachment(CMI.getInstance(), "cmi.colors.publicmessage.red", true);
	// Alex, as operator, keeps both codes as section signs; Bob holds only red in public chat, so
	// "&c" is kept and "&a" is dropped with its code.
	run(alex, "&chello &athere");
	run(bob, "&chello &athere");
	assertEquals(List.of("\u00a7chello \u00a7athere", "\u00a7chello there"), said);
    }

    @Test
    void colorlimitsListsAllowedColors() {
	// Lists per chat kind the colours Bob holds: green for private messages from his node, and
	// none for me.
	List<String> out = run(bob, "/cmi colorlimits");
	assertTrue(out.contains("privatemessage: green"), out.toString());
	assertTrue(out.contains("me: none"), out.toString());
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi colorlimits Nobody"));
    }
}
