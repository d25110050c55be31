/*
 * Checks IPv4 address text and finds the users whose stored addresses include a given one, by
 * scanning every user.
 */
package com.Quarilor.CMI.Modules.IpManager;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The ip manager: which users joined from which address, from the addresses each user keeps.
 */
public class IpManager {

    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private final CMI plugin;

    public IpManager(CMI plugin) {
	this.plugin = plugin;
    }

    public boolean ipIsOk(String ip) {
	return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * The users who joined from the address, or null when none did.
     */
    public Set<CMIUser> getUsers(String ip) {
	Set<CMIUser> users = new LinkedHashSet<>();
	// The address must match a key exactly, so the text has to be written the way the users' maps
	// store it.
	for (CMIUser one : plugin.getPlayerManager().getAllUsers().values())
	    if (one.getIps().containsKey(ip))
		users.add(one);
	return users.isEmpty() ? null : users;
    }
}
