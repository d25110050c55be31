// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

public class EntityArmorStand extends EntityLiving {
    public EntityArmorStand(World world, double x, double y, double z) {
    }

    /**
     * This setter and the others here ignore their arguments, whereas the server's armor stand
     * applies them.
     */
    public void setSmall(boolean small) {
    }

    public void setArms(boolean arms) {
    }

    public void setBasePlate(boolean basePlate) {
    }

    public void setMarker(boolean marker) {
    }

    public void setRightArmPose(Vector3f pose) {
    }
}
