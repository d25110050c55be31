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
}
