// Stand-in for the BungeeCord chat API (net.md_5.bungee.api.chat.BaseComponent): a piece of chat text.
package net.md_5.bungee.api.chat;

public abstract class BaseComponent {
    public abstract String toLegacyText();

    public static String toLegacyText(BaseComponent... components) {
	StringBuilder b = new StringBuilder();
	for (BaseComponent one : components)
	    b.append(one.toLegacyText());
	return b.toString();
    }
}
