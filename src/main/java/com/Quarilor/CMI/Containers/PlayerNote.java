/*
 * An unchangeable record of one note on a player: the author's name, a time value and the text,
 * set once in the constructor and only read afterwards.
 */
package com.Quarilor.CMI.Containers;

/**
 * A note a staff member left on a player: who wrote it, when and what.
 */
public class PlayerNote {

    private final String sender;
    private final long time;
    private final String note;

    public PlayerNote(String sender, long time, String note) {
	this.sender = sender;
	this.time = time;
	this.note = note;
    }

    public String getSender() {
	return sender;
    }

    public long getTime() {
	return time;
    }

    public String getNote() {
	return note;
    }
}
