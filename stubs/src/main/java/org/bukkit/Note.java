// Stand-in for the Bukkit API (org.bukkit.Note): a note block pitch, 0 (F#, octave 0) to 24.
package org.bukkit;

public class Note {
    private final byte note;

    public Note(int note) {
	if (note < 0 || note > 24)
	    throw new IllegalArgumentException("The note value has to be between 0 and 24.");
	this.note = (byte) note;
    }

    public Note(int octave, Tone tone, boolean sharped) {
	// Bukkit turns a sharped B or E into C or F and only allows F#0 to F#2; here such a sharp is
	// dropped and only 0 to 24 is checked.
	this(octave * 12 + tone.getId(sharped));
    }

    public byte getId() {
	return note;
    }

    public int getOctave() {
	return note / 12;
    }

    public Tone getTone() {
	int id = note % 12;
	for (Tone t : Tone.values())
	    if (t.getId() == id || t.sharpable && (t.getId() + 1) % 12 == id)
		return t;
	return null;
    }

    public boolean isSharped() {
	return getTone().getId() != note % 12;
    }

    public enum Tone {
	G(1, true), A(3, true), B(5, false), C(6, true), D(8, true), E(10, false), F(11, true);

	private final int id;
	private final boolean sharpable;

	Tone(int id, boolean sharpable) {
	    this.id = id % 12;
	    this.sharpable = sharpable;
	}

	public byte getId() {
	    return (byte) id;
	}

	public byte getId(boolean sharped) {
	    return (byte) ((id + (sharped && sharpable ? 1 : 0)) % 12);
	}

	public boolean isSharpable() {
	    return sharpable;
	}
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof Note && ((Note) o).note == note;
    }

    @Override
    public int hashCode() {
	return note;
    }
}
