// Stand-in for the BungeeCord chat API (net.md_5.bungee.api.ChatMessageType): where a message shows.
package net.md_5.bungee.api;

public enum ChatMessageType {
    CHAT, SYSTEM, ACTION_BAR
}
