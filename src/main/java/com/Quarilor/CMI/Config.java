package com.Quarilor.CMI;

import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.Arrays;

/**
 * Settings from config.yml: static values that commands read directly, and the config manager's
 * getters.
 */
public class Config {

    public static boolean CommandsListASCOrder = false;

    private final CMI plugin;
    private ConfigReader config;

    private String language = "EN";
    private String versionCheckUrl = "";
    private boolean permisionOnError = false;

    public Config(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	try {
	    config = new ConfigReader("config.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	config.header(Arrays.asList("Main settings of " + plugin.getDescription().getName()));

	config.addComment("Language", "Language file to use from the Translations folder, Locale_[Language].yml");
	language = config.get("Language", "EN");

	config.addComment("VersionCheck.Url", "Address that answers with the newest plugin version as plain text. Empty asks nothing");
	versionCheckUrl = config.get("VersionCheck.Url", "");

	config.addComment("PermisionOnError", "Shows the missing permission node to players who get the no permission message");
	permisionOnError = config.get("PermisionOnError", false);

	config.addComment("Commands.List.ASCOrder", "When true, the list command shows its numbered groups from the lowest number up");
	CommandsListASCOrder = config.get("Commands.List.ASCOrder", false);

	config.save();
    }

    public ConfigReader getConfig() {
	return config;
    }

    public ConfigReader getLocaleConfig() {
	return plugin.getLM().getLocale();
    }

    public String getLanguage() {
	return language;
    }

    public String getVersionCheckUrl() {
	return versionCheckUrl;
    }

    public boolean isPermisionOnError() {
	return permisionOnError;
    }

    // ---- chat ----

    public static boolean MuteNoPm = true;
    public static boolean DisableTeamManagement = false;
    public static boolean ChatDiscordSRV = true;
    public static String DiscordSRVLabel = "&9[D]";
    public static String DiscordSRVUnlinkedLabel = "&7[D]";
    private boolean modifyChatFormat = true;
    private boolean chatClickHoverMessages = false;
    private boolean chatDynMapChat = false;

    public boolean isModifyChatFormat() {
	return modifyChatFormat;
    }

    public boolean isChatClickHoverMessages() {
	return chatClickHoverMessages;
    }

    public boolean isChatDynMapChat() {
	return chatDynMapChat;
    }
    public static boolean PrivateMessagesGroups = false;
    private boolean colorsPrivateMessage = true;
    private boolean colorsMe = true;
    private int playerMailAllDays = 30;
    public boolean LoginDisabled = false;
    public boolean LoginCustomUse = true;
    public boolean LogoutDisabled = false;
    public boolean LogoutCustomUse = true;
    public boolean FirstJoinMessageUse = true;
    private int loginAutoHideFrom = 0;
    private int logoutAutoHideFrom = 0;
    private int deathMessageAutoHideFrom = 0;

    public int getLoginAutoHideFrom() {
	return loginAutoHideFrom;
    }

    public int getLogoutAutoHideFrom() {
	return logoutAutoHideFrom;
    }

    public int getDeathMessageAutoHideFrom() {
	return deathMessageAutoHideFrom;
    }

    public int getPlayerMailAllDays() {
	return playerMailAllDays;
    }

    public void loadChat() {
	config.addComment("Chat.MuteNoPm", "Muted players can't send private messages or me messages either");
	MuteNoPm = config.get("Chat.MuteNoPm", true);
	config.addComment("Chat.PrivateMessagesGroups", "Private messages to a player of a permission group need cmi.command.msg.[group].send");
	PrivateMessagesGroups = config.get("Chat.PrivateMessagesGroups", false);
	config.addComment("Chat.Colors.PrivateMessage", "Colour codes in private messages, limited by cmi.colors.[color] permissions");
	colorsPrivateMessage = config.get("Chat.Colors.PrivateMessage", true);
	config.addComment("Chat.Colors.Me", "Colour codes in me messages, limited by cmi.colors.[color] permissions");
	colorsMe = config.get("Chat.Colors.Me", true);
	config.addComment("Messages.Login.Disabled", "No join message at all");
	LoginDisabled = config.get("Messages.Login.Disabled", false);
	config.addComment("Messages.Login.Custom", "The join message from the locale's info.LoginCustom; first joins get info.FirstJoin instead");
	LoginCustomUse = config.get("Messages.Login.Custom", true);
	config.addComment("Messages.Login.AutoHideFrom", "No join messages while more players than this are online; 0 always shows them");
	loginAutoHideFrom = config.get("Messages.Login.AutoHideFrom", 0);
	config.addComment("Messages.Logout.Disabled", "No quit message at all");
	LogoutDisabled = config.get("Messages.Logout.Disabled", false);
	config.addComment("Messages.Logout.Custom", "The quit message from the locale's info.LogoutCustom");
	LogoutCustomUse = config.get("Messages.Logout.Custom", true);
	config.addComment("Messages.Logout.AutoHideFrom", "No quit messages while more players than this are online; 0 always shows them");
	logoutAutoHideFrom = config.get("Messages.Logout.AutoHideFrom", 0);
	config.addComment("Messages.FirstJoin", "Everyone is told of a player's first join (info.FirstJoin)");
	FirstJoinMessageUse = config.get("Messages.FirstJoin", true);
	config.addComment("Messages.Death.AutoHideFrom", "No death messages while more players than this are online; 0 always shows them");
	deathMessageAutoHideFrom = config.get("Messages.Death.AutoHideFrom", 0);
	config.addComment("Chat.Format.Enabled", "Public chat lines get the format of the player's permission group, else the default one");
	modifyChatFormat = config.get("Chat.Format.Enabled", true);
	config.addComment("Chat.ClickHoverMessages", "Chat lines relayed from Discord show a hover text and suggest a private message on click");
	chatClickHoverMessages = config.get("Chat.ClickHoverMessages", false);
	config.addComment("Chat.DynMapChat", "Chat lines relayed from Discord also go to the dynmap web chat");
	chatDynMapChat = config.get("Chat.DynMapChat", false);
	config.addComment("Chat.DiscordSRV.Enabled", "Messages DiscordSRV relays from Discord get the linked player's chat format");
	ChatDiscordSRV = config.get("Chat.DiscordSRV.Enabled", true);
	config.addComment("Chat.DiscordSRV.Label", "{discord} in the format, for a player with a linked Discord account, and for one without");
	DiscordSRVLabel = config.get("Chat.DiscordSRV.Label.Linked", DiscordSRVLabel);
	DiscordSRVUnlinkedLabel = config.get("Chat.DiscordSRV.Label.Unlinked", DiscordSRVUnlinkedLabel);
	config.addComment("TeamManagement.Disabled", "Leaves scoreboard teams to other plugins: no name plates then");
	DisableTeamManagement = config.get("TeamManagement.Disabled", false);
	config.addComment("Mail.MailAllDays", "mailall sends to players seen within this many days");
	playerMailAllDays = config.get("Mail.MailAllDays", 30);
	config.save();
    }

    public boolean isColorsPrivateMessage() {
	return colorsPrivateMessage;
    }

    public boolean isColorsMe() {
	return colorsMe;
    }
}
