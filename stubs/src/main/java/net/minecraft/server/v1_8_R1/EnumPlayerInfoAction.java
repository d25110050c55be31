// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R1), as the v1_8_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R1;

public enum EnumPlayerInfoAction {
    ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER;
}
