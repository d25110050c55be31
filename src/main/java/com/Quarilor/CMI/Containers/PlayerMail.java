/*
 * Holds one received mail and turns it to and from a single line of text: toString joins the three
 * fields with semicolons and fromString splits them back.
 */
package com.Quarilor.CMI.Containers;

/**
 * A mail a player received: who sent it, when, and its text.
 */
public class PlayerMail {

    private final String sender;
    private final long time;
    private final String message;

    public PlayerMail(String sender, long time, String message) {
	this.sender = sender;
	this.time = time;
	this.message = message;
    }

    public String getSender() {
	return sender;
    }

    public long getTime() {
	return time;
    }

    public String getMessage() {
	return message;
    }

    /**
     * As kept in the Mail column: sender;time;text, one mail a line.
     */
    @Override
    public String toString() {
	return sender + ";" + time + ";" + message;
    }

    public static PlayerMail fromString(String line) {
	// The limit of 3 keeps semicolons inside the text: "Bob;100;a;b" gives sender Bob, time 100
	// and text "a;b".
	String[] split = line.split(";", 3);
	// Too few parts, or a time that is not a number, yields null rather than an exception, so
	// callers have to handle null.
	if (split.length < 3)
	    return null;
	try {
	    return new PlayerMail(split[0], Long.parseLong(split[1]), split[2]);
	} catch (NumberFormatException e) {
	    return null;
	}
    }
}
