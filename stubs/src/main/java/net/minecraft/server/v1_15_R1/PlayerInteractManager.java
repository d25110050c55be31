// Stand-in for Minecraft's internal player interaction manager (net.minecraft.server.v1_15_R1): the player's world and game mode.
package net.minecraft.server.v1_15_R1;

public class PlayerInteractManager {
    public WorldServer world;
    public EntityPlayer player;
    private EnumGamemode gamemode = EnumGamemode.NOT_SET;

    public PlayerInteractManager(WorldServer world) {
	this.world = world;
    }

    public EnumGamemode getGameMode() {
	return gamemode;
    }

    public void setGameMode(EnumGamemode gamemode) {
	this.gamemode = gamemode;
    }
}
