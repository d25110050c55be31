// Stand-in for Minecraft's internal player abilities (net.minecraft.server.v1_15_R1), as the version adapter reads and sets them.
package net.minecraft.server.v1_15_R1;

public class PlayerAbilities {
    public boolean isInvulnerable;
    public boolean isFlying;
    public boolean canFly;
    public boolean canInstantlyBuild;
    public boolean mayBuild = true;
    public float flySpeed = 0.05F;
    public float walkSpeed = 0.1F;
}
