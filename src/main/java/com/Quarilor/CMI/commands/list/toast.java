/*
 * Sends a one-off advancement "toast" popup to one online player or to everyone, and refuses to
 * run on server versions below 1.12. The arguments after the target are split into an icon flag, a
 * frame type flag and message words. Missing or unusable values fall back to paper and the TASK
 * frame. An advancement is built under a fixed key with the message as its title and shown to the
 * chosen players. If showing it throws anything, it is rebuilt with the icon's Bukkit name and a
 * different background, then shown again.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Advancements.AdvancementManager;
import com.Quarilor.CMI.Modules.Advancements.CMIAdvancement;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class toast implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("message", "&f[messsage]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eSends toast message to player", args = "[playerName/all] (-t:[advType]) (-icon:[material]) [message]", tab = {"playername", "-t:goal%%-t:challenge%%-t:task",
        "%%-icon:stone"}, regVar = {-100, -1}, consoleVar = {-100, -1}, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Versions below 1.12 are refused, and the command ends with null.
	if (VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_12_R1)) {
	    plugin.sendMessage(sender, "&cCant use this command on your server version! Only 1.12 and above");
	    return null;
	}

	String name = args[0];

	List<Player> players = new ArrayList<Player>();
	Player player = null;

	// "all" collects every player online at this moment, and any other name must match one online
	// player.
	if (name.equalsIgnoreCase("all")) {
	    for (Player one : Bukkit.getOnlinePlayers()) {
		players.add(one);
	    }
	} else {
	    player = plugin.getPlayer(name);
	    if (player == null) {
		plugin.sendMessage(sender, LC.info_NoPlayer);
		return null;
	    }
	    players.add(player);
	}

	List<String> parts = Arrays.asList(Arrays.copyOfRange(args, 1, args.length));
	String message = "";

	CMIItemStack icon = plugin.getItemManager().getItem(CMIMaterial.PAPER);
	AdvancementManager.FrameType type = null;

	for (String part : parts) {
	    // Unlike titlemsg, any part that starts with "-icon:" or "-t:" is always consumed, even if
	    // its value is unusable.
	    if (part.startsWith("-icon:")) {
		icon = plugin.getItemManager().getItem(part.substring("-icon:".length()));
		continue;
	    }

	    if (part.startsWith("-t:")) {
		type = AdvancementManager.FrameType.getFromString(part.substring("-t:".length()));
		continue;
	    }

	    if (!message.isEmpty())
		message += " ";

	    message += part;
	}

	// The icon falls back to paper when the lookup gave nothing, no type, or the NONE material.
	if (icon == null || icon.getType() == null || icon.getCMIType().equals(CMIMaterial.NONE))
	    icon = plugin.getItemManager().getItem(CMIMaterial.PAPER);

	// The TASK frame is used when no "-t:" part was given or its value resolved to null.
	if (type == null) {
	    type = AdvancementManager.FrameType.TASK;
	}

	// Color translation here is gated by the actionbar_colors permission.
	if (PermissionsManager.CMIPerm.actionbar_colors.hasPermission(sender))
	    message = ChatColor.translateAlternateColorCodes('&', message);

	// Every toast reuses the key "cmi/commandToast" under this plugin's namespace.
	CMIAdvancement.AdvancementBuilder info = CMIAdvancement.builder(new NamespacedKey(plugin, "cmi/commandToast"));
	// The icon id is built from the Mojang name, lowercased, with spaces turned into underscores,
	// so "Oak Log" becomes "minecraft:oak_log".
	info.description("_").icon("minecraft:" + icon.getMojangName().toLowerCase().replace(" ", "_")).data(icon.getData()).announce(false).hidden(false).toast(true).background(
	    "minecraft:textures/gui/advancements/backgrounds/adventure.png").frame(type);

	CMIAdvancement advm = info.title(plugin.getIM(this, "message", "[messsage]", message)).build();

	try {
	    // Both Exception and Error are caught, so a failure of any kind during display leads to
	    // the second attempt.
	    advm.show(plugin, players.toArray(new Player[players.size()]));
	} catch (Exception | Error ex) {

	    // The retry uses the Bukkit material name in the same lowercase form, or "stone" when
	    // there is none. It also uses the end background. Anything thrown by this second show is
	    // not caught here.
	    String ti = icon.getBukkitName() == null ? "stone" : icon.getBukkitName().toLowerCase().replace(" ", "_");
	    CMIAdvancement.AdvancementBuilder info1 = CMIAdvancement.builder(new NamespacedKey(plugin, "cmi/commandToast"));
	    info1.description("_").icon("minecraft:" + ti).data(icon.getData()).announce(false).hidden(false).toast(true).background(
		"minecraft:textures/gui/advancements/backgrounds/end.png").frame(type);
	    CMIAdvancement adv = info1.title(plugin.getIM(this, "message", "[messsage]", message)).build();
	    adv.show(plugin, players.toArray(new Player[players.size()]));
	}

	return true;
    }
}
