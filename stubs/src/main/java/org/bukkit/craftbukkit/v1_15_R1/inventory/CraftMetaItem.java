// Stand-in for CraftBukkit's item metas: CraftMetaItem (name, lore, enchantments, repair cost, unbreakable, attribute modifiers) and, nested, the metas of
// books, enchanted books, leather armour, player heads, potions and shulker boxes, picked by the item's material.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaItem implements Repairable {
    private String displayName;
    private List<String> lore;
    private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private int repairCost;
    private boolean unbreakable;
    private LinkedHashMap<Attribute, List<AttributeModifier>> attributes = new LinkedHashMap<>();

    /** A fresh meta of the kind the material takes; null for air. */
    public static CraftMetaItem forType(Material type) {
	switch (type) {
	case AIR:
	case CAVE_AIR:
	case VOID_AIR:
	    return null;
	case WRITTEN_BOOK:
	case WRITABLE_BOOK:
	    return new Book();
	case ENCHANTED_BOOK:
	    return new EnchantedBook();
	case LEATHER_HELMET:
	case LEATHER_CHESTPLATE:
	case LEATHER_LEGGINGS:
	case LEATHER_BOOTS:
	    return new LeatherArmor();
	case PLAYER_HEAD:
	case PLAYER_WALL_HEAD:
	    return new Skull();
	case POTION:
	case SPLASH_POTION:
	case LINGERING_POTION:
	    return new Potion();
	default:
	    // Every other material gets a plain meta here. CraftBukkit has metas of their own for many
	    // more materials, such as banners, maps and fireworks, and a block-state meta for many
	    // block items besides shulker boxes.
	    return type.name().endsWith("SHULKER_BOX") ? new BlockStateItem(type) : new CraftMetaItem();
	}
    }

    public static boolean applicable(CraftMetaItem meta, Material type) {
	CraftMetaItem fresh = forType(type);
	return fresh != null && fresh.getClass() == meta.getClass();
    }

    /** The meta for a stack whose type changed: its own when it still fits, else a plain one keeping name, lore, enchantments and cost. */
    public static CraftMetaItem convert(CraftMetaItem meta, Material type) {
	if (applicable(meta, type))
	    return meta;
	// CraftBukkit's conversion also carries unbreakable, attribute modifiers and custom tags over,
	// and it copies the lore and enchantments. Here those three are dropped, and the new meta
	// shares the old one's lore list and enchantment map.
	CraftMetaItem to = forType(type);
	if (to != null) {
	    to.displayName = meta.displayName;
	    to.lore = meta.lore;
	    to.enchantments = meta.enchantments;
	    to.repairCost = meta.repairCost;
	}
	return to;
    }

    /** What makes two metas equal; subclasses add theirs. */
    protected List<Object> state() {
	return new ArrayList<>(Arrays.asList(displayName, lore, enchantments, repairCost, unbreakable, attributes.toString(), unhandled.toString()));
    }

    public boolean isEmpty() {
	return state().equals(blank().state());
    }

    protected CraftMetaItem blank() {
	return new CraftMetaItem();
    }

    @Override
    public boolean equals(Object o) {
	return o != null && o.getClass() == getClass() && state().equals(((CraftMetaItem) o).state());
    }

    @Override
    public int hashCode() {
	return state().hashCode();
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + state();
    }

    @Override
    public CraftMetaItem clone() {
	try {
	    CraftMetaItem c = (CraftMetaItem) super.clone();
	    c.lore = lore == null ? null : new ArrayList<>(lore);
	    c.enchantments = new LinkedHashMap<>(enchantments);
	    c.attributes = new LinkedHashMap<>();
	    attributes.forEach((a, l) -> c.attributes.put(a, new ArrayList<>(l)));
	    c.unhandled = unhandled.clone();
	    return c;
	} catch (CloneNotSupportedException e) {
	    throw new Error(e);
	}
    }

    @Override
    public boolean hasDisplayName() {
	return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
	return displayName;
    }

    @Override
    public void setDisplayName(String name) {
	displayName = name;
    }

    @Override
    public boolean hasLore() {
	return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
	return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
	this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
	return new LinkedHashMap<>(enchantments);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
	return putEnchant(enchantments, ench, level, ignoreLevelRestriction);
    }

    static boolean putEnchant(Map<Enchantment, Integer> map, Enchantment ench, int level, boolean ignoreLevelRestriction) {
	// A level of 0 or below is refused even with ignoreLevelRestriction set; CraftBukkit accepts
	// any level once restrictions are ignored.
	if (!ignoreLevelRestriction && level > ench.getMaxLevel() || level < 1)
	    return false;
	Integer old = map.put(ench, level);
	return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
	return enchantments.remove(ench) != null;
    }

    @Override
    public boolean isUnbreakable() {
	return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
	this.unbreakable = unbreakable;
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
	// A modifier is added even when one with the same UUID is already on the meta; CraftBukkit
	// throws in that case.
	return attributes.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    @Override
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
	List<AttributeModifier> list = attributes.get(attribute);
	return list == null ? null : new ArrayList<>(list);
    }

    @Override
    public int getRepairCost() {
	return repairCost;
    }

    @Override
    public void setRepairCost(int cost) {
	repairCost = cost;
    }

    // Title, author and pages live in the item's NBT as the game keeps a written book's, each page a
    // JSON text; getPages gives the pages' text without their hover and click parts.
    static class Book extends CraftMetaItem implements BookMeta {
	@Override
	public List<String> getPages() {
	    List<String> list = new ArrayList<>();
	    net.minecraft.server.v1_15_R1.NBTTagList l = super.unhandled.getList("pages", 8);
	    for (int i = 0; i < l.size(); i++)
		list.add(org.bukkit.craftbukkit.v1_15_R1.command.VanillaTellrawCommand.plain(l.getString(i)));
	    return list;
	}

	@Override
	public void setPages(List<String> pages) {
	    net.minecraft.server.v1_15_R1.NBTTagList l = new net.minecraft.server.v1_15_R1.NBTTagList();
	    for (String one : pages)
		l.add(net.minecraft.server.v1_15_R1.NBTTagString.a(json(one)));
	    super.unhandled.set("pages", l);
	}

	@Override
	protected CraftMetaItem blank() {
	    return new Book();
	}

	@Override
	public Book clone() {
	    return (Book) super.clone();
	}

	private String get(String key) {
	    return super.unhandled.hasKey(key) ? super.unhandled.getString(key) : null;
	}

	private void set(String key, String value) {
	    if (value == null)
		super.unhandled.remove(key);
	    else
		super.unhandled.setString(key, value);
	}

	@Override
	public String getTitle() {
	    return get("title");
	}

	@Override
	public boolean setTitle(String title) {
	    if (title != null && title.length() > 32)
		return false;
	    set("title", title);
	    return true;
	}

	@Override
	public String getAuthor() {
	    return get("author");
	}

	@Override
	public void setAuthor(String author) {
	    set("author", author);
	}
    }

    static class EnchantedBook extends CraftMetaItem implements EnchantmentStorageMeta {
	private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<>();

	@Override
	protected List<Object> state() {
	    List<Object> s = super.state();
	    s.add(stored);
	    return s;
	}

	@Override
	protected CraftMetaItem blank() {
	    return new EnchantedBook();
	}

	@Override
	public EnchantedBook clone() {
	    EnchantedBook c = (EnchantedBook) super.clone();
	    c.stored = new LinkedHashMap<>(stored);
	    return c;
	}

	@Override
	public Map<Enchantment, Integer> getStoredEnchants() {
	    return new LinkedHashMap<>(stored);
	}

	@Override
	public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
	    return putEnchant(stored, ench, level, ignoreLevelRestriction);
	}

	@Override
	public boolean removeStoredEnchant(Enchantment ench) {
	    return stored.remove(ench) != null;
	}
    }

    static class LeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
	private static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA0, 0x65, 0x40);
	private Color color = DEFAULT_LEATHER_COLOR;

	@Override
	protected List<Object> state() {
	    List<Object> s = super.state();
	    s.add(color);
	    return s;
	}

	@Override
	protected CraftMetaItem blank() {
	    return new LeatherArmor();
	}

	@Override
	public LeatherArmor clone() {
	    return (LeatherArmor) super.clone();
	}

	@Override
	public Color getColor() {
	    return color;
	}

	@Override
	public void setColor(Color color) {
	    this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
	}
    }

    static class Skull extends CraftMetaItem implements SkullMeta {
	private OfflinePlayer owner;

	@Override
	protected List<Object> state() {
	    List<Object> s = super.state();
	    s.add(owner == null ? null : owner.getUniqueId());
	    return s;
	}

	@Override
	protected CraftMetaItem blank() {
	    return new Skull();
	}

	@Override
	public Skull clone() {
	    return (Skull) super.clone();
	}

	@Override
	public boolean setOwner(String name) {
	    if (name != null && name.length() > 16)
		return false;
	    owner = name == null ? null : Bukkit.getOfflinePlayer(name);
	    return true;
	}

	@Override
	public OfflinePlayer getOwningPlayer() {
	    return owner;
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
	    this.owner = owner;
	    return true;
	}
    }

    static class Potion extends CraftMetaItem implements PotionMeta {
	@Override
	protected CraftMetaItem blank() {
	    return new Potion();
	}

	@Override
	public Potion clone() {
	    return (Potion) super.clone();
	}

	/** The custom effects, kept in the item's NBT as CustomPotionEffects (Id, Amplifier, Duration). */
	@Override
	public java.util.List<org.bukkit.potion.PotionEffect> getCustomEffects() {
	    java.util.List<org.bukkit.potion.PotionEffect> list = new ArrayList<>();
	    net.minecraft.server.v1_15_R1.NBTTagList l = super.unhandled.getList("CustomPotionEffects", 10);
	    for (int i = 0; i < l.size(); i++) {
		net.minecraft.server.v1_15_R1.NBTTagCompound one = l.getCompound(i);
		for (org.bukkit.potion.PotionEffectType type : org.bukkit.potion.PotionEffectType.values())
		    if (type != null && type.getId() == one.getByte("Id"))
			list.add(new org.bukkit.potion.PotionEffect(type, one.getInt("Duration"), one.getByte("Amplifier")));
	    }
	    return list;
	}

	@Override
	public boolean addCustomEffect(org.bukkit.potion.PotionEffect effect, boolean overwrite) {
	    // The overwrite flag is ignored and the effect is always appended. CraftBukkit refuses an
	    // effect whose type is already there unless overwrite is set, and then replaces it.
	    net.minecraft.server.v1_15_R1.NBTTagList l = super.unhandled.getList("CustomPotionEffects", 10);
	    net.minecraft.server.v1_15_R1.NBTTagCompound one = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	    one.setByte("Id", (byte) effect.getType().getId());
	    one.setByte("Amplifier", (byte) effect.getAmplifier());
	    // Only Id, Amplifier and Duration are stored. CraftBukkit also writes Ambient,
	    // ShowParticles and ShowIcon, so here those flags come back at the three-argument
	    // constructor's defaults.
	    one.setInt("Duration", effect.getDuration());
	    l.add(one);
	    super.unhandled.set("CustomPotionEffects", l);
	    return true;
	}
    }

    static class BlockStateItem extends CraftMetaItem implements BlockStateMeta {
	private final Material material;
	private Shulker state;

	BlockStateItem(Material material) {
	    this.material = material;
	}

	@Override
	protected List<Object> state() {
	    List<Object> s = super.state();
	    s.add(state == null ? null : Arrays.asList(state.getInventory().getContents()));
	    return s;
	}

	@Override
	protected CraftMetaItem blank() {
	    return new BlockStateItem(material);
	}

	@Override
	public BlockStateItem clone() {
	    BlockStateItem c = (BlockStateItem) super.clone();
	    c.state = state == null ? null : state.copy();
	    return c;
	}

	@Override
	public boolean hasBlockState() {
	    return state != null;
	}

	/** The kept state, or a fresh empty one; changes count once it is set back with setBlockState. */
	@Override
	public BlockState getBlockState() {
	    return state != null ? state.copy() : new Shulker(material);
	}

	@Override
	public void setBlockState(BlockState blockState) {
	    if (!(blockState instanceof Shulker))
		throw new IllegalArgumentException("Invalid blockState for " + material);
	    state = ((Shulker) blockState).copy();
	}
    }

    /** The block state of a shulker box item. */
    static final class Shulker implements ShulkerBox {
	private final Material type;
	private final CraftInventory inventory;

	Shulker(Material type) {
	    this.type = type;
	    this.inventory = new CraftInventory(this, InventoryType.SHULKER_BOX, 27, null);
	}

	Shulker copy() {
	    Shulker c = new Shulker(type);
	    c.inventory.setContents(inventory.getContents());
	    return c;
	}

	@Override
	public Material getType() {
	    return type;
	}

	/**
	 * CraftBukkit's block state takes a new type; this one always throws.
	 */
	@Override
	public void setType(Material type) {
	    throw new UnsupportedOperationException("An item's shulker box state keeps its type");
	}

	@Override
	public Inventory getInventory() {
	    return inventory;
	}

	// An item's state is not placed in any world.
	@Override
	public org.bukkit.block.Block getBlock() {
	    return null;
	}

	@Override
	public org.bukkit.World getWorld() {
	    return null;
	}

	@Override
	public int getX() {
	    return 0;
	}

	@Override
	public int getY() {
	    return 0;
	}

	@Override
	public int getZ() {
	    return 0;
	}

	@Override
	public org.bukkit.Location getLocation() {
	    return null;
	}

	@Override
	public org.bukkit.Chunk getChunk() {
	    return null;
	}

	@Override
	public org.bukkit.block.data.BlockData getBlockData() {
	    return org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData.newData(type.name());
	}

	/**
	 * The data is ignored here, so getBlockData keeps giving the type's default; CraftBukkit's
	 * state keeps the data it is given.
	 */
	@Override
	public void setBlockData(org.bukkit.block.data.BlockData data) {
	}

	@Override
	public boolean isPlaced() {
	    return false;
	}

	@Override
	public boolean update() {
	    return false;
	}

	@Override
	public boolean update(boolean force) {
	    return false;
	}

	@Override
	public boolean update(boolean force, boolean applyPhysics) {
	    return false;
	}
    }

    // Tags of the item's NBT that no field above holds (custom data), kept as they came.
    private net.minecraft.server.v1_15_R1.NBTTagCompound unhandled = new net.minecraft.server.v1_15_R1.NBTTagCompound();

    /** The item's NBT as 1.15 writes it: display Name and Lore as JSON texts, Enchantments, RepairCost, Unbreakable, then the kept custom tags. */
    public net.minecraft.server.v1_15_R1.NBTTagCompound toTag() {
	// Only CraftMetaItem's own fields are written, since no nested meta overrides this. Unlike in
	// CraftBukkit, a stored enchantment, leather colour, skull owner or shulker box contents never
	// reaches the NBT.
	net.minecraft.server.v1_15_R1.NBTTagCompound tag = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	net.minecraft.server.v1_15_R1.NBTTagCompound display = new net.minecraft.server.v1_15_R1.NBTTagCompound();
	if (displayName != null)
	    display.setString("Name", json(displayName));
	if (lore != null) {
	    net.minecraft.server.v1_15_R1.NBTTagList l = new net.minecraft.server.v1_15_R1.NBTTagList();
	    for (String one : lore)
		l.add(net.minecraft.server.v1_15_R1.NBTTagString.a(json(one)));
	    display.set("Lore", l);
	}
	if (!display.getKeys().isEmpty())
	    tag.set("display", display);
	if (!enchantments.isEmpty()) {
	    net.minecraft.server.v1_15_R1.NBTTagList l = new net.minecraft.server.v1_15_R1.NBTTagList();
	    enchantments.forEach((e, lvl) -> {
		net.minecraft.server.v1_15_R1.NBTTagCompound one = new net.minecraft.server.v1_15_R1.NBTTagCompound();
		one.setString("id", e.getKey().toString());
		one.setShort("lvl", (short) (int) lvl);
		l.add(one);
	    });
	    tag.set("Enchantments", l);
	}
	if (repairCost != 0)
	    tag.setInt("RepairCost", repairCost);
	if (unbreakable)
	    tag.setByte("Unbreakable", (byte) 1);
	{
	    net.minecraft.server.v1_15_R1.NBTTagList l = new net.minecraft.server.v1_15_R1.NBTTagList();
	    attributes.forEach((a, mods) -> mods.forEach(m -> {
		net.minecraft.server.v1_15_R1.NBTTagCompound one = new net.minecraft.server.v1_15_R1.NBTTagCompound();
		one.setString("AttributeName", attributeName(a));
		one.setString("Name", m.getName());
		one.set("Amount", net.minecraft.server.v1_15_R1.NBTTagDouble.a(m.getAmount()));
		one.setInt("Operation", m.getOperation().ordinal());
		one.setLong("UUIDMost", m.getUniqueId().getMostSignificantBits());
		one.setLong("UUIDLeast", m.getUniqueId().getLeastSignificantBits());
		if (m.getSlot() != null)
		    one.setString("Slot", SLOTS[m.getSlot().ordinal()]);
		l.add(one);
	    }));
	    net.minecraft.server.v1_15_R1.NBTTagList kept = unhandled.getList("AttributeModifiers", 10);
	    for (int i = 0; i < kept.size(); i++)
		l.add(kept.getCompound(i).clone());
	    if (!l.isEmpty())
		tag.set("AttributeModifiers", l);
	}
	for (String key : unhandled.getKeys())
	    if (!key.equals("AttributeModifiers"))
		tag.set(key, unhandled.get(key).clone());
	return tag;
    }

    /** A meta of the material's kind read back from an item's NBT; what it has no field for is kept. */
    public static CraftMetaItem fromTag(Material type, net.minecraft.server.v1_15_R1.NBTTagCompound tag) {
	CraftMetaItem meta = forType(type);
	if (meta == null || tag == null)
	    return meta;
	for (String key : tag.getKeys()) {
	    switch (key) {
	    case "display":
		// Keys of display other than Name and Lore, such as a leather item's color, are not kept;
		// CraftBukkit reads that colour into the leather meta.
		net.minecraft.server.v1_15_R1.NBTTagCompound display = tag.getCompound(key);
		if (display.hasKey("Name"))
		    meta.displayName = text(display.getString("Name"));
		if (display.hasKey("Lore")) {
		    net.minecraft.server.v1_15_R1.NBTTagList l = display.getList("Lore", 8);
		    meta.lore = new ArrayList<>();
		    for (int i = 0; i < l.size(); i++)
			meta.lore.add(text(l.getString(i)));
		}
		break;
	    case "Enchantments":
		net.minecraft.server.v1_15_R1.NBTTagList l = tag.getList(key, 10);
		for (int i = 0; i < l.size(); i++) {
		    String[] id = l.getCompound(i).getString("id").split(":", 2);
		    Enchantment e = Enchantment.getByKey(id.length == 2 ? new org.bukkit.NamespacedKey(id[0], id[1]) : org.bukkit.NamespacedKey.minecraft(id[0]));
		    if (e != null)
			meta.enchantments.put(e, (int) l.getCompound(i).getShort("lvl"));
		}
		break;
	    case "RepairCost":
		meta.repairCost = tag.getInt(key);
		break;
	    case "Unbreakable":
		meta.unbreakable = tag.getByte(key) != 0;
		break;
	    case "AttributeModifiers":
		net.minecraft.server.v1_15_R1.NBTTagList mods = tag.getList(key, 10);
		net.minecraft.server.v1_15_R1.NBTTagList rest = new net.minecraft.server.v1_15_R1.NBTTagList();
		for (int i = 0; i < mods.size(); i++) {
		    net.minecraft.server.v1_15_R1.NBTTagCompound one = mods.getCompound(i);
		    Attribute a = attribute(one.getString("AttributeName"));
		    int op = one.getInt("Operation");
		    // Entries written some other way (ints for the id, unknown names) stay as they are.
		    if (a == null || !one.hasKeyOfType("UUIDMost", 4) || op < 0 || op > 2) {
			rest.add(one.clone());
			continue;
		    }
		    int slot = Arrays.asList(SLOTS).indexOf(one.getString("Slot"));
		    meta.addAttributeModifier(a, new AttributeModifier(new java.util.UUID(one.getLong("UUIDMost"), one.getLong("UUIDLeast")), one.getString("Name"),
			    one.getDouble("Amount"), AttributeModifier.Operation.values()[op], slot < 0 ? null : org.bukkit.inventory.EquipmentSlot.values()[slot]));
		}
		if (!rest.isEmpty())
		    meta.unhandled.set(key, rest);
		break;
	    case "Damage":
		break;
	    default:
		meta.unhandled.set(key, tag.get(key).clone());
	    }
	}
	return meta;
    }

    // In the order of EquipmentSlot.
    private static final String[] SLOTS = { "mainhand", "offhand", "feet", "legs", "chest", "head" };

    /** GENERIC_MAX_HEALTH as "generic.maxHealth". */
    private static String attributeName(Attribute a) {
	StringBuilder sb = new StringBuilder("generic.");
	// substring(8) drops the GENERIC_ prefix, but the horse and zombie attributes lose their first
	// eight letters too. HORSE_JUMP_STRENGTH gives "generic.mpStrength", where the game names it
	// "horse.jumpStrength".
	String[] parts = a.name().substring(8).toLowerCase(java.util.Locale.ROOT).split("_");
	for (int i = 0; i < parts.length; i++)
	    sb.append(i == 0 ? parts[i] : Character.toUpperCase(parts[i].charAt(0)) + parts[i].substring(1));
	return sb.toString();
    }

    private static Attribute attribute(String name) {
	for (Attribute a : Attribute.values())
	    if (attributeName(a).equals(name))
		return a;
	return null;
    }

    private static String json(String text) {
	com.google.gson.JsonObject o = new com.google.gson.JsonObject();
	// The text goes in as it is, § colour codes included; CraftBukkit turns such codes into the
	// component's formatting.
	o.addProperty("text", text);
	return o.toString();
    }

    private static String text(String json) {
	try {
	    com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(json);
	    // Only the top-level text is read, so extra parts and colours are lost; CraftBukkit turns
	    // the whole component into a string with colour codes.
	    if (e.isJsonObject() && e.getAsJsonObject().has("text"))
		return e.getAsJsonObject().get("text").getAsString();
	    if (e.isJsonPrimitive())
		return e.getAsString();
	} catch (RuntimeException ignored) {
	}
	return json;
    }
}
