package com.Quarilor.CMI.Modules.ChatFormat;

/**
 * The chat manager: whether public chat is muted and until when.
 */
public class ChatFormatManager {

    private Long chatMutedUntil;

    public void setChatMutedUntil(Long chatMutedUntil) {
	this.chatMutedUntil = chatMutedUntil;
    }

    /**
     * Milliseconds public chat stays muted, 0 when it is not.
     */
    public long getChatMutedLeft() {
	return chatMutedUntil == null ? 0 : Math.max(0, chatMutedUntil - System.currentTimeMillis());
    }

    // ---- moderation 2 ----

    private static final java.util.regex.Pattern URL = java.util.regex.Pattern.compile("(?i)\\b((https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}(/\\S*)?)");

    /** Players whose public chat goes to the staff channel. */
    private final java.util.Set<java.util.UUID> staffChats = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private boolean bungeeStaffMessages = false;

    public java.util.Set<java.util.UUID> getStaffChats() {
	return staffChats;
    }

    public boolean isBungeeStaffMessages() {
	return bungeeStaffMessages;
    }

    public void setBungeeStaffMessages(boolean bungeeStaffMessages) {
	this.bungeeStaffMessages = bungeeStaffMessages;
    }

    public boolean containsUrl(String message) {
	return message != null && URL.matcher(message).find();
    }

    /**
     * Adds the message to the line, each web address as a part of its own that opens it on click.
     */
    public void convertHoverOver(com.Quarilor.CMI.Modules.RawMessages.RawMessage rm, String message, org.bukkit.entity.Player player) {
	String[] words = message.split(" ", -1);
	StringBuilder text = new StringBuilder();
	for (int i = 0; i < words.length; i++) {
	    if (i > 0)
		text.append(' ');
	    if (!URL.matcher(words[i]).matches()) {
		text.append(words[i]);
		continue;
	    }
	    if (text.length() > 0)
		rm.add(text.toString());
	    text.setLength(0);
	    String url = words[i].toLowerCase().startsWith("http") ? words[i] : "http://" + words[i];
	    rm.add(words[i], url).addUrl(url).build();
	}
	if (text.length() > 0)
	    rm.add(text.toString());
    }
}
