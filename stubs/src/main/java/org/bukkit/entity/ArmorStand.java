// Stand-in for the Bukkit API (org.bukkit.entity.ArmorStand).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    boolean isVisible();

    void setVisible(boolean visible);

    boolean isSmall();

    void setSmall(boolean small);

    boolean hasArms();

    void setArms(boolean arms);

    boolean hasBasePlate();

    void setBasePlate(boolean basePlate);

    boolean isMarker();

    void setMarker(boolean marker);

    org.bukkit.util.EulerAngle getHeadPose();

    void setHeadPose(org.bukkit.util.EulerAngle pose);

    org.bukkit.util.EulerAngle getBodyPose();

    void setBodyPose(org.bukkit.util.EulerAngle pose);

    org.bukkit.util.EulerAngle getLeftArmPose();

    void setLeftArmPose(org.bukkit.util.EulerAngle pose);

    org.bukkit.util.EulerAngle getRightArmPose();

    void setRightArmPose(org.bukkit.util.EulerAngle pose);

    org.bukkit.util.EulerAngle getLeftLegPose();

    void setLeftLegPose(org.bukkit.util.EulerAngle pose);

    org.bukkit.util.EulerAngle getRightLegPose();

    void setRightLegPose(org.bukkit.util.EulerAngle pose);
}
