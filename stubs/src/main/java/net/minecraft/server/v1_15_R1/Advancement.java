// Stand-in for Minecraft's internal advancement (net.minecraft.server.v1_15_R1): key, parent and its JSON definition.
package net.minecraft.server.v1_15_R1;

import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class Advancement {
    private final MinecraftKey key;
    private final Advancement parent;
    private final JsonObject definition;

    public Advancement(MinecraftKey key, Advancement parent, JsonObject definition) {
	this.key = key;
	this.parent = parent;
	this.definition = definition;
    }

    public MinecraftKey getName() {
	return key;
    }

    public Advancement b() {
	return parent;
    }

    public JsonObject getDefinition() {
	return definition;
    }

    @Override
    public String toString() {
	return "SimpleAdvancement{id=" + key + ", parent=" + (parent == null ? "null" : parent.key) + "}";
    }

    /** An advancement read from JSON whose parent is not looked up yet. */
    public static class SerializedAdvancement {
	private final MinecraftKey parentKey;
	private final JsonObject definition;

	private SerializedAdvancement(MinecraftKey parentKey, JsonObject definition) {
	    this.parentKey = parentKey;
	    this.definition = definition;
	}

	/**
	 * Checks only the criteria and reads the parent key, keeping the JSON as it is; Minecraft also
	 * parses display, rewards and requirements.
	 */
	public static SerializedAdvancement a(JsonObject json) {
	    if (!json.has("criteria") || !json.get("criteria").isJsonObject() || json.getAsJsonObject("criteria").size() == 0)
		throw new JsonSyntaxException("Advancement criteria cannot be empty");
	    MinecraftKey parent = json.has("parent") ? new MinecraftKey(json.get("parent").getAsString()) : null;
	    return new SerializedAdvancement(parent, json);
	}

	/** True when there is no parent or it is already loaded. */
	boolean canBuild(Map<MinecraftKey, Advancement> loaded) {
	    return parentKey == null || loaded.containsKey(parentKey);
	}

	Advancement build(MinecraftKey key, Map<MinecraftKey, Advancement> loaded) {
	    return new Advancement(key, parentKey == null ? null : loaded.get(parentKey), definition);
	}
    }
}
