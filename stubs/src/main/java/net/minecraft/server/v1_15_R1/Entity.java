// Stand-in for Minecraft's internal entity (net.minecraft.server.v1_15_R1): id, world, position, riding, metadata and its NBT form.
package net.minecraft.server.v1_15_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class Entity {
    private static final AtomicInteger entityCount = new AtomicInteger();
    private int id = entityCount.incrementAndGet();
    private final EntityTypes<?> type;
    protected final DataWatcher datawatcher = new DataWatcher();
    protected UUID uniqueID = UUID.randomUUID();
    public World world;
    public DimensionManager dimension;
    public boolean dead;
    private double locX, locY, locZ;
    public float yaw, pitch;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityTypes<?> type, World world) {
	this.type = type;
	this.world = world;
	this.dimension = world == null ? null : world.worldProvider.getDimensionManager();
	datawatcher.set(0, (byte) 0);
    }

    public int getId() {
	return id;
    }

    public void e(int id) {
	this.id = id;
    }

    public UUID getUniqueID() {
	return uniqueID;
    }

    public EntityTypes<?> getEntityType() {
	return type;
    }

    public World getWorld() {
	return world;
    }

    public DataWatcher getDataWatcher() {
	return datawatcher;
    }

    public double locX() {
	return locX;
    }

    public double locY() {
	return locY;
    }

    public double locZ() {
	return locZ;
    }

    public void setPosition(double x, double y, double z) {
	locX = x;
	locY = y;
	locZ = z;
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
	setPosition(x, y, z);
	this.yaw = yaw;
	this.pitch = pitch;
    }

    protected float width() {
	return type.width;
    }

    protected float height() {
	return type.height;
    }

    public AxisAlignedBB getBoundingBox() {
	double w = width() / 2.0;
	return new AxisAlignedBB(locX - w, locY, locZ - w, locX + w, locY + height(), locZ + w);
    }

    protected void setFlag(int index, int bit, boolean value) {
	byte b = datawatcher.get(index, (byte) 0);
	datawatcher.set(index, (byte) (value ? b | bit : b & ~bit));
    }

    protected boolean getFlag(int index, int bit) {
	return (datawatcher.get(index, (byte) 0) & bit) != 0;
    }

    public void setInvisible(boolean value) {
	setFlag(0, 0x20, value);
    }

    public boolean isInvisible() {
	return getFlag(0, 0x20);
    }

    public void setCustomName(IChatBaseComponent name) {
	datawatcher.set(2, Optional.ofNullable(name));
    }

    public IChatBaseComponent getCustomName() {
	return datawatcher.get(2, Optional.<IChatBaseComponent>empty()).orElse(null);
    }

    public void setCustomNameVisible(boolean value) {
	datawatcher.set(3, value);
    }

    public boolean getCustomNameVisible() {
	return datawatcher.get(3, false);
    }

    public void setSilent(boolean value) {
	datawatcher.set(4, value);
    }

    public boolean isSilent() {
	return datawatcher.get(4, false);
    }

    public void setNoGravity(boolean value) {
	datawatcher.set(5, value);
    }

    public boolean isNoGravity() {
	return datawatcher.get(5, false);
    }

    public void setInvulnerable(boolean value) {
	invulnerable = value;
    }

    /**
     * The source is ignored here, while Minecraft still lets out-of-world damage and creative
     * players through when the flag is set.
     */
    public boolean isInvulnerable(DamageSource source) {
	return invulnerable;
    }

    public boolean startRiding(Entity vehicle) {
	// Already riding means refusal here, where Minecraft dismounts first; only self-riding is
	// blocked, not loops through a vehicle chain.
	if (vehicle == this || this.vehicle != null)
	    return false;
	this.vehicle = vehicle;
	vehicle.passengers.add(this);
	return true;
    }

    public void stopRiding() {
	if (vehicle != null) {
	    vehicle.passengers.remove(this);
	    vehicle = null;
	}
    }

    public Entity getVehicle() {
	return vehicle;
    }

    public List<Entity> getPassengers() {
	return passengers;
    }

    public boolean isVehicle() {
	return !passengers.isEmpty();
    }

    /** Writes the entity into tag and returns it. */
    public NBTTagCompound save(NBTTagCompound tag) {
	// Only these keys are written, unlike Minecraft, which also saves Motion, FallDistance, Fire,
	// Air, OnGround and Passengers.
	NBTTagList pos = new NBTTagList();
	pos.add(NBTTagDouble.a(locX));
	pos.add(NBTTagDouble.a(locY));
	pos.add(NBTTagDouble.a(locZ));
	tag.set("Pos", pos);
	NBTTagList rot = new NBTTagList();
	rot.add(NBTTagFloat.a(yaw));
	rot.add(NBTTagFloat.a(pitch));
	tag.set("Rotation", rot);
	if (dimension != null)
	    tag.setInt("Dimension", dimension.getDimensionID());
	tag.setByte("Invulnerable", (byte) (invulnerable ? 1 : 0));
	tag.setLong("UUIDMost", uniqueID.getMostSignificantBits());
	tag.setLong("UUIDLeast", uniqueID.getLeastSignificantBits());
	if (getCustomName() != null) {
	    // Only the plain text is kept, so styles and extra parts are lost, unlike Minecraft, which
	    // writes the whole component.
	    JsonObject json = new JsonObject();
	    json.addProperty("text", getCustomName().getText());
	    tag.setString("CustomName", json.toString());
	}
	if (getCustomNameVisible())
	    tag.setByte("CustomNameVisible", (byte) 1);
	if (isSilent())
	    tag.setByte("Silent", (byte) 1);
	if (isNoGravity())
	    tag.setByte("NoGravity", (byte) 1);
	b(tag);
	return tag;
    }

    /** Reads the entity back from tag. */
    public void f(NBTTagCompound tag) {
	NBTTagList pos = tag.getList("Pos", 6);
	if (pos.size() == 3)
	    setPosition(((NBTNumber) pos.get(0)).asDouble(), ((NBTNumber) pos.get(1)).asDouble(), ((NBTNumber) pos.get(2)).asDouble());
	NBTTagList rot = tag.getList("Rotation", 5);
	if (rot.size() == 2) {
	    yaw = ((NBTNumber) rot.get(0)).asFloat();
	    pitch = ((NBTNumber) rot.get(1)).asFloat();
	}
	invulnerable = tag.getByte("Invulnerable") != 0;
	if (tag.hasKeyOfType("UUIDMost", 4) && tag.hasKeyOfType("UUIDLeast", 4))
	    uniqueID = new UUID(tag.getLong("UUIDMost"), tag.getLong("UUIDLeast"));
	if (tag.hasKeyOfType("CustomName", 8)) {
	    // Only the text field is read, and a name stored as a plain JSON string throws here.
	    JsonObject json = JsonParser.parseString(tag.getString("CustomName")).getAsJsonObject();
	    setCustomName(new ChatComponentText(json.has("text") ? json.get("text").getAsString() : ""));
	}
	setCustomNameVisible(tag.getByte("CustomNameVisible") != 0);
	setSilent(tag.getByte("Silent") != 0);
	setNoGravity(tag.getByte("NoGravity") != 0);
	a(tag);
    }

    /** The subclass's own data read from NBT. */
    protected void a(NBTTagCompound tag) {
    }

    /** The subclass's own data written to NBT. */
    protected void b(NBTTagCompound tag) {
    }
}
