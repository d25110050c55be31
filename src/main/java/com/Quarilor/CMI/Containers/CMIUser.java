package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.ChatFormat.ChatRoom;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.PlayerMeta.PlayerMeta;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * A player the plugin knows, online or not, kept in the database.
 */
public class CMIUser {

    private int id = 0;
    private final UUID uuid;
    private String name;
    private String displayName;
    private Long lastLoginTime;
    private Long lastLogoffTime;
    private boolean vanished = false;
    private boolean afk = false;

    public CMIUser(UUID uuid, String name) {
	this.uuid = uuid;
	this.name = name;
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public UUID getUniqueId() {
	return uuid;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * The online player's display name, else the last one known, else the name.
     */
    public String getDisplayName() {
	Player player = getPlayer(false);
	if (player != null)
	    displayName = player.getDisplayName();
	return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public Player getPlayer() {
	return getPlayer(true);
    }

    /**
     * The online player; null while offline.
     */
    public Player getPlayer(boolean load) {
	return Bukkit.getPlayer(uuid);
    }

    public boolean isOnline() {
	return getPlayer(false) != null;
    }

    public boolean isVanished() {
	return vanished;
    }

    public void setVanished(boolean vanished) {
	this.vanished = vanished;
    }

    public boolean isAfk() {
	return afk;
    }

    public void setAfk(boolean afk) {
	this.afk = afk;
    }

    public Long getLastLoginTime() {
	return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
	this.lastLoginTime = lastLoginTime;
    }

    public Long getLastLogoffTime() {
	return lastLogoffTime;
    }

    public void setLastLogoffTime(Long lastLogoffTime) {
	this.lastLogoffTime = lastLogoffTime;
    }

    /**
     * The player's main permission group, or null without a permission plugin that has groups.
     */
    public String getGroupName() {
	Player player = getPlayer(false);
	return player == null ? null : CMI.getInstance().getPermissionsManager().getMainGroup(player);
    }

    public void addForDelayedSave() {
	CMI.getInstance().getDbManager().addForSave(this);
    }
    /**
     * The value kept in a database column; null for a column nothing fills.
     */
    public Object getDbValue(UserTablesFields field) {
	switch (field) {
	case TagSound:
	    return tagSound ? 1 : 0;
	case NamePlate:
	    return namePlatePrefix == null && namePlateSuffix == null && namePlateNameColor == null ? null
		: (namePlatePrefix == null ? "" : namePlatePrefix) + "\n" + (namePlateSuffix == null ? "" : namePlateSuffix) + "\n"
		    + (namePlateNameColor == null ? "" : String.valueOf(namePlateNameColor.getChar()));
	case Glow:
	    return glow == null ? null : String.valueOf(glow.getChar());
	case NickName:
	    return nickName;
	case Mail:
	    return mails.isEmpty() ? null : String.join("\n", mails.stream().map(PlayerMail::toString).toArray(String[]::new));
	case Ignores:
	    return ignores.isEmpty() ? null : String.join(";", ignores.stream().map(UUID::toString).toArray(String[]::new));
	case Spy:
	    return spy ? 1 : 0;
	case Vanish:
	    return vanish == null ? null : vanish.toString();
	case player_uuid:
	    return uuid.toString();
	case username:
	    return name;
	case LastLoginTime:
	    return lastLoginTime;
	case LastLogoffTime:
	    return lastLogoffTime;
	default:
	    return null;
	}
    }

    /**
     * Takes a database column's value, as loadUsers reads it.
     */
    public void setDbValue(UserTablesFields field, Object value) {
	switch (field) {
	case TagSound:
	    tagSound = ((Number) value).intValue() == 1;
	    break;
	case NamePlate:
	    String[] plate = String.valueOf(value).split("\n", -1);
	    namePlatePrefix = plate[0].isEmpty() ? null : plate[0];
	    namePlateSuffix = plate.length < 2 || plate[1].isEmpty() ? null : plate[1];
	    namePlateNameColor = plate.length < 3 || plate[2].isEmpty() ? null : ChatColor.getByChar(plate[2].charAt(0));
	    break;
	case Glow:
	    glow = String.valueOf(value).isEmpty() ? null : ChatColor.getByChar(String.valueOf(value).charAt(0));
	    break;
	case NickName:
	    nickName = String.valueOf(value);
	    break;
	case Mail:
	    mails.clear();
	    for (String one : String.valueOf(value).split("\n")) {
		PlayerMail mail = PlayerMail.fromString(one);
		if (mail != null)
		    mails.add(mail);
	    }
	    break;
	case Ignores:
	    ignores.clear();
	    for (String one : String.valueOf(value).split(";"))
		if (!one.isEmpty())
		    ignores.add(UUID.fromString(one));
	    break;
	case Spy:
	    spy = ((Number) value).intValue() == 1;
	    break;
	case Vanish:
	    getVanish().fromString(String.valueOf(value));
	    break;
	case LastLoginTime:
	    lastLoginTime = ((Number) value).longValue();
	    break;
	case LastLogoffTime:
	    lastLogoffTime = ((Number) value).longValue();
	    break;
	default:
	    break;
	}
    }

    // ---- chat ----

    private Long mutedUntil;
    private String mutedReason;
    private final Set<UUID> ignores = new LinkedHashSet<>();
    private boolean silenceMode = false;
    private boolean acceptingPM = true;
    private boolean spy = false;
    private CMIVanish vanish;
    private ChatRoom chatRoom;

    public boolean isMuted() {
	return mutedUntil != null && mutedUntil > System.currentTimeMillis();
    }

    public Long getMutedUntil() {
	return mutedUntil == null ? 0L : mutedUntil;
    }

    public String getMutedReason() {
	return mutedReason;
    }

    public void setMutedUntil(Long mutedUntil) {
	this.mutedUntil = mutedUntil;
    }

    public void setMutedReason(String mutedReason) {
	this.mutedReason = mutedReason;
    }

    public boolean isIgnoring(UUID uuid) {
	return ignores.contains(uuid);
    }

    public boolean isSilenceMode() {
	return silenceMode;
    }

    public void setSilenceMode(boolean silenceMode) {
	this.silenceMode = silenceMode;
    }

    public boolean isAcceptingPM() {
	return acceptingPM;
    }

    public void setAcceptingPM(boolean acceptingPM) {
	this.acceptingPM = acceptingPM;
    }

    public boolean isSpy() {
	return spy;
    }

    public CMIVanish getVanish() {
	if (vanish == null)
	    vanish = new CMIVanish(this);
	return vanish;
    }

    public ChatRoom getChatRoom() {
	return chatRoom;
    }

    public void setChatRoom(ChatRoom chatRoom) {
	this.chatRoom = chatRoom;
    }

    public void leaveChatRoom() {
	CMI.getInstance().getChatFormatManager().leaveChatRoom(this);
    }

    private final List<PlayerMail> mails = new ArrayList<>();

    public List<PlayerMail> getMails() {
	return mails;
    }

    /**
     * With save set, the user is queued for saving.
     */
    public void addMail(PlayerMail mail, boolean save) {
	mails.add(mail);
	if (save)
	    addForDelayedSave();
    }

    public void removeMail(PlayerMail mail) {
	mails.remove(mail);
    }

    public void clearMails() {
	mails.clear();
    }

    /**
     * The last login time, 0 when never seen.
     */
    public long getLastLogin() {
	return lastLoginTime == null ? 0L : lastLoginTime;
    }

    private String nickName;

    public String getNickName() {
	return nickName;
    }

    /**
     * The nick name with '&' colour codes, null for none; with save set, the user is queued for
     * saving.
     */
    public void setNickName(String nickName, boolean save) {
	this.nickName = nickName;
	if (save)
	    addForDelayedSave();
    }

    /**
     * The online player's display name becomes the nick name (colours translated), or the name
     * without one; with tabList also the name in the tab list.
     */
    public void updateDisplayName(boolean tabList) {
	Player player = getPlayer(false);
	if (player == null)
	    return;
	player.setDisplayName(nickName == null ? name : ChatColor.translateAlternateColorCodes('&', nickName) + ChatColor.RESET);
	if (tabList)
	    player.setPlayerListName(player.getDisplayName());
	displayName = player.getDisplayName();
    }

    /**
     * The display name as shown now; with update, read again from the online player.
     */
    public String getDisplayName(boolean update) {
	return update ? getDisplayName() : displayName == null ? getDisplayName() : displayName;
    }

    private String namePlatePrefix;
    private String namePlateSuffix;
    private ChatColor namePlateNameColor;
    private ChatColor glow;

    public String getNamePlatePrefix() {
	return namePlatePrefix;
    }

    public void setNamePlatePrefix(String namePlatePrefix) {
	this.namePlatePrefix = namePlatePrefix == null || namePlatePrefix.isEmpty() ? null : namePlatePrefix;
    }

    public String getNamePlateSuffix() {
	return namePlateSuffix;
    }

    public void setNamePlateSuffix(String namePlateSuffix) {
	this.namePlateSuffix = namePlateSuffix == null || namePlateSuffix.isEmpty() ? null : namePlateSuffix;
    }

    public void setNamePlateNameColor(ChatColor namePlateNameColor) {
	this.namePlateNameColor = namePlateNameColor;
    }

    /**
     * The glow colour, null while not glowing.
     */
    public ChatColor getGlow() {
	return glow;
    }

    /**
     * Puts the online player in an own team of the main scoreboard that carries the name plate's
     * prefix, suffix and name colour (the glow colour, when glowing, goes first).
     */
    public void reaplyNamePlate() {
	Player player = getPlayer(false);
	if (player == null)
	    return;
	Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
	String teamName = ("cmi" + player.getName()).length() > 16 ? ("cmi" + player.getName()).substring(0, 16) : "cmi" + player.getName();
	Team team = board.getTeam(teamName);
	if (team == null)
	    team = board.registerNewTeam(teamName);
	String prefix = namePlatePrefix == null ? "" : ChatColor.translateAlternateColorCodes('&', namePlatePrefix);
	team.setPrefix(glow == null ? prefix : glow + prefix);
	team.setSuffix(namePlateSuffix == null ? "" : ChatColor.translateAlternateColorCodes('&', namePlateSuffix));
	team.setColor(glow != null ? glow : namePlateNameColor);
	team.addEntry(player.getName());
    }

    private final PlayerMeta meta = new PlayerMeta();

    public PlayerMeta getMeta() {
	return meta;
    }

    private boolean tagSound = true;

    public boolean isTagSound() {
	return tagSound;
    }

    public boolean hasPermission(CMIPerm perm) {
	Player player = getPlayer(false);
	return player != null && perm.hasPermission(player);
    }

    public String getPrefix() {
	return vaultChat("getPlayerPrefix");
    }

    public String getSuffix() {
	return vaultChat("getPlayerSuffix");
    }

    /**
     * The prefix or suffix Vault's chat service gives the online player; empty without one.
     */
    private String vaultChat(String method) {
	Player player = getPlayer(false);
	if (player == null || !Bukkit.getPluginManager().isPluginEnabled("Vault"))
	    return "";
	try {
	    Class<?> service = Class.forName("net.milkbowl.vault.chat.Chat", true, Bukkit.getPluginManager().getPlugin("Vault").getClass().getClassLoader());
	    org.bukkit.plugin.RegisteredServiceProvider<?> rsp = Bukkit.getServicesManager().getRegistration(service);
	    Object value = rsp == null ? null : service.getMethod(method, Player.class).invoke(rsp.getProvider(), player);
	    return value == null ? "" : value.toString();
	} catch (Exception e) {
	    return "";
	}
    }
}
