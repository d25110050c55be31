// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

import com.mojang.authlib.GameProfile;

public abstract class EntityHuman extends EntityLiving {
    public PlayerAbilities abilities = new PlayerAbilities();
    public Container defaultContainer;
    public Container activeContainer;

    public void b(Statistic<?> statistic) {
    }

    /**
     * The profile is always null, whereas the server returns the human's GameProfile.
     */
    public GameProfile getProfile() {
	return null;
    }

    public void closeInventory() {
    }
}
