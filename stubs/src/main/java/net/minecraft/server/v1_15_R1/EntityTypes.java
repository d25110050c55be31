// Stand-in for Minecraft's internal entity type registry (net.minecraft.server.v1_15_R1): the types the version adapter uses.
package net.minecraft.server.v1_15_R1;

public class EntityTypes<T extends Entity> {
    private static final java.util.Map<String, EntityTypes<?>> byName = new java.util.concurrent.ConcurrentHashMap<>();
    public static final EntityTypes<EntityArmorStand> ARMOR_STAND = new EntityTypes<>("armor_stand", 1, 0.5F, 1.975F);
    public static final EntityTypes<EntityItem> ITEM = new EntityTypes<>("item", 35, 0.25F, 0.25F);
    public static final EntityTypes<EntitySlime> MAGMA_CUBE = new EntityTypes<>("magma_cube", 41, 0.51F, 0.51F);
    public static final EntityTypes<EntityPlayer> PLAYER = new EntityTypes<>("player", 105, 0.6F, 1.8F);
    private final String name;
    private final int id;
    final float width, height;

    private EntityTypes(String name, int id, float width, float height) {
	this.name = name;
	this.id = id;
	this.width = width;
	this.height = height;
	byName.put(name, this);
    }

    /** The type of that name ("zombie"); one not listed above is registered with a mob's size. */
    public static EntityTypes<?> a(String name) {
	EntityTypes<?> t = byName.get(name);
	return t != null ? t : new EntityTypes<Entity>(name, -1, 0.6F, 1.8F);
    }

    public int getId() {
	return id;
    }

    public MinecraftKey getKey() {
	return new MinecraftKey(name);
    }

    @Override
    public String toString() {
	return "entity.minecraft." + name;
    }
}
