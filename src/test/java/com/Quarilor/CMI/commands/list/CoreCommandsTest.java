/*
 * Checks list, checkperm, haspermission and placeholders on one server shared by all tests, with
 * Alex as operator and Bob holding no permissions. The run helper clears the typing player's inbox
 * and returns it, so each check sees only that command's output. No test changes server state, so
 * they can run in any order.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * list, checkperm, haspermission and placeholders, run by an operator (Alex) and a player without
 * permissions (Bob).
 */
class CoreCommandsTest {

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

    @Test
    void listGroupsOnlinePlayers() {
	List<String> out = run(alex, "/cmi list");
	// The count shows the online players over the server's maximum, 2 of 20 here, and groups Alex
	// as Admin and Bob under List.
	assertTrue(out.contains("Players online 2/20"), out.toString());
	assertTrue(out.contains("Admin: Alex"), out.toString());
	assertTrue(out.contains("List: Bob"), out.toString());
	assertEquals(List.of("You don't have permission!"), run(bob, "/cmi list"));
    }

    @Test
    void checkpermFindsNodesByKeyword() {
	// The keyword matches anywhere in a node name, so "list.admin" finds cmi.command.list.admin.
	assertTrue(run(alex, "/cmi checkperm list.admin").stream().anyMatch(l -> l.endsWith(". cmi.command.list.admin")));
	assertTrue(run(alex, "/cmi checkperm nosuchword").contains("No permissions found by this keyword"));
    }

    @Test
    void haspermissionTellsHowANodeIsSet() {
	// For Bob the node is unset and he is not an operator, so it results to false; for Alex any
	// node is true because he is an operator.
	assertTrue(run(alex, "/cmi haspermission Bob cmi.command.list").contains("Permission is not set for player and he is not OP. Results to false"));
	assertTrue(run(alex, "/cmi haspermission Bob cmi.command.list").contains("Bob -> cmi.command.list"));
	assertTrue(run(alex, "/cmi haspermission Alex cmi.any.node").contains("Results to true because player is OP"));
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi haspermission Zed cmi.command.list"));
    }

    @Test
    void placeholdersListAndParse() {
	assertTrue(run(alex, "/cmi placeholders").contains("1. %cmi_user_name% result: Alex"));
	// An explicit player name parses the placeholder for Bob, and the echo doubles each percent
	// sign.
	assertTrue(run(alex, "/cmi placeholders parse %cmi_user_name% Bob").contains("%%cmi_user_name%% by CMI result |Bob|"));
	// The braces form is also parsed by CMI.
	assertTrue(run(alex, "/cmi placeholders parse {cmi_server_online}").stream().anyMatch(l -> l.contains("by CMI")));
	// Bob's output must not contain the parsed line that Alex gets.
	assertFalse(run(bob, "/cmi placeholders").contains("1. %cmi_user_name% result: Bob"));
    }
}
