package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.ChatFormat.ChatRoom;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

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
}
