// Stand-in for Minecraft's internal chat component (net.minecraft.server.v1_15_R1): entity, tab-list and window names, read from JSON too.
package net.minecraft.server.v1_15_R1;

public interface IChatBaseComponent {
    String getText();

    /** Chat components read from their JSON text. */
    class ChatSerializer {
	/** The component of a JSON text ({"text": "..."}, or a plain JSON string). */
	public static IChatBaseComponent a(String json) {
	    com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(json);
	    // Reads only "text", unlike Minecraft, which parses whole components.
	    return new ChatComponentText(e.isJsonObject() ? e.getAsJsonObject().get("text").getAsString() : e.getAsString());
	}
    }
}
