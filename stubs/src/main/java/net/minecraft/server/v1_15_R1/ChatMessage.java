// Stand-in for Minecraft's internal translatable chat component (net.minecraft.server.v1_15_R1): a key (or plain text) and its arguments.
package net.minecraft.server.v1_15_R1;

public class ChatMessage implements IChatBaseComponent {
    private final String key;

    public ChatMessage(String key, Object... args) {
	// Discards the arguments, which Minecraft keeps for formatting.
	this.key = key;
    }

    @Override
    public String getText() {
	return key;
    }

    @Override
    public String toString() {
	return "TranslatableComponent{key='" + key + "'}";
    }
}
