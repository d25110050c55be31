/*
 * Shows or changes a player's personal time. perform reads a "-smooth" flag, takes out any
 * argument that names an online player, and then either reports the player's current time or
 * applies the first remaining argument. That argument can be a keyword (freeze, unfreeze, reset,
 * day, night, morning, dusk, realtime) or a time string passed to the time manager. timeSet
 * reports the outcome of a setPTime call to the sender.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ptime implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("check", "&ePersonal Time: &6[24h] &eor &6[12h] &eor &6[ticks]ticks");
        c.get("frozen", " &c(-)");
        c.get("gotreseted", "&6[playerDisplayName] &etime has been reset");
        c.get("gotfrozen", "&6[playerDisplayName] &etime has been frozen");
        c.get("gotunfrozen", "&6[playerDisplayName] &etime has been unfrozen");
        c.get("setto", "&eTime set to &6[24h] &eor &6[12h] &eor &6[ticks]ticks &efor &6[playerDisplayName]");
    }

    @Override
    @CAnnotation(others = true, regVar = { 0, 1, 2 },
    consoleVar = 2, alias = true, priority = 230,
    info = "&eControls player personal time",
    args = "",
    tab = { "freeze%%unfreeze%%day%%night%%dusk%%down%%realtime", "playername" },
    explanation = { "Example:", "/ptime 13:00:00", "/ptime 1pm", "/ptime 13", "/ptime 7000ticks", "/ptime Alex 1pm", "/ptime freeze", "/ptime unfreeze", "/ptime realtime", "/ptime reset" })
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // A mutable copy, so that player names can be removed and list.get(0) becomes the time
        // argument.
        List<String> list = new LinkedList<String>(Arrays.asList(args));
        boolean smooth = false;
        for (String one : args) {
            if (one.equalsIgnoreCase("-smooth"))
                smooth = true;
        }

        Player player = null;
        List<String> newList = new ArrayList<String>();
        newList.addAll(list);
        // The loop walks a separate copy because matched names are removed from list; when several
        // arguments name players, the last one found is used.
        for (String Playername : newList) {
            Player nm = plugin.getPlayer(Playername);
            if (nm != null) {
                player = nm;
                list.remove(Playername);
            }
        }

        // The sender becomes the target only when there are no arguments or exactly one.
        if (player == null && sender instanceof Player && (args.length == 1 || args.length == 0)) {
            player = (Player) sender;
        }

        if (player == null) {
            sender.sendMessage(plugin.getLM().getMessage("info.NotOnline"));
            return null;
        }

        // Check mode covers no arguments, a single argument from the console, or a single argument
        // that is a player name. Times are reduced modulo 24000 ticks, e.g. 30000 shows as 6000,
        // and frozen time adds the "frozen" suffix.
        if (args.length == 0 || (args.length == 1 && !(sender instanceof Player)) || (args.length == 1 && plugin.getPlayer(args[0]) != null)) {
            sender.sendMessage(plugin.getLM().getMessage("command.ptime.info.check", "[24h]", plugin.getTimeManager().to24hour(player.getPlayerTime() % 24000), "[12h]", plugin.getTimeManager().to12hour(player.getPlayerTime() % 24000), "[ticks]", player.getPlayerTime() % 24000, player)
                            + (!player.isPlayerTimeRelative() ? plugin.getLM().getMessage("command.ptime.info.frozen") : ""));
            return true;
        }

        // Changing another player's time needs the others permission for this command.
        if (!player.getName().equalsIgnoreCase(sender.getName()) && !PermissionsManager.CMIPerm.command_$1_others.hasPermission(sender, true, new String[] { this.getClass().getSimpleName() }))
            return null;

        Snd snd = new Snd().setSender(sender).setTarget(player);

        if (list.get(0).equalsIgnoreCase("freeze")) {
            // Freezing stores the current time of day as a fixed, non-relative time.
            player.setPlayerTime(player.getPlayerTime() % 24000, false);
            plugin.info(this, sender, "gotfrozen", snd);
        } else if (list.get(0).equalsIgnoreCase("unfreeze")) {
            // Unfreezing sets a relative offset of player time minus world time, so the visible
            // time stays the same and then moves with the world.
            player.setPlayerTime(player.getPlayerTime() - player.getWorld().getTime(), true);
            plugin.info(this, sender, "gotunfrozen", snd);
        } else if (list.get(0).equalsIgnoreCase("day")) {
            timeSet(plugin, sender, plugin.getTimeManager().setPTime(player, plugin.getConfigManager().TimeDay, smooth), player);
        } else if (list.get(0).equalsIgnoreCase("reset")) {
            player.resetPlayerTime();
            plugin.info(this, sender, "gotreseted", snd);
        } else if (list.get(0).equalsIgnoreCase("night")) {
            timeSet(plugin, sender, plugin.getTimeManager().setPTime(player, plugin.getConfigManager().TimeNight, smooth), player);
        } else if (list.get(0).equalsIgnoreCase("morning")) {
            timeSet(plugin, sender, plugin.getTimeManager().setPTime(player, plugin.getConfigManager().TimeMorning, smooth), player);
        } else if (list.get(0).equalsIgnoreCase("dusk")) {
            timeSet(plugin, sender, plugin.getTimeManager().setPTime(player, plugin.getConfigManager().TimeDusk, smooth), player);
        } else if (list.get(0).equalsIgnoreCase("realtime")) {
            // realtime uses the server's local clock, formatted as HH:mm:ss and passed on as a
            // time string.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            String time = formatter.format(Calendar.getInstance().getTime());
            timeSet(plugin, sender, plugin.getTimeManager().setPTime(player, time, smooth), player);
        } else {
            // Any other first argument is handed to setPTime as a time string.
            timeSet(plugin, sender, plugin.getTimeManager().setPTime(player, list.get(0), smooth), player);
        }
        return true;
    }

    private void timeSet(CMI plugin, CommandSender sender, long timeSet, Player player) {
        Snd snd = new Snd().setSender(sender).setTarget(player);

        // A result of -1 means setPTime could not set the time, and the "cantset" message from the
        // "time" command is shown.
        if (timeSet == -1) {
            plugin.info("time", sender, "cantset", snd);
        } else {
            // Negative tick values are shifted into range for display, e.g. -1000 shows as 23000.
            plugin.info(this, sender, "setto", "[24h]", plugin.getTimeManager().to24hour(timeSet), "[12h]", plugin.getTimeManager().to12hour(timeSet), "[ticks]", (timeSet < 0 ? (timeSet + 24000) : timeSet), snd);
        }
    }
}
