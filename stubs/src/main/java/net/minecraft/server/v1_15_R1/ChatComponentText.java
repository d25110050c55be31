// Stand-in for Minecraft's internal plain-text chat component (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public class ChatComponentText implements IChatBaseComponent {
    private final String text;

    public ChatComponentText(String text) {
	this.text = text;
    }

    @Override
    public String getText() {
	return text;
    }

    /**
     * Omits the siblings and style Minecraft's version prints.
     */
    @Override
    public String toString() {
	return "TextComponent{text='" + text + "'}";
    }
}
