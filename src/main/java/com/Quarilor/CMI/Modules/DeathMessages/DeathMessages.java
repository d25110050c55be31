/*
 * Keeps a growing list of message strings and returns one picked at random, or null when the list
 * is empty.
 */
package com.Quarilor.CMI.Modules.DeathMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeathMessages {

    List<String> messages = new ArrayList<String>();

    public DeathMessages addMessage(String message) {
	messages.add(message);
	return this;
    }

    public String getRandom() {
	if (messages.isEmpty())
	    return null;
	Random rn = new Random(System.currentTimeMillis());
	return messages.get(rn.nextInt(messages.size()));
    }

}
