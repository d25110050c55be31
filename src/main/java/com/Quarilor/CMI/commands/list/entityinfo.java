package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;

public class entityinfo implements Cmd {

	@Override
	public void getExtra(ConfigReader cfg) {
        cfg.get("type", "&eEntity Type: &6[type]");
        cfg.get("customName", "&eCustom name: &6[name]");
        cfg.get("health", "&eHealth: &6[current]&e/&6[max]");
        cfg.get("lastDamage", "&eLast damage cause: &6[cause]");
        cfg.get("tamed", "&eTamed: &6[state]");
        cfg.get("owner", "&eOwner: &6[playerDisplayName]");		
	}

	@Override
	@CAnnotation(info = "&eCheck entity information", 
			regVar = { 0 },
			consoleVar = 666,
			others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

		Player p = (Player) sender;
		Entity entity = plugin.getUtilManager().getTargetEntity(p);

		if (entity != null) {
			// The splitter line is sent once, before the facts.
			plugin.sendMessage(sender, LC.info_Spliter);
			plugin.info(this, sender, "type", "[type]", entity.getType().name());

			if (entity instanceof Damageable) {
				Damageable dam = (Damageable) entity;
				// Current health is paired with getMaxHealth, so the line reads as a current/max
				// ratio.
				plugin.info(this, sender, "health", "[current]", dam.getHealth(), "[max]", dam.getMaxHealth());
			}
			
			if (entity instanceof Tameable) {
				Tameable tame = (Tameable) entity;
				plugin.info(this, sender, "tamed", "[state]", tame.isTamed());
				if (tame.getOwner() != null) {
					// Owner lookup first tries by UUID and, if that throws, falls back to the
					// owner's name. In both paths the owner line is sent only when a user with a
					// non-null name is found, so an owner the player manager does not know prints
					// nothing.
					try {
						UUID uuid = tame.getOwner().getUniqueId();
						CMIUser user = plugin.getPlayerManager().getUser(uuid);
						if (user != null && user.getName() != null)
							plugin.info(this, sender, "owner", user);
					} catch (Exception e) {
						CMIUser user = plugin.getPlayerManager().getUser(tame.getOwner().getName());
						if (user != null && user.getName() != null)
							plugin.info(this, sender, "owner", user);
					}
				}
			}

			// Both the damage event and its cause are null-checked; the cause enum name is
			// lowercased, e.g. ENTITY_ATTACK becomes entity_attack.
			if (entity.getLastDamageCause() != null && entity.getLastDamageCause().getCause() != null)
				plugin.info(this, sender, "lastDamage", "[cause]", entity.getLastDamageCause().getCause().name().toLowerCase());

		} else {
			plugin.sendMessage(sender, LC.info_lookAtEntity);
		}

		// Returns true in both branches, including when nothing was targeted.
		return true;
	}

}
