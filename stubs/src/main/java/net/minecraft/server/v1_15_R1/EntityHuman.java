// Stand-in for Minecraft's internal human entity (net.minecraft.server.v1_15_R1): profile, abilities and the open container.
package net.minecraft.server.v1_15_R1;

import com.mojang.authlib.GameProfile;

public abstract class EntityHuman extends EntityLiving {
    public PlayerAbilities abilities = new PlayerAbilities();
    public final Container defaultContainer = new Container();
    public Container activeContainer = defaultContainer;
    public final PlayerInventory inventory = new PlayerInventory(this);
    // The profile field's name is the one 1.15 uses; the nick command sets it by reflection.
    private GameProfile bT;

    public EntityHuman(World world, GameProfile profile) {
	super(EntityTypes.PLAYER, world);
	this.bT = profile;
	this.uniqueID = profile.getId();
    }

    public GameProfile getProfile() {
	return bT;
    }

    public void closeInventory() {
	activeContainer = defaultContainer;
    }

    @Override
    public boolean isInvulnerable(DamageSource source) {
	return super.isInvulnerable(source) || abilities.isInvulnerable;
    }
}
