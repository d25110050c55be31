package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.Warnings.CMIPlayerWarning;
import com.Quarilor.CMI.Modules.Warnings.CMIWarningCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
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
	case tFly:
	    return tfly;
	case tGod:
	    return tgod;
	case UserMeta:
	    return getMeta().getMap().isEmpty() ? null : getMeta().toString();
	case Votifier:
	    return votifierVotes;
	case TotalPlayTime:
	    return getTotalPlayTime(true);
	case PlayTimeRewards:
	    return playTimeRewardsToString();
	case Vanish:
	    getVanish().set(com.Quarilor.CMI.commands.list.vanishedit.VanishAction.isVanished, isVanished());
	    return getVanish().toString();
	case Warnings:
	    getWarnings();
	    if (warnings.isEmpty())
		return null;
	    StringBuilder ws = new StringBuilder();
	    for (CMIPlayerWarning one : warnings)
		ws.append(ws.length() == 0 ? "" : "\n").append(one.getGivenAt()).append('|').append(one.getCategory().getName()).append('|')
		    .append(one.getGivenBy() == null ? "" : one.getGivenBy()).append('|').append(one.getReason() == null ? "" : one.getReason().replace("\n", " "));
	    return ws.toString();
	case MutedUntil:
	    return mutedUntil;
	case ShadowMutedUntil:
	    return shadowMutedUntil;
	case MutedReason:
	    return mutedReason;
	case Cuffed:
	    return cuffed ? 1 : null;
	case BanReason:
	    return banEntry == null ? null : banEntry.getReason();
	case BannedUntil:
	    return banEntry == null ? null : banEntry.getExpiration();
	case BannedAt:
	    return banEntry == null ? null : banEntry.getCreated();
	case BannedBy:
	    return banEntry == null ? null : banEntry.getSource();
	case Ips:
	    if (ips.isEmpty())
		return null;
	    StringBuilder sb = new StringBuilder();
	    for (Map.Entry<String, Integer> one : ips.entrySet())
		sb.append(sb.length() == 0 ? "" : ";").append(one.getKey()).append('=').append(one.getValue());
	    return sb.toString();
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
	case tFly:
	    tfly = ((Number) value).longValue();
	    break;
	case tGod:
	    tgod = ((Number) value).longValue();
	    break;
	case Vanish:
	    getVanish().fromString((String) value);
	    break;
	case UserMeta:
	    getMeta().fromString((String) value);
	    break;
	case PlayTimeRewards:
	    playTimeRewardsFromString((String) value);
	    break;
	case Votifier:
	    votifierVotes = ((Number) value).intValue();
	    break;
	case TotalPlayTime:
	    totalPlayTime = ((Number) value).longValue();
	    break;
	case Warnings:
	    warnings.clear();
	    for (String one : ((String) value).split("\n")) {
		String[] split = one.split("\\|", 4);
		if (split.length < 4)
		    continue;
		CMIWarningCategory cat = CMI.getInstance().getWarningManager().getCategory(split[1]);
		warnings.add(new CMIPlayerWarning(Long.parseLong(split[0]), split[2].isEmpty() ? null : split[2], split[3].isEmpty() ? null : split[3],
		    cat == null ? CMI.getInstance().getWarningManager().getDefaultCategory() : cat));
	    }
	    break;
	case MutedUntil:
	    mutedUntil = ((Number) value).longValue();
	    break;
	case ShadowMutedUntil:
	    shadowMutedUntil = ((Number) value).longValue();
	    break;
	case MutedReason:
	    mutedReason = (String) value;
	    break;
	case Cuffed:
	    cuffed = ((Number) value).intValue() == 1;
	    break;
	case BanReason:
	    getBanEntry().setReason((String) value);
	    break;
	case BannedUntil:
	    getBanEntry().setExpiration(((Number) value).longValue());
	    break;
	case BannedAt:
	    getBanEntry().setCreated(((Number) value).longValue());
	    break;
	case BannedBy:
	    getBanEntry().setSource((String) value);
	    break;
	case Ips:
	    ips.clear();
	    for (String one : ((String) value).split(";")) {
		String[] split = one.split("=");
		if (split.length == 2)
		    ips.put(split[0], Integer.parseInt(split[1]));
	    }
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

    // ---- moderation ----

    private CMIBanEntry banEntry;
    private final Map<String, Integer> ips = new LinkedHashMap<>();

    public boolean hasPermission(CMIPerm perm) {
	Player player = getPlayer(false);
	return player != null && perm.hasPermission(player);
    }

    /**
     * The addresses the user joined from with how often, the last one last.
     */
    public Map<String, Integer> getIps() {
	return ips;
    }

    public String getLastIp() {
	String last = null;
	for (String one : ips.keySet())
	    last = one;
	return last;
    }

    public void addIp(String ip) {
	Integer count = ips.remove(ip);
	ips.put(ip, count == null ? 1 : count + 1);
    }

    public CMIBanEntry getBanEntry() {
	return getBanEntry(true);
    }

    /**
     * The ban entry; without create, null when the user has none.
     */
    public CMIBanEntry getBanEntry(boolean create) {
	if (banEntry == null && create)
	    banEntry = new CMIBanEntry();
	return banEntry;
    }

    /**
     * Takes the reason, times and source of the server's ban entry.
     */
    public void updateBanEntry(org.bukkit.BanEntry entry) {
	CMIBanEntry e = getBanEntry();
	e.setReason(entry.getReason());
	e.setCreated(entry.getCreated() == null ? null : entry.getCreated().getTime());
	e.setExpiration(entry.getExpiration() == null ? null : entry.getExpiration().getTime());
	e.setSource(entry.getSource());
    }

    public boolean isBanned() {
	return banEntry != null && banEntry.getCreated() != null && (banEntry.isPermanent() || banEntry.getLeftTime() > 0);
    }

    /**
     * Bans the user until the date (null for ever), an empty reason giving the default one; an
     * online player is kicked with the ban message.
     */
    public void setBanned(String reason, CommandSender sender, Date until) {
	CMI plugin = CMI.getInstance();
	if (reason == null || reason.isEmpty())
	    reason = plugin.getIM("ban", "defaultReason");
	banEntry = new CMIBanEntry();
	banEntry.setReason(reason);
	banEntry.setCreated(System.currentTimeMillis());
	banEntry.setExpiration(until == null ? null : until.getTime());
	banEntry.setSource(sender == null ? null : sender.getName());
	Bukkit.getBanList(BanList.Type.NAME).addBan(name, reason, until, sender == null ? null : sender.getName());
	saveNow();
	Player player = getPlayer(false);
	if (player != null)
	    player.kickPlayer(getBanMessage());
    }

    /**
     * The text a banned player is refused with: the ban message, its reason and, for a
     * temporary ban, the time left.
     */
    public String getBanMessage() {
	CMI plugin = CMI.getInstance();
	String msg = plugin.getIM("ban", "message") + "\n" + plugin.getIM("ban", "reason", "[reason]", banEntry.getReason());
	if (!banEntry.isPermanent())
	    msg += "\n" + plugin.getIM("tempban", "time", "[time]", plugin.getTimeManager().to24hourShort(banEntry.getLeftTime()));
	return msg;
    }

    public void unBan() {
	banEntry = null;
	Bukkit.getBanList(BanList.Type.NAME).pardon(name);
	saveNow();
    }

    private void saveNow() {
	addForDelayedSave();
	CMI.getInstance().getDbManager().saveBatchAsync(true);
    }

    private Long mutedUntil;
    private Long shadowMutedUntil;
    private String mutedReason;
    private boolean cuffed = false;

    public Long getMutedUntil() {
	return mutedUntil;
    }

    public void setMutedUntil(Long mutedUntil) {
	this.mutedUntil = mutedUntil;
	addForDelayedSave();
    }

    public void setShadowMutedUntil(Long shadowMutedUntil) {
	this.shadowMutedUntil = shadowMutedUntil;
	addForDelayedSave();
    }

    public String getMutedReason() {
	return mutedReason;
    }

    public void setMutedReason(String mutedReason) {
	this.mutedReason = mutedReason;
    }

    public boolean isMuted() {
	return mutedUntil != null && mutedUntil > System.currentTimeMillis();
    }

    public boolean isShadowMuted() {
	return shadowMutedUntil != null && shadowMutedUntil > System.currentTimeMillis();
    }

    public boolean isCuffed() {
	return cuffed;
    }

    public void setCuffed(boolean cuffed) {
	this.cuffed = cuffed;
	addForDelayedSave();
    }

    /**
     * Saves now an offline user, whom no logout will save.
     */
    public void saveIfOffline() {
	if (!isOnline())
	    saveNow();
    }

    private final List<CMIPlayerWarning> warnings = new ArrayList<>();

    /**
     * The warnings still in force, oldest first; expired ones are dropped.
     */
    public List<CMIPlayerWarning> getWarnings() {
	warnings.removeIf(CMIPlayerWarning::isExpired);
	return warnings;
    }

    /**
     * Adds a warning of the category, the default one without; an empty reason leaves it to the
     * category.
     */
    public CMIPlayerWarning addWarning(String givenBy, String reason, CMIWarningCategory category) {
	if (category == null)
	    category = CMI.getInstance().getWarningManager().getDefaultCategory();
	CMIPlayerWarning warning = new CMIPlayerWarning(System.currentTimeMillis(), givenBy, reason == null || reason.isEmpty() ? null : reason, category);
	warnings.add(warning);
	return warning;
    }

    /**
     * The points of the warnings in force.
     */
    public int getWarningPoints() {
	int points = 0;
	for (CMIPlayerWarning one : getWarnings())
	    points += one.getCategory().getPoints();
	return points;
    }

    // ---- player 1 ----

    private Long tfly;
    private Long tgod;

    /**
     * When timed flight ends in epoch milliseconds, 0 until relog, null when not set.
     */
    public Long getTfly() {
	return tfly;
    }

    public void setTfly(Long tfly) {
	this.tfly = tfly;
	addForDelayedSave();
    }

    /**
     * When timed god mode ends in epoch milliseconds, 0 until relog, null when not set.
     */
    public Long getTgod() {
	return tgod;
    }

    public void setTgod(Long tgod) {
	this.tgod = tgod;
	addForDelayedSave();
    }

    /**
     * The online player's experience points in all: those of the levels reached plus the progress
     * in the current one.
     */
    public int getExp() {
	Player player = getPlayer(false);
	if (player == null)
	    return 0;
	int level = player.getLevel();
	int total;
	if (level <= 16)
	    total = level * level + 6 * level;
	else if (level <= 31)
	    total = (int) (2.5 * level * level - 40.5 * level + 360);
	else
	    total = (int) (4.5 * level * level - 162.5 * level + 2220);
	return total + getExpForCurrentLevel();
    }

    /**
     * The experience points gathered in the current level.
     */
    public int getExpForCurrentLevel() {
	Player player = getPlayer(false);
	if (player == null)
	    return 0;
	int level = player.getLevel();
	int toNext = level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
	return Math.round(player.getExp() * toNext);
    }

    private String afkReason;
    private final AfkInfo afkInfo = new AfkInfo();
    private CMIVanish vanish;

    /**
     * When the user went afk; null while active.
     */
    public static class AfkInfo {
	private Long afkFrom;

	public Long getAfkFrom() {
	    return afkFrom;
	}
    }

    public AfkInfo getAfkInfo() {
	return afkInfo;
    }

    public String getAfkReason() {
	return afkReason;
    }

    public void setAfkReason(String afkReason) {
	this.afkReason = afkReason;
    }

    /**
     * Sends the online user afk (unless a CMIAfkEnterEvent listener cancels it) or back, telling
     * everyone online; leaving afk forgets the reason.
     */
    public void setAfk(boolean afk, com.Quarilor.CMI.events.CMIAfkEnterEvent.AfkType type) {
	Player player = getPlayer(false);
	if (player == null || afk == isAfk())
	    return;
	if (afk) {
	    com.Quarilor.CMI.events.CMIAfkEnterEvent event = new com.Quarilor.CMI.events.CMIAfkEnterEvent(player, type);
	    Bukkit.getPluginManager().callEvent(event);
	    if (event.isCancelled())
		return;
	    afkInfo.afkFrom = System.currentTimeMillis();
	} else
	    afkInfo.afkFrom = null;
	setAfk(afk);
	CMI plugin = CMI.getInstance();
	Snd snd = new Snd().setSender(player).setTarget(player);
	String msg = afk ? plugin.getMsg(com.Quarilor.CMI.Locale.LC.afk_enter, snd, "[reason]", afkReason == null ? "" : afkReason)
	    : plugin.getMsg(com.Quarilor.CMI.Locale.LC.afk_leave, snd);
	if (!afk)
	    afkReason = null;
	plugin.broadcastMessage(player, msg, true);
    }

    public CMIVanish getVanish() {
	if (vanish == null)
	    vanish = new CMIVanish(this);
	return vanish;
    }

    private com.Quarilor.CMI.Modules.PlayerMeta.PlayerMeta meta;
    private int votifierVotes = 0;
    private long totalPlayTime = 0;

    public com.Quarilor.CMI.Modules.PlayerMeta.PlayerMeta getMeta() {
	if (meta == null)
	    meta = new com.Quarilor.CMI.Modules.PlayerMeta.PlayerMeta();
	return meta;
    }

    public int getVotifierVotes() {
	return votifierVotes;
    }

    public void setVotifierVotes(int votifierVotes) {
	this.votifierVotes = votifierVotes;
    }

    /**
     * The name; with load, the online player's current one.
     */
    public String getName(boolean load) {
	Player player = load ? getPlayer(false) : null;
	return player != null ? player.getName() : name;
    }

    public long getTotalPlayTime() {
	return getTotalPlayTime(false);
    }

    /**
     * Play time in milliseconds; with update and online it is read anew from the play statistic
     * (PlayTimeFromStats) or from the ticks lived.
     */
    public long getTotalPlayTime(boolean update) {
	Player player = getPlayer(false);
	if (update && player != null)
	    totalPlayTime = (CMI.getInstance().getConfigManager().PlayTimeFromStats ? player.getStatistic(org.bukkit.Statistic.PLAY_ONE_MINUTE)
		: player.getTicksLived()) * 50L;
	return totalPlayTime;
    }

    /**
     * The statistic of the online player; time in milliseconds.
     */
    public Long getStatistic(com.Quarilor.CMI.Modules.Statistics.StatsManager.CMIStatistic stat, String subType) {
	long raw = CMI.getInstance().getStatsManager().getRaw(getPlayer(false), stat, subType);
	return stat.getType() == com.Quarilor.CMI.Modules.Statistics.StatsManager.svt.Time ? raw * 50 : raw;
    }

    private final java.util.HashMap<com.Quarilor.CMI.Modules.PlayTimeRewards.PTRRepeat, Long> repeatableRewards = new java.util.HashMap<>();
    private final java.util.Set<com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime> oneTimeRewards = new java.util.HashSet<>();

    /**
     * Repeating play time rewards and the play time their current period started at.
     */
    public java.util.HashMap<com.Quarilor.CMI.Modules.PlayTimeRewards.PTRRepeat, Long> getRepeatableRewards() {
	return repeatableRewards;
    }

    /**
     * One-time play time rewards already claimed.
     */
    public java.util.Set<com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime> getOneTimeRewards() {
	return oneTimeRewards;
    }

    public boolean isClaimedReward(com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime reward) {
	return oneTimeRewards.contains(reward);
    }

    /**
     * "r:name=start" for repeating and "o:name" for claimed one-time rewards, split by ';'.
     */
    private String playTimeRewardsToString() {
	StringBuilder sb = new StringBuilder();
	for (Map.Entry<com.Quarilor.CMI.Modules.PlayTimeRewards.PTRRepeat, Long> one : repeatableRewards.entrySet())
	    sb.append(sb.length() == 0 ? "" : ";").append("r:").append(one.getKey().getName()).append('=').append(one.getValue());
	for (com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime one : oneTimeRewards)
	    sb.append(sb.length() == 0 ? "" : ";").append("o:").append(one.getName());
	return sb.length() == 0 ? null : sb.toString();
    }

    private void playTimeRewardsFromString(String text) {
	com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager manager = CMI.getInstance().getPlayTimeRewardManager();
	for (String one : text.split(";")) {
	    if (one.startsWith("r:") && one.contains("=")) {
		com.Quarilor.CMI.Modules.PlayTimeRewards.PTRRepeat r = manager.getRepeatingRewardByName(one.substring(2, one.indexOf('=')));
		if (r != null)
		    repeatableRewards.put(r, Long.parseLong(one.substring(one.indexOf('=') + 1)));
	    } else if (one.startsWith("o:")) {
		com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime o = manager.getOneTimeRewardByName(one.substring(2));
		if (o != null)
		    oneTimeRewards.add(o);
	    }
	}
    }
}
