package com.Quarilor.CMI;

import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.DataBase.DBManager;
import com.Quarilor.CMI.Modules.Economy.EconomyManager;
import com.Quarilor.CMI.Modules.Logs.CMILogManager;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModuleManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.Placeholders.Placeholder;
import com.Quarilor.CMI.Modules.PlayerManager.PlayerManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.CommandsHandler;
import com.Quarilor.CMI.commands.LocaleEnum;
import com.Quarilor.CMI.utils.TimeManager;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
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
    private PermissionsManager permissionsManager;
    private DBManager dbManager;
    private PlayerManager playerManager;
    private Placeholder placeholderManager;
    private Util utilManager;
    private TimeManager timeManager;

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
	permissionsManager = new PermissionsManager();
	placeholderManager = new Placeholder(this);
	utilManager = new Util();
	timeManager = new TimeManager();

	dbManager = new DBManager(this);
	playerManager = new PlayerManager(this);
	try {
	    dbManager.load();
	    playerManager.load();
	} catch (Exception e) {
	    e.printStackTrace();
	    consoleMessage("&cCan't open the database, disabling");
	    getServer().getPluginManager().disablePlugin(this);
	    return;
	}
	getServer().getPluginManager().registerEvents(playerManager, this);

	CMIModuleManager.load();

	lm = new Language(this);
	lm.load(configManager.getLanguage());

	CMIModuleManager.registerListeners();

	PluginCommand cmd = getCommand(commandManager.getLabel());
	if (cmd != null)
	    cmd.setExecutor(commandManager);

	// ---- moderation ----
	ipManager = new com.Quarilor.CMI.Modules.IpManager.IpManager(this);
	getServer().getPluginManager().registerEvents(new com.Quarilor.CMI.Modules.Ban.BanListener(this), this);
	chatFormatManager = new com.Quarilor.CMI.Modules.ChatFormat.ChatFormatManager();
	specializedCommandManager = new com.Quarilor.CMI.Modules.SpecializedCommands.SpecializedCommandManager();
	getWarningManager();
	getServer().getPluginManager().registerEvents(new com.Quarilor.CMI.Modules.Ban.MuteListener(this), this);

	// ---- player 1 ----
	reflectionManager = new com.Quarilor.CMI.Reflections();
	timedCommandManager = new com.Quarilor.CMI.Modules.TimedCommands.TimedCommandManager(this);
	animationManager = new com.Quarilor.CMI.Modules.Animations.AnimationManager();
	afkManager = new com.Quarilor.CMI.Modules.Afk.AfkManager(this);
	if (com.Quarilor.CMI.Modules.ModuleHandling.CMIModule.afk.isEnabled())
	    getServer().getPluginManager().registerEvents(afkManager, this);
	getServer().getPluginManager().registerEvents(getVanishManager(), this);
	statsManager = new com.Quarilor.CMI.Modules.Statistics.StatsManager(this);
	getServer().getPluginManager().registerEvents(statsManager, this);
	votifierManager = new com.Quarilor.CMI.Modules.Votifier.VotifierManager(this);
	particleManager = new com.Quarilor.CMI.Modules.Particl.ParticleManager();
	getPlayTimeRewardManager();

	consoleMessage("&2Loaded &f" + commandManager.getCommands().size() + " &2commands");
    }

    @Override
    public void onDisable() {
	if (dbManager != null && dbManager.getDB() != null)
	    dbManager.close();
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

    public PermissionsManager getPermissionsManager() {
	return permissionsManager;
    }

    public DBManager getDbManager() {
	return dbManager;
    }

    public PlayerManager getPlayerManager() {
	return playerManager;
    }

    public Placeholder getPlaceholderAPIManager() {
	return placeholderManager;
    }

    public Util getUtilManager() {
	return utilManager;
    }

    public TimeManager getTimeManager() {
	return timeManager;
    }

    public boolean isPlaceholderAPIEnabled() {
	return getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    public boolean isMVdWPlaceholderAPIEnabled() {
	return getServer().getPluginManager().isPluginEnabled("MVdWPlaceholderAPI");
    }

    // ---- targets ----

    public Player getTarget(CommandSender sender, String name, Cmd cmd) {
	return getTarget(sender, name, cmd, true);
    }

    /**
     * The online player by name, or the sender itself without a name. Unknown, offline or hidden
     * players are reported to the sender; with checkOthers a command's others permission is
     * needed to target someone else.
     */
    public Player getTarget(CommandSender sender, String name, Cmd cmd, boolean checkOthers) {
	CMIUser user = getUser(sender, name, cmd, checkOthers, true);
	if (user == null)
	    return null;
	Player player = user.getPlayer(false);
	if (player == null)
	    sendMessage(sender, LC.info_NotOnline);
	return player;
    }

    public CMIUser getUser(CommandSender sender, String name, Cmd cmd) {
	return getUser(sender, name, cmd, true, true);
    }

    public CMIUser getUser(CommandSender sender, String name, Cmd cmd, boolean checkOthers) {
	return getUser(sender, name, cmd, checkOthers, true);
    }

    /**
     * A known user by name, online or not; without a name, the sender when selfIfNull is set.
     */
    public CMIUser getUser(CommandSender sender, String name, Cmd cmd, boolean checkOthers, boolean selfIfNull) {
	if (name == null) {
	    if (selfIfNull && sender instanceof Player)
		return playerManager.getUser((Player) sender);
	    sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	CMIUser user = playerManager.getUser(name);
	if (user == null || user.isVanished() && sender instanceof Player && !CMIPerm.seevanished.hasPermission(sender)) {
	    sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	if (checkOthers && sender instanceof Player && !((Player) sender).getUniqueId().equals(user.getUniqueId())
	    && commandManager.getCommands().containsKey(cmdName(cmd)) && commandManager.getCommands().get(cmdName(cmd)).getAnottation().others()
	    && !CMIPerm.command_$1_others.hasPermission(sender, true, cmdName(cmd).toLowerCase()))
	    return null;
	return user;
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

    public void ShowPagination(CommandSender sender, PageInfo pi, String cmd) {
	ShowPagination(sender, pi, cmd, "");
    }

    /**
     * Back and forward links to the pages around the current one: each runs the command with
     * the page prefix and the page number.
     */
    public void ShowPagination(CommandSender sender, PageInfo pi, String cmd, String pagePrefix) {
	if (pi.getTotalPages() <= 1)
	    return;
	String command = (cmd.startsWith("/") ? cmd : "/" + cmd) + " " + pagePrefix;
	RawMessage rm = new RawMessage();
	if (pi.getCurrentPage() > 1)
	    rm.add(getMsg(LC.info_Back), getMsg(LC.info_prevPageHover), command + pi.getPrevPageNumber());
	rm.add(" &7" + pi.getCurrentPage() + "/" + pi.getTotalPages() + " ");
	if (pi.getCurrentPage() < pi.getTotalPages())
	    rm.add(getMsg(LC.info_Forward), getMsg(LC.info_nextPageHover), command + pi.getNextPageNumber());
	rm.show(sender);
    }

    public void consoleMessage(String msg) {
	Bukkit.getConsoleSender().sendMessage(Language.translate("[" + getDescription().getName() + "] " + msg));
    }

    public void loadMessage(int amount, String what, long time) {
	consoleMessage("&eLoaded (&6" + amount + "&e) " + what + " into memory. Took " + time + "ms");
    }

    // ---- moderation ----

    private com.Quarilor.CMI.Modules.IpManager.IpManager ipManager;

    public com.Quarilor.CMI.Modules.IpManager.IpManager getIpManager() {
	return ipManager;
    }

    private com.Quarilor.CMI.Modules.ChatFormat.ChatFormatManager chatFormatManager;

    public com.Quarilor.CMI.Modules.ChatFormat.ChatFormatManager getChatFormatManager() {
	return chatFormatManager;
    }

    /**
     * The online player by exact name, else the one whose name starts with it.
     */
    public Player getPlayer(String name) {
	return name == null ? null : getServer().getPlayer(name);
    }

    public void info(Cmd cmd, CMIUser user, String key, Object... variables) {
	if (user != null)
	    info(cmd, user.getPlayer(false), key, variables);
    }

    public void sendMessage(CMIUser user, String msg) {
	if (user != null)
	    sendMessage(user.getPlayer(false), msg);
    }

    public void broadcastMessage(CommandSender sender, String msg, boolean includeSender) {
	broadcastMessage(sender, msg, includeSender, null);
    }

    /**
     * Sends the message to every online player but those left out, and the sender only when
     * includeSender is set.
     */
    public void broadcastMessage(CommandSender sender, String msg, boolean includeSender, java.util.Set<Player> leaveOut) {
	for (Player one : Bukkit.getOnlinePlayers()) {
	    if (!includeSender && one.equals(sender) || leaveOut != null && leaveOut.contains(one))
		continue;
	    sendMessage(one, msg);
	}
    }

    private com.Quarilor.CMI.Modules.Warnings.WarningManager warningManager;
    private com.Quarilor.CMI.Modules.SpecializedCommands.SpecializedCommandManager specializedCommandManager;

    /**
     * The warning manager, its settings read on first use (users' warnings need it while they load).
     */
    public com.Quarilor.CMI.Modules.Warnings.WarningManager getWarningManager() {
	if (warningManager == null) {
	    warningManager = new com.Quarilor.CMI.Modules.Warnings.WarningManager(this);
	    warningManager.loadConfig();
	    configManager.getConfig().save();
	}
	return warningManager;
    }

    public com.Quarilor.CMI.Modules.SpecializedCommands.SpecializedCommandManager getSpecializedCommandManager() {
	return specializedCommandManager;
    }

    /**
     * Runs the command line (without its slash) as the sender.
     */
    public boolean performCommand(CommandSender sender, String command) {
	return getServer().dispatchCommand(sender, command);
    }

    public void ShowPagination(CommandSender sender, PageInfo pi, Cmd cmd, String pagePrefix) {
	ShowPagination(sender, pi, commandManager.getLabel() + " " + cmdName(cmd) + " ", pagePrefix);
    }

    // ---- player 1 ----

    private com.Quarilor.CMI.Reflections reflectionManager;
    private com.Quarilor.CMI.Modules.TimedCommands.TimedCommandManager timedCommandManager;
    private com.Quarilor.CMI.Modules.Animations.AnimationManager animationManager;

    /**
     * Writes the player's state (health, food, experience, game mode, place) to the server's player data.
     */
    public void save(Player player) {
	if (player != null)
	    player.saveData();
    }

    public com.Quarilor.CMI.Reflections getReflectionManager() {
	return reflectionManager;
    }

    public com.Quarilor.CMI.Modules.TimedCommands.TimedCommandManager getTimedCommandManager() {
	return timedCommandManager;
    }

    public com.Quarilor.CMI.Modules.Animations.AnimationManager getAnimationManager() {
	return animationManager;
    }

    private com.Quarilor.CMI.Modules.Afk.AfkManager afkManager;
    private com.Quarilor.CMI.Modules.Vanish.VanishManager vanishManager;

    public com.Quarilor.CMI.Modules.Afk.AfkManager getAfkManager() {
	return afkManager;
    }

    /**
     * The vanish manager, made on first use (users loaded vanished join it while they load).
     */
    public com.Quarilor.CMI.Modules.Vanish.VanishManager getVanishManager() {
	if (vanishManager == null)
	    vanishManager = new com.Quarilor.CMI.Modules.Vanish.VanishManager();
	return vanishManager;
    }

    private com.Quarilor.CMI.Modules.Statistics.StatsManager statsManager;
    private com.Quarilor.CMI.Modules.Votifier.VotifierManager votifierManager;

    public com.Quarilor.CMI.Modules.Statistics.StatsManager getStatsManager() {
	return statsManager;
    }

    public com.Quarilor.CMI.Modules.Votifier.VotifierManager getVotifierManager() {
	return votifierManager;
    }

    private com.Quarilor.CMI.Modules.Particl.ParticleManager particleManager;

    public com.Quarilor.CMI.Modules.Particl.ParticleManager getParticleManager() {
	return particleManager;
    }

    private com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager playTimeRewardManager;

    /**
     * The play time rewards, read on first use (users' claimed rewards need them while they load).
     */
    public com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager getPlayTimeRewardManager() {
	if (playTimeRewardManager == null) {
	    playTimeRewardManager = new com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager(this);
	    playTimeRewardManager.load();
	}
	return playTimeRewardManager;
    }
}
