// Stand-in for Mojang's authlib game profile (com.mojang.authlib): a player's id, name and properties such as the skin textures.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

/**
 * Profiles compare by identity in this stub; authlib's GameProfile compares id and name.
 */
public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
	if (id == null && (name == null || name.isEmpty()))
	    throw new IllegalArgumentException("Name and ID cannot both be blank");
	this.id = id;
	this.name = name;
    }

    public UUID getId() {
	return id;
    }

    public String getName() {
	return name;
    }

    public PropertyMap getProperties() {
	return properties;
    }

    @Override
    public String toString() {
	return "GameProfile{id=" + id + ", name=" + name + ", properties=" + properties + "}";
    }
}
