// Stand-in for Minecraft's internal armour stand (net.minecraft.server.v1_15_R1): its display flags and arm pose, as holograms use it.
package net.minecraft.server.v1_15_R1;

public class EntityArmorStand extends EntityLiving {
    public EntityArmorStand(World world, double x, double y, double z) {
	super(EntityTypes.ARMOR_STAND, world);
	setPosition(x, y, z);
    }

    public void setSmall(boolean value) {
	setFlag(14, 0x01, value);
    }

    public boolean isSmall() {
	return getFlag(14, 0x01);
    }

    public void setArms(boolean value) {
	setFlag(14, 0x04, value);
    }

    /**
     * This stub stores !value in bit 0x08, while Minecraft's setBasePlate stores value itself,
     * since that bit means no base plate.
     */
    public void setBasePlate(boolean value) {
	setFlag(14, 0x08, !value);
    }

    public void setMarker(boolean value) {
	setFlag(14, 0x10, value);
    }

    public boolean isMarker() {
	return getFlag(14, 0x10);
    }

    public void setRightArmPose(Vector3f pose) {
	datawatcher.set(18, pose);
    }

    @Override
    protected float width() {
	return isMarker() ? 0 : isSmall() ? super.width() / 2 : super.width();
    }

    @Override
    protected float height() {
	return isMarker() ? 0 : isSmall() ? super.height() / 2 : super.height();
    }
}
