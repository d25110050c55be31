// Stand-in for Minecraft's internal advancement data (net.minecraft.server.v1_15_R1): the JSON reader and the server's registry.
package net.minecraft.server.v1_15_R1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

public class AdvancementDataWorld {
    /**
     * Registers only the advancement adapter; Minecraft's also reads rewards and chat components.
     */
    public static final Gson DESERIALIZER = new GsonBuilder()
	    .registerTypeAdapter(Advancement.SerializedAdvancement.class, (JsonDeserializer<Advancement.SerializedAdvancement>) (json, type, context) -> Advancement.SerializedAdvancement.a(json.getAsJsonObject()))
	    .create();
    public Advancements REGISTRY = new Advancements();
}
