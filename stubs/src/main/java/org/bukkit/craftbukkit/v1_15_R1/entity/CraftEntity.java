// Stand-in for CraftBukkit's entity: position, velocity, riding, fire, name and metadata of one entity in a CraftWorld.
package org.bukkit.craftbukkit.v1_15_R1.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.CraftPermissible;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public abstract class CraftEntity extends CraftPermissible implements Entity {
    /**
     * Ids come from this class's own counter, which starts at 100000; in CraftBukkit they come
     * from the Minecraft entity's shared counter.
     */
    private static final AtomicInteger nextId = new AtomicInteger(100000); // players count their own ids from 1
    private final int id = nextId.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private Location location;
    private Vector velocity = new Vector();
    private CraftEntity vehicle;
    private EntityDamageEvent lastDamageCause;
    private String customName;
    private boolean customNameVisible, glowing, invulnerable, silent, gravity = true, dead;
    private int fireTicks, ticksLived;
    private float fallDistance;

    protected CraftEntity(Location location, EntityType type) {
	this.location = location.clone();
	this.type = type;
    }

    /** One server tick: age and burn down. */
    public void tick() {
	ticksLived++;
	if (fireTicks > 0)
	    fireTicks--;
    }

    protected void setDead() {
	dead = true;
    }

    @Override
    public EntityType getType() {
	return type;
    }

    @Override
    public UUID getUniqueId() {
	return uuid;
    }

    @Override
    public int getEntityId() {
	return id;
    }

    @Override
    public String getName() {
	if (customName != null)
	    return customName;
	String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
	return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    @Override
    public Location getLocation() {
	return location.clone();
    }

    @Override
    public Location getLocation(Location loc) {
	if (loc != null) {
	    Location l = getLocation();
	    loc.setWorld(l.getWorld());
	    loc.setX(l.getX());
	    loc.setY(l.getY());
	    loc.setZ(l.getZ());
	    loc.setYaw(l.getYaw());
	    loc.setPitch(l.getPitch());
	}
	return loc;
    }

    @Override
    public World getWorld() {
	return getLocation().getWorld();
    }

    @Override
    public boolean teleport(Location location) {
	return teleport(location, TeleportCause.PLUGIN);
    }

    /** Moves the entity (to another world too); an entity that carries passengers stays where it is. */
    @Override
    public boolean teleport(Location location, TeleportCause cause) {
	if (dead || !passengers.isEmpty())
	    return false;
	leaveVehicle();
	World from = getWorld();
	this.location = location.clone();
	if (from != location.getWorld() && !(this instanceof CraftPlayer)) {
	    ((CraftWorld) from).removeEntity(this);
	    ((CraftWorld) location.getWorld()).addEntity(this);
	}
	return true;
    }

    /** Sets where the entity is without any checks or events (the server moving it). */
    protected void setLocation(Location location) {
	this.location = location.clone();
    }

    @Override
    public boolean teleport(Entity destination) {
	return teleport(destination.getLocation());
    }

    @Override
    public boolean isDead() {
	return dead;
    }

    @Override
    public boolean isValid() {
	return !dead && ((CraftWorld) getWorld()).getEntities().contains(this);
    }

    @Override
    public void remove() {
	dead = true;
	eject();
	leaveVehicle();
	((CraftWorld) getWorld()).removeEntity(this);
    }

    @Override
    public String getCustomName() {
	return customName;
    }

    @Override
    public void setCustomName(String name) {
	customName = name;
    }

    @Override
    public boolean isCustomNameVisible() {
	return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
	customNameVisible = flag;
    }

    @Override
    public Vector getVelocity() {
	return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
	this.velocity = velocity.clone();
    }

    @Override
    public double getHeight() {
	// Heights are fixed per type here, for example 1.95 for every living type not listed;
	// CraftBukkit reads them from the Minecraft entity's real size.
	switch (type) {
	case PLAYER:
	    return 1.8;
	case ARMOR_STAND:
	    return 1.975;
	case DROPPED_ITEM:
	case EXPERIENCE_ORB:
	    return 0.25;
	default:
	    return type.isAlive() ? 1.95 : 0.5;
	}
    }

    @Override
    public double getWidth() {
	// Widths are fixed per type here, for example 0.6 for a living type; CraftBukkit takes them
	// from the Minecraft entity's size.
	switch (type) {
	case ARMOR_STAND:
	    return 0.5;
	case DROPPED_ITEM:
	case EXPERIENCE_ORB:
	    return 0.25;
	default:
	    return type.isAlive() ? 0.6 : 0.5;
	}
    }

    /** Standing on something that is not air. */
    @Override
    public boolean isOnGround() {
	Location l = getLocation();
	// Here this is worked out from the block 0.01 below the feet and is false while riding;
	// CraftBukkit reports the Minecraft entity's own on-ground flag.
	return vehicle == null && !getWorld().getBlockAt(l.getBlockX(), (int) Math.floor(l.getY() - 0.01), l.getBlockZ()).isEmpty();
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
	List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(getLocation(), x, y, z));
	list.remove(this);
	return list;
    }

    @Override
    public List<Entity> getPassengers() {
	return new ArrayList<>(passengers);
    }

    @Override
    public Entity getPassenger() {
	return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Override
    public boolean setPassenger(Entity passenger) {
	eject();
	return addPassenger(passenger);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
	if (passenger == this || !(passenger instanceof CraftEntity) || passengers.contains(passenger))
	    return false;
	passenger.leaveVehicle();
	passengers.add(passenger);
	((CraftEntity) passenger).vehicle = this;
	return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
	if (!passengers.remove(passenger))
	    return false;
	((CraftEntity) passenger).vehicle = null;
	return true;
    }

    @Override
    public boolean isEmpty() {
	return passengers.isEmpty();
    }

    @Override
    public boolean eject() {
	if (passengers.isEmpty())
	    return false;
	for (Entity p : getPassengers())
	    removePassenger(p);
	return true;
    }

    @Override
    public Entity getVehicle() {
	return vehicle;
    }

    @Override
    public boolean isInsideVehicle() {
	return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
	return vehicle != null && vehicle.removePassenger(this);
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
	return lastDamageCause;
    }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) {
	lastDamageCause = event;
    }

    @Override
    public int getFireTicks() {
	return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
	fireTicks = ticks;
    }

    @Override
    public int getTicksLived() {
	return ticksLived;
    }

    @Override
    public void setTicksLived(int value) {
	if (value < 1)
	    throw new IllegalArgumentException("Age must be at least 1 tick");
	ticksLived = value;
    }

    @Override
    public float getFallDistance() {
	return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
	fallDistance = distance;
    }

    @Override
    public boolean isGlowing() {
	return glowing;
    }

    @Override
    public void setGlowing(boolean flag) {
	glowing = flag;
    }

    @Override
    public boolean isInvulnerable() {
	return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean flag) {
	invulnerable = flag;
    }

    @Override
    public boolean isSilent() {
	return silent;
    }

    @Override
    public void setSilent(boolean flag) {
	silent = flag;
    }

    @Override
    public boolean hasGravity() {
	return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
	this.gravity = gravity;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
	List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, k -> new ArrayList<>());
	values.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
	values.add(newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
	return new ArrayList<>(metadata.getOrDefault(metadataKey, new ArrayList<>()));
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
	return metadata.containsKey(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
	List<MetadataValue> values = metadata.get(metadataKey);
	if (values == null)
	    return;
	values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
	if (values.isEmpty())
	    metadata.remove(metadataKey);
    }

    @Override
    public boolean isOp() {
	return false;
    }

    @Override
    public void setOp(boolean value) {
	throw new UnsupportedOperationException("Cannot change operator status of an entity");
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + "{id=" + getEntityId() + ",type=" + type + "}";
    }

    /** Minecraft's side of this entity, made from its state; what is read into it (f) comes back to this entity. */
    public net.minecraft.server.v1_15_R1.Entity getHandle() {
	// Each call builds a new Handle from the current state; CraftBukkit returns the one Minecraft
	// entity it wraps. A change made on a handle reaches this entity only when a tag is read into
	// it, and the next call does not see it.
	return new Handle(this);
    }

    private static final class Handle extends net.minecraft.server.v1_15_R1.Entity {
	private final CraftEntity bukkit;

	Handle(CraftEntity bukkit) {
	    super(net.minecraft.server.v1_15_R1.EntityTypes.a(bukkit.type.name().toLowerCase(Locale.ROOT)), ((CraftWorld) bukkit.getWorld()).getHandle());
	    this.bukkit = bukkit;
	    e(bukkit.id);
	    uniqueID = bukkit.uuid;
	    Location l = bukkit.location;
	    setLocation(l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	    if (bukkit.customName != null)
		setCustomName(new net.minecraft.server.v1_15_R1.ChatComponentText(bukkit.customName));
	    setCustomNameVisible(bukkit.customNameVisible);
	    setSilent(bukkit.silent);
	    setNoGravity(!bukkit.gravity);
	    setInvulnerable(bukkit.invulnerable);
	}

	@Override
	protected void b(net.minecraft.server.v1_15_R1.NBTTagCompound tag) {
	    tag.setString("id", "minecraft:" + bukkit.type.name().toLowerCase(Locale.ROOT));
	    net.minecraft.server.v1_15_R1.NBTTagList motion = new net.minecraft.server.v1_15_R1.NBTTagList();
	    motion.add(net.minecraft.server.v1_15_R1.NBTTagDouble.a(bukkit.velocity.getX()));
	    motion.add(net.minecraft.server.v1_15_R1.NBTTagDouble.a(bukkit.velocity.getY()));
	    motion.add(net.minecraft.server.v1_15_R1.NBTTagDouble.a(bukkit.velocity.getZ()));
	    tag.set("Motion", motion);
	    tag.setShort("Fire", (short) bukkit.fireTicks);
	    tag.set("FallDistance", net.minecraft.server.v1_15_R1.NBTTagFloat.a(bukkit.fallDistance));
	    tag.setByte("Glowing", (byte) (bukkit.glowing ? 1 : 0));
	    if (bukkit instanceof CraftLivingEntity)
		tag.set("Health", net.minecraft.server.v1_15_R1.NBTTagFloat.a((float) ((CraftLivingEntity) bukkit).getHealth()));
	}

	/** After the common fields are read: everything goes back to the Bukkit entity. */
	@Override
	protected void a(net.minecraft.server.v1_15_R1.NBTTagCompound tag) {
	    bukkit.location = new Location(bukkit.getWorld(), locX(), locY(), locZ(), yaw, pitch);
	    bukkit.customName = getCustomName() == null ? null : getCustomName().getText();
	    bukkit.customNameVisible = getCustomNameVisible();
	    bukkit.silent = isSilent();
	    bukkit.gravity = !isNoGravity();
	    bukkit.invulnerable = tag.getByte("Invulnerable") != 0;
	    bukkit.glowing = tag.getByte("Glowing") != 0;
	    bukkit.fireTicks = tag.getShort("Fire");
	    if (bukkit instanceof CraftLivingEntity && tag.hasKeyOfType("Health", 99))
		((CraftLivingEntity) bukkit).setHealth(tag.getFloat("Health"));
	}
    }
}
