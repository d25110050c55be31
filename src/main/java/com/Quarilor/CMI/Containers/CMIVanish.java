/*
 * Keeps one user's vanish settings as a map from each VanishAction to a flag, where an action with
 * no entry falls back to its own isEnabled default. fromString and toString store the flags as
 * colon-separated "1"/"0" tokens in enum declaration order, so changing that order shifts what
 * stored tokens mean. Loading a string with isVanished on registers the user with the vanish
 * manager, so the user must be set first.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.commands.list.vanishedit.VanishAction;

import java.util.HashMap;

public class CMIVanish {
    private CMIUser user;
    private HashMap<VanishAction, Boolean> map = new HashMap<VanishAction, Boolean>();
    private Boolean wasCollidable = null;

    public void fromString(String value) {
	// A value with no colon, even a single "1", is ignored and every action keeps its default.
	if (value == null || !value.contains(":"))
	    return;
	String[] split = value.split(":");
	int n = 0;
	for (VanishAction action : VanishAction.values()) {
	    if (split.length > n)
		map.put(action, from(split[n]));
	    ++n;
	}

	if (is(VanishAction.isVanished))
	    CMI.getInstance().getVanishManager().addPlayer(user);
    }

    @Override
    public String toString() {
	String text = "";
	for (VanishAction one : VanishAction.values()) {
	    Boolean value = map.get(one);
	    if (value == null)
		value = one.isEnabled();
	    if (!text.isEmpty())
		text += ":";
	    text += to(value);
	}
	return text;
    }

    private static String to(boolean value) {
	return value ? "1" : "0";
    }

    private static boolean from(String value) {
	// Any token other than exactly "1" reads as false.
	return value.equals("1") ? true : false;
    }

    public CMIVanish(CMIUser user) {
	this.user = user;
    }

    public CMIUser getUser() {
	return user;
    }

    public void setUser(CMIUser user) {
	this.user = user;
    }

    public boolean is(VanishAction action) {
	if (map.containsKey(action) && map.get(action) != null)
	    return map.get(action);
	return action.isEnabled();
    }

    public void set(VanishAction action, boolean value) {
	map.put(action, value);
    }

    public Boolean getWasCollidable() {
	// An unset value is reported as collidable.
	return wasCollidable == null ? true : wasCollidable;
    }

    public void setWasCollidable(Boolean wasCollidable) {
	this.wasCollidable = wasCollidable;
    }

}
