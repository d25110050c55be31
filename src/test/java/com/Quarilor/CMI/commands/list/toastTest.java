/*
 * Drives the toast command through a test server: a toast to one player and a toast to all reach
 * the right recipients as plain text, and an unknown name gets an error reply.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class toastTest {

    @Test
    void toastShowsTheMessageToOneOrAllAndRefusesAnUnknownPlayer() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("Alex: /cmi toast Bob -t:goal -icon:diamond &aWell done");
	    ts.line("Alex: /cmi toast all Hello all");
	    assertEquals(List.of("Well done", "Hello all"), bob.getToasts());
	    assertEquals(List.of("Hello all"), alex.getToasts());
	    // Clears earlier messages so that only the reply to the unknown name is compared below.
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi toast Zed hi");
	    assertEquals(List.of("Can't find player with this name!"), alex.getReceived());
	}
    }
}
