// Stand-in for the BungeeCord chat API (net.md_5.bungee.api.chat.TextComponent): plain text that keeps its colour codes.
package net.md_5.bungee.api.chat;

public class TextComponent extends BaseComponent {
    private final String text;

    public TextComponent(String text) {
	this.text = text;
    }

    /**
     * Keeps the text as one piece; BungeeCord splits it at colour codes.
     */
    public static BaseComponent[] fromLegacyText(String message) {
	return new BaseComponent[] { new TextComponent(message) };
    }

    @Override
    public String toLegacyText() {
	return text;
    }
}
