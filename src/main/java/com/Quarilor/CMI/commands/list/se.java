/*
 * Rewrites text on the sign the player is looking at, starting from a line number from 1 to 4. The
 * remaining arguments are joined with spaces, split on "/n" into consecutive lines,
 * colour-translated from '&' codes and cut to 50 visible characters. A sign BlockPlaceEvent built
 * by the NMS helper is fired first. Only if no listener cancels it are the lines written, the sign
 * updated and a SignChangeEvent fired.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;

public class se implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
    }

    @Override
    @SuppressWarnings("deprecation")
    @CAnnotation(info = "&eChanges sign text line.", args = "[SignLine] [Text]", tab = {},
	regVar = -100, consoleVar = 666, explanation = "Use / n for additional line", alias = true, priority = 65, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		
	Player p = (Player) sender;
	int targetLine = 1;
		
	try {
	    // A non-numeric first argument sends the UseInteger message and returns null; an
	    // out-of-range number returns false below.
	    targetLine = Integer.parseInt(args[0]);
	} catch (NumberFormatException e) {
	    plugin.sendMessage(sender, LC.info_UseInteger);
	    return null;
	}

	if (targetLine < 1 || targetLine > 4) {
	    return false;
	}

	// Converts the 1-based line the user typed into the 0-based index that sign line arrays use,
	// so 4 becomes 3.
	--targetLine;

	String line = "";

	for (int i = 1; i < args.length; i++) {
	    line += args[i];
	    if (i + 1 < args.length)
		line += " ";
	}

	List<String> signTextLines = new ArrayList<String>();
	// The regex "/n+" splits on a slash followed by one or more n's, so "a/nb" gives "a" and "b".
	if (line.contains("/n"))
	    signTextLines.addAll(Arrays.asList(line.split("/n+")));
	else
	    signTextLines.add(line);

	for (int i = 0; i < signTextLines.size(); i++) {

	    String newLine = ChatColor.translateAlternateColorCodes('&', signTextLines.get(i));
	    String testLine = Util.CMIChatColor.stripColor(newLine);

	    // addOn is the number of colour-code characters. Adding it to the cut point stops those
	    // codes from using up the 50-character allowance.
	    int addOn = newLine.length() - testLine.length();

	    if (testLine.length() > 50)
		newLine = newLine.substring(0, 50 + addOn);

	    signTextLines.set(i, newLine);
	}

	// Finds the sign by looking along the player's line of sight up to distance 20.
	Block b = plugin.getUtilManager().getTargetBlock(p, 20);

	if (b != null && b.getState() instanceof Sign) {
	    Sign s = (Sign) b.getState();
	    String[] oldLines = s.getLines();
	    
	    // Writes the new segments over a copy of the current lines for the SignChangeEvent. The
	    // loop is bounded by 4 - targetLine, so with target index 2 and three segments only two
	    // fit and the third is dropped.
	    for (int lineNr = 0; lineNr < 4 - targetLine; lineNr++) {
		if (lineNr < signTextLines.size())
		    oldLines[targetLine + lineNr] = signTextLines.get(lineNr);
	    }

	    BlockPlaceEvent sp = plugin.getNMS().createSignEvent(b, s, p);

	    // Firing the place event lets other listeners veto the edit as if the player had placed
	    // the sign.
	    Bukkit.getServer().getPluginManager().callEvent(sp);

	    if (!sp.isCancelled()) {

		int newLine = 0;
		for (int lineNr = targetLine; lineNr < 4; lineNr++) {
		    if (newLine < signTextLines.size()) {
			s.setLine(lineNr, signTextLines.get(newLine));
			newLine++;
		    }
		}

		// Pushes the changed state back to the block; setLine alone only changes the state object.
		s.update();

		SignChangeEvent event = new SignChangeEvent(b, p, oldLines);
		Bukkit.getServer().getPluginManager().callEvent(event);
	    }
	    // Returns true whether or not the place event was cancelled.
	    return true;
	}
	plugin.sendMessage(sender, LC.info_lookAtSign);
	return null;
    }
}
