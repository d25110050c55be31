/*
 * Builds a scoreboard team packet through reflection and sends it to one player, so that player
 * sees another player's name with a coloured prefix and suffix. changeNameTag drives the flow:
 * teamPacket creates a new server packet object in the shared static packet field, setField writes
 * that object's private fields by name, and sendPacket hands it to the viewer's connection.
 * Because setField always writes into the shared field, it must only run after teamPacket has
 * assigned the new instance.
 */
package com.Quarilor.CMI.Modules.TagName;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.utils.VersionChecker;

import java.lang.reflect.Field;
import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TagNameManager {

    private CMI plugin;

    public TagNameManager(CMI plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
    }

    /**
     * p is the viewer who receives the packet and t is the player whose tag it describes; prefix
     * and suffix are colour-translated before they are stored.
     */
    public static void changeNameTag(Player p, Player t, String teamname, String prefix, String suffex, TeamAction action) {
        sendPacket(p, teamPacket(t, teamname, prefix, suffex, action));
    }

    public enum TeamAction {
	CREATE, UPDATE, DESTROY;
    }

    /**
     * Shared by teamPacket and setField, and holds whichever packet is being filled at the moment.
     */
    private static Object packet;

    /**
     * In the v1_8_R1 layout, teamname is ignored and the player's own name fills both a and b. In
     * the 1.12–1.13 layout, teamname fills a and b, and g is set to 2. On any other version the
     * packet is returned with none of its fields set.
     */
    private static Object teamPacket(Player p, String teamname, String prefix, String suffex, TeamAction action) {
	try {
	    packet = CMI.getInstance().getReflectionManager().getMinecraftClass("PacketPlayOutScoreboardTeam").newInstance();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// The packet's private field layout differs between server versions
	switch (VersionChecker.Version.getCurrent()) {
	case v1_8_R1:
	    setField("a", p.getName());
	    setField("b", p.getName());
	    setField("c", Color(prefix));
	    setField("d", Color(suffex));
	    setField("e", "always");

	    switch (action) {
	    case CREATE:
		setField("g", Collections.singleton(p.getName()));
		break;
	    case UPDATE:
		setField("h", 2);
		break;

	    case DESTROY:
		setField("h", 1);
		break;

	    default:
		break;
	    }

	    break;
	case v1_12_R1:
	case v1_13_R1:
	case v1_13_R2:
	    setField("a", teamname);
	    setField("b", teamname);
	    setField("c", Color(prefix));
	    setField("d", Color(suffex));
	    setField("e", "always");
	    setField("g", 2);

	    switch (action) {
	    case CREATE:
		setField("h", Collections.singleton(p.getName()));
		break;
	    case UPDATE:
		setField("i", 2);
		break;

	    case DESTROY:
		setField("i", 1);
		break;

	    default:
		break;
	    }

	    break;
	default:
	    break;
	}

	return packet;
    }

    @SuppressWarnings("deprecation")
    private static String Color(String s) {
	// Turns '&' codes into the section-sign colour codes the client reads, so "&cAdmin" becomes a
	// red "Admin".
	return ChatColor.translateAlternateColorCodes('&', s);
    }

    private static void sendPacket(Player p, Object packet) {
	try {
	    Object connection = CMI.getInstance().getReflectionManager().getPlayerField(p, "playerConnection");
	    connection.getClass().getMethod("sendPacket", CMI.getInstance().getReflectionManager().getMinecraftClass("Packet")).invoke(connection, packet);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private static void setField(String field, Object value) {
	try {
	    Field f = packet.getClass().getDeclaredField(field);
	    f.setAccessible(true);
	    f.set(packet, value);
	    f.setAccessible(false);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
