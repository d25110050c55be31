// Compile-only stand-in for Minecraft 1.7's bundled authlib (net.minecraft.util.com.mojang.authlib), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.util.com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    /**
     * Ignores both arguments; no validation.
     */
    public GameProfile(UUID id, String name) {
    }
}
