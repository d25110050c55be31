/*
 * Moves a named hologram to its next page, its previous page or a numbered page for one player,
 * then refreshes the hologram for that player if online. Arguments are parsed in one pass: each
 * token is tried as a hologram name until one resolves, and each later token is read first as
 * next/prev, then as a page number, then as a player name.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Holograms.CMIHologram;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class hologrampages implements Cmd {

	private enum pageAction {
		next, prev, exact;

		/**
		 * Case-insensitive match on the constant name; anything else gives null, which perform
		 * then tries as a page number or player name.
		 */
		public static pageAction getByName(String s) {
			for (pageAction one : values()) {
				if (one.name().equalsIgnoreCase(s))
					return one;
			}
			return null;
		}
	}

	@Override
	public void getExtra(ConfigReader config) {
	}

	@Override
	@CAnnotation(info = "&eChange hologram page", args = "[holoName] (playerName) (next/prev/[pageNumber])", tab = { "holograms", "playername",
		"next%%prev%%" }, regVar = { 1, 2, 3 }, consoleVar = { 2, 3 }, others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

		pageAction action = null;
		Integer page = null;
		CMIHologram holo = null;

		String targetName = null;

		for (String one : args) {
			if (holo == null) {
				holo = plugin.getHologramManager().getByName(one);
			} else {
				// Each later token overwrites action, so the last token decides. For example, in
				// 'holo prev Steve' the token 'prev' sets prev, then 'Steve' resets action to null
				// and becomes the target, so the command falls back to next.
				action = pageAction.getByName(one);
				if (action == null) {
					try {
						page = Integer.parseInt(one);
						action = pageAction.exact;
					} catch (Exception e) {
						targetName = one;
					}
				}
			}
		}

		if (holo == null)
			return false;

		CMIUser user = plugin.getUser(sender, targetName, this);
		if (user == null)
			return null;

		// With no action token, or with a player name as the last token, the hologram advances one
		// page.
		if (action == null)
			action = pageAction.next;

		switch (action) {
		case next:
			holo.goToNextPage(user.getUniqueId());
			break;
		case prev:
			holo.goToPrevPage(user.getUniqueId());
			break;
		case exact:
			if (page == null)
				return false;
			holo.goToPage(user.getUniqueId(), page);
			break;
		default:
			break;
		}

		if (user.isOnline())
			holo.update(user.getPlayer());

		return null;

	}

}
