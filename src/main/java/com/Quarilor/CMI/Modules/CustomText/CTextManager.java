package com.Quarilor.CMI.Modules.CustomText;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * The chat editor: a player's next chat line runs as the stored command with the line added.
 */
public class CTextManager {

    private final HashMap<UUID, String> chatEditors = new HashMap<UUID, String>();

    public void addChatEditor(Player player, String cmd) {
	chatEditors.put(player.getUniqueId(), cmd);
    }

    public void removeChatEditor(Player player) {
	chatEditors.remove(player.getUniqueId());
    }

    public boolean isChatEditing(Player player) {
	return chatEditors.containsKey(player.getUniqueId());
    }

    public String getChatEditorCmd(Player player) {
	return chatEditors.get(player.getUniqueId());
    }
}
