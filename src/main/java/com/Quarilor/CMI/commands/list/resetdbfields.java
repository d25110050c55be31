/*
 * Implements a command that resets one stored per-user field to its default, either for every
 * known user or for one named player, and for some location-bearing fields only in one world.
 * perform first matches args[0] against the UserTablesFields constants, ignoring case and skipping
 * the identity columns. It then scans every argument for -w: and -p: flags, collects the target
 * users, and applies a per-field reset in one switch. In most cases a user whose value is already
 * at its default is skipped. Each other user is counted and queued with addForDelayedSave, and the
 * count is reported through the feedback message defined in getExtra.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;
import com.Quarilor.CMI.Modules.Homes.CmiHome;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class resetdbfields implements Cmd {

    /**
     * Returns false when no field matches, when a -p: name resolves to no user, or when the field
     * is Balance and at least one user was collected; otherwise it returns true after sending the
     * feedback message.
     */
    @Override
    @CAnnotation(priority = 48, info = "&eResets particular database columns to default value", args = "[collumnName] (-w:[worldName]) (-p:[playerName])", tab = {
        "dbusercollumsshort", "%%-w:", "%%-p:"}, explanation = {}, regVar = 666, consoleVar = {1, 2, 3}, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Stays null unless args[0] names a resettable column; the comparison ignores case, so
        // "homes" selects Homes.
        UserTablesFields fields = null;
        for (UserTablesFields one : UserTablesFields.values()) {
            switch (one) {
            case player_uuid:
            case username:
                // Identity columns can't be reset
                continue;
            default:
                break;
            }
            if (one.name().equalsIgnoreCase(args[0])) {
                fields = one;
                break;
            }
        }

        String world = null;
        String userName = null;
        // Flags are read from every argument, including args[0], and a later duplicate overrides
        // an earlier one, so "-w:a -w:b" leaves world as "b"; the prefix test is case-sensitive,
        // so "-W:" is not recognised.
        for (String one : args) {
            if (one.startsWith("-w:")) {
                world = one.substring("-w:".length());
            }
            if (one.startsWith("-p:")) {
                userName = one.substring("-p:".length());
            }
        }

        // Reports nofield and stops before any user is collected or touched.
        if (fields == null) {
        plugin.info(this, sender, "nofield");
            return false;
        }

        // Without a -p: flag, every user held by the player manager is added; the set keeps each
        // user object only once.
        Set<CMIUser> users = new HashSet<>();

        if (userName == null) {
            for (Entry<String, CMIUser> one : plugin.getPlayerManager().getAllUsers().entrySet()) {
                users.add(one.getValue());
            }
        } else {
            // A name that resolves to no user ends the command with false and sends no message.
            CMIUser u = plugin.getPlayerManager().getUser(userName);
            if (u == null) {
                return false;
            }
            users.add(u);
        }

        // Counts users that reach the end of the switch; a continue skips both the count and the
        // save for that user.
        int amount = 0;
        for (CMIUser user : users) {
            // Balance returns false on the first user, before any user is changed or counted.
            switch (fields) {
            case Balance:
                return false;
            case player_uuid:
            case username:
                return false;
            case AlertReason:
                if (user.getAlertReason() == null)
                    continue;
                user.setAlertReason(null);
                break;
            case AlertUntil:
                if (user.getAlertUntil() == null)
                    continue;
                user.setAlertUntil(null);
                break;
            // The four ban cases each null out one property of the ban entry returned by
            // getBanEntry.
            case BannedAt:
                if (user.getBanEntry().getCreated() == null)
                    continue;
                user.getBanEntry().setCreated(null);
                break;
            case BannedBy:
                if (user.getBanEntry().getSource() == null)
                    continue;
                user.getBanEntry().setSource(null);
                break;
            case BannedUntil:
                if (user.getBanEntry().getExpiration() == null)
                    continue;
                user.getBanEntry().setExpiration(null);
                break;
            case BanReason:
                if (user.getBanEntry().getReason() == null)
                    continue;
                user.getBanEntry().setReason(null);
                break;
            // Charges and Economy reset without checking the prior value, so every collected user
            // is counted for them.
            case Charges:
                user.getPCharge(false).reset(false);
                break;
            case Cooldowns:
                if (user.getCommandCooldowns().getList().isEmpty())
                    continue;
                user.getCommandCooldowns().getList().clear();
                break;
            case CommandSpy:
                if (!user.isCommandSpy())
                    continue;
                user.setCommandSpy(false, false);
                break;
            case Cuffed:
                if (!user.isCuffed())
                    continue;
                user.setCuffed(false, false);
                break;
            case DeathLocation:
                if (user.getDeathLoc() == null)
                    continue;
                // With a -w: filter, a death location in a differently named world (compared
                // ignoring case) is left as is, while a location with no world is cleared
                // regardless of the filter.
                if (world != null && user.getDeathLoc().getWorld() != null && !user.getDeathLoc().getWorld().getName().equalsIgnoreCase(world))
                    break;
                user.setDeathLoc(null);
                break;
            case Economy:
                // Sets the balance held in the economy manager's default group to that group's
                // starting amount.
                user.getEconomyAccount().setBalance(plugin.getEconomyManager().getDefaultGroup(), plugin.getEconomyManager().getDefaultGroup().getStartingAmount());
                break;
            case FlightCharge:
                if (user.getFlightCharge().getCharge() == null)
                    continue;
                user.getFlightCharge().setCharge(null);
                break;
            case Flying:
                if (!user.isFlying())
                    continue;
                user.setFlying(false);
                break;
            case flightChargeEnabled:
                if (!user.getFlightCharge().isEnabled())
                    continue;
                user.getFlightCharge().setEnabled(false);
                break;
            case Glow:
                if (user.getGlow() == null)
                    continue;
                user.setGlow(null, false);
                break;
            case Homes:
                if (user.getHomes().isEmpty())
                    continue;

                // Without -w: the whole homes map is cleared directly.
                if (world != null) {
                // Iterates a copy so that removeHome does not change the map being looped over.
                // Homes in the matching world, and homes with no location or no world, are
                // removed. For example, with -w:world_nether a home in world is kept and a home in
                // world_nether is removed.
                for (Entry<String, CmiHome> one : new LinkedHashMap<String, CmiHome>(user.getHomes()).entrySet()) {
                    if (one.getValue().getLoc() != null && one.getValue().getLoc().getWorld() != null && !one.getValue().getLoc().getWorld().getName().equalsIgnoreCase(world))
                        continue;
                    user.removeHome(one.getValue());
                }
                } else
                    user.getHomes().clear();
                break;
            case Ignores:
                if (user.getIgnores().isEmpty())
                    continue;
                user.getIgnores().clear();
                break;
            case Ips:
                if (user.getIps().isEmpty())
                    continue;
                user.getIps().clear();
                break;
            case Jail:
                if (!user.isJailed())
                    continue;
                user.unjail();
                break;
            // JailedUntil is reset by fully unjailing the user, the same as Jail.
            case JailedUntil:
                if (!user.isJailed())
                    continue;
                user.unjail();
                break;
            // Only the reason is cleared; the user stays jailed.
            case JailReason:
                if (!user.isJailed())
                    continue;
                user.setJailedReason(null);
                break;
            case JoinedCounter:
                if (!user.isJoinedCounter())
                    continue;
                user.setJoinedCounter(false);
                break;
            case Kits:
                if (user.getKits().isEmpty())
                    continue;
                user.getKits().clear();
                break;
            // The login, logoff and play-time fields treat 0 as the unset value.
            case LastLoginTime:
                if (user.getLastLogin(false) == 0)
                    continue;
                user.setLastLogin(0);
                break;
            case LastLogoffTime:
                if (user.getLastLogoff(false) == 0)
                    continue;
                user.setLastLogoff(0);
                break;
            case LockedIps:
                if (user.getLockedIps().isEmpty())
                    continue;
                user.getLockedIps().clear();
                break;
            case LogOutLocation:
                if (user.getLogOutLocation() == null)
                    continue;
                if (world != null && user.getLogOutLocation().getWorld() != null && !user.getLogOutLocation().getWorld().getName().equalsIgnoreCase(world))
                    break;
                user.setLogOutLocation(null);
                break;
            case FakeAccount:
                if (!user.isFakeAccount())
                    continue;
                user.setFakeAccount(false);
                break;
            case Mail:
                if (user.getMails().isEmpty())
                    continue;
                user.getMails().clear();
                break;
            case noPayToggled:
                if (!user.isNoPayToggled())
                    continue;
                user.setNoPayToggled(false);
                break;
            case Notes:
                if (user.getNotes().isEmpty())
                    continue;
                user.getNotes().clear();
                break;
            // PlaytimeOptimized is never reset; every user is skipped, so the feedback reports 0.
            case PlaytimeOptimized:
                continue;
            // -1 is the default personal time here; users already at -1 are skipped.
            case pTime:
                if (user.getpTime() == -1)
                    continue;
                user.setpTime(-1l);
                break;
            case Rank:
                if (user.getNullRank() == null)
                    continue;
                user.setRank(null);
                break;
            case Skin:
                if (user.getSkin() == null)
                    continue;
                user.setSkin(null);
                break;
            case SignShiftEdit:
                if (!user.isShiftEditEnabled())
                    continue;
                user.setShiftEditEnabled(false);
                break;
            case Spy:
                if (!user.isSpy())
                    continue;
                user.setSpy(false);
                break;
            case TagSound:
                if (!user.isTagSoundEnabled())
                    continue;
                user.setTagSoundEnabled(false);
                break;
            case TeleportLocation:
                if (user.getTpLoc() == null)
                    continue;
                if (world != null && user.getTpLoc().getWorld() != null && !user.getTpLoc().getWorld().getName().equalsIgnoreCase(world))
                    break;
                user.setTpLoc(null);
                break;
            case teleportToggled:
                if (!user.isTeleportToggled())
                    continue;
                user.setTeleportToggled(false, false);
                break;
            case tFly:
                if (user.getTfly() == null)
                    continue;
                user.setTfly(null);
                break;
            case tGod:
                if (user.getTgod() == null)
                    continue;
                user.setTgod(null);
                break;
            case TotalPlayTime:
                if (user.getTotalPlayTime(false) == 0)
                    continue;
                user.setTotalPlayTime(0);
                break;
            case UserMeta:
                if (user.getMeta().getMap().isEmpty())
                    continue;
                user.getMeta().getMap().clear();
                break;
            case Vanish:
                if (!user.isVanished())
                    continue;
                user.setVanished(false);
                break;
            case Votifier:
                if (user.getVotifierVotes() == 0)
                    continue;
                user.setVotifierVotes(0);
                break;
            // Any field without a case of its own counts and saves the user without changing
            // anything.
            default:
                break;
            }
            // The save is deferred through addForDelayedSave rather than written at once.
            ++amount;
            user.addForDelayedSave();
        }
        // [amount] is replaced by the number of users counted in the loop.
        plugin.info(this, sender, "feedback", "[amount]", amount);
        return true;
    }

    /**
     * Registers default texts for the message keys perform uses; feedback carries the [amount]
     * placeholder.
     */
    @Override
    public void getExtra(ConfigReader config) {
        config.get("feedback", "&eUpdated &7[amount] &eplayers");
        config.get("nofield", "&cCant find field by this name");
    }

}
