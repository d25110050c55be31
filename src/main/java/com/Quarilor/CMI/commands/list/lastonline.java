/*
 * Lists players by how recently they logged off, ten per page, as clickable chat lines. The page
 * number is parsed and clamped against the total user count, and the matching slice is fetched
 * from the database. Each entry is numbered across pages and shows the time since logoff.
 * Pagination links follow, reusing the "-p:" argument form.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.LinkedHashSet;

import org.bukkit.command.CommandSender;

public class lastonline implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	    c.get("searching", "&eSearching &6[checked]&e/&6[total] &e(&6[found]&e)");
	    c.get("List", " &6[place]&e. &2[name] &e-> &6[time].");
    }

    @Override
    @CAnnotation(info = "&eShow played players from last x minutes", regVar = {0,1}, consoleVar = {0,1}, args = "(-p:[page])", alias = true, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

    int page = 1;
	// Every argument is tried as a page: "-p:N" first, then a bare number. Arguments that don't
	// parse leave the page unchanged, and the last valid one wins.
	for (String one: args) {
		if (one.startsWith("-p:")) {
			try {
				page = Integer.parseInt(one.substring("-p:".length()));
                continue;
			}
            catch (Exception e) {}
		}
        try {
            page = Integer.parseInt(one);
        }
        catch (Exception e) {}
	}
	if (page < 1)
		page = 1;
        
	// Caps the page just past the last full block of ten: with 25 users, 25/10.0+1 = 3.5, so a
	// requested page 5 becomes 25/10+1 = 3.
	if ((plugin.getPlayerManager().getTotalUserCount() / 10D) + 1 < page) {
		page = (plugin.getPlayerManager().getTotalUserCount() / 10) + 1;
	}
	
	PageInfo pi = new PageInfo(10, CMI.getInstance().getPlayerManager().getTotalUserCount(), page);
    LinkedHashSet<CMIUser> list = plugin.getDbManager().getDB().getLastLogOffList((page - 1) * 10, 10);
    CMI.getInstance().sendMessage(sender, LC.info_Spliter);
    Snd sn = new Snd();
    sn.setSender(sender);
    int c = 0;
    for (CMIUser r:list) {
    	c++;
    	RawMessage rm = new RawMessage();   	
    	
    	sn.setTarget(r);
    	
    	// Place is the rank counted from 1 across all pages, so the second entry on page 3 is 22.
    	// A logoff time of 0 shows the not-recorded message instead of an elapsed time.
    	rm.add(CMI.getInstance().getIM(this, "List", "[place]", (((page - 1) * 10) + c), "[name]", r.getName(), "[time]", 
    			r.getLastLogoff() == 0 ? plugin.getMsg(LC.info_TimeNotRecorded) 
    					: CMI.getInstance().getTimeManager().to24hourShort(System.currentTimeMillis() - r.getLastLogoff()), sn),
						CMI.getInstance().getMsg(LC.info_ClickToPaste), null, r.getName());
    		
		rm.show(sender);
    }
    CMI.getInstance().ShowPagination(sender, pi, lastonline.class.getSimpleName(), "-p:");
	
	return true;
    }

}
