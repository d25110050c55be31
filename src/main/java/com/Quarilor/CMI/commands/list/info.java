/*
 * Implements the player-information command: getExtra registers the default message templates, and
 * perform resolves a target player and sends the sender a formatted report about them. perform
 * first runs an async task that looks up the offline-mode online UUID and the name history,
 * caching both by player name in plugin maps. It then schedules a main-thread task that reads the
 * player's state and expands the "List" template in two passes: section tokens become single-line
 * templates, then value placeholders become data. Lines that end up nearly empty are dropped. Each
 * remaining line is sent plainly or as a raw message with hover text and a copy or teleport
 * action, chosen by which template or placeholder it still contains.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.GeoIP.IPLocation;
import com.Quarilor.CMI.Modules.GeoIP.timeZone;
import com.Quarilor.CMI.Modules.Logs.CMIDebug;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;
import com.Quarilor.CMI.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Player;

public class info implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	// Used as the hover text on the UUID and OnlineUuid lines so the sender knows the value can be
	// pasted into chat.
	cfg.get("feedback.uuid", "&ePaste uuid into chat box");
	cfg.get("Name", "&eDisplay name: &6[dname] &e(&6[name]&e)");
	cfg.get("knownAs", "&eAlso known as: &6[namelist]");
	cfg.get("Uuid", "&eUUID: &6[uuid]");
	cfg.get("OnlineUuid", "&eOnlineUUID: &6[OnlineUuid]");
	cfg.get("Ip", "&eIp: &6[ip]");
	cfg.get("Op", "&eOP: &6[op]");
	cfg.get("God", "&eGod: &6[godmode]");
	cfg.get("Money", "&eMoney: &6[money]");
	cfg.get("Group", "&eGroup: &6[group]");
	cfg.get("Gm", "&eGame mode: &6[mode]");
	cfg.get("Hp", "&eHp: &6[hp]&e/&6[maxhp]");
	cfg.get("Air", "&eAir: &6[leftair]&e/&6[totalair]");
	cfg.get("Hunger", "&eHunger: &6[food]&e/&620");
	cfg.get("Saturation", "&e(saturation +&6[saturation]&e)");
	cfg.get("Exp", "&eExp: &6[totalexp]&eexp -> &6[currentexp]&e/&6[needexp] &e(&6[level]&elvl)");
	cfg.get("Location", "&eLocation: &6[world] (&e[x]&6:&e[y]&6:&e[z]&6)");
	cfg.get("deathLocation", "&eDeath location: &6[world] (&e[x]&6:&e[y]&6:&e[z]&6)");
	cfg.get("bed", "&eBed set: &6[bworld] (&e[bx]&6:&e[by]&6:&e[bz]&6)");
	cfg.get("respawn", "&eNext respawn: &6[rworld] (&e[rx]&6:&e[ry]&6:&e[rz]&6)");
	cfg.get("flySpeed", "&eFly &6[flyspeed]");
	cfg.get("walkSpeed", "&eWalk &6[walkspeed]");
	cfg.get("Sprint", "&eSprinting: &6[sprinting]");
	cfg.get("Sneek", "&eSneaking: &6[sneaking]");
	cfg.get("Banned", "&eBanned: &6[banned]");
	cfg.get("Muted", "&eMuted: &6[muted]");
	cfg.get("shadowMuted", "&eShadowMuted: &6[muted]");
	cfg.get("Jailed", "&eJailed: &6[jailed]");
	cfg.get("Cuffed", "&eCuffed: &6[cuffed]");
	cfg.get("homes", "&eHomes: &6[homes]");
	cfg.get("firstLogin", "&eFirst login: &6[firstLogin]");
	cfg.get("canSee", "&eCan see you: &6[canseeyou]");
	cfg.get("afk", "&eAfk: &6[afk]");
	cfg.get("Fly", "&eCan fly: &6[fly] &e(&6[isflying]&e)");
	cfg.get("Online", "&eOnline: &6[online]&e Since: &6[logoff]");

	cfg.get("CountryHoverNew", "&7[country] &f(&2[countryCode]&f)");
	cfg.get("CityHover", "&7[city]");
	cfg.get("LocalTimeHover", "&fLocal time: &7[time]");

	// Each bracketed token here is swapped for the same-named single-line template in perform's
	// first pass. [money] and [group] are left for the second pass, which expands them only when a
	// balance or group exists.
	cfg.get("List", Arrays.asList("&e************************************************************", "&e* [name]", "&e* [knownAs]", "&e* [uuid]", "&e* [OnlineUuid]", "&e* [ip]", "&e* [op] [godmode] [fly]", "&e* [sprint] [sneek]", "&e* [gm] &eSpeed: [flySpeed] [walkSpeed]", "&e* [money] [group]", "&e* [hp] [air]", "&e* [hunger] [saturation]", "&e* [exp]", "&e* [location]", "&e* [bed]", "&e* [respawn]", "&e* [banned] [canSee] [afk]", "&e* [cuffed] [muted] [jailed] ", "&e* [online]", "&e* [homes] [firstLogin]", "&e************************************************************"));
    }

    @Override
    @CAnnotation(info = "&eShow players information", args = "[playerName/uuid]", tab = "playername", regVar = -66, consoleVar = -100, customAlias = "whois", others = true)
    public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {
	String playerName = null;
	// playerName stays null when no argument is given, and that null is passed on to getTarget.
	if (args.length > 0) {
	    playerName = args[0];
	}

	final Player Target = plugin.getTarget(sender, playerName, this);
	if (Target == null) {
	    plugin.sendMessage(sender, LC.info_invalidName);
	    return null;
	}

	final CMI pl = plugin;

	// Name and UUID lookups may be slow, so they run off the main thread; the nested runTask below
	// returns to the main thread before any player state is read or messages are sent.
	Bukkit.getScheduler().runTaskAsynchronously(pl, new Runnable() {
	    @Override
	    public void run() {
		UUID uuid = null;
		// An online UUID is looked up only in offline mode, and the result is cached by player
		// name so repeated info calls skip getUUID.
		if (!Bukkit.getServer().getOnlineMode()) {
		    if (!pl.preFetchUUIDS().containsKey(Target.getName())) {
			uuid = pl.getNamesChecker().getUUID(Target.getName());
			pl.preFetchUUIDS().put(Target.getName(), uuid);
		    } else
			uuid = pl.preFetchUUIDS().get(Target.getName());
		}

		// The local uuid is reassigned above, so a final copy is needed for the nested Runnable to
		// read it.
		final UUID fonlineUUID = uuid;

		final StringBuilder names = new StringBuilder();
		// Without the namehistory permission, names stays empty and the [namelist] line is never
		// sent.
		if (PermissionsManager.CMIPerm.namehistory.hasPermission(sender)) {
		    String nn = Target.getName();
		    List<String> list = new ArrayList<String>();
		    if (!pl.preFetchNames().containsKey(nn)) {
			// When the name-change check is off, list stays empty, so only the player's own name
			// is cached.
			if (pl.getConfigManager().CheckForNameChangeOnInfoShow)
			    list = pl.getNamesChecker().start(Target);
			if (list.isEmpty())
			    list.add(nn);
			// Stores a copy so the list.remove(nn) below does not change the cached list. An empty result
			// is stored as the player's own name, so the cache entry is never empty.
			pl.preFetchNames().put(Target.getName(), new ArrayList<String>(list));
		    } else
			list.addAll(pl.preFetchNames().get(Target.getName()));
		    // The player's current name is removed so only other names remain; for example, a
		    // cache of [Alex, Bob] for Bob yields "Alex".
		    list.remove(nn);
		    if (!list.isEmpty()) {
			// i is the 1-based position, so the separator is added after every name except the
			// last, and no trailing comma is left.
			int i = 1;
			for (String z : list) {
			    names.append(z);
			    if (list.size() != i)
				names.append(", ");
			    i++;
			}
		    }
		}

		Bukkit.getScheduler().runTask(pl, new Runnable() {
		    @Override
		    public void run() {
			CMIUser user = pl.getPlayerManager().getUser(Target);
			Location bed = Target.getBedSpawnLocation();
			Location respawn = plugin.getHomeManager().getReSpawnLocation(Target);
			String displayName = user.getDisplayName();

			String nmame = Target.getName();
			String uuid = Target.getUniqueId().toString();
			String ip = null;
			// The IP is shown only with permission: the live socket address for online players,
			// the stored last IP otherwise. A missing or empty value becomes "-".
			if (PermissionsManager.CMIPerm.command_info_ip.hasPermission(sender)) {
			    if (Target.isOnline())
				ip = Target.getAddress().getAddress().getHostAddress();
			    else
				ip = user.getLastIp();
			}
			ip = ip != null && !ip.isEmpty() ? ip : "-";

			boolean op = Target.isOp();

			boolean godMode = false;
			// If the god-mode lookup throws, the report shows god mode as false.
			try {
			    godMode = plugin.getNMS().getGodMode(Target);
			} catch (Exception e) {
			}

			String gameMode = Target.getGameMode() == null ? "Unknown" : Target.getGameMode().name();

			// Truncates to two decimals rather than rounding: 19.456 becomes 1945.6, then 1945,
			// then 19.45.
			double hp = (int) (((Damageable) Target).getHealth() * 100D) / 100D;
			double maxhp = ((Damageable) Target).getMaxHealth();

			int food = Target.getFoodLevel();
			float saturation = Target.getSaturation();

			int remainingAir = Target.getRemainingAir();
			int maxAir = Target.getMaximumAir();

			int currentexp = user.getExp();
			int level = Target.getLevel();
			int decimal = user.getExpForCurrentLevel();

			CMIDebug.d(user.getExpToLevel((level + 1)), level);
			// The needed total is the sum of the current-level value and the experience to reach
			// the next level.
			int neededexp = decimal + user.getExpToLevel((level + 1));

			// Scales Bukkit speeds so the defaults read 1. Fly 0.1 / 5 * 10000 = 200, and 200 /
			// 200 = 1. Walk 0.2 * 1000 = 200, which is also 1. The maximum speed 1.0 gives 10 for
			// fly and 5 for walk.
			String flyspeed = (int) (Math.round(Target.getFlySpeed() / 5F * 10000) / 200d) + "";
			String walkspeed = (int) (Math.round(Target.getWalkSpeed() * 1000) / 200d) + "";

			String firstLogged = DateFormat.MiliToDate(user.getPlayer().getFirstPlayed());

			String homes = user.getHomes().size() + "";

			boolean sprinting = Target.isSprinting();
			boolean sneaking = Target.isSneaking();

			boolean flying = Target.getAllowFlight();
			boolean isflying = Target.isFlying();
			boolean isonline = Target.isOnline();
			boolean banned = Target.isBanned();

			boolean canseeyou = false;
			// A console sender always gets false here. For a player sender, a target the sender
			// cannot see is reported as offline, so location and time follow the offline path
			// below.
			if (!(sender instanceof Player))
			    canseeyou = false;
			else {
			    canseeyou = Target.canSee((Player) sender);
			    if (isonline && !(((Player) sender).canSee(Target)))
				isonline = false;
			}

			// An offline target shows its logout location, falling back to its current location
			// when none is stored.
			Location loc = !isonline ? user.getLogOutLocation() : Target.getLocation();
			loc = loc == null ? Target.getLocation() : loc;

			String world = "Unknown";
			double x = 0D;
			double y = 0D;
			double z = 0D;

			if (loc != null) {
			    if (loc.getWorld() != null)
				world = loc.getWorld().getName();
			    x = (int) (loc.getX() * 100D) / 100D;
			    y = (int) (loc.getY() * 100D) / 100D;
			    z = (int) (loc.getZ() * 100D) / 100D;
			}

			// Milliseconds since the last login when online, or since the last logoff otherwise;
			// to24hourShort formats this for [logoff].
			long lo = System.currentTimeMillis() - (isonline ? user.getLastLogin(true) : user.getLastLogoff(true));

			Boolean jailed = user.isJailed();
			Boolean muted = user.isMuted();
			Boolean shadowMuted = user.isShadowMuted();
			Boolean cuffed = user.isCuffed();

			String timeLeft = pl.getTimeManager().to24hourShort(Long.valueOf(lo));
			String bal = "";
			// A balance is fetched only when Vault money is enabled in config and Vault is active.
			// A failure leaves bal empty, which removes [money] below.
			if (pl.getConfigManager().VaultMoney && pl.getEconomyManager().isVaultEnabled()) {
			    try {
				bal = user.getFormatedBalance();
			    } catch (Exception e) {
			    }
			}

			String group = pl.getPermissionsManager().getMainGroup(Target);

			// First pass: every section token in each List line is replaced in place by its
			// template. The templates still contain value placeholders such as [hp], which the
			// second pass fills.
			List<String> IM = pl.getIML(info.this, "List");
			int index = 0;
			for (String one : IM) {
			    IM.set(
				index,
				one.replace("[name]", pl.getIM(info.this, "Name"))
				    .replace("[knownAs]", pl.getIM(info.this, "knownAs"))
				    .replace("[uuid]", pl.getIM(info.this, "Uuid"))
				    .replace("[OnlineUuid]", pl.getIM(info.this, "OnlineUuid"))
				    .replace("[op]", pl.getIM(info.this, "Op"))
				    .replace("[godmode]", pl.getIM(info.this, "God"))
				    .replace("[fly]", pl.getIM(info.this, "Fly"))
				    .replace("[sprint]", pl.getIM(info.this, "Sprint"))
				    .replace("[sneek]", pl.getIM(info.this, "Sneek"))
				    .replace("[gm]", pl.getIM(info.this, "Gm"))
				    .replace("[flySpeed]", pl.getIM(info.this, "flySpeed"))
				    .replace("[walkSpeed]", pl.getIM(info.this, "walkSpeed"))
				    .replace("[hp]", pl.getIM(info.this, "Hp"))
				    .replace("[air]", pl.getIM(info.this, "Air"))
				    .replace("[hunger]", pl.getIM(info.this, "Hunger"))
				    .replace("[saturation]", pl.getIM(info.this, "Saturation"))
				    .replace("[exp]", pl.getIM(info.this, "Exp"))
				    .replace("[location]", pl.getIM(info.this, "Location"))
				    .replace("[banned]", pl.getIM(info.this, "Banned"))
				    .replace("[canSee]", pl.getIM(info.this, "canSee"))
				    .replace("[online]", pl.getIM(info.this, "Online"))
				    .replace("[afk]", pl.getIM(info.this, "afk"))
				    .replace("[homes]", pl.getIM(info.this, "homes"))
				    .replace("[firstLogin]", pl.getIM(info.this, "firstLogin"))
				    .replace("[bed]", pl.getIM(info.this, "bed"))
				    .replace("[respawn]", pl.getIM(info.this, "respawn")));
			    index++;
			}

			String trueM = pl.getMsg(LC.info_variables_True);
			String falseM = pl.getMsg(LC.info_variables_False);

			// Second pass: placeholders are filled per line, and the surviving lines are collected
			// in used.
			List<String> used = new ArrayList<String>();
			for (String one : IM) {
			    one = replace(one, "[godmode]", godMode ? trueM : falseM);
			    one = replace(one, "[op]", op ? trueM : falseM);
			    try {
				// The Money template itself contains [money], so the first replace inserts the
				// template and the second fills in the balance. An empty balance just removes the
				// token.
				if (bal != null)
				    if (!bal.equalsIgnoreCase("")) {
					one = replace(one, "[money]", pl.getIM(info.this, "Money"));
					one = replace(one, "[money]", bal);
				    } else
					one = replace(one, "[money]", bal);
			    } catch (Exception e) {
				one = replace(one, "[money]", "-");
			    }
			    try {
				// Same two-step pattern as money; a null or empty group removes the token.
				if (group != null) {
				    if (!group.equalsIgnoreCase("")) {
					one = replace(one, "[group]", pl.getIM(info.this, "Group"));
					one = replace(one, "[group]", group == "" ? "Unknown" : group);
				    } else
					one = replace(one, "[group]", "");
				} else
				    one = replace(one, "[group]", "");
			    } catch (Exception e) {
				one = replace(one, "[group]", "-");
			    }

			    // A shadow mute takes priority: the line then shows the shadowMuted template with
			    // the true text. Otherwise it shows the Muted template with the regular mute
			    // state.
			    one = shadowMuted ?
				replace(replace(one, "[muted]", pl.getIM(info.this, "shadowMuted")), "[muted]", shadowMuted.booleanValue() ? trueM : falseM)
				: replace(replace(one, "[muted]", pl.getIM(info.this, "Muted")), "[muted]", muted.booleanValue() ? trueM : falseM);

			    // A null jailed state removes the token instead of showing a value.
			    one = jailed != null ?
				replace(replace(one, "[jailed]", pl.getIM(info.this, "Jailed")), "[jailed]", jailed.booleanValue() ? trueM : falseM)
				: replace(one, "[jailed]", "");

			    // [mode] is looked up as the locale key info.variables plus the lowercase game
			    // mode; for example, SURVIVAL uses info.variables.survival.
			    one = replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(one, "[cuffed]", pl.getIM(info.this, "Cuffed")), "[cuffed]", cuffed.booleanValue() ? trueM : falseM),
			       "[afk]", user.isAfk() ? trueM : falseM), "[firstLogin]", firstLogged), "[homes]", homes), "[dname]", displayName), "[name]", nmame), "[hp]", hp), "[maxhp]", maxhp), "[food]", food), "[saturation]", saturation), "[leftair]", remainingAir), "[totalair]", maxAir), "[saturation]", saturation), "[totalexp]", currentexp), "[currentexp]", decimal), "[needexp]", neededexp), "[level]", level), "[flyspeed]", flyspeed), "[walkspeed]", walkspeed),
				"[sprinting]", sprinting ? trueM : falseM), "[sneeking]", sneaking ? trueM : falseM), "[sneaking]", sneaking ? trueM : falseM), "[fly]", flying ? trueM : falseM), "[isflying]", isflying ? pl.getMsg(LC.info_variables_flying) : pl.getMsg(LC.info_variables_notflying)), "[mode]", pl.getLM().getMessage("info.variables." + gameMode.toLowerCase())), "[online]", isonline ? trueM : falseM), "[logoff]", timeLeft), "[banned]", banned ? trueM : falseM), "[canseeyou]", canseeyou ? trueM : falseM);
			    // Drops lines whose tokens all resolved to nothing. For example, "&e* " becomes
			    // "&e*", which is 3 characters and is skipped.
			    if (one.replace(" ", "").length() < 5)
				continue;
			    used.add(one);
			}

			// Lines are dispatched by what they still contain. Bed, respawn, location, ip, uuid,
			// OnlineUuid and namelist placeholders survive the second pass, so their lines are
			// finished here with the matching data.
			for (String one : used) {
			    // Matches only if the full bed template is still present. When the player has no
			    // bed, the line is silently dropped.
			    if (one.contains(pl.getIM(info.this, "bed"))) {
				if (bed != null) {
				    one = replace(replace(replace(replace(one, "[bworld]", bed.getWorld().getName()), "[bx]", bed.getBlockX()), "[by]", bed.getBlockY()), "[bz]", bed.getBlockZ());
				    RawMessage rm = new RawMessage();
				    // Built with the click-to-teleport text and a /cmi tppos command string for
				    // the bed's block coordinates.
				    rm.add(one, plugin.getMsg(LC.info_clickToTeleport), null, "/cmi tppos " + bed.getBlockX() + " " + bed.getBlockY() + " " + bed.getBlockZ() + " " + bed.getWorld().getName());
				    rm.show(sender);
				}
			    } else if (one.contains(pl.getIM(info.this, "respawn"))) {
				if (respawn != null) {
				    one = replace(replace(replace(replace(one, "[rworld]", respawn.getWorld().getName()), "[rx]", respawn.getBlockX()), "[ry]", respawn.getBlockY()), "[rz]", respawn.getBlockZ());
				    RawMessage rm = new RawMessage();
				    rm.add(one, plugin.getMsg(LC.info_clickToTeleport), null, "/cmi tppos " + respawn.getBlockX() + " " + respawn.getBlockY() + " " + respawn.getBlockZ() + " " + respawn.getWorld().getName());
				    rm.show(sender);
				}
			    } else if (one.contains("[world]")) {

				// The death location is added to the hover only when it exists, its world is
				// loaded and the sender has the deathlocation permission.
				Location deathloc = user.getDeathLoc();
				String deathLocString = "";
				if (deathloc != null && deathloc.getWorld() != null && PermissionsManager.CMIPerm.command_info_deathlocation.hasPermission(sender)) {
				    deathLocString = pl.getIM(info.this, "deathLocation", "[world]", deathloc.getWorld().getName(), "[x]", deathloc.getBlockX(), "[y]", deathloc.getBlockY(), "[z]", deathloc.getBlockZ());
				}

				one = replace(replace(replace(replace(one, "[world]", world), "[x]", x), "[y]", y), "[z]", z);
				// Players get a raw message whose hover holds the death location, if any, above
				// the teleport hint. Console gets the line plus a separate death-location line.
				if (sender instanceof Player) {
				    RawMessage rm = new RawMessage();
				    // The teleport command uses the truncated decimal coordinates, not block
				    // coordinates.
				    rm.add(one, deathLocString.isEmpty() ? plugin.getMsg(LC.info_clickToTeleport) : deathLocString + " \n " + plugin.getMsg(LC.info_clickToTeleport), null, "/cmi tppos " + x + " " + y + " " + z + " " + world);
				    rm.show(sender);
				} else {
				    sender.sendMessage(one);
				    if (!deathLocString.isEmpty())
					sender.sendMessage(deathLocString);
				}
			    } else if (one.contains("[ip]")) {
				// The Ip template is inserted first and its own [ip] is then filled, the same
				// two-step pattern as money.
				one = replace(one.replace("[ip]", pl.getIM(info.this, "Ip")), "[ip]", ip);
				try {
				    IPLocation ipModel = CMI.getInstance().defaultFileDownloader().getLocation(ip);
				    if (ipModel != null) {
					RawMessage rm = new RawMessage();

					// The hover starts with country and code. City is added only when non-empty,
					// and local time only when both country code and region are known.
					String toolTip = pl.getIM("info", "CountryHoverNew", "[country]", ipModel.getCountryName(), "[countryCode]", ipModel.getCountryCode());

					if (!ipModel.getCity().isEmpty())
					    toolTip += "\n" + pl.getIM("info", "CityHover", "[city]", ipModel.getCity());

					try {
					    if (ipModel.getCountryCode() != null && ipModel.getRegion() != null) {
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
						// The time zone is chosen from the IP's country and region, so the hover
						// shows the clock at the player's location.
						sdf.setTimeZone(TimeZone.getTimeZone(timeZone.timeZoneByCountryAndRegion(ipModel.getCountryCode(), ipModel.getRegion())));
						String uTime = sdf.format(date);
						toolTip += "\n" + pl.getIM("info", "LocalTimeHover", "[time]", uTime);
					    }
					} catch (Exception e) {
					    e.printStackTrace();
					}

					rm.add(one, toolTip, null, ip);
					rm.show(sender);
				    } else {
					RawMessage rm = new RawMessage();
					rm.add(one, null, null, ip);
					rm.show(sender);
				    }
				} catch (Exception e) {
				    // Any lookup failure still sends the line, just without a hover.
				    e.printStackTrace();
				    RawMessage rm = new RawMessage();
				    rm.add(one, null, null, ip);
				    rm.show(sender);
				}
			    } else if (one.contains("[uuid]")) {
				if (sender instanceof Player) {
				    RawMessage rm = new RawMessage();
				    // The hover explains that the UUID can be pasted into chat, and the UUID
				    // string itself is passed as the message action.
				    rm.add(one.replace("[uuid]", uuid), pl.getIM(info.this, "feedback.uuid"), null, uuid);
				    rm.show(sender);
				} else
				    sender.sendMessage(one.replace("[uuid]", uuid));
			    } else if (one.contains("[OnlineUuid]")) {
				// The line is shown only when the offline-mode lookup found a UUID that differs
				// from the server-side one; otherwise it is skipped.
				if (fonlineUUID != null && !fonlineUUID.equals(Target.getUniqueId())) {
				    if (Bukkit.getServer().getOnlineMode()) {
					continue;
				    } else {
					if (sender instanceof Player) {
					    RawMessage rm = new RawMessage();
					    rm.add(one.replace("[OnlineUuid]", fonlineUUID.toString()), pl.getIM(info.this, "feedback.uuid"), null, fonlineUUID.toString());
					    rm.show(sender);
					} else
					    sender.sendMessage(one.replace("[OnlineUuid]", fonlineUUID.toString()));
				    }
				}
			    } else if (one.contains("[namelist]")) {
				// The namelist line is sent only with permission and when other names exist;
				// otherwise nothing is shown.
				if (PermissionsManager.CMIPerm.namehistory.hasPermission(sender)) {
				    if (!names.toString().isEmpty())
					one = (one.replace("[namelist]", names.toString()));
				    else
					continue;

				    sender.sendMessage(one);
				}
			    } else {
				// Remaining lines are sent only if more than 3 characters are left after stripping
				// colors.
				if (!one.isEmpty() && Util.CMIChatColor.stripColor(one).length() > 3)
				    sender.sendMessage(one);
			    }
			}
		    }
		});
	    }
	});
	// Returns before any output is sent; the report arrives once the async task and then the
	// main-thread task have run.
	return true;
    }

    /**
     * Any value is turned into text by string concatenation, so a double prints as "19.45" and a
     * null becomes "null".
     */
    private static String replace(String one, String item, Object rep) {
	return one.replace(item, rep + "");
    }
}
