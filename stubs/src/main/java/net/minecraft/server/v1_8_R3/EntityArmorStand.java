// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R3), as the v1_8_R3 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R3;

public class EntityArmorStand extends EntityLiving {
    /**
     * Ignores all its arguments; the server places the stand at x, y, z.
     */
    public EntityArmorStand(World world, double x, double y, double z) {
    }

    public void setArms(boolean arms) {
    }

    public void setBasePlate(boolean baseplate) {
    }

    public void setGravity(boolean gravity) {
    }

    public void setSmall(boolean small) {
    }

    public void setRightArmPose(Vector3f pose) {
    }
}
