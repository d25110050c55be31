package com.Quarilor.CMI;

import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.Economy.EconomyManager;
import com.Quarilor.CMI.Modules.Logs.CMILogManager;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModuleManager;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.CommandsHandler;
import com.Quarilor.CMI.commands.LocaleEnum;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class: loads settings, locale and modules, registers /cmi and hands out its
 * managers.
 */
public class CMI extends JavaPlugin {

    private static CMI instance;

    private Config configManager;
    private Language lm;
    private CommandsHandler commandManager;
    private CMILogManager logManager;
    private VersionChecker versionCheckManager;
    private EconomyManager economyManager;

    public static CMI getInstance() {
	return instance;
    }

    @Override
    public void onEnable() {
	instance = this;
	getDataFolder().mkdirs();

	configManager = new Config(this);
	configManager.load();

	commandManager = new CommandsHandler(this);
	commandManager.fillCommands();
	logManager = new CMILogManager();
	versionCheckManager = new VersionChecker(this);
	economyManager = new EconomyManager(this);

	CMIModuleManager.load();

	lm = new Language(this);
	lm.load(configManager.getLanguage());

	CMIModuleManager.registerListeners();

	PluginCommand cmd = getCommand(commandManager.getLabel());
	if (cmd != null)
	    cmd.setExecutor(commandManager);

	consoleMessage("&2Loaded &f" + commandManager.getCommands().size() + " &2commands");
    }

    @Override
    public void onDisable() {
	instance = null;
    }

    public Config getConfigManager() {
	return configManager;
    }

    public Language getLM() {
	return lm;
    }

    public CommandsHandler getCommandManager() {
	return commandManager;
    }

    public CMILogManager getLogManager() {
	return logManager;
    }

    public VersionChecker getVersionCheckManager() {
	return versionCheckManager;
    }

    public EconomyManager getEconomyManager() {
	return economyManager;
    }

    // ---- messages ----

    private static String cmdName(Cmd cmd) {
	return cmd.getClass().getSimpleName();
    }

    /**
     * A command's text from command.[name].info.[key], with its placeholders filled.
     */
    public String getIM(String cmd, String key, Object... variables) {
	return lm.getMessage("command." + cmd + ".info." + key, variables);
    }

    public String getIM(Cmd cmd, String key, Object... variables) {
	return getIM(cmdName(cmd), key, variables);
    }

    public String getIM(Cmd cmd, LocaleEnum key, Object... variables) {
	return getIM(cmdName(cmd), ((Enum<?>) key).name(), variables);
    }

    public List<String> getIML(Cmd cmd, String key, Object... variables) {
	return lm.getMessageList("command." + cmdName(cmd) + ".info." + key, variables);
    }

    public String getMsg(LC lc, Object... variables) {
	return lm.getMessage(lc.getPath(), variables);
    }

    public void info(String cmd, CommandSender sender, String key, Object... variables) {
	sendMessage(sender, getIM(cmd, key, variables));
    }

    public void info(Cmd cmd, CommandSender sender, String key, Object... variables) {
	info(cmdName(cmd), sender, key, variables);
    }

    public void info(Cmd cmd, CommandSender sender, LocaleEnum key, Object... variables) {
	info(cmdName(cmd), sender, ((Enum<?>) key).name(), variables);
    }

    public void sendMessage(CommandSender sender, LC lc, Object... variables) {
	sendMessage(sender, getMsg(lc, variables));
    }

    /**
     * Sends each line of the message, colour codes translated. An empty message sends nothing.
     */
    public void sendMessage(CommandSender sender, String msg) {
	if (sender == null || msg == null || msg.isEmpty())
	    return;
	for (String line : Language.translate(msg).split("\n"))
	    sender.sendMessage(line);
    }

    public void consoleMessage(String msg) {
	Bukkit.getConsoleSender().sendMessage(Language.translate("[" + getDescription().getName() + "] " + msg));
    }

    public void loadMessage(int amount, String what, long time) {
	consoleMessage("&eLoaded (&6" + amount + "&e) " + what + " into memory. Took " + time + "ms");
    }
}
