/*
 * Reports the plugin version, a differing official version if one is known, the server type and
 * version, and the Vault version. The values are gathered in an asynchronous scheduler task. A
 * second task then runs on the main thread and sends the messages.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class version implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("cmiVersion", "&eCMI: &6[version]");
	config.get("cmiVersionNew", "&e-> [newVersion]");
	config.get("Server", "&eServer version: &6[version]");
	config.get("Vault", "&eVault version: &6[version]");
	config.get("Bungee", " &eBungeeCord ");
    }

    @CAnnotation(priority = 9999, info = "&eShow plugin version", args = "", tab = {}, explanation = {}, regVar = 0, consoleVar = 0, others = false)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
	    @Override
	    public void run() {

	        String ver = plugin.getDescription().getVersion();
	        String nver = plugin.getVersionCheckManager().getOfficialVersion();
	        String serverVersion = Bukkit.getBukkitVersion();
	        // The server type is the second dash-separated segment of Bukkit's version string.
	        String serverType = Bukkit.getVersion().split("-")[1];
	        String CB = null;
	        try {
		    if (serverType.equalsIgnoreCase("Paper")) {
		        // On Paper, the third segment up to its first space is appended in parentheses to
		        // the server line; any failure here leaves that suffix empty.
		        CB = Bukkit.getVersion().split("-")[2].split(" ")[0];
		    }
	        } catch (Exception e) {
	        }
	        CB = CB == null ? "" : "(" + CB + ")";
	        String Vault = plugin.getEconomyManager().isVaultEnabled() ? plugin.getEconomyManager().getVaultManager().getVersion() : null;
	        Plugin VE = plugin.getServer().getPluginManager().getPlugin("CMIEInjector");

	        String addon = "";

	        if (VE != null)
		    addon = "(CMIEInjector)";

	        // "(+)" marks that the Vault manager reports CMI support; otherwise the CMIEInjector
	        // marker is added when that plugin is loaded. A literal, unexpanded build placeholder
	        // is also stripped.
	        Vault = Vault == null ? null : (Vault + (plugin.getEconomyManager().getVaultManager().isSupportsCmi() ? "(+)" : addon)).replace("${env.TRAVIS_BUILD_NUMBER}", "");

	        // Final copies are needed because the inner Runnable captures them.
	        final String cb = CB;
	        final String vault = Vault;
	        Bukkit.getScheduler().runTask(plugin, new Runnable() {
		    @Override
		    public void run() {
			plugin.info(version.this, sender, "cmiVersion", "[version]", ver);
			// The newer-version line appears only when the official version is known and differs,
			// ignoring case.
			if (nver != null && !nver.equalsIgnoreCase(ver))
			    plugin.info(version.this, sender, "cmiVersionNew", "[newVersion]", nver);
			plugin.info(version.this, sender, "Server", "[version]", serverType + " " + serverVersion + cb);
			if (vault != null)
			    plugin.info(version.this, sender, "Vault", "[version]", vault);
		    }
	        });
	    }
        });
	return true;
    }
}
