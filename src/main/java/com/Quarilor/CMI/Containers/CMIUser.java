/*
 * Keeps one player's lasting state: identity, bans, mutes, jail, warnings, notes, chat, homes,
 * kits, money, play time and rewards. It turns that state into database columns and back.
 * getDbValue and setDbValue give each UserTablesFields column a field, storing lists as text
 * joined by ';' or '\n' and flags as 1 or 0. Setters that change saved state call
 * addForDelayedSave, which queues the user with the database manager; saveNow also starts a batch
 * save at once, and bans, jail, alerts and notes use it. Anything that needs the live player
 * resolves it with getPlayer(false) and does nothing, or returns null or 0, while the player is
 * offline.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;
import com.Quarilor.CMI.Modules.ChatFormat.ChatRoom;
import com.Quarilor.CMI.Modules.Cooldowns.CommandCooldowns;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;
import com.Quarilor.CMI.Modules.Economy.CMIEconomyAccount;
import com.Quarilor.CMI.Modules.Economy.EconomyManager;
import com.Quarilor.CMI.Modules.FlightCharge.CMIFlightCharge;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.Modules.Kits.Kit;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.PlayTime.CMIPlayTime;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PTROneTime;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PTRRepeat;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager;
import com.Quarilor.CMI.Modules.PlayerMeta.PlayerMeta;
import com.Quarilor.CMI.Modules.Ranks.CMIRank;
import com.Quarilor.CMI.Modules.Ranks.RankManager;
import com.Quarilor.CMI.Modules.Spawners.PlayerCharge;
import com.Quarilor.CMI.Modules.Statistics.StatsManager;
import com.Quarilor.CMI.Modules.Warnings.CMIPlayerWarning;
import com.Quarilor.CMI.Modules.Warnings.CMIWarningCategory;
import com.Quarilor.CMI.events.CMIAfkEnterEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * A player the plugin knows, online or not, kept in the database.
 */
public class CMIUser {

    /**
     * The database row id; it stays 0 until setId gives one.
     */
    private int id = 0;
    private final UUID uuid;
    private String name;
    private String displayName;
    /**
     * Epoch milliseconds, null when unknown; setLastLogin and setLastLogoff turn 0 into null, and
     * getLastLogin turns null back into 0.
     */
    private Long lastLoginTime;
    private Long lastLogoffTime;
    /**
     * Plain flags; setAfk(boolean) only flips afk, while setAfk(boolean, AfkType) also fires the
     * event, stamps afkInfo and broadcasts.
     */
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
	// getPlayer(false) keeps an offline user from loading a data file. The online name is cached
	// in displayName so that it is still returned after the player leaves.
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
     * The online player; while offline, with load, the player as his data file keeps him (loaded
     * through the version adapter; null without one), else null.
     */
    public Player getPlayer(boolean load) {
	Player player = Bukkit.getPlayer(uuid);
	// The version adapter is asked only when the player is offline, load is set and an adapter
	// exists. getPlayer() passes true, so every method in this class that only needs an online
	// player passes false itself.
	if (player != null || !load || CMI.getInstance().getNMS() == null)
	    return player;
	return CMI.getInstance().getNMS().getPlayer(this);
    }

    public boolean isOnline() {
	// Passes false so that a check for being online never loads an offline player's data.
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
	// Offline users have no group here, since the permissions manager is asked with a live Player.
	return player == null ? null : CMI.getInstance().getPermissionsManager().getMainGroup(player);
    }

