/*
 * Gives, lengthens, shortens or clears potion effects on one named player or on every online
 * player. perform sorts each argument into a keyword, an effect type, a known user, a signed
 * duration or a level, then collects the target players. For each target it builds the effect and
 * either applies it or removes effects, sending feedback unless -s or all was used. Durations are
 * typed in seconds and become ticks (times 20); the typed level is one-based while the Bukkit
 * amplifier is zero-based. getExtra supplies the default message texts that perform sends by key
 * through plugin.info.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIPotionEffect;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class effect implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	// The bracketed placeholders [effect], [sec] and [power] are filled from the key and value
	// pairs passed to plugin.info in perform.
	cfg.get("feedback", "&ePotion effect &6[effect] &eadded to &3[playerDisplayName]&e for &6[sec]sec&e with power of &6[power] &e(&3[offon]&e).");
	cfg.get("cleared", "&ePotion effects have been cleared for &3[playerDisplayName]&e (&3[offon]&e).");
    }

    @Override
    @CAnnotation(priority = 115, info = "&eAdds potion effect to player. use clear to remove all effects", args = "[playername/all] [effect/clear] (duration) (multiplier) (-s) (-visual)", tab = {
	"playername", "potioneffect", "%%60", "%%1" }, explanation = { "-visual will add visible bubbles and icon on top right corner", "Examples:",
	    "/cmi effect alex nightvision 60 1 - will give 60 sec night vision for Alex",
	    "/cmi effect alex nightvision +10 - will add 10 sec to current night vision time",
	    "/cmi effect alex nightvision -10 - will take out 10 sec from current night vision time",
	    "/cmi effect all health_boost 60 1 - will boost hp by 1 for everyone online" }, regVar = { 1, 2, 3, 4, 5, 6 }, consoleVar = { 1, 2, 3, 4, 5, 6 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	PotionEffectType eff = null;
	int duration = 0;
	durationAction action = durationAction.def;
	int level = 0;

	int clear = 0;

	String playerName = null;
	int silent = 0;
	boolean visual = false;
	int all = 0;

	// Arguments may come in any order; keywords are tested first, so a token of "clear" or "all"
	// is never looked up as a player name.
	for (String one : args) {
	    if (one.equalsIgnoreCase("clear")) {
		clear = 1;
	    } else if (one.equalsIgnoreCase("all")) {
		all = 1;
	    } else if (one.equalsIgnoreCase("-visual")) {
		visual = true;
	    } else if (one.equalsIgnoreCase("-s")) {
		silent = 1;
	    } else {
		// Only the first recognised effect is kept; a second effect name falls through to the
		// player lookup.
		if (eff == null) {
		    eff = CMIPotionEffect.get(one);
		    if (eff != null) {
			continue;
		    }
		}
		if (playerName == null) {
		    CMIUser user = plugin.getPlayerManager().getUser(one);
		    if (user != null) {
			playerName = user.getName();
			continue;
		    }
		}
		// Zero means unset, so an explicit "0" is parsed and the next number is again taken as the
		// duration. The sign is stripped by replace, so "+10" and "-10" both give 10 and only the
		// action differs.
		if (duration == 0) {
		    try {
			if (one.startsWith("+")) {
			    duration = Integer.parseInt(one.replace("+", ""));
			    action = durationAction.add;
			} else if (one.startsWith("-")) {
			    duration = Integer.parseInt(one.replace("-", ""));
			    action = durationAction.take;
			} else {
			    duration = Integer.parseInt(one);
			}
			continue;
		    } catch (NumberFormatException ex) {
		    }
		}
		// A level is only accepted after a non-zero duration, so a lone number after the effect
		// name is always read as seconds.
		if (duration != 0 && level == 0) {
		    try {
			level = Integer.parseInt(one);
			continue;
		    } catch (NumberFormatException ex) {
		    }
		}

		try {
		    Integer.parseInt(one);
		} catch (NumberFormatException ex) {
		}
	    }
	}

	if (eff == null && clear == 0) {
	    return false;
	}

	// With no duration given, the effect lasts 60 seconds.
	if (duration == 0 && clear == 0) {
	    duration = 60;
	}

	// Converts the typed level to an amplifier: "60 3" gives amplifier 2, shown again as power 3
	// in the feedback; a missing or 0 level clamps to 0.
	level = level - 1;
	if (level < 0) {
	    level = 0;
	}

	List<Player> pl = new ArrayList<Player>();

	// Targeting everyone needs the others permission; without it the command returns true with
	// nothing applied.
	if (all != 0) {
	    if (!CMIPerm.command_$1_others.hasPermission(sender, "effect")) {
		return true;
	    }
	    for (Player one : Bukkit.getOnlinePlayers()) {
		pl.add(one);
	    }
	} else {
	    Player p = plugin.getTarget(sender, playerName, this);
	    if (p == null)
		return null;
	    pl.add(p);
	}

	for (Player one : pl) {
	    Snd snd = new Snd().setSender(sender).setTarget(one);
	    boolean expired = false;

	    // 60 seconds becomes 1200 ticks. When only clear was given, eff is null and ABSORPTION
	    // fills in so the constructor gets a type.
	    PotionEffect ef = new PotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff, duration * 20, level, true, visual);
	    // add and take only change an existing effect of the same type; with none active, ef keeps
	    // the plain typed duration.
	    switch (action) {
	    case add:
		// Older servers: read active effects through reflection
		if (VersionChecker.Version.isCurrentEqualOrLower(VersionChecker.Version.v1_8_R3)) {
		    try {
			Collection<PotionEffect> aps = (Collection<PotionEffect>) one.getClass().getMethod("getActivePotionEffects").invoke(one);
			PotionEffect ap = null;
			for (PotionEffect a : aps) {
			    if (a.getType() == eff) {
				ap = a;
				break;
			    }
			}
			if (ap != null) {
			    // Stacks only at the same amplifier: 200 remaining ticks plus "+10" gives 400
			    // ticks. A different amplifier returns null and skips any players still in the
			    // list.
			    if (ef.getAmplifier() == ap.getAmplifier()) {
				ef = new PotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff, duration * 20 + ap.getDuration(), ap.getAmplifier(), true, visual);
			    } else {
				return null;
			    }
			}
			// Breaking here keeps the getPotionEffect lookup below from running on these servers.
			break;
		    } catch (Exception | Error e1) {
			e1.printStackTrace();
			break;
		    }

		}
		// Newer servers read the single active effect of this type directly.
		PotionEffect ap = one.getPotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff);
		if (ap != null) {
		    if (ef.getAmplifier() == ap.getAmplifier()) {
			ef = new PotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff, duration * 20 + ap.getDuration(), ap.getAmplifier(), true, visual);
		    } else {
			return null;
		    }
		}
		break;
	    case take:
		if (VersionChecker.Version.isCurrentEqualOrLower(VersionChecker.Version.v1_8_R3)) {
		    try {
			Collection<PotionEffect> aps = (Collection<PotionEffect>) one.getClass().getMethod("getActivePotionEffects").invoke(one);
			PotionEffect ap2 = null;
			for (PotionEffect a : aps) {
			    if (a.getType() == eff) {
				ap2 = a;
				break;
			    }
			}
			if (ap2 != null) {
			    // For example, 300 remaining ticks minus "-10" gives 100 ticks. Below one tick,
			    // the effect is removed instead of given a zero-length one.
			    int newDuration = ap2.getDuration() - duration * 20;
			    if (newDuration < 1) {
				expired = true;
				break;
			    }
			    if (ef.getAmplifier() == ap2.getAmplifier()) {
				ef = new PotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff, newDuration, ap2.getAmplifier(), true, visual);
			    } else {
				return null;
			    }
			}
			break;
		    } catch (Exception | Error e1) {
			e1.printStackTrace();
			break;
		    }

		}
		PotionEffect ap1 = one.getPotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff);
		if (ap1 != null) {
		    int newDuration = ap1.getDuration() - duration * 20;
		    if (newDuration < 1) {
			expired = true;
			break;
		    }
		    if (ef.getAmplifier() == ap1.getAmplifier()) {
			ef = new PotionEffect(eff == null ? PotionEffectType.ABSORPTION : eff, newDuration, ap1.getAmplifier(), true, visual);
		    } else {
			return null;
		    }
		}
		break;
	    default:
		break;
	    }

	    // The old effect is removed before adding so the new duration and amplifier replace it;
	    // offline players are written through the NMS layer.
	    if (clear == 0 && !expired) {
		if (one.isOnline()) {
		    one.removePotionEffect(ef.getType());
		    one.addPotionEffect(ef);
		} else {
		    plugin.getNMS().setPotionEffects(one, ef);
		}
		// Per-player feedback is left out when all is used.
		if (silent == 0 && all == 0) {
		    plugin.info(this, sender, "feedback", snd, "[effect]", ef.getType().getName().toLowerCase(), "[sec]", ef.getDuration() / 20, "[power]", ef.getAmplifier() + 1);
		}
	    } else {
		if (one.isOnline()) {
		    // An expired take removes only that effect type; clear removes every active effect.
		    if (expired && clear == 0)
			one.removePotionEffect(ef.getType());
		    else
			for (PotionEffect active : one.getActivePotionEffects())
			    one.removePotionEffect(active.getType());

		} else {
		    plugin.getNMS().clearPotionEffects(one);
		}
		if (silent == 0 && all == 0) {
		    plugin.info(this, sender, "cleared", snd);
		}
	    }
	}
	return true;
    }

    /**
     * def sets the duration outright, add extends and take shortens the current one.
     */
    private enum durationAction {
	add, take, def;
    }

}
