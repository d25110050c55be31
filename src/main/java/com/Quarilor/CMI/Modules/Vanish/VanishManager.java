package com.Quarilor.CMI.Modules.Vanish;

import com.Quarilor.CMI.Containers.CMIUser;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users whose saved vanish settings say they are vanished.
 */
public class VanishManager {

    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public void addPlayer(CMIUser user) {
	vanished.add(user.getUniqueId());
	user.setVanished(true);
    }
}