    public void addForDelayedSave() {
	// Only queues the user; the database manager writes it with its next batch, or at once when
	// saveNow asks for a batch.
	CMI.getInstance().getDbManager().addForSave(this);
    }
    /**
     * The value kept in a database column; null for a column nothing fills.
     */
    public Object getDbValue(UserTablesFields field) {
	// Each case returns the value in the shape that setDbValue reads back. Most flags are stored
	// as 1 or 0, but noPayToggled and Cuffed store null instead of 0, and setDbValue reads both of
	// these with a plain cast.
	switch (field) {
	case PlaytimeOptimized:
	    return cmiPlayTime.toString();
	case LogOutLocation:
	    return CMILocation.toDbString(logOutLocation);
	case Skin:
	    return skin;
	case Rank:
	    return rankName;
	case pTime:
	    // -1 means the player sees the world's time; it is stored as null, and setDbValue turns
	    // null back into -1.
	    return pTime == -1 ? null : String.valueOf(pTime);
	case Flying:
	    return flying ? 1 : 0;
	case JoinedCounter:
	    return joinedCounter ? 1 : 0;
	case SignShiftEdit:
	    return shiftEdit ? 1 : 0;
	case FakeAccount:
	    return fakeAccount ? 1 : 0;
	case LockedIps:
	    // For example, the locked list ["a", "b"] is stored as "a;b", and setDbValue splits it on
	    // ';'.
	    return lockedIps.isEmpty() ? null : String.join(";", lockedIps);
	case Kits:
	    return kitsToString();
	case Charges:
	    return pCharge == null ? null : pCharge.toString();
	case FlightCharge:
	    // A charge of zero or less is stored as null, so an empty charge leaves the column blank.
	    return flightCharge.getSafeCharge() <= 0 ? null : String.valueOf(flightCharge.getSafeCharge());
	case flightChargeEnabled:
	    return flightCharge.isEnabled() ? 1 : 0;
	case tFly:
	    return tfly;
	case tGod:
	    return tgod;
	case UserMeta:
	    return getMeta().getMap().isEmpty() ? null : getMeta().toString();
	case Votifier:
	    return votifierVotes;
	case TotalPlayTime:
	    // Passes true so that an online player's play time is read fresh from the server just
	    // before it is written.
	    return getTotalPlayTime(true);
	case PlayTimeRewards:
	    return playTimeRewardsToString();
	case Jail:
	    // Stored as "name:cell", for example jail "main" with cell 3 as "main:3". The until and
	    // reason columns below are written only while a jail name is set.
	    return jailName == null ? null : jailName + ":" + jailCellId;
	case JailedUntil:
	    return jailName == null ? null : jailedUntil;
	case JailReason:
	    return jailName == null ? null : jailedReason;
	case Notes:
	    if (notes.isEmpty())
		return null;
	    // Each note becomes "time|sender|text", one per line. Newlines inside the text turn into
	    // spaces so that reading back with split("\n") cannot break one note into two.
	    StringBuilder ns = new StringBuilder();
	    for (PlayerNote one : notes)
		ns.append(ns.length() == 0 ? "" : "\n").append(one.getTime()).append('|').append(one.getSender()).append('|').append(one.getNote().replace("\n", " "));
	    return ns.toString();
	case AlertUntil:
	    return alertUntil;
	case AlertReason:
	    return alertReason;
	case PreviousNames:
	    if (previousNames.isEmpty())
		return null;
	    // Stored as "name=firstSeen" pairs joined by ';', in the order of the LinkedHashMap.
	    StringBuilder pn = new StringBuilder();
	    for (Map.Entry<String, Long> one : previousNames.entrySet())
		pn.append(pn.length() == 0 ? "" : ";").append(one.getKey()).append('=').append(one.getValue());
	    return pn.toString();
	case DeathLocation:
	    return CMILocation.toDbString(deathLoc);
	case Homes:
	    return homesToDbString();
	case teleportToggled:
	    return teleportToggled ? 1 : 0;
	case TeleportLocation:
	    return CMILocation.toDbString(lastTeleportLocation);
	case TagSound:
	    return tagSound ? 1 : 0;
	case NamePlate:
	    // Prefix, suffix and the colour's code character go on three lines, with a missing part
	    // left empty. For example, prefix "&a", no suffix and colour RED give "&a\n\nc". When all
	    // three are null the column is null.
	    return namePlatePrefix == null && namePlateSuffix == null && namePlateNameColor == null ? null
		: (namePlatePrefix == null ? "" : namePlatePrefix) + "\n" + (namePlateSuffix == null ? "" : namePlateSuffix) + "\n"
		    + (namePlateNameColor == null ? "" : String.valueOf(namePlateNameColor.getChar()));
	case Glow:
	    return glow == null ? null : String.valueOf(glow.getChar());
	case NickName:
	    return nickName;
	case Mail:
	    // Each mail's toString takes its own line; setDbValue rebuilds the mails with
	    // PlayerMail.fromString line by line.
	    return mails.isEmpty() ? null : String.join("\n", mails.stream().map(PlayerMail::toString).toArray(String[]::new));
	case Spy:
	    return spy ? 1 : 0;
	case Vanish:
	    return vanish == null ? null : vanish.toString();
	case Balance:
	    // Only the default group's balance goes in this column; the balances of other groups go
	    // into the Economy column as text.
	    return getEconomyAccount().getBalance(CMI.getInstance().getEconomyManager().getDefaultGroup());
	case Economy:
	    return getEconomyAccount().getOtherGroupsText();
	case noPayToggled:
	    return noPayToggled ? 1 : null;
	case Ignores:
	    StringBuilder is = new StringBuilder();
	    for (UUID one : ignores)
		is.append(is.length() == 0 ? "" : ";").append(one);
	    return is.length() == 0 ? null : is.toString();
	case Warnings:
	    // getWarnings() first drops expired warnings, so they are never written back.
	    getWarnings();
	    if (warnings.isEmpty())
		return null;
	    StringBuilder ws = new StringBuilder();
	    // Each warning becomes "givenAt|category|givenBy|reason". A null giver or reason is
	    // written empty, and setDbValue turns it back into null.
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
	    // The four ban columns all come from the same entry and are all null once unBan has
	    // cleared it.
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
	    // Pairs of "address=count" follow the insertion order, so the address joined from last is
	    // still last after a reload, and getLastIp keeps working.
	    for (Map.Entry<String, Integer> one : ips.entrySet())
		sb.append(sb.length() == 0 ? "" : ";").append(one.getKey()).append('=').append(one.getValue());
	    return sb.toString();
	case CommandSpy:
	    return commandSpy ? 1 : 0;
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
	// Each case casts the value to what the column gives: String for text and Number for numbers.
	// Cases without a null test cast directly and need a non-null value; cases with one treat null
	// as empty or false.
	switch (field) {
	case PlaytimeOptimized:
	    cmiPlayTime.fromString((String) value);
	    break;
	case LogOutLocation:
	    logOutLocation = CMILocation.fromDbString((String) value);
	    break;
	case Skin:
	    skin = (String) value;
	    break;
	case Rank:
	    rankName = (String) value;
	    break;
	case pTime:
	    pTime = value == null ? -1 : Long.parseLong((String) value);
	    break;
	case Flying:
	    // A null value, or any number but 1, reads as false.
	    flying = value != null && ((Number) value).intValue() == 1;
	    break;
	case JoinedCounter:
	    joinedCounter = value != null && ((Number) value).intValue() == 1;
	    break;
	case SignShiftEdit:
	    shiftEdit = value != null && ((Number) value).intValue() == 1;
	    break;
	case FakeAccount:
	    fakeAccount = value != null && ((Number) value).intValue() == 1;
	    break;
	case LockedIps:
	    // The list is cleared first so that loading again replaces entries instead of adding to
	    // them; the same holds for the other list and map columns below.
	    lockedIps.clear();
	    if (value != null)
		lockedIps.addAll(Arrays.asList(((String) value).split(";")));
	    break;
	case Kits:
	    kitsFromString((String) value);
	    break;
	case Charges:
	    getPCharge().fromString((String) value);
	    break;
	case FlightCharge:
	    // String.valueOf lets both a number and its text form parse as a double.
	    flightCharge.setCharge(Double.parseDouble(String.valueOf(value)));
	    break;
	case flightChargeEnabled:
	    flightCharge.setEnabled(((Number) value).intValue() != 0);
	    break;
	case tFly:
	    tfly = ((Number) value).longValue();
	    break;
	case tGod:
	    tgod = ((Number) value).longValue();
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
	case Jail:
	    String[] jail = ((String) value).split(":");
	    jailName = jail[0];
	    // "main:3" gives jail "main" and cell 3; "main" alone gives cell 0.
	    jailCellId = jail.length > 1 ? Integer.parseInt(jail[1]) : 0;
	    break;
	case JailedUntil:
	    jailedUntil = ((Number) value).longValue();
	    break;
	case JailReason:
	    jailedReason = (String) value;
	    break;
	case Notes:
	    notes.clear();
	    for (String one : ((String) value).split("\n")) {
		// The limit of 3 keeps any '|' inside the note's text; lines with fewer than three parts
		// are skipped. "100|Staff|was here" gives time 100, sender "Staff" and text "was here".
		String[] split = one.split("\\|", 3);
		if (split.length == 3)
		    notes.add(new PlayerNote(split[1], Long.parseLong(split[0]), split[2]));
	    }
	    break;
	case AlertUntil:
	    alertUntil = ((Number) value).longValue();
	    break;
	case AlertReason:
	    alertReason = (String) value;
	    break;
	case PreviousNames:
	    previousNames.clear();
	    for (String one : ((String) value).split(";")) {
		// Splitting on '=' with no limit means a part with more than one '=' has more than two
		// pieces and is dropped.
		String[] split = one.split("=");
		if (split.length == 2)
		    previousNames.put(split[0], Long.parseLong(split[1]));
	    }
	    break;
	case DeathLocation:
	    deathLoc = CMILocation.fromDbString((String) value);
	    break;
	case Homes:
	    homes.clear();
	    if (value != null)
		for (String line : ((String) value).split("\n")) {
		    // Blank lines and lines that CmiHome.fromDbString cannot parse are skipped. A later
		    // home whose lower-case name matches an earlier one replaces it.
		    CmiHome home = line.isEmpty() ? null : CmiHome.fromDbString(line);
		    if (home != null)
			homes.put(home.getName().toLowerCase(), home);
		}
	    break;
	case teleportToggled:
	    teleportToggled = value != null && ((Number) value).intValue() == 1;
	    break;
	case TeleportLocation:
	    lastTeleportLocation = CMILocation.fromDbString((String) value);
	    break;
	case TagSound:
	    tagSound = ((Number) value).intValue() == 1;
	    break;
	case NamePlate:
	    // The -1 limit keeps trailing empty strings, so "&a\n\n" still gives three parts and the
	    // empty ones become null.
	    String[] plate = String.valueOf(value).split("\n", -1);
	    namePlatePrefix = plate[0].isEmpty() ? null : plate[0];
	    namePlateSuffix = plate.length < 2 || plate[1].isEmpty() ? null : plate[1];
	    // Only the first character is used, through ChatColor.getByChar.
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
	    // Lines that PlayerMail.fromString turns into null are left out.
	    for (String one : String.valueOf(value).split("\n")) {
		PlayerMail mail = PlayerMail.fromString(one);
		if (mail != null)
		    mails.add(mail);
	    }
	    break;
	case Spy:
	    spy = ((Number) value).intValue() == 1;
	    break;
	case Vanish:
	    getVanish().fromString(String.valueOf(value));
	    break;
	case Balance:
	    getEconomyAccount().loadDefaultBalance(((Number) value).doubleValue());
	    break;
	case Economy:
	    getEconomyAccount().loadOtherGroupsText((String) value);
	    break;
	case noPayToggled:
	    noPayToggled = ((Number) value).intValue() == 1;
	    break;
	case Ignores:
	    ignores.clear();
	    // Empty parts are skipped, so "" or a trailing ';' adds no id. UUID.fromString throws on a
	    // part that is not a valid id.
	    for (String one : ((String) value).split(";"))
		if (!one.isEmpty())
		    ignores.add(UUID.fromString(one));
	    break;
	case Warnings:
	    warnings.clear();
	    for (String one : ((String) value).split("\n")) {
		// The limit of 4 keeps any '|' inside the reason, and lines with fewer than four parts are
		// skipped.
		String[] split = one.split("\\|", 4);
		if (split.length < 4)
		    continue;
		// A category name the warning manager no longer knows falls back to the default category,
		// so the warning is kept rather than lost.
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
	    // getBanEntry() creates the entry when it is missing, so the four ban columns fill the
	    // same entry in whatever order they arrive.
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
	case CommandSpy:
	    commandSpy = value != null && ((Number) value).intValue() == 1;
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

    /**
     * Null means no ban is known; getBanEntry(false) reads it without creating one.
     */
    private CMIBanEntry banEntry;
    /**
     * Insertion order matters: addIp moves each address to the end, so iteration ends at the
     * address joined from last.
     */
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

    /**
     * Walks to the last key; null when no address is known. After addIp("a"), addIp("b") and
     * addIp("a"), the order is b, a with counts 1 and 2, so "a" is returned.
     */
    public String getLastIp() {
	String last = null;
	for (String one : ips.keySet())
	    last = one;
	return last;
    }

    public void addIp(String ip) {
	// Removing before putting is what moves a known address to the end; a plain put on an existing
	// key would keep its old place.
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
    public void updateBanEntry(BanEntry entry) {
	// Creates the entry when needed. Dates become epoch milliseconds, and a null created or
	// expiration date stays null.
	CMIBanEntry e = getBanEntry();
	e.setReason(entry.getReason());
	e.setCreated(entry.getCreated() == null ? null : entry.getCreated().getTime());
	e.setExpiration(entry.getExpiration() == null ? null : entry.getExpiration().getTime());
	e.setSource(entry.getSource());
    }

    public boolean isBanned() {
	// A created time is required, so an entry filled only with a reason does not count. It must
	// then be permanent or have time left.
	return banEntry != null && banEntry.getCreated() != null && (banEntry.isPermanent() || banEntry.getLeftTime() > 0);
    }

    /**
     * Bans the user until the date (null for ever), an empty reason giving the default one; an
     * online player is kicked with the ban message.
     */
    public void setBanned(String reason, CommandSender sender, Date until) {
	CMI plugin = CMI.getInstance();
	// A null or empty reason takes the locale's "ban" "defaultReason" text, which both the entry
	// and the server ban list then receive.
	if (reason == null || reason.isEmpty())
	    reason = plugin.getIM("ban", "defaultReason");
	// A new entry replaces any older one completely rather than merging with it.
	banEntry = new CMIBanEntry();
	banEntry.setReason(reason);
	banEntry.setCreated(System.currentTimeMillis());
	banEntry.setExpiration(until == null ? null : until.getTime());
	banEntry.setSource(sender == null ? null : sender.getName());
	// The name is also added to the server's own name ban list; a null until gives a ban with no
	// end there.
	Bukkit.getBanList(BanList.Type.NAME).addBan(name, reason, until, sender == null ? null : sender.getName());
	saveNow();
	// The kick comes after the save, and the message is built from the entry just set.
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
	// Reads banEntry without a null check, so this must only be called while an entry exists, as
	// isBanned or setBanned ensure.
	String msg = plugin.getIM("ban", "message") + "\n" + plugin.getIM("ban", "reason", "[reason]", banEntry.getReason());
	if (!banEntry.isPermanent())
	    msg += "\n" + plugin.getIM("tempban", "time", "[time]", plugin.getTimeManager().to24hourShort(banEntry.getLeftTime()));
	return msg;
    }

    public void unBan() {
	banEntry = null;
	// Clears both the local entry and the server's name ban, then writes the user at once.
	Bukkit.getBanList(BanList.Type.NAME).pardon(name);
	saveNow();
    }

    private void saveNow() {
	addForDelayedSave();
	// Queues the user and asks for a batch save right away instead of waiting for the next
	// scheduled batch.
	CMI.getInstance().getDbManager().saveBatchAsync(true);
    }

    /**
     * Epoch milliseconds. isMuted and isShadowMuted compare them with the current time, so an
     * expired mute needs no clearing.
     */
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

    /**
     * Unlike setMutedUntil, this queues no save; the reason is written with the user's next save.
     */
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
	// Online users are left to the usual delayed saving.
	if (!isOnline())
	    saveNow();
    }

    /**
     * Expired warnings are pruned only when getWarnings runs, so reading the field directly can
     * include them.
     */
    private final List<CMIPlayerWarning> warnings = new ArrayList<>();

    /**
     * The warnings still in force, oldest first; expired ones are dropped.
     */
    public List<CMIPlayerWarning> getWarnings() {
	// removeIf changes the stored list, so expired warnings are forgotten for good, not just
	// filtered from the result.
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
	// Stamped with the current time. The warning is only added to the list; no save is queued
	// here.
	CMIPlayerWarning warning = new CMIPlayerWarning(System.currentTimeMillis(), givenBy, reason == null || reason.isEmpty() ? null : reason, category);
	warnings.add(warning);
	return warning;
    }

    /**
     * The points of the warnings in force.
     */
    public int getWarningPoints() {
	// Sums the category points of the warnings in force. Two warnings worth 3 and one worth 5 give
	// 11.
	int points = 0;
	for (CMIPlayerWarning one : getWarnings())
	    points += one.getCategory().getPoints();
	return points;
    }

    private boolean commandSpy = false;

    public boolean isCommandSpy() {
	return commandSpy;
    }

    public void setCommandSpy(boolean commandSpy, boolean save) {
	// The save flag lets a caller change several settings and queue the user only once.
	this.commandSpy = commandSpy;
	if (save)
	    addForDelayedSave();
    }

    /**
     * Created by getEconomyAccount on first use and bound to this user.
     */
    private CMIEconomyAccount economyAccount;
    private boolean noPayToggled = false;
    private final Set<UUID> ignores = new HashSet<>();

    public CMIEconomyAccount getEconomyAccount() {
	if (economyAccount == null)
	    economyAccount = new CMIEconomyAccount(this);
	return economyAccount;
    }

    /**
     * The balance in the world group the user is in.
     */
    public double getBalance() {
	return getEconomyAccount().getBalance();
    }

    public boolean hasMoney(double amount) {
	return getEconomyAccount().hasMoney(amount);
    }

    public void deposit(double amount) {
	getEconomyAccount().deposit(amount);
    }

    public boolean withdraw(double amount) {
	return getEconomyAccount().withdraw(amount);
    }

    public String getFormatedBalance() {
	return getFormatedBalance(false);
    }

    /**
     * The balance formatted, with shorts as 1.5k.
     */
    public String getFormatedBalance(boolean shorts) {
	EconomyManager econ = CMI.getInstance().getEconomyManager();
	// formatShort gives shortened numbers for the balance; format gives the full one.
	return shorts ? econ.formatShort(getBalance()) : econ.format(getBalance());
    }

    public boolean isNoPayToggled() {
	return noPayToggled;
    }

    /**
     * True when the user ignores the player (the Ignores column: ids separated by ';').
     */
    public boolean isIgnoring(UUID uuid) {
	return ignores.contains(uuid);
    }

    /**
     * The name; with update, the online player's current one first.
     */
    public String getName(boolean update) {
	// Without update, or while offline, the stored name is returned.
	Player player = update ? getPlayer(false) : null;
	return player != null ? player.getName() : name;
    }
    /**
     * No database column maps silenceMode or acceptingPM, so they return to these defaults
     * whenever the user object is built again.
     */
    private boolean silenceMode = false;
    private boolean acceptingPM = true;
    private boolean spy = false;
    private CMIVanish vanish;
    private ChatRoom chatRoom;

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

    /**
     * Built on first use and bound to this user, so setDbValue's Vanish case can fill it before
     * anything else asks for it.
     */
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

    /**
     * addMail can queue a save, but removeMail and clearMails do not, so their changes are written
     * with the next save.
     */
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
	// Never negative; a user with no recorded login gives 0.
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
	// Does nothing offline, so the nick name only shows once the player is online and this runs
	// again.
	Player player = getPlayer(false);
	if (player == null)
	    return;
	// ChatColor.RESET is appended so that the nick's colours do not spill into the text that
	// follows the name.
	player.setDisplayName(nickName == null ? name : ChatColor.translateAlternateColorCodes('&', nickName) + ChatColor.RESET);
	if (tabList)
	    player.setPlayerListName(player.getDisplayName());
	// Caches the result for getDisplayName(false) and for offline reads.
	displayName = player.getDisplayName();
    }

    /**
     * The display name as shown now; with update, read again from the online player.
     */
    public String getDisplayName(boolean update) {
	// Without update, the cached value is returned, and the player is looked up only when nothing
	// is cached yet.
	return update ? getDisplayName() : displayName == null ? getDisplayName() : displayName;
    }

    /**
     * Prefix and suffix hold '&' colour codes and null for none. When glow is set, reaplyNamePlate
     * gives it priority over namePlateNameColor.
     */
    private String namePlatePrefix;
    private String namePlateSuffix;
    private ChatColor namePlateNameColor;
    private ChatColor glow;

    public String getNamePlatePrefix() {
	return namePlatePrefix;
    }

    public void setNamePlatePrefix(String namePlatePrefix) {
	// An empty string becomes null, so getDbValue's check that all parts are null stays right.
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
	// The team name is "cmi" plus the name, cut to 16 characters. "VeryLongPlayerName" gives
	// "cmiVeryLongPlaye".
	String teamName = ("cmi" + player.getName()).length() > 16 ? ("cmi" + player.getName()).substring(0, 16) : "cmi" + player.getName();
	// An existing team is reused, so calling this again only updates its prefix, suffix and
	// colour.
	Team team = board.getTeam(teamName);
	if (team == null)
	    team = board.registerNewTeam(teamName);
	String prefix = namePlatePrefix == null ? "" : ChatColor.translateAlternateColorCodes('&', namePlatePrefix);
	// The glow colour's code goes before the translated prefix.
	team.setPrefix(glow == null ? prefix : glow + prefix);
	team.setSuffix(namePlateSuffix == null ? "" : ChatColor.translateAlternateColorCodes('&', namePlateSuffix));
	// The team colour is the glow colour, else the name colour, else RESET; the team colour is
	// also what gives a glowing player's outline its colour.
	team.setColor(glow != null ? glow : namePlateNameColor != null ? namePlateNameColor : ChatColor.RESET);
	// The player is put in the team on every call, including when the team already existed.
	team.addEntry(player.getName());
    }

    private final PlayerMeta meta = new PlayerMeta();

    public PlayerMeta getMeta() {
	return meta;
    }

    /**
     * Starts true, so a new user hears tag sounds until turned off.
     */
    private boolean tagSound = true;

    public boolean isTagSound() {
	return tagSound;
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
	// Returns "" offline or without an enabled Vault, so callers never get null.
	if (player == null || !Bukkit.getPluginManager().isPluginEnabled("Vault"))
	    return "";
	try {
	    // Vault's Chat class is loaded by reflection through Vault's own class loader, so this
	    // class runs even when Vault is absent.
	    Class<?> service = Class.forName("net.milkbowl.vault.chat.Chat", true, Bukkit.getPluginManager().getPlugin("Vault").getClass().getClassLoader());
	    RegisteredServiceProvider<?> rsp = Bukkit.getServicesManager().getRegistration(service);
	    // Calls getPlayerPrefix or getPlayerSuffix, the name passed in, on the registered provider
	    // with the Player. A missing provider gives "".
	    Object value = rsp == null ? null : service.getMethod(method, Player.class).invoke(rsp.getProvider(), player);
	    return value == null ? "" : value.toString();
	} catch (Exception e) {
	    // Any reflection or provider failure turns into an empty prefix or suffix.
	    return "";
	}
    }

    private boolean teleportToggled = false;
    private CMILocation lastTeleportLocation;

    public boolean isTeleportToggled() {
	return teleportToggled;
    }

    /**
     * With save, the change is written to the database.
     */
    public void setTeleportToggled(boolean teleportToggled, boolean save) {
	this.teleportToggled = teleportToggled;
	if (save)
	    addForDelayedSave();
    }

    /**
     * Where the player is while online; null while offline.
     */
    public Location getLocation() {
	Player player = getPlayer(false);
	return player == null ? null : player.getLocation();
    }

    public World getWorld() {
	Location loc = getLocation();
	return loc == null ? null : loc.getWorld();
    }

    /**
     * The place the player left with the last teleport, for back.
     */
    public CMILocation getLastTeleportLocation() {
	return lastTeleportLocation;
    }

    public void setLastTeleportLocation(Location loc) {
	// The Bukkit location is wrapped in a CMILocation; null clears the stored place.
	lastTeleportLocation = loc == null ? null : new CMILocation(loc);
	addForDelayedSave();
    }

    /**
     * Keyed by lower-case name, so lookups ignore case and the map keeps the order homes were set
     * in.
     */
    private final Map<String, CmiHome> homes = new LinkedHashMap<>();

    /**
     * The home by name, case ignored; null without a name or such a home.
     */
    public CmiHome getHome(String name) {
	// The name is lower-cased to match the keys, so "Base" and "base" find the same home.
	return name == null ? null : homes.get(name.toLowerCase());
    }

    /**
     * The homes by lower case name, in the order they were set.
     */
    public Map<String, CmiHome> getHomes() {
	return homes;
    }

    /**
     * The homes in the list slot; null when none is.
     */
    public List<CmiHome> getHomesBySlot(int slot) {
	List<CmiHome> list = new ArrayList<>();
	// Homes with a null slot never match. No match gives null, not an empty list.
	for (CmiHome one : homes.values())
	    if (one.getSlot() != null && one.getSlot() == slot)
		list.add(one);
	return list.isEmpty() ? null : list;
    }

    public void addHome(CmiHome home, boolean save) {
	// A name matching an existing one, ignoring case, replaces that home; LinkedHashMap keeps the
	// old home's place in the order.
	homes.put(home.getName().toLowerCase(), home);
	if (save)
	    addForDelayedSave();
    }

    public void removeHome(CmiHome home) {
	homes.remove(home.getName().toLowerCase());
	addForDelayedSave();
    }

    private String homesToDbString() {
	// Homes are stored one per line in map order, as toDbString gives them; Homes in setDbValue
	// reads them back line by line.
	if (homes.isEmpty())
	    return null;
	StringBuilder sb = new StringBuilder();
	for (CmiHome one : homes.values())
	    sb.append(sb.length() == 0 ? "" : "\n").append(one.toDbString());
	return sb.toString();
    }

    private CMILocation deathLoc;

    /**
     * Where the player died last, for dback.
     */
    public CMILocation getDeathLoc() {
	return deathLoc;
    }

    public void setDeathLoc(Location loc) {
	deathLoc = loc == null ? null : new CMILocation(loc);
	addForDelayedSave();
    }

    /**
     * The compass direction the online player faces; null while offline.
     */
    public CMIDirection getLookDirection() {
	Location loc = getLocation();
	return loc == null ? null : CMIDirection.getFromYaw(loc.getYaw());
    }

    /**
     * The facing in whole degrees clockwise from south, 0 to 359.
     */
    public int getLookDirectionInDegrees() {
	Location loc = getLocation();
	// Java's % can be negative, so 360 is added before taking % again. Yaw -90 gives 270, yaw 450
	// gives 90, and 359.7 truncates to 359. An offline player gives 0.
	return loc == null ? 0 : (int) (((loc.getYaw() % 360) + 360) % 360);
    }

    private final List<PlayerNote> notes = new ArrayList<>();
    private Long alertUntil;
    private String alertReason;
    private final Map<String, Long> previousNames = new LinkedHashMap<>();

    public List<PlayerNote> getNotes() {
	return notes;
    }

    /**
     * Adds the note, saving the user now when save is set.
     */
    public void addNote(PlayerNote note, boolean save) {
	// With save the user is written at once; otherwise the note waits for the next batch.
	notes.add(note);
	if (save)
	    saveNow();
	else
	    addForDelayedSave();
    }

    /**
     * Until when staff is told of this player's login; null when no alert is set or it ran out.
     */
    public Long getAlertUntil() {
	// An alert whose time has passed is cleared here when read, and the cleared state is written
	// with the next save.
	if (alertUntil != null && alertUntil < System.currentTimeMillis())
	    alertUntil = null;
	return alertUntil;
    }

    public void setAlertUntil(Long alertUntil) {
	// Saves at once by default.
	setAlertUntil(alertUntil, true);
    }

    /**
     * Sets the alert time, saving the user now when save is set, else with the next batch.
     */
    public void setAlertUntil(Long alertUntil, boolean save) {
	this.alertUntil = alertUntil;
	if (save)
	    saveNow();
	else
	    addForDelayedSave();
    }

    public String getAlertReason() {
	return alertReason;
    }

    public void setAlertReason(String alertReason) {
	this.alertReason = alertReason;
	addForDelayedSave();
    }

    /**
     * The last login time; when none is known, the current time with orNow, else 0.
     */
    public long getLastLogin(boolean orNow) {
	// A user never seen gives either the current time or 0, as orNow chooses.
	return lastLoginTime != null ? lastLoginTime : orNow ? System.currentTimeMillis() : 0L;
    }

    /**
     * The last logoff time; when none is known, the current time with orNow, else 0.
     */
    public long getLastLogoff(boolean orNow) {
	return lastLogoffTime != null ? lastLogoffTime : orNow ? System.currentTimeMillis() : 0L;
    }

    public long getLastLogoff() {
	return getLastLogoff(false);
    }

    /**
     * The names the player had, oldest first, with when each was first seen (0 for the first).
     */
    public Map<String, Long> getPreviousNames() {
	return previousNames;
    }

    /**
     * A null jailName means free; while jailed, a null jailedUntil means no end time.
     */
    private String jailName;
    private int jailCellId;
    private Long jailedUntil;
    private String jailedReason;

    /**
     * Holds the user in the jail's cell until the time (null until released), saved now; a null
     * jail name frees the user.
     */
    public void setJailed(String jailName, int cellId, Long until, String reason) {
	// A null jail name also clears the until time and the reason, but the cell id is kept as
	// passed.
	this.jailName = jailName;
	this.jailCellId = cellId;
	this.jailedUntil = jailName == null ? null : until;
	this.jailedReason = jailName == null ? null : reason;
	saveNow();
    }

    public String getJailName() {
	return jailName;
    }

    public int getJailCellId() {
	return jailCellId;
    }

    public Long getJailedUntil() {
	return jailedUntil;
    }

    public boolean isJailed() {
	// Only the jail name is checked, so a jail whose time has passed counts until the name is
	// cleared.
	return jailName != null;
    }

    /**
     * Milliseconds left in jail; 0 when free or held until released.
     */
    public long getJailedForTime() {
	// Ten seconds before the end gives 10000. A time in the past is clamped to 0, as is no end
	// time at all.
	return jailedUntil == null ? 0 : Math.max(0, jailedUntil - System.currentTimeMillis());
    }

    public String getJailedReason() {
	return jailedReason;
    }

    public void setJailedReason(String jailedReason) {
	this.jailedReason = jailedReason;
	addForDelayedSave();
    }

    public void unjail() {
	CMI.getInstance().getJailManager().unjail(this);
    }

    /**
     * Kept only in memory and keyed by bar name, so each name shows at most one bar.
     */
    private final Map<String, BossBarInfo> bossBars = new HashMap<>();

    public BossBarInfo getBossBar(String name) {
	return bossBars.get(name);
    }

    /**
     * Shows the bar to the online player, in place of a bar of the same name; a bar kept for some
     * ticks is removed after them.
     */
    public void addBossBar(BossBarInfo info) {
	Player player = getPlayer(false);
	if (player == null)
	    return;
	// The put returns any bar already under the same name, and that old bar is then hidden from
	// all its viewers.
	BossBarInfo old = bossBars.put(info.getNameOfBar(), info);
	if (old != null && old != info)
	    old.getBar().removeAll();
	// Adds the player only when missing, so showing the same bar again does not add him twice.
	if (!info.getBar().getPlayers().contains(player))
	    info.getBar().addPlayer(player);
	// The removal is scheduled after that many ticks, about 5 seconds for 100 at 20 ticks a
	// second.
	if (info.getKeepForTicks() > 0)
	    Bukkit.getScheduler().runTaskLater(CMI.getInstance(), () -> removeBossBar(info), info.getKeepForTicks());
    }

    public void removeBossBar(BossBarInfo info) {
	if (info == null)
	    return;
	info.getBar().removeAll();
	// remove(key, value) deletes the entry only while it still maps to this bar, so a delayed
	// removal cannot drop a newer bar with the same name.
	bossBars.remove(info.getNameOfBar(), info);
    }

    /**
     * The last logoff time as recorded, null when none is.
     */
    public Long getLastLogoffClean() {
	return lastLogoffTime;
    }

    /**
     * Epoch milliseconds or 0, as the getters below describe; both are written with the next save.
     */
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
	// Offline players have 0 points.
	int level = player.getLevel();
	int total;
	// The game's totals for reaching a level: level 10 gives 160, level 20 gives 550, level 35
	// gives 2045. The int cast truncates any half point.
	if (level <= 16)
	    total = level * level + 6 * level;
	else if (level <= 31)
	    total = (int) (2.5 * level * level - 40.5 * level + 360);
	else
	    total = (int) (4.5 * level * level - 162.5 * level + 2220);
	// Adds the progress inside the current level to the total for reaching it.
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
	// Points from this level to the next: 2L+7 up to 15, 5L-38 up to 30, 9L-158 above. Level 10
	// needs 27.
	int toNext = level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
	// getExp() is the fraction of the level done, from 0 to 1. Level 10 at 0.5 gives 13.5, which
	// rounds to 14.
	return Math.round(player.getExp() * toNext);
    }

    private String afkReason;
    private final AfkInfo afkInfo = new AfkInfo();

    /**
     * When the user went afk; null while active.
     */
    public static class AfkInfo {
	/**
	 * Set only by setAfk(boolean, AfkType), so afk set through setAfk(boolean) alone has no start
	 * time.
	 */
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
    public void setAfk(boolean afk, CMIAfkEnterEvent.AfkType type) {
	Player player = getPlayer(false);
	// Offline players, and a state equal to the current one, change nothing and send no message.
	if (player == null || afk == isAfk())
	    return;
	if (afk) {
	    // The event is fired before any state changes, so a cancelled event leaves the user fully
	    // active.
	    CMIAfkEnterEvent event = new CMIAfkEnterEvent(player, type);
	    Bukkit.getPluginManager().callEvent(event);
	    if (event.isCancelled())
		return;
	    // Going afk stamps the start time; coming back clears it.
	    afkInfo.afkFrom = System.currentTimeMillis();
	} else
	    afkInfo.afkFrom = null;
	setAfk(afk);
	CMI plugin = CMI.getInstance();
	Snd snd = new Snd().setSender(player).setTarget(player);
	// The afk reason is read before it is cleared below, so the enter message can carry it.
	String msg = afk ? plugin.getMsg(LC.afk_enter, snd, "[reason]", afkReason == null ? "" : afkReason)
	    : plugin.getMsg(LC.afk_leave, snd);
	if (!afk)
	    afkReason = null;
	// Every online player gets the message through the plugin's broadcast.
	plugin.broadcastMessage(player, msg, true);
    }
    private int votifierVotes = 0;
    private long totalPlayTime = 0;

    public int getVotifierVotes() {
	return votifierVotes;
    }

    public void setVotifierVotes(int votifierVotes) {
	this.votifierVotes = votifierVotes;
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
	// Both sources count ticks, and each tick is 50 ms, so 72000 ticks give 3600000 ms, one hour.
	// Offline, or without update, the stored value is returned.
	if (update && player != null)
	    totalPlayTime = (CMI.getInstance().getConfigManager().PlayTimeFromStats ? player.getStatistic(Statistic.PLAY_ONE_MINUTE)
		: player.getTicksLived()) * 50L;
	return totalPlayTime;
    }

    /**
     * The statistic of the online player; time in milliseconds.
     */
    public Long getStatistic(StatsManager.CMIStatistic stat, String subType) {
	long raw = CMI.getInstance().getStatsManager().getRaw(getPlayer(false), stat, subType);
	// Time statistics come in ticks and are turned into milliseconds; all other kinds are returned
	// as they are.
	return stat.getType() == StatsManager.svt.Time ? raw * 50 : raw;
    }

    /**
     * Each repeating reward maps to the play time its current period began at; one-time rewards
     * already claimed are just kept in a set.
     */
    private final HashMap<PTRRepeat, Long> repeatableRewards = new HashMap<>();
    private final Set<PTROneTime> oneTimeRewards = new HashSet<>();

    /**
     * Repeating play time rewards and the play time their current period started at.
     */
    public HashMap<PTRRepeat, Long> getRepeatableRewards() {
	return repeatableRewards;
    }

    /**
     * One-time play time rewards already claimed.
     */
    public Set<PTROneTime> getOneTimeRewards() {
	return oneTimeRewards;
    }

    public boolean isClaimedReward(PTROneTime reward) {
	return oneTimeRewards.contains(reward);
    }

    /**
     * "r:name=start" for repeating and "o:name" for claimed one-time rewards, split by ';'.
     */
    private String playTimeRewardsToString() {
	// Repeating "daily" begun at 3600000 and claimed "first" give "r:daily=3600000;o:first".
	// HashMap order is not fixed, and no rewards give null.
	StringBuilder sb = new StringBuilder();
	for (Map.Entry<PTRRepeat, Long> one : repeatableRewards.entrySet())
	    sb.append(sb.length() == 0 ? "" : ";").append("r:").append(one.getKey().getName()).append('=').append(one.getValue());
	for (PTROneTime one : oneTimeRewards)
	    sb.append(sb.length() == 0 ? "" : ";").append("o:").append(one.getName());
	return sb.length() == 0 ? null : sb.toString();
    }

    private void playTimeRewardsFromString(String text) {
	PlayTimeRewardsManager manager = CMI.getInstance().getPlayTimeRewardManager();
	// The name runs from after "r:" to the first '='. Rewards the manager no longer knows by name
	// are skipped.
	for (String one : text.split(";")) {
	    if (one.startsWith("r:") && one.contains("=")) {
		PTRRepeat r = manager.getRepeatingRewardByName(one.substring(2, one.indexOf('=')));
		if (r != null)
		    repeatableRewards.put(r, Long.parseLong(one.substring(one.indexOf('=') + 1)));
	    } else if (one.startsWith("o:")) {
		PTROneTime o = manager.getOneTimeRewardByName(one.substring(2));
		if (o != null)
		    oneTimeRewards.add(o);
	    }
	}
    }

    /**
     * The player's inventory while online; null while offline (commands that reach an offline
     * user through getTarget have already told the sender he is not online).
     */
    public CMIPlayerInventory getInventory() {
	// A new wrapper is built on every call; it is never reused.
	return new CMIPlayerInventory(this);
    }

    /**
     * Whether this is the plugin's fake operator account, which has no data of a real player.
     */
    public boolean isFakeAccount() {
	// Compared with the player manager's fake user id; this is separate from the FakeAccount flag
	// kept by setFakeAccount.
	return uuid.equals(CMI.getInstance().getPlayerManager().getFakeUserUUID());
    }

    /**
     * The name shown above the player's head.
     */
    public String getTagName() {
	return getName(true);
    }

    public ItemStack getItemInHand() {
	return getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.MainHand);
    }

    public ItemStack getItemInOffHand() {
	return getInventory().getItem(CMIPlayerInventory.CMIInventorySlot.OffHand);
    }

    public UUID getUuid() {
	return getUniqueId();
    }

    /**
     * No column maps god, so it is never saved.
     */
    private Boolean god;

    /**
     * God mode as last set by command; the server keeps the state itself.
     */
    public void setGod(Boolean god) {
	this.god = god;
    }

    /**
     * Sets the glow colour (null for none) and puts the name plate team right; with save, the
     * user is queued for saving.
     */
    public void setGlow(ChatColor glow, boolean save) {
	this.glow = glow;
	// The name plate is applied again at once so that the glow colour shows for an online player.
	reaplyNamePlate();
	if (save)
	    addForDelayedSave();
    }

    private final CMIFlightCharge flightCharge = new CMIFlightCharge();

    public CMIFlightCharge getFlightCharge() {
	return flightCharge;
    }

    /**
     * Takes experience points from the online player, levels going down as needed (never below
     * nothing).
     */
    public void takeExp(int amount) {
	Player player = getPlayer(false);
	if (player == null)
	    return;
	// Total points minus the amount, never below 0.
	int left = Math.max(0, getExp() - amount);
	// Level, progress and total are all zeroed, and giveExp then rebuilds level and progress.
	// Level 10 with 160 points, less 60, gives 100: level 7 plus 9 of the 21 points needed for
	// level 8.
	player.setLevel(0);
	player.setExp(0);
	player.setTotalExperience(0);
	player.giveExp(left);
    }

    /** Sends the online player his inventory again after the plugin changed it. */
    public void updateInventory() {
	Player player = getPlayer(false);
	if (player != null)
	    player.updateInventory();
    }

    private CMILocation logOutLocation;

    /**
     * Where the player was when last leaving the server.
     */
    public CMILocation getLogOutLocation() {
	return logOutLocation;
    }

    public void setLogOutLocation(Location loc) {
	logOutLocation = loc == null ? null : new CMILocation(loc);
	addForDelayedSave();
    }

    /**
     * The experience points the online player still needs to reach the level; 0 when reached.
     */
    public int getExpToLevel(int level) {
	// The same curve as getExp. Target level 20 (550) from level 10 with no progress (160) gives
	// 390; offline, getExp is 0, so the full total is returned.
	int total;
	if (level <= 16)
	    total = level * level + 6 * level;
	else if (level <= 31)
	    total = (int) (2.5 * level * level - 40.5 * level + 360);
	else
	    total = (int) (4.5 * level * level - 162.5 * level + 2220);
	return Math.max(0, total - getExp());
    }

    private String skin;
    /**
     * -1 means the world's time; getDbValue stores it as null.
     */
    private long pTime = -1;
    private boolean flying = false;
    private boolean joinedCounter = false;
    private boolean shiftEdit = false;
    private boolean fakeAccount = false;
    /**
     * Stored as one ';'-joined column.
     */
    private final List<String> lockedIps = new ArrayList<>();

    /**
     * The name of the skin the player shows; null for the own one.
     */
    public String getSkin() {
	return skin;
    }

    public void setSkin(String skin) {
	this.skin = skin;
	addForDelayedSave();
    }

    /**
     * The name of the rank the user was given, or null when he has none.
     */
    public String getNullRank() {
	// Unlike getRank, no default rank is put in for a user with none.
	return rankName;
    }


    /**
     * The player's own time of day in ticks; -1 when the world's time is shown.
     */
    public long getpTime() {
	return pTime;
    }

    public void setpTime(Long pTime) {
	// Null gives -1, the world's time.
	this.pTime = pTime == null ? -1 : pTime;
	addForDelayedSave();
    }

    /**
     * Whether the player was flying when last leaving.
     */
    public boolean isFlying() {
	return flying;
    }

    public void setFlying(boolean flying) {
	this.flying = flying;
	addForDelayedSave();
    }

    /**
     * Whether the player is counted among the players who joined.
     */
    public boolean isJoinedCounter() {
	return joinedCounter;
    }

    public void setJoinedCounter(boolean joinedCounter) {
	this.joinedCounter = joinedCounter;
	addForDelayedSave();
    }

    public boolean isShiftEditEnabled() {
	return shiftEdit;
    }

    public void setShiftEditEnabled(boolean shiftEdit) {
	this.shiftEdit = shiftEdit;
	addForDelayedSave();
    }

    /**
     * Marks the account as a fake one (besides the plugin's own fake operator, known by its id).
     */
    public void setFakeAccount(boolean fakeAccount) {
	this.fakeAccount = fakeAccount;
	addForDelayedSave();
    }

    public void setNoPayToggled(boolean noPayToggled) {
	this.noPayToggled = noPayToggled;
	addForDelayedSave();
    }

    public void setSpy(boolean spy) {
	this.spy = spy;
	addForDelayedSave();
    }

    public boolean isTagSoundEnabled() {
	return tagSound;
    }

    public void setTagSoundEnabled(boolean tagSound) {
	this.tagSound = tagSound;
	addForDelayedSave();
    }

    public void setLastLogin(long time) {
	// 0 is stored as null, so getLastLogin(true) then gives the current time.
	setLastLoginTime(time == 0 ? null : time);
	addForDelayedSave();
    }

    public void setLastLogoff(long time) {
	setLastLogoffTime(time == 0 ? null : time);
	addForDelayedSave();
    }

    public void setTotalPlayTime(long totalPlayTime) {
	this.totalPlayTime = totalPlayTime;
	addForDelayedSave();
    }

    public CMILocation getTpLoc() {
	return getLastTeleportLocation();
    }

    public void setTpLoc(Location loc) {
	setLastTeleportLocation(loc);
	addForDelayedSave();
    }

    /**
     * The players the user ignores, by id.
     */
    public Set<UUID> getIgnores() {
	return ignores;
    }

    /**
     * The addresses the account may join from only; empty for any.
     */
    public List<String> getLockedIps() {
	return lockedIps;
    }


    /**
     * The user's spawner charges; with save the user is marked for saving, as the caller changes
     * them.
     */
    public PlayerCharge getPCharge(boolean save) {
	// getPCharge() makes sure the charges exist before the optional save is queued.
	getPCharge();
	if (save)
	    addForDelayedSave();
	return pCharge;
    }

    /**
     * The user's command cooldowns.
     */
    public CommandCooldowns getCommandCooldowns() {
	// A new CommandCooldowns wraps the cooldown manager's data for this user's id on every call.
	return new CommandCooldowns(CMI.getInstance().getCooldownManager().getUsed(uuid));
    }

    public void setCuffed(boolean cuffed, boolean save) {
	this.cuffed = cuffed;
	if (save)
	    addForDelayedSave();
    }

    /**
     * The player's spawner charges.
     */
    private PlayerCharge pCharge;

    public PlayerCharge getPCharge() {
	if (pCharge == null)
	    pCharge = new PlayerCharge(this);
	return pCharge;
    }

    // kit config name (lower case) -> { time of the last use (-1: no cooldown), times used }
    /**
     * The kits this user took, with the time of the last use.
     */
    public LinkedHashMap<Kit, Long> getKits() {
	// A fresh map is built on each call, so put and remove on it do not touch the stored uses.
	// Only clear() is overridden, and it also wipes every kit use of this user.
	LinkedHashMap<Kit, Long> map = new LinkedHashMap<Kit, Long>() {
	    private static final long serialVersionUID = 1L;

	    // Clearing the map forgets every kit the user took.
	    @Override
	    public void clear() {
		// Clears the copy, then the stored uses.
		super.clear();
		kitUses.clear();
	    }
	};
	// Kit names the kits manager no longer resolves are left out of the map, but they stay in
	// kitUses.
	for (Map.Entry<String, long[]> one : kitUses.entrySet()) {
	    Kit kit = CMI.getInstance().getKitsManager().getKit(one.getKey(), true);
	    if (kit != null)
		map.put(kit, one.getValue()[0]);
	}
	return map;
    }

    /**
     * Lower-case kit config name mapped to {time of last use, uses}; a time of 0 means never
     * taken.
     */
    private final LinkedHashMap<String, long[]> kitUses = new LinkedHashMap<String, long[]>();

    private long[] kitUse(Kit kit) {
	// The first write for a kit creates its {0, 0} entry.
	return kitUses.computeIfAbsent(kit.getConfigName().toLowerCase(), k -> new long[] { 0L, 0L });
    }

    /**
     * When the kit was last taken (ms), -1 for a use without a cooldown; null when never.
     */
    public Long getKitTime(Kit kit) {
	long[] one = kitUses.get(kit.getConfigName().toLowerCase());
	// A stored time of 0 also counts as never taken.
	return one == null || one[0] == 0L ? null : one[0];
    }

    /**
     * Keeps the time the kit was taken (the save flag saves the user right away).
     */
    public void addKit(Kit kit, Long time, boolean save) {
	// A null time is stored as 0, so getKitTime then reports the kit as never taken.
	kitUse(kit)[0] = time == null ? 0L : time;
	if (save)
	    CMI.getInstance().getDbManager().addForSave(this);
    }

    public void addKitUse(Kit kit) {
	// Only the counter changes; no save is queued.
	kitUse(kit)[1]++;
    }

    public int getKitUseTimes(Kit kit) {
	long[] one = kitUses.get(kit.getConfigName().toLowerCase());
	return one == null ? 0 : (int) one[1];
    }

    public void resetKitUseTimes(Kit kit) {
	kitUse(kit)[1] = 0L;
    }

    /**
     * Uses left of a limited kit; -1 for a kit without a limit.
     */
    public int getLeftKitUseTimes(Kit kit) {
	// A limit of 5 with 3 uses gives 2; with 7 uses it gives 0.
	return kit.isLimitedUse() ? Math.max(0, kit.getMaxUsages() - getKitUseTimes(kit)) : -1;
    }

    /**
     * Milliseconds until the kit can be taken again; 0 when it can now.
     */
    public long getKitUseTimeIn(Kit kit) {
	Long t = getKitTime(kit);
	// Never taken, taken without a cooldown (-1), and kits with a negative delay are all ready
	// now.
	if (t == null || t < 0 || kit.getDelay() < 0)
	    return 0L;
	// The delay is in seconds. Taken 1000 ms ago with a 60 s delay gives 59000.
	return Math.max(0L, t + kit.getDelay() * 1000L - System.currentTimeMillis());
    }

    private String kitsToString() {
	StringBuilder sb = new StringBuilder();
	// Each kit is stored as "name:time:uses", for example "starter:5000:2", joined by ';'.
	for (Map.Entry<String, long[]> one : kitUses.entrySet())
	    sb.append(sb.length() == 0 ? "" : ";").append(one.getKey()).append(":").append(one.getValue()[0]).append(":").append(one.getValue()[1]);
	return sb.length() == 0 ? null : sb.toString();
    }

    private void kitsFromString(String text) {
	kitUses.clear();
	if (text == null)
	    return;
	for (String one : text.split(";")) {
	    String[] split = one.split(":");
	    // Parts with fewer than three fields are skipped.
	    if (split.length < 3)
		continue;
	    // A part with a number that does not parse is left out silently; the other parts still
	    // load.
	    try {
		kitUses.put(split[0], new long[] { Long.parseLong(split[1]), Long.parseLong(split[2]) });
	    } catch (NumberFormatException e) {
	    }
	}
    }

    /**
     * The chance (percent) that a mob of the type this user kills drops its head: the base
     * chance, with bonus plus the highest cmi.mobheaddrop.bonus.[percent] the player has.
     */
    public double getEntityHeadDropChance(EntityType type, boolean bonus) {
	double chance = CMI.getInstance().getPlayerCombatManager().getEntityDropHeadPercentage(type);
	Player player = getPlayer(false);
	if (bonus && player != null) {
	    // The permissions manager gives the highest number found after the
	    // "cmi.mobheaddrop.bonus." prefix, or null when the player has none.
	    Double max = CMI.getInstance().getPermissionsManager().getPermissionInfo(player, "cmi.mobheaddrop.bonus.").getMaxValue();
	    if (max != null)
		chance += max;
	}
	// Capped at 100: a base of 5 plus 10 gives 15, a base of 95 plus 10 gives 100.
	return Math.min(100D, chance);
    }

    /**
     * Bound to this user; PlaytimeOptimized in getDbValue and setDbValue goes through its toString
     * and fromString.
     */
    private final CMIPlayTime cmiPlayTime = new CMIPlayTime(this);

    /**
     * The names of the user's homes, in the order they were set.
     */
    public List<String> getHomesList() {
	// A copy, so changing the list does not touch the homes.
	return new ArrayList<String>(getHomes().keySet());
    }

    /**
     * Play time by hour and day.
     */
    public CMIPlayTime getCMIPlayTime() {
	return cmiPlayTime;
    }

    public Long getStatistic(StatsManager.CMIStatistic stat) {
	return getStatistic(stat, null);
    }

    private String rankName;

    /**
     * The user's rank, the default one of Ranks.yml when he has none (or his is no more there);
     * null without ranks.
     */
    public CMIRank getRank() {
	RankManager manager = CMI.getInstance().getRankManager();
	if (manager == null)
	    return null;
	// Without a rank manager the result is null; a name the manager does not know, or no name at
	// all, gives the default rank.
	CMIRank rank = manager.getRank(rankName);
	return rank != null ? rank : manager.getDefaultRank();
    }

    public void setRank(CMIRank rank) {
	rankName = rank == null ? null : rank.getName();
	addForDelayedSave();
    }

    /**
     * Whether he wears another name's skin than his own.
     */
    public boolean hasOtherSkin() {
	// Case is ignored, so a skin named like the player, such as "steve" for "Steve", still counts
	// as his own.
	return skin != null && !skin.equalsIgnoreCase(name);
    }

    /**
     * Whether the online user sits on a seat (a chair or the ground).
     */
    public boolean isSitting() {
	return CMI.getInstance().getAnimationManager().isSitting(getPlayer(false));
    }
}
