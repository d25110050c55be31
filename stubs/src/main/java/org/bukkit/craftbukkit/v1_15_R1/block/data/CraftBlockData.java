// Stand-in for CraftBukkit's block data: a block type name (the Material's name, e.g. "STONE") and its properties.
package org.bukkit.craftbukkit.v1_15_R1.block.data;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Instrument;
import org.bukkit.Note;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.NoteBlock;

public class CraftBlockData implements BlockData {
    private final String type;
    protected TreeMap<String, String> properties = new TreeMap<>();

    protected CraftBlockData(String type) {
	this.type = type.toUpperCase(Locale.ROOT);
    }

    /** Data for a type name; a note block's data is a NoteBlock. */
    public static CraftBlockData newData(String type) {
	// Any name is accepted, and only note blocks get a typed subclass with default properties,
	// unlike CraftBukkit, which gives each block its typed data and all its default properties.
	return type.equalsIgnoreCase("NOTE_BLOCK") ? new CraftNoteBlock(type) : new CraftBlockData(type);
    }

    public String getTypeName() {
	return type;
    }

    public boolean isAir() {
	return type.equals("AIR") || type.equals("CAVE_AIR") || type.equals("VOID_AIR");
    }

    public boolean isLiquid() {
	return type.equals("WATER") || type.equals("LAVA");
    }

    public String get(String property) {
	return properties.get(property);
    }

    /**
     * Any property name is stored, unlike CraftBukkit, which throws when the block has no such
     * property.
     */
    public void set(String property, Object value) {
	properties.put(property, String.valueOf(value).toLowerCase(Locale.ROOT));
    }

    @Override
    public String getAsString() {
	StringBuilder sb = new StringBuilder("minecraft:").append(type.toLowerCase(Locale.ROOT));
	if (!properties.isEmpty()) {
	    sb.append('[');
	    for (Map.Entry<String, String> e : properties.entrySet())
		sb.append(e.getKey()).append('=').append(e.getValue()).append(',');
	    sb.setCharAt(sb.length() - 1, ']');
	}
	return sb.toString();
    }

    @Override
    public boolean matches(BlockData data) {
	if (!(data instanceof CraftBlockData) || !((CraftBlockData) data).type.equals(type))
	    return false;
	for (Map.Entry<String, String> e : ((CraftBlockData) data).properties.entrySet())
	    if (!e.getValue().equals(properties.get(e.getKey())))
		return false;
	return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CraftBlockData clone() {
	try {
	    CraftBlockData c = (CraftBlockData) super.clone();
	    c.properties = (TreeMap<String, String>) properties.clone();
	    return c;
	} catch (CloneNotSupportedException e) {
	    throw new Error(e);
	}
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof CraftBlockData && ((CraftBlockData) o).getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
	return getAsString().hashCode();
    }

    @Override
    public String toString() {
	return "CraftBlockData{" + getAsString() + "}";
    }

    public static class CraftNoteBlock extends CraftBlockData implements NoteBlock {
	CraftNoteBlock(String type) {
	    super(type);
	    set("instrument", "harp");
	    set("note", 0);
	    set("powered", false);
	}

	@Override
	public Instrument getInstrument() {
	    String v = get("instrument");
	    for (Instrument i : Instrument.values())
		if (name(i).equals(v))
		    return i;
	    return Instrument.PIANO;
	}

	@Override
	public void setInstrument(Instrument instrument) {
	    set("instrument", name(instrument));
	}

	private static String name(Instrument i) {
	    switch (i) {
	    case PIANO:
		return "harp";
	    case BASS_DRUM:
		return "basedrum";
	    case SNARE_DRUM:
		return "snare";
	    case STICKS:
		return "hat";
	    case BASS_GUITAR:
		return "bass";
	    case IRON_XYLOPHONE:
		return "iron_xylophone";
	    case COW_BELL:
		return "cow_bell";
	    default:
		return i.name().toLowerCase(Locale.ROOT);
	    }
	}

	@Override
	public Note getNote() {
	    return new Note(Integer.parseInt(get("note")));
	}

	@Override
	public void setNote(Note note) {
	    set("note", note.getId());
	}
    }

    /** Minecraft's block state: the block's id and its properties as text values. */
    public net.minecraft.server.v1_15_R1.IBlockData getState() {
	com.google.common.collect.ImmutableMap.Builder<net.minecraft.server.v1_15_R1.IBlockState<?>, Comparable<?>> b = com.google.common.collect.ImmutableMap.builder();
	for (Map.Entry<String, String> e : properties.entrySet())
	    b.put(new net.minecraft.server.v1_15_R1.IBlockState<>(e.getKey(), String.class), e.getValue());
	return new net.minecraft.server.v1_15_R1.IBlockData(new net.minecraft.server.v1_15_R1.MinecraftKey(type.toLowerCase(Locale.ROOT)), b.build(), !isAir() && !isLiquid(), isLiquid());
    }
}
