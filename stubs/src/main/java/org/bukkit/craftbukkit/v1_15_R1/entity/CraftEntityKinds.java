// Stand-in for CraftBukkit's entity classes (CraftItem, CraftArrow, CraftLlama ...): one class per API interface, each with its own state.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.bukkit.Location;
import org.bukkit.entity.*;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public final class CraftEntityKinds {
    private static final Map<Class<? extends Entity>, BiFunction<Location, EntityType, CraftEntity>> KINDS = new LinkedHashMap<>();

    static {
	KINDS.put(Entity.class, CraftGenericEntity::new);
	KINDS.put(Item.class, CraftItem::new);
	KINDS.put(ExperienceOrb.class, CraftExperienceOrb::new);
	KINDS.put(FallingBlock.class, CraftFallingBlock::new);
	KINDS.put(TNTPrimed.class, CraftTNTPrimed::new);
	KINDS.put(Minecart.class, CraftMinecart::new);
	KINDS.put(Boat.class, CraftBoat::new);
	KINDS.put(TippedArrow.class, CraftArrow::new);
	KINDS.put(SpectralArrow.class, CraftSpectralArrow::new);
	KINDS.put(Trident.class, CraftTrident::new);
	KINDS.put(Snowball.class, CraftSnowball::new);
	KINDS.put(Egg.class, CraftEgg::new);
	KINDS.put(ThrownExpBottle.class, CraftThrownExpBottle::new);
	KINDS.put(Fireball.class, CraftFireball::new);
	KINDS.put(SmallFireball.class, CraftSmallFireball::new);
	KINDS.put(LargeFireball.class, CraftLargeFireball::new);
	KINDS.put(WitherSkull.class, CraftWitherSkull::new);
	KINDS.put(ShulkerBullet.class, CraftShulkerBullet::new);
	KINDS.put(LlamaSpit.class, CraftLlamaSpit::new);
	KINDS.put(ArmorStand.class, CraftArmorStand::new);
	KINDS.put(Mob.class, CraftMob::new);
	KINDS.put(Creature.class, CraftCreature::new);
	KINDS.put(Monster.class, CraftMonster::new);
	KINDS.put(Vex.class, CraftVex::new);
	KINDS.put(Ageable.class, CraftAgeable::new);
	KINDS.put(Animals.class, CraftAnimals::new);
	KINDS.put(Tameable.class, CraftTameable::new);
	KINDS.put(AbstractHorse.class, CraftAbstractHorse::new);
	KINDS.put(Llama.class, CraftLlama::new);
	KINDS.put(Mule.class, CraftMule::new);
	KINDS.put(Donkey.class, CraftDonkey::new);
	KINDS.put(Arrow.class, CraftArrow::new);
    }

    private CraftEntityKinds() {
    }

    /** A new entity of the type (not yet in a world), built from the class that implements its API interface. */
    public static CraftEntity create(Location location, EntityType type) {
	BiFunction<Location, EntityType, CraftEntity> kind = KINDS.get(type.getEntityClass());
	if (kind == null || !type.isSpawnable())
	    throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
	return kind.apply(location, type);
    }

    /** The type spawned for an API interface: the one named like it, else the first whose interface it is. */
    public static EntityType typeOf(Class<? extends Entity> clazz) {
	if (clazz == org.bukkit.entity.Fireball.class)
	    return EntityType.FIREBALL;
	EntityType found = null;
	for (EntityType t : EntityType.values())
	    if (t.getEntityClass() == clazz && t.isSpawnable() && (found == null || t.name().replace("_", "").equalsIgnoreCase(clazz.getSimpleName())))
		found = t;
	if (found == null && (clazz == Arrow.class || clazz == TippedArrow.class))
	    found = EntityType.ARROW;
	if (found == null)
	    throw new IllegalArgumentException("Cannot spawn an entity for " + clazz);
	return found;
    }

    public static class CraftGenericEntity extends CraftEntity implements Entity {
	public CraftGenericEntity(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftItem extends CraftEntity implements Item {
	private int pickupDelay = 10;

	public CraftItem(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public int getPickupDelay() {
	    return pickupDelay;
	}

	@Override
	public void setPickupDelay(int pickupDelay) {
	    // The delay is stored as given; CraftBukkit caps it at Short.MAX_VALUE.
	    this.pickupDelay = pickupDelay;
	}

	private org.bukkit.inventory.ItemStack stack;

	@Override
	public org.bukkit.inventory.ItemStack getItemStack() {
	    // Gives null until a stack has been set; CraftBukkit always gives a stack, which is air
	    // when the item holds nothing.
	    return stack == null ? null : stack.clone();
	}

	@Override
	public void setItemStack(org.bukkit.inventory.ItemStack stack) {
	    this.stack = stack == null ? null : stack.clone();
	}
    }

    public static class CraftExperienceOrb extends CraftEntity implements ExperienceOrb {
	private int experience = 0;

	public CraftExperienceOrb(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public int getExperience() {
	    return experience;
	}

	@Override
	public void setExperience(int experience) {
	    this.experience = experience;
	}
    }

    public static class CraftFallingBlock extends CraftEntity implements FallingBlock {
	private boolean dropItem = true;

	public CraftFallingBlock(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean getDropItem() {
	    return dropItem;
	}

	@Override
	public void setDropItem(boolean dropItem) {
	    this.dropItem = dropItem;
	}
    }

    public static class CraftTNTPrimed extends CraftEntity implements TNTPrimed {
	private int fuseTicks = 80;
	private Entity source = null;

	public CraftTNTPrimed(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public int getFuseTicks() {
	    return fuseTicks;
	}

	@Override
	public void setFuseTicks(int fuseTicks) {
	    this.fuseTicks = fuseTicks;
	}

	@Override
	public Entity getSource() {
	    return source;
	}
    }

    public static class CraftMinecart extends CraftEntity implements Minecart {
	private double damage = 0;

	public CraftMinecart(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public double getDamage() {
	    return damage;
	}

	@Override
	public void setDamage(double damage) {
	    this.damage = damage;
	}
    }

    public static class CraftBoat extends CraftEntity implements Boat {
	public CraftBoat(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static abstract class CraftProjectile extends CraftEntity implements Projectile {
	private ProjectileSource shooter = null;

	protected CraftProjectile(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public ProjectileSource getShooter() {
	    return shooter;
	}

	@Override
	public void setShooter(ProjectileSource shooter) {
	    this.shooter = shooter;
	}
    }

    public static abstract class CraftAbstractArrow extends CraftProjectile implements AbstractArrow {
	private boolean critical = false;

	protected CraftAbstractArrow(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean isCritical() {
	    return critical;
	}

	@Override
	public void setCritical(boolean critical) {
	    this.critical = critical;
	}
    }

    public static class CraftArrow extends CraftAbstractArrow implements TippedArrow {
	public CraftArrow(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftSpectralArrow extends CraftAbstractArrow implements SpectralArrow {
	public CraftSpectralArrow(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftTrident extends CraftAbstractArrow implements Trident {
	public CraftTrident(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static abstract class CraftThrowable extends CraftProjectile implements ThrowableProjectile {
	protected CraftThrowable(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftSnowball extends CraftThrowable implements Snowball {
	public CraftSnowball(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftEgg extends CraftThrowable implements Egg {
	public CraftEgg(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftThrownExpBottle extends CraftThrowable implements ThrownExpBottle {
	public CraftThrownExpBottle(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftFireball extends CraftProjectile implements Fireball {
	private Vector direction = new Vector();
	private float yield = 1;

	public CraftFireball(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public Vector getDirection() {
	    return direction.clone();
	}

	@Override
	public void setDirection(Vector direction) {
	    // The vector is kept exactly as given, so getDirection returns the same values.
	    // CraftBukkit passes it to the Minecraft fireball, which scales it, so the vector read
	    // back differs.
	    this.direction = direction.clone();
	}

	@Override
	public float getYield() {
	    return yield;
	}

	@Override
	public void setYield(float yield) {
	    this.yield = yield;
	}
    }

    public static class CraftSmallFireball extends CraftFireball implements SmallFireball {
	public CraftSmallFireball(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftLargeFireball extends CraftFireball implements LargeFireball {
	public CraftLargeFireball(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftWitherSkull extends CraftFireball implements WitherSkull {
	private boolean charged = false;

	public CraftWitherSkull(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean isCharged() {
	    return charged;
	}

	@Override
	public void setCharged(boolean charged) {
	    this.charged = charged;
	}
    }

    public static class CraftShulkerBullet extends CraftProjectile implements ShulkerBullet {
	private Entity target = null;

	public CraftShulkerBullet(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public Entity getTarget() {
	    return target;
	}

	@Override
	public void setTarget(Entity target) {
	    this.target = target;
	}

	private boolean bounce;

	@Override
	public void setBounce(boolean doesBounce) {
	    bounce = doesBounce;
	}
    }

    public static class CraftLlamaSpit extends CraftProjectile implements LlamaSpit {
	public CraftLlamaSpit(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
	private boolean visible = true;
	private boolean small = false;
	private boolean arms = false;
	private boolean basePlate = true;
	private boolean marker = false;
	private org.bukkit.util.EulerAngle headPose = org.bukkit.util.EulerAngle.ZERO;
	private org.bukkit.util.EulerAngle bodyPose = org.bukkit.util.EulerAngle.ZERO;
	private org.bukkit.util.EulerAngle leftArmPose = org.bukkit.util.EulerAngle.ZERO;
	private org.bukkit.util.EulerAngle rightArmPose = org.bukkit.util.EulerAngle.ZERO;
	private org.bukkit.util.EulerAngle leftLegPose = org.bukkit.util.EulerAngle.ZERO;
	private org.bukkit.util.EulerAngle rightLegPose = org.bukkit.util.EulerAngle.ZERO;

	public CraftArmorStand(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean isVisible() {
	    return visible;
	}

	@Override
	public void setVisible(boolean visible) {
	    this.visible = visible;
	}

	@Override
	public boolean isSmall() {
	    return small;
	}

	@Override
	public void setSmall(boolean small) {
	    this.small = small;
	}

	@Override
	public boolean hasArms() {
	    return arms;
	}

	@Override
	public void setArms(boolean arms) {
	    this.arms = arms;
	}

	@Override
	public boolean hasBasePlate() {
	    return basePlate;
	}

	@Override
	public void setBasePlate(boolean basePlate) {
	    this.basePlate = basePlate;
	}

	@Override
	public boolean isMarker() {
	    return marker;
	}

	@Override
	public void setMarker(boolean marker) {
	    this.marker = marker;
	}

	@Override
	public org.bukkit.util.EulerAngle getHeadPose() {
	    return headPose;
	}

	@Override
	public void setHeadPose(org.bukkit.util.EulerAngle pose) {
	    headPose = pose;
	}

	@Override
	public org.bukkit.util.EulerAngle getBodyPose() {
	    return bodyPose;
	}

	@Override
	public void setBodyPose(org.bukkit.util.EulerAngle pose) {
	    bodyPose = pose;
	}

	@Override
	public org.bukkit.util.EulerAngle getLeftArmPose() {
	    return leftArmPose;
	}

	@Override
	public void setLeftArmPose(org.bukkit.util.EulerAngle pose) {
	    leftArmPose = pose;
	}

	@Override
	public org.bukkit.util.EulerAngle getRightArmPose() {
	    return rightArmPose;
	}

	@Override
	public void setRightArmPose(org.bukkit.util.EulerAngle pose) {
	    rightArmPose = pose;
	}

	@Override
	public org.bukkit.util.EulerAngle getLeftLegPose() {
	    return leftLegPose;
	}

	@Override
	public void setLeftLegPose(org.bukkit.util.EulerAngle pose) {
	    leftLegPose = pose;
	}

	@Override
	public org.bukkit.util.EulerAngle getRightLegPose() {
	    return rightLegPose;
	}

	@Override
	public void setRightLegPose(org.bukkit.util.EulerAngle pose) {
	    rightLegPose = pose;
	}
    }

    public static class CraftMob extends CraftLivingEntity implements Mob {
	private LivingEntity target = null;

	public CraftMob(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public LivingEntity getTarget() {
	    return target;
	}

	@Override
	public void setTarget(LivingEntity target) {
	    this.target = target;
	}
    }

    public static class CraftCreature extends CraftMob implements Creature {
	public CraftCreature(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftMonster extends CraftMob implements Monster {
	public CraftMonster(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftVex extends CraftMonster implements Vex {
	private boolean charging = false;

	public CraftVex(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean isCharging() {
	    return charging;
	}

	@Override
	public void setCharging(boolean charging) {
	    this.charging = charging;
	}
    }

    public static class CraftAgeable extends CraftMob implements Ageable {
	private int age = 0;

	public CraftAgeable(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public int getAge() {
	    return age;
	}

	@Override
	public void setAge(int age) {
	    this.age = age;
	}

	@Override
	public void setBaby() {
	    if (isAdult())
		setAge(-24000);
	}

	@Override
	public void setAdult() {
	    if (!isAdult())
		setAge(0);
	}

	@Override
	public boolean isAdult() {
	    return getAge() >= 0;
	}
    }

    public static class CraftAnimals extends CraftAgeable implements Animals {
	public CraftAnimals(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftTameable extends CraftAnimals implements Tameable {
	private boolean tamed = false;
	private AnimalTamer owner = null;

	public CraftTameable(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean isTamed() {
	    return tamed;
	}

	@Override
	public void setTamed(boolean tamed) {
	    // Only the flag changes, and any owner stays. In CraftBukkit, setting tamed to false also
	    // clears the owner.
	    this.tamed = tamed;
	}

	@Override
	public AnimalTamer getOwner() {
	    return owner;
	}

	@Override
	public void setOwner(AnimalTamer tamer) {
	    owner = tamer;
	    setTamed(tamer != null);
	}
    }

    public static class CraftAbstractHorse extends CraftTameable implements AbstractHorse {
	private int domestication = 0;

	public CraftAbstractHorse(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public int getDomestication() {
	    return domestication;
	}

	@Override
	public void setDomestication(int domestication) {
	    // No range is checked here; CraftBukkit rejects values below 0 or above the maximum
	    // domestication.
	    this.domestication = domestication;
	}
    }

    public static abstract class CraftChestedHorse extends CraftAbstractHorse implements ChestedHorse {
	private boolean carryingChest = false;

	protected CraftChestedHorse(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public boolean isCarryingChest() {
	    return carryingChest;
	}

	@Override
	public void setCarryingChest(boolean carryingChest) {
	    this.carryingChest = carryingChest;
	}
    }

    public static class CraftLlama extends CraftChestedHorse implements Llama {
	private int strength = 3;

	public CraftLlama(Location location, EntityType type) {
	    super(location, type);
	}

	@Override
	public int getStrength() {
	    return strength;
	}

	@Override
	public void setStrength(int strength) {
	    // Any value is accepted here; CraftBukkit only allows a strength from 1 to 5.
	    this.strength = strength;
	}
    }

    public static class CraftMule extends CraftChestedHorse implements Mule {
	public CraftMule(Location location, EntityType type) {
	    super(location, type);
	}
    }

    public static class CraftDonkey extends CraftChestedHorse implements Donkey {
	public CraftDonkey(Location location, EntityType type) {
	    super(location, type);
	}
    }
}
