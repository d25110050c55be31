// Stand-in for Minecraft's internal packet PacketPlayOutPlayerInfo (net.minecraft.server.v1_15_R1): tab-list entries added, changed or removed.
package net.minecraft.server.v1_15_R1;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

public class PacketPlayOutPlayerInfo implements Packet<Object> {
    private final EnumPlayerInfoAction a;
    private final List<PlayerInfoData> b = new ArrayList<>();

    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
	this.a = action;
	// Latency is always 0 here, where the game's packet takes each player's ping; the display name
	// comes from the listName field.
	for (EntityPlayer p : players)
	    b.add(new PlayerInfoData(p.getProfile(), 0, p.playerInteractManager.getGameMode(), p.listName));
    }

    public enum EnumPlayerInfoAction {
	ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER
    }

    public static class PlayerInfoData {
	private final GameProfile profile;
	private final int latency;
	private final EnumGamemode gamemode;
	private final IChatBaseComponent displayName;

	public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gamemode, IChatBaseComponent displayName) {
	    this.profile = profile;
	    this.latency = latency;
	    this.gamemode = gamemode;
	    this.displayName = displayName;
	}

	public GameProfile a() {
	    return profile;
	}

	public int b() {
	    return latency;
	}

	public EnumGamemode c() {
	    return gamemode;
	}

	public IChatBaseComponent d() {
	    return displayName;
	}
    }
}
