/*
 * Reports where a player is. The main line gives the name, online state, world and coordinates.
 * The detail text gives chunk and region, look direction in degrees, biome, light level, and the
 * matching coordinate in the other dimension. Player senders see the detail as hover text on the
 * main line, with the location as a click suggestion. Console receives the main line and the
 * detail as two plain messages.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIBiome;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class pos implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("feedback", "&e[playerDisplayName] &e(&3[offon]&e) ([world]&e,&6[x]&e:&6[y]&e:&6[z]&e)");
        c.get("feedbackRegion", "&eChunk &6[chunkx]&e:&6[chunkz]&e Region &6[regionx]&e:&6[regionz]");
        c.get("feedbackDirection", "&eDirection &6[direction] &e(&6[degrees] &edegrees)");
        c.get("feedbackBiome", "&eBiome &6[biome]");
        c.get("feedbackLight", "&eLight level &6[lightLevel]");
        c.get("netherCoord", "&eNether World coord: &e(&6[x]&e:&6[y]&e:&6[z]&e)");
        c.get("normalCoord", "&eNormal world coord: &e(&6[x]&e:&6[y]&e:&6[z]&e)");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eShow current position of a player", args = "(playerName)", tab = "playername", explanation = {}, regVar = { 0, 1 }, consoleVar = 1, alias = true, others = true)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] vArgs) {

        String player = null;
        // Only the first argument is used; the loop stops after taking it.
        for (String one : vArgs) {
            if (player == null) {
                player = one;
                break;
            }
        }

        Player target = plugin.getTarget(sender, player, this);
        if (target == null)
            return null;
        CMIUser user = plugin.getPlayerManager().getUser(target);

        Location loc = target.getLocation();
        Snd source = new Snd().setSender(sender).setTarget(target);
        String output = plugin.getIM(this, "feedback", source, loc);
        String info = "";
        // A region spans 32 chunks, so the shift by 5 divides and floors: chunk 40 is region 1,
        // and chunk -1 is region -1.
        info += plugin.getIM(this, "feedbackRegion", "[chunkx]", loc.getChunk().getX(), "[chunkz]", loc.getChunk().getZ(), "[regionx]", loc.getChunk().getX() >> 5, "[regionz]", loc.getChunk().getZ() >> 5);
        info += " \n" + plugin.getIM(this, "feedbackDirection", "[direction]", user.getLookDirection().getName().replace("_", " "), "[degrees]", user.getLookDirectionInDegrees());
        info += " \n" + plugin.getIM(this, "feedbackBiome", "[biome]", new CMIBiome(loc.getBlock().getBiome()).getBiomeName());
        info += " \n" + plugin.getIM(this, "feedbackLight", "[lightLevel]", loc.getBlock().getLightLevel());

        String info2 = null;
        // Nether coordinates are multiplied by 8 and overworld coordinates divided by 8, with Y
        // unchanged. For example, nether x 100 maps to 800, and overworld x 800 maps to 100. Other
        // environments, such as the End, get no conversion line.
        if (loc.getWorld().getEnvironment() == World.Environment.NETHER) {
            Location normal = new Location(loc.getWorld(), loc.getX() * 8D, loc.getY(), loc.getZ() * 8D);
            info += " \n" + plugin.getIM(this, "normalCoord", source, normal);
        } else if (loc.getWorld().getEnvironment() == World.Environment.NORMAL) {
            Location normal = new Location(loc.getWorld(), loc.getX() / 8D, loc.getY(), loc.getZ() / 8D);
            info += " \n" + plugin.getIM(this, "netherCoord", source, normal);
        }

        if (sender instanceof Player) {
            RawMessage rm = new RawMessage();
            rm.addText(output);
            rm.addHoverText(info);
            // Clicking the line suggests the location as text from the player manager's
            // convertLocToString.
            rm.addSuggestion(plugin.getPlayerManager().convertLocToString(loc));
            rm.show(sender);
        } else {
            sender.sendMessage(output);
            sender.sendMessage(info.replace("\\n", ""));
        }
        return true;
    }
}
