/*
 * Shares one server and two players across the whole class: it is started once before all tests
 * and closed after them, so each test clears the received lists it reads. ctext sends pages of the
 * default rules text to another player. The chat editor and shadow commands are registered
 * straight on CTextManager, and the players' typed lines then run them.
 */
package com.Quarilor.CMI.Modules.CustomText;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ctext with the default CustomText.yml, and the chat editor and shadow commands of
 * CTextEditorListener.
 */
class CTextTest {

    static TestServer ts;
    static CraftPlayer alex;
    static CraftPlayer bob;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	bob = ts.join("Bob");
	ts.line("op Alex");
	// Bob gets only the broadcast node, so the commands built from his chat may broadcast.
	bob.addAttachment(CMI.getInstance(), "cmi.command.broadcast", true);
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    @Test
    void ctextShowsPagesOfTheText() {
	bob.getReceived().clear();
	ts.line("Alex: /cmi ctext rules Bob");
	// Page 1 of 2 has a forward link only, while page 2 has back only.
	assertEquals(List.of("Server rules, Bob:", "1. Be nice", " 1/2 Forward"), bob.getReceived());
	bob.getReceived().clear();
	ts.line("Alex: /cmi ctext rules Bob 2");
	assertEquals(List.of("2. No griefing", "[Read more]", "Back 2/2 "), bob.getReceived());
	alex.getReceived().clear();
	ts.line("Alex: /cmi ctext nothing Bob");
	assertEquals(List.of("Can't find custom text by this name"), alex.getReceived());
    }

    @Test
    void chatEditorAndShadowCommands() throws Exception {
	CTextManager manager = CMI.getInstance().getCTextManager();
	// The next chat line Bob types is added to this text and run as his command, after which
	// editing ends.
	manager.addChatEditor(bob, "cmi broadcast ");
	alex.getReceived().clear();
	ts.line("Bob: edited line");
	TestServer.await(alex.getReceived(), "[Broadcast] edited line"::equals);
	assertTrue(!manager.isChatEditing(bob));
	// The returned id is what Bob types to run it; the Console type runs it from the console.
	String id = manager.addShadowCmd(bob, "cmi broadcast from the console", false, CTextManager.ShadowCommandType.Console);
	alex.getReceived().clear();
	ts.line("Bob: /cmi shadowcmd " + id);
	// The second run with the same id has no effect, so only one broadcast arrives.
	ts.line("Bob: /cmi shadowcmd " + id);
	assertEquals(List.of("[Broadcast] from the console"), alex.getReceived());
    }
}
