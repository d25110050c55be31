/*
 * Starts the whole plugin and then serves as the shared hub that every other part reaches through
 * getInstance. onEnable builds the parts in a strict order: the config first, then commands, then
 * the database and player data (a failure here aborts the enable), then modules and the language.
 * After that come the feature managers, each one's settings read just before it is built, and its
 * listener or repeating task added only when its CMIModule flag is on. A single config save closes
 * the enable. The rest of the class holds those managers behind getters (a few are created lazily
 * on first use) and provides the shared messaging helpers. Those helpers look up locale text,
 * translate colour codes, split lines and route tagged text to the action bar.
 */
package com.Quarilor.CMI;

import com.Quarilor.CMI.AllListeners.CustomMessagesListener;
import com.Quarilor.CMI.AllListeners.FirstJoinListener;
import com.Quarilor.CMI.AllListeners.PreviousName;
import com.Quarilor.CMI.AllListeners.ProtocolEvent;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.ActionBar.ActionBarManager;
import com.Quarilor.CMI.Modules.ActionBar.CMIActionBar;
import com.Quarilor.CMI.Modules.Afk.AfkManager;
import com.Quarilor.CMI.Modules.Alias.AliasManager;
import com.Quarilor.CMI.Modules.Animations.AnimationListener;
import com.Quarilor.CMI.Modules.Animations.AnimationManager;
import com.Quarilor.CMI.Modules.Anvil.AnvilManager;
import com.Quarilor.CMI.Modules.ArmorStand.ArmorStandManager;
import com.Quarilor.CMI.Modules.Ban.BanListener;
import com.Quarilor.CMI.Modules.Ban.MuteListener;
import com.Quarilor.CMI.Modules.Ban.StaffListener;
import com.Quarilor.CMI.Modules.BungeeCord.BungeeCordManager;
import com.Quarilor.CMI.Modules.ChatFormat.ChatFormatListener;
import com.Quarilor.CMI.Modules.ChatFormat.ChatFormatManager;
import com.Quarilor.CMI.Modules.ChunkFix.ChunkFixManager;
import com.Quarilor.CMI.Modules.Citizens.CitizensManager;
import com.Quarilor.CMI.Modules.CmiItems.ItemManager;
import com.Quarilor.CMI.Modules.Cooldowns.CooldownManager;
import com.Quarilor.CMI.Modules.CustomNBT.CustomNBTManager;
import com.Quarilor.CMI.Modules.CustomText.CTextEditorListener;
import com.Quarilor.CMI.Modules.CustomText.CTextManager;
import com.Quarilor.CMI.Modules.DataBase.DBManager;
import com.Quarilor.CMI.Modules.DeathMessages.DeathMessageListener;
import com.Quarilor.CMI.Modules.DeathMessages.DeathMessageManager;
import com.Quarilor.CMI.Modules.DiscordSRV.DiscordSRVListener;
import com.Quarilor.CMI.Modules.Disquise.DisquiseListener;
import com.Quarilor.CMI.Modules.Disquise.DisquiseManager;
import com.Quarilor.CMI.Modules.DynMap.DynMapManager;
import com.Quarilor.CMI.Modules.DynamicSigns.SignManager;
import com.Quarilor.CMI.Modules.Economy.EconomyManager;
import com.Quarilor.CMI.Modules.Enchants.CMIEnchantment;
import com.Quarilor.CMI.Modules.Enchants.EnchantListener;
import com.Quarilor.CMI.Modules.Enchants.EnchantManager;
import com.Quarilor.CMI.Modules.FindBiome.FindBiomeManager;
import com.Quarilor.CMI.Modules.FlightCharge.FlightChargeManager;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.GeoIP.GeoIPManager;
import com.Quarilor.CMI.Modules.Holograms.HologramManager;
import com.Quarilor.CMI.Modules.Homes.HomeManager;
import com.Quarilor.CMI.Modules.HpBar.HpBarListener;
import com.Quarilor.CMI.Modules.InteractiveCommand.InteractiveCommandManager;
import com.Quarilor.CMI.Modules.InvEdit.InventoryEditManager;
import com.Quarilor.CMI.Modules.IpManager.IpManager;
import com.Quarilor.CMI.Modules.Jail.JailListener;
import com.Quarilor.CMI.Modules.Jail.JailManager;
import com.Quarilor.CMI.Modules.Kits.KitsManager;
import com.Quarilor.CMI.Modules.Logs.CMILogManager;
import com.Quarilor.CMI.Modules.Mirror.MirrorManager;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModule;
import com.Quarilor.CMI.Modules.ModuleHandling.CMIModuleManager;
import com.Quarilor.CMI.Modules.NamesChecker.NamesChecker;
import com.Quarilor.CMI.Modules.NickName.NickNameManager;
import com.Quarilor.CMI.Modules.Packets.PacketInjectorListener;
import com.Quarilor.CMI.Modules.Particl.ParticleManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.Placeholders.MVdWPlaceholderAPIHook;
import com.Quarilor.CMI.Modules.Placeholders.Placeholder;
import com.Quarilor.CMI.Modules.Placeholders.PlaceholderAPIHook;
import com.Quarilor.CMI.Modules.PlayTime.PlayTimeManager;
import com.Quarilor.CMI.Modules.PlayTimeRewards.PlayTimeRewardsManager;
import com.Quarilor.CMI.Modules.PlayerCombat.PlayerCombatManager;
import com.Quarilor.CMI.Modules.PlayerManager.PlayerManager;
import com.Quarilor.CMI.Modules.Portals.PortalListener;
import com.Quarilor.CMI.Modules.Portals.PortalManager;
import com.Quarilor.CMI.Modules.Purge.PurgeManager;
import com.Quarilor.CMI.Modules.Ranks.RankManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Recipes.RecipeManager;
import com.Quarilor.CMI.Modules.Region.RegionManager;
import com.Quarilor.CMI.Modules.SavedInv.SaveInvListener;
import com.Quarilor.CMI.Modules.SavedInv.SavedInventoryManager;
import com.Quarilor.CMI.Modules.SavedItems.SavedItemManager;
import com.Quarilor.CMI.Modules.Scan.ScanManager;
import com.Quarilor.CMI.Modules.Scavenge.ScavengeManager;
import com.Quarilor.CMI.Modules.Search.SearchManager;
import com.Quarilor.CMI.Modules.Selection.SelectionListener;
import com.Quarilor.CMI.Modules.Selection.SelectionManager;
import com.Quarilor.CMI.Modules.Sheduler.SchedulerManager;
import com.Quarilor.CMI.Modules.Skins.SkinManager;
import com.Quarilor.CMI.Modules.Spawners.SpawnerChargesManager;
import com.Quarilor.CMI.Modules.SpecializedCommands.SpecializedCommandManager;
import com.Quarilor.CMI.Modules.Statistics.StatsManager;
import com.Quarilor.CMI.Modules.TabComplete.TabComplete;
import com.Quarilor.CMI.Modules.TabList.TabListManager;
import com.Quarilor.CMI.Modules.Tag.TagManager;
import com.Quarilor.CMI.Modules.TimedCommands.TimedCommandManager;
import com.Quarilor.CMI.Modules.TitleMessages.TitleMessageManager;
import com.Quarilor.CMI.Modules.Vanish.VanishManager;
import com.Quarilor.CMI.Modules.ViewRange.ViewRangeManager;
import com.Quarilor.CMI.Modules.Votifier.VotifierManager;
import com.Quarilor.CMI.Modules.WarmUps.WarmUpManager;
import com.Quarilor.CMI.Modules.Warnings.WarningManager;
import com.Quarilor.CMI.Modules.Warps.WarpManager;
import com.Quarilor.CMI.Modules.Worth.WorthManager;
import com.Quarilor.CMI.Modules.tp.TeleportListener;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.NBT.NMS;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.CommandsHandler;
import com.Quarilor.CMI.commands.LocaleEnum;
import com.Quarilor.CMI.utils.LagMeter;
import com.Quarilor.CMI.utils.SortingManager;
import com.Quarilor.CMI.utils.SpawnUtil;
import com.Quarilor.CMI.utils.TimeManager;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker;

import github.scarsz.discordsrv.DiscordSRV;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class: loads settings, locale and modules, registers /cmi and hands out its
 * managers.
 */
public class CMI extends JavaPlugin {

    /**
     * Set as the first step of onEnable and never cleared, so getInstance returns null only before
     * the server enables the plugin. It still returns this object after an enable that stopped at
     * the database step.
     */
    private static CMI instance;

    /**
     * Read before anything else, because the language choice and every later load step take their
     * settings from it. The section loaders add to it as onEnable goes on, and it is written back
     * once near the end.
     */
    private Config configManager;
    /**
     * Stays null until onEnable reaches the language load, after the modules are loaded. Every
     * getMsg, getIM and sendMessage(LC) path goes through it, so those work only from that point
     * on.
     */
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
	// Assigned before any manager is constructed, so getInstance already answers while the
	// constructors below run.
	instance = this;
	// Creates the plugin folder, and any missing parents, before the config and the database are
	// opened. The return value is ignored, so a folder that already exists is fine.
	getDataFolder().mkdirs();

	configManager = new Config(this);
	// Must come first: getLanguage further down and the later load steps all read from this loaded
	// config.
	configManager.load();

	commandManager = new CommandsHandler(this);
	// The command table is filled before the executor is bound to the label, and its size is the
	// count reported at the end of onEnable.
	commandManager.fillCommands();
	logManager = new CMILogManager();
	versionCheckManager = new VersionChecker(this);
	economyManager = new EconomyManager(this);
	permissionsManager = new PermissionsManager();
	placeholderManager = new Placeholder(this);
	utilManager = new Util();
	reflections = new Reflections();
	timeManager = new TimeManager();

	// Users read their vanish state while they load.
	vanishManager = new VanishManager();
	// Vanish, database and player manager are built in this order. Player loading needs the open
	// database, and the vanish manager must exist before users are read in.
	dbManager = new DBManager(this);
	playerManager = new PlayerManager(this);
	// Any exception from opening the database or loading players ends the enable here. The trace
	// is printed, the plugin disables itself, and nothing below runs. onDisable then sees mostly
	// null managers, which is why it null-checks them.
	try {
	    dbManager.load();
	    playerManager.load();
	} catch (Exception e) {
	    e.printStackTrace();
	    consoleMessage("&cCan't open the database, disabling");
	    getServer().getPluginManager().disablePlugin(this);
	    return;
	}
	// Registered only after a successful load, so player events never arrive at a manager whose
	// data failed to load.
	getServer().getPluginManager().registerEvents(playerManager, this);

	// Module flags are loaded here; every CMIModule.x.isEnabled() check further down depends on
	// this call having run first.
	CMIModuleManager.load();

	lm = new Language(this);
	// The language code comes from the config loaded at the top, and this call fills the table
	// that all message helpers read.
	lm.load(configManager.getLanguage());

	// Runs after the language is loaded, so module listeners can already send locale text.
	CMIModuleManager.registerListeners();

	// Bukkit returns null for a label the plugin description does not declare; in that case no
	// executor is bound and the label is left without this handler.
	PluginCommand cmd = getCommand(commandManager.getLabel());
	if (cmd != null)
	    cmd.setExecutor(commandManager);

	ipManager = new IpManager(this);
	getServer().getPluginManager().registerEvents(new BanListener(this), this);
	// Called only for its side effect: it creates the warning manager, reads its settings and
	// saves the config. If the player load already triggered it, this call does nothing.
	getWarningManager();
	getServer().getPluginManager().registerEvents(new MuteListener(this), this);
	tabManager = new TabComplete(this);
	specializedCommandManager = new SpecializedCommandManager(this);
	aliasManager = new AliasManager(this);
	aliasManager.load();

	// The chat section is read from the config before the chat, bungee and chat format managers
	// below are built and loaded.
	configManager.loadChat();
	bungeeCordManager = new BungeeCordManager(this);
	bungeeCordManager.load();
	chatFormatManager = new ChatFormatManager(this);
	chatFormatManager.load();
	actionBarManager = new ActionBarManager(this);
	titleMessageManager = new TitleMessageManager();
	cTextManager = new CTextManager(this);
	cTextManager.load();
	getServer().getPluginManager().registerEvents(new CTextEditorListener(this), this);
	getServer().getPluginManager().registerEvents(new CustomMessagesListener(this), this);
	getServer().getPluginManager().registerEvents(new FirstJoinListener(this), this);
	// The && short-circuits, so the hook object is only created when PlaceholderAPI is enabled.
	// The console line appears only when register() also returns true.
	if (isPlaceholderAPIEnabled() && new PlaceholderAPIHook(this).register())
	    consoleMessage("PlaceholderAPI hooked");
	// The hook is constructed for its side effect only; no reference to it is kept.
	if (isMVdWPlaceholderAPIEnabled())
	    new MVdWPlaceholderAPIHook(this);
	tagManager = new TagManager(this);
	tagManager.load();
	dynMapManager = new DynMapManager(this);
	// The DiscordSRV listener is subscribed through its static api only while that plugin is
	// enabled, so the DiscordSRV classes are touched only when it is running.
	if (getServer().getPluginManager().isPluginEnabled("DiscordSRV")) {
	    DiscordSRV.api.subscribe(new DiscordSRVListener());
	    consoleMessage("DiscordSRV hooked");
	}
	nickNameManager = new NickNameManager(this);
	nickNameManager.load();
	tabListManager = new TabListManager(this);
	tabListManager.load();
	deathMessageManager = new DeathMessageManager(this);
	deathMessageManager.loadConfig();
	getServer().getPluginManager().registerEvents(new DeathMessageListener(this), this);
	getServer().getPluginManager().registerEvents(new ChatFormatListener(this), this);

	teleportations = new Teleportations(this);
	tpManager = new TpManager(this);
	warmUpManager = new WarmUpManager(this);
	cooldownManager = new CooldownManager(this);
	animationManager = new AnimationManager();
	scanManager = new ScanManager();
	findBiomeManager = new FindBiomeManager(this);
	actionBar = new CMIActionBar();
	// May leave nms null when no version class matches this server; see loadNMS.
	nms = loadNMS();
	homeManager = new HomeManager(this);
	SpawnUtil.load();
	warpManager = new WarpManager(this);
	warpManager.load();
	// Registered after the homes, spawn and warps have loaded, so teleport events find their data
	// ready.
	getServer().getPluginManager().registerEvents(new TeleportListener(), this);

	itemManager = new ItemManager();
	guiManager = new GUIManager(this);
	getServer().getPluginManager().registerEvents(guiManager, this);

	configManager.loadTime();
	// The time settings are read first and the timer is started right after.
	timeManager.runTimer();
	lagMeter = new LagMeter(this);
	schedulerManager = new SchedulerManager(this);
	schedulerManager.load();
	chunkFixManager = new ChunkFixManager(this);

	configManager.loadModeration();
	namesChecker = new NamesChecker(this);
	getServer().getPluginManager().registerEvents(new StaffListener(this), this);
	getServer().getPluginManager().registerEvents(new PreviousName(), this);
	purgeManager = new PurgeManager(this);
	jailManager = new JailManager(this);
	// The jail manager is always constructed, so its getter never returns null. Its data, listener
	// and task exist only when the module is on. The task first runs after 20 ticks and then every
	// 20 ticks, which is once a second at the normal 20 ticks per second.
	if (CMIModule.jail.isEnabled()) {
	    jailManager.load();
	    getServer().getPluginManager().registerEvents(new JailListener(this), this);
	    getServer().getScheduler().runTaskTimer(this, jailManager::tick, 20L, 20L);
	}

	timedCommandManager = new TimedCommandManager(this);
	afkManager = new AfkManager(this);
	// The afk manager exists in every case, but it only receives events when the afk module is
	// enabled.
	if (CMIModule.afk.isEnabled())
	    getServer().getPluginManager().registerEvents(afkManager, this);
	// The vanish listener is added whatever the module settings are.
	getServer().getPluginManager().registerEvents(getVanishManager(), this);
	statsManager = new StatsManager(this);
	getServer().getPluginManager().registerEvents(statsManager, this);
	votifierManager = new VotifierManager(this);
	particleManager = new ParticleManager();
	// Called for its side effect of loading the rewards. It is a no-op when the player load above
	// already created them.
	getPlayTimeRewardManager();

	enchantManager = new EnchantManager(this);
	// The steps run in this order: enchants are saved, the enchant locale is read, and the whole
	// locale file is written. Then the enchant config is read, the item section of the config
	// loads, and finally enchants are disabled as configured.
	CMIEnchantment.saveEnchants();
	enchantManager.loadLocale();
	lm.getLocale().save();
	enchantManager.loadConfig();
	configManager.loadItems();
	enchantManager.disableEnchantsOnLoad();

	getServer().getPluginManager().registerEvents(new PacketInjectorListener(), this);
	viewRangeManager = new ViewRangeManager();
	getServer().getPluginManager().registerEvents(viewRangeManager, this);
	// This checks only whether ProtocolLib is loaded, not whether it is enabled. When it is
	// loaded, useProtocollib turns on and the view-range packet handling is included.
	if (getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
	    useProtocollib = true;
	    ProtocolEvent.includeViewRange(this);
	}

	// The getter creates the manager if needed, so its settings are read even with the module off.
	// The once-a-second tick is scheduled only when the module is on, through the field that the
	// getter has just set.
	getFlightChargeManager().loadConfig();
	if (CMIModule.flightcharge.isEnabled())
	    getServer().getScheduler().runTaskTimer(this, flightChargeManager::tick, 20L, 20L);

	configManager.loadSellLog();
	worthManager = new WorthManager(this);

	hologramManager = new HologramManager(this);
	armorStandManager = new ArmorStandManager(this);
	// Hologram data, its listener and the per-second checkAll pass all exist only when the
	// holograms module is on. The manager object itself is built in every case.
	if (CMIModule.holograms.isEnabled()) {
	    hologramManager.load();
	    getServer().getPluginManager().registerEvents(hologramManager, this);
	    getServer().getScheduler().runTaskTimer(this, hologramManager::checkAll, 20L, 20L);
	}
	// Armor stand events are registered only while their module is enabled; the manager is still
	// built above.
	if (CMIModule.armorstand.isEnabled())
	    getServer().getPluginManager().registerEvents(armorStandManager, this);

	interactiveCommandManager = new InteractiveCommandManager(this);
	interactiveCommandManager.load();

	spawnerChargesManager = new SpawnerChargesManager(this);
	spawnerChargesManager.load();
	mirrorManager = new MirrorManager(this);
	getServer().getPluginManager().registerEvents(mirrorManager, this);
	selectionManager = new SelectionManager();
	signManager = new SignManager(this);
	signManager.load();

	// The second item section loads here, before the NBT and kits managers that follow.
	configManager.loadItems2();
	customNBTManager = new CustomNBTManager(this);
	kitsManager = new KitsManager(this);
	kitsManager.load();
	getServer().getPluginManager().registerEvents(kitsManager, this);
	getAnimationManager().startLeatherAnimations(this);
	scavengeManager = new ScavengeManager(this);
	// The scavenge and mob head settings are loaded straight into the managers just built, and
	// only then are those managers registered for events.
	configManager.loadScavenge(scavengeManager);
	getServer().getPluginManager().registerEvents(scavengeManager, this);
	playerCombatManager = new PlayerCombatManager(this);
	configManager.loadMobHeads(playerCombatManager);
	getServer().getPluginManager().registerEvents(playerCombatManager, this);
	getServer().getPluginManager().registerEvents(new EnchantListener(this), this);
	recipeManager = new RecipeManager();
	savedItemManager = new SavedItemManager(this);
	savedItemManager.load();

	inventoryEditManager = new InventoryEditManager(this);
	getServer().getPluginManager().registerEvents(inventoryEditManager, this);
	savedInventoryManager = new SavedInventoryManager(this);
	savedInventoryManager.loadConfig();
	savedInventoryManager.load();
	getServer().getPluginManager().registerEvents(new SaveInvListener(this), this);
	searchManager = new SearchManager();
	configManager.loadBossBarsAndPlayTimeTracking();
	sortingManager = new SortingManager();
	// The animation settings are read here, after startLeatherAnimations was called further up.
	animationManager.loadConfig();
	disquiseManager = new DisquiseManager(this);
	disquiseManager.loadConfig();
	getServer().getPluginManager().registerEvents(new DisquiseListener(this), this);
	getServer().getPluginManager().registerEvents(new HpBarListener(this), this);
	getServer().getPluginManager().registerEvents(new AnimationListener(this), this);
	skinManager = new SkinManager(this);
	skinManager.load();
	getServer().getPluginManager().registerEvents(skinManager, this);
	// With the ranks module off, rankManager is never constructed and getRankManager returns null.
	if (CMIModule.ranks.isEnabled()) {
	    rankManager = new RankManager(this);
	    rankManager.load();
	}
	playTimeManager = new PlayTimeManager(this);
	// Play time events count only with both the module and the config flag on. In that case every
	// player already online has their play time updated at once, since they joined before this
	// listener existed.
	if (CMIModule.cmiplaytime.isEnabled() && configManager.isCMIPlayTimeTracking()) {
	    getServer().getPluginManager().registerEvents(playTimeManager, this);
	    for (Player one : getServer().getOnlinePlayers())
		playerManager.getUser(one).getCMIPlayTime().updatePlayTime();
	}

	configManager.loadPortals();
	getServer().getPluginManager().registerEvents(new SelectionListener(this), this);
	portalManager = new PortalManager(this);
	// The portal manager always exists; portal data and its listener depend on the module flag.
	// onDisable saves the portals under that same flag.
	if (CMIModule.portals.isEnabled()) {
	    portalManager.load();
	    getServer().getPluginManager().registerEvents(new PortalListener(this), this);
	}

	recipeManager.load();

	configManager.loadItemTools();
	configManager.loadSearch();
	configManager.loadScan();
	// The anvil manager is a final field built along with the plugin object, so it can be
	// registered here without any construction step.
	getServer().getPluginManager().registerEvents(anvilManager, this);

	// Every loader above only added its defaults and comments: one write keeps them all.
	configManager.getConfig().save();

	// The count is the size of the command table filled at the start; for example 150 entries
	// print "Loaded 150 commands".
	consoleMessage("&2Loaded &f" + commandManager.getCommands().size() + " &2commands");
    }

    @Override
    public void onDisable() {
	// Each step is guarded because an enable that stopped at the database step leaves these fields
	// null.
	if (enchantManager != null)
	    enchantManager.reEnableEnchantsOnDisable();
	// Portals are saved only with the module on, the same flag that decided whether they were
	// loaded.
	if (portalManager != null && CMIModule.portals.isEnabled())
	    portalManager.savePortals();
	// Closes the database only when the manager exists and reports an open handle.
	if (dbManager != null && dbManager.getDB() != null)
	    dbManager.close();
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

    /**
     * Shorthand for the form below with checkOthers on.
     */
    public Player getTarget(CommandSender sender, String name, Cmd cmd) {
	return getTarget(sender, name, cmd, true);
    }

    /**
     * The online player by name, or the sender itself without a name. Unknown, offline or hidden
     * players are reported to the sender; with checkOthers a command's others permission is
     * needed to target someone else.
     */
    public Player getTarget(CommandSender sender, String name, Cmd cmd, boolean checkOthers) {
	// Name lookup and permission checks are handed to getUser with selfIfNull on, so a null name
	// targets the sender when the sender is a player.
	CMIUser user = getUser(sender, name, cmd, checkOthers, true);
	if (user == null)
	    return null;
	// A known but offline user gets the NotOnline message and a null result, so callers only need
	// a null check.
	Player player = user.getPlayer(false);
	if (player == null)
	    sendMessage(sender, LC.info_NotOnline);
	return player;
    }

    /**
     * Defaults: the others check is on, and the sender is used when no name is given.
     */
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
	// With no name the result is the sender's own user, but only for a player sender with
	// selfIfNull on. A console sender, or selfIfNull off, gets NoPlayer and null.
	if (name == null) {
	    if (selfIfNull && sender instanceof Player)
		return playerManager.getUser((Player) sender);
	    sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	CMIUser user = playerManager.getUser(name);
	// Because && binds tighter than ||, a vanished user is hidden only from player senders lacking
	// seevanished. For example, a console sender always finds a vanished user, while a player
	// without the permission gets NoPlayer, as though the name were unknown.
	if (user == null || user.isVanished() && sender instanceof Player && !CMIPerm.seevanished.hasPermission(sender)) {
	    sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	// The others permission is checked only when all of these hold: the sender is a player, the
	// target is someone else, and the command is in the table with others() set. The node is built
	// from the lower-cased command name. If it fails, null is returned from here.
	if (checkOthers && sender instanceof Player && !((Player) sender).getUniqueId().equals(user.getUniqueId())
	    && commandManager.getCommands().containsKey(cmdName(cmd)) && commandManager.getCommands().get(cmdName(cmd)).getAnottation().others()
	    && !CMIPerm.command_$1_others.hasPermission(sender, true, cmdName(cmd).toLowerCase()))
	    return null;
	return user;
    }

    /**
     * Turns a command object into its table name through its class, so every Cmd overload uses the
     * same key as the command table.
     */
    private static String cmdName(Cmd cmd) {
	return CommandsHandler.commandName(cmd.getClass());
    }

    /**
     * A command's text from command.[name].info.[key], with its placeholders filled.
     */
    public String getIM(String cmd, String key, Object... variables) {
	// Builds the locale path from its parts; for example cmd "heal" with key "feedback" reads
	// command.heal.info.feedback.
	return lm.getMessage("command." + cmd + ".info." + key, variables);
    }

    public String getIM(Cmd cmd, String key, Object... variables) {
	return getIM(cmdName(cmd), key, variables);
    }

    public String getIM(Cmd cmd, LocaleEnum key, Object... variables) {
	// An enum key is used by its constant name, so a constant named feedback reads the same entry
	// as the string "feedback".
	return getIM(cmdName(cmd), ((Enum<?>) key).name(), variables);
    }

    public List<String> getIML(Cmd cmd, String key, Object... variables) {
	// The list form of getIM, under the same path, for multi-line entries.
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
	// A null sender or message, or an empty message, sends nothing. Text starting with the exact
	// lower-case !actionbar! tag is routed by sendSpecial. Anything else is translated and then
	// split on newlines, so "a\nb" reaches the sender as two separate chat lines.
	if (sender == null || msg == null || msg.isEmpty() || sendSpecial(sender, msg))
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
	// With zero or one page nothing is shown at all, not even the page counter.
	if (pi.getTotalPages() <= 1)
	    return;
	// A slash is added only when missing. For example cmd "cmi list" with prefix "p:" gives "/cmi
	// list p:", and the page number is appended to that for each link.
	String command = (cmd.startsWith("/") ? cmd : "/" + cmd) + " " + pagePrefix;
	RawMessage rm = new RawMessage();
	// The back link appears only past page 1 and the forward link only before the last page. For
	// example page 1 of 3 shows just " 1/3 " and the forward link.
	if (pi.getCurrentPage() > 1)
	    rm.add(getMsg(LC.info_Back), getMsg(LC.info_prevPageHover), command + pi.getPrevPageNumber());
	rm.add(" &7" + pi.getCurrentPage() + "/" + pi.getTotalPages() + " ");
	if (pi.getCurrentPage() < pi.getTotalPages())
	    rm.add(getMsg(LC.info_Forward), getMsg(LC.info_nextPageHover), command + pi.getNextPageNumber());
	rm.show(sender);
    }

    public void consoleMessage(String msg) {
	// Prefixes the plugin's name from its description and translates colour codes, then writes
	// straight to the console sender.
	Bukkit.getConsoleSender().sendMessage(Language.translate("[" + getDescription().getName() + "] " + msg));
    }

    public void loadMessage(int amount, String what, long time) {
	// For example loadMessage(12, "warps", 35) prints "Loaded (12) warps into memory. Took 35ms"
	// with its colour codes.
	consoleMessage("&eLoaded (&6" + amount + "&e) " + what + " into memory. Took " + time + "ms");
    }

    private IpManager ipManager;

    public IpManager getIpManager() {
	return ipManager;
    }

    private ChatFormatManager chatFormatManager;

    public ChatFormatManager getChatFormatManager() {
	return chatFormatManager;
    }

    /**
     * The online player by exact name, else the one whose name starts with it.
     */
    public Player getPlayer(String name) {
	// A null name gives null at once and is never passed on to the server lookup.
	return name == null ? null : getServer().getPlayer(name);
    }

    public void info(Cmd cmd, CMIUser user, String key, Object... variables) {
	// An offline user yields a null player, and sendMessage then drops it at its null check, so
	// nothing is sent.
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
    public void broadcastMessage(CommandSender sender, String msg, boolean includeSender, Set<Player> leaveOut) {
	// Reads as (!includeSender && one is the sender) || one is in leaveOut. A console sender never
	// equals a player, so no one is skipped for being the sender. Each recipient goes through
	// sendMessage, so an !actionbar! tag applies per player.
	for (Player one : Bukkit.getOnlinePlayers()) {
	    if (!includeSender && one.equals(sender) || leaveOut != null && leaveOut.contains(one))
		continue;
	    sendMessage(one, msg);
	}
    }

    private WarningManager warningManager;

    /**
     * The warning manager, its settings read on first use (users' warnings need it while they load).
     */
    public WarningManager getWarningManager() {
	// The first call creates the manager, reads its settings and saves the config; every later
	// call returns the same object.
	if (warningManager == null) {
	    warningManager = new WarningManager(this);
	    warningManager.loadConfig();
	    configManager.getConfig().save();
	}
	return warningManager;
    }

    public void ShowPagination(CommandSender sender, PageInfo pi, Cmd cmd, String pagePrefix) {
	// The base command is built from the handler's label and the command's table name, then passed
	// to the string form, which adds the slash and the page prefix.
	ShowPagination(sender, pi, commandManager.getLabel() + " " + cmdName(cmd) + " ", pagePrefix);
    }

    private AliasManager aliasManager;
    private SpecializedCommandManager specializedCommandManager;
    private CooldownManager cooldownManager;
    private TabComplete tabManager;
    private CTextManager cTextManager;

    public AliasManager getAliasManager() {
	return aliasManager;
    }

    public SpecializedCommandManager getSpecializedCommandManager() {
	return specializedCommandManager;
    }

    public CooldownManager getCooldownManager() {
	return cooldownManager;
    }

    public TabComplete getTab() {
	return tabManager;
    }

    public CTextManager getCTextManager() {
	return cTextManager;
    }

    public String getIM(Class<? extends Cmd> cmd, String key, Object... variables) {
	// The class's simple name is used as the command part of the path, not the table name that the
	// Cmd overloads use.
	return getIM(cmd.getSimpleName(), key, variables);
    }

    /**
     * Runs a command line as the sender, as if typed (without its slash).
     */
    public boolean performCommand(CommandSender sender, String cmd) {
	// Strips one leading slash. A player runs the line through Player.performCommand; any other
	// sender goes through Bukkit.dispatchCommand. The result is whichever boolean that call
	// returns.
	cmd = cmd.startsWith("/") ? cmd.substring(1) : cmd;
	if (sender instanceof Player)
	    return ((Player) sender).performCommand(cmd);
	return Bukkit.dispatchCommand(sender, cmd);
    }

    public void info(String cmd, CMIUser user, String key, Object... variables) {
	if (user != null)
	    info(cmd, user.getPlayer(false), key, variables);
    }

    private VanishManager vanishManager;
    private BungeeCordManager bungeeCordManager;
    private ActionBarManager actionBarManager;
    private TitleMessageManager titleMessageManager;
    private DeathMessageManager deathMessageManager;
    private NickNameManager nickNameManager;
    private TagManager tagManager;
    private DynMapManager dynMapManager;

    public TagManager getTagManager() {
	return tagManager;
    }

    public DynMapManager getDynMapManager() {
	return dynMapManager;
    }
    private TabListManager tabListManager;

    public NickNameManager getNickNameManager() {
	return nickNameManager;
    }

    public TabListManager getTabListManager() {
	return tabListManager;
    }

    public DeathMessageManager getDeathMessageManager() {
	return deathMessageManager;
    }

    /**
     * Saves the player's user now, off the main thread.
     */
    public void save(Player player) {
	// A player with no loaded user is skipped. Otherwise the user is queued for saving and the
	// batch save is started at once, not left for a later run.
	CMIUser user = playerManager.getUser(player);
	if (user == null)
	    return;
	user.addForDelayedSave();
	dbManager.saveBatchAsync(true);
    }

    /**
     * Sends the message, colour codes translated, to every online player and the console.
     */
    public void broadcastMessage(String message) {
	// Unlike sendMessage there is no tag handling and no newline splitting here; the whole
	// translated text goes to Bukkit's broadcast.
	Bukkit.broadcastMessage(Language.translate(message));
    }

    public TitleMessageManager getTitleMessageManager() {
	return titleMessageManager;
    }

    public ActionBarManager getActionBarManager() {
	return actionBarManager;
    }

    public VanishManager getVanishManager() {
	return vanishManager;
    }

    public BungeeCordManager getBungeeCordManager() {
	return bungeeCordManager;
    }

    /**
     * A message that starts with !actionbar! goes to the player's action bar; true when it was sent
     * that way.
     */
    private boolean sendSpecial(CommandSender sender, String msg) {
	// The match is case-sensitive, unlike isMultyTypeMsg. For a player the text after the tag goes
	// to the action bar manager; any other sender gets it in chat. True is returned either way, so
	// the caller sends nothing more.
	if (!msg.startsWith("!actionbar!"))
	    return false;
	if (sender instanceof Player)
	    actionBarManager.send((Player) sender, Language.translate(msg.substring("!actionbar!".length())), 0);
	else
	    sender.sendMessage(Language.translate(msg.substring("!actionbar!".length())));
	return true;
    }

    private Teleportations teleportations;
    private TpManager tpManager;
    private WarmUpManager warmUpManager;
    private AnimationManager animationManager;
    private ScanManager scanManager;
    private FindBiomeManager findBiomeManager;
    private CMIActionBar actionBar;
    private NMS nms;
    private HomeManager homeManager;

    public HomeManager getHomeManager() {
	return homeManager;
    }

    public Teleportations getTeleportations() {
	return teleportations;
    }

    public TpManager getTpManager() {
	return tpManager;
    }

    public WarmUpManager getWarmUpManager() {
	return warmUpManager;
    }

    public AnimationManager getAnimationManager() {
	return animationManager;
    }

    public ScanManager getScanManager() {
	return scanManager;
    }

    public FindBiomeManager getFindBiomeManager() {
	return findBiomeManager;
    }

    public CMIActionBar getActionBar() {
	return actionBar;
    }

    /**
     * The version adapter for the running server (the class in NBT named like CraftBukkit's
     * package version, e.g. v1_15_R1); null when it isn't there.
     */
    public NMS getNMS() {
	return nms;
    }

    private NMS loadNMS() {
	// The last segment of the server class's package picks the adapter class: the text after the
	// final dot is appended to the NBT package name. A name with no dot is used whole, because
	// lastIndexOf returns -1.
	String pkg = getServer().getClass().getPackage().getName();
	try {
	    return (NMS) Class.forName("com.Quarilor.CMI.NBT." + pkg.substring(pkg.lastIndexOf('.') + 1)).getConstructor().newInstance();
	} catch (Throwable e) {
	    consoleMessage("&cNo version adapter for " + pkg);
	    return null;
	}
    }

    /**
     * Whether the text is meant for another place than the chat (it starts with a tag such as
     * !actionbar! or !title!).
     */
    public boolean isMultyTypeMsg(String msg) {
	if (msg == null)
	    return false;
	// Lower-casing makes the tag match case-insensitive, so "!Title!" counts too. Only these five
	// tags are recognised.
	String low = msg.toLowerCase();
	return low.startsWith("!actionbar!") || low.startsWith("!title!") || low.startsWith("!subtitle!") || low.startsWith("!broadcast!")
	    || low.startsWith("!toast!");
    }

    /**
     * Sends to the user while online.
     */
    public void sendMessage(CMIUser user, LC lc, Object... variables) {
	if (user != null)
	    sendMessage(user.getPlayer(false), lc, variables);
    }

    private WarpManager warpManager;
    /**
     * One static id, the same for every call of getServerUUID.
     */
    private static final UUID serverUUID = new UUID(0L, 0L);

    public WarpManager getWarpManager() {
	return warpManager;
    }

    /**
     * Stands for the server (the console) where a player's id is kept, e.g. as a warp's creator.
     */
    public UUID getServerUUID() {
	return serverUUID;
    }

    private ItemManager itemManager;
    private GUIManager guiManager;

    public ItemManager getItemManager() {
	return itemManager;
    }

    public GUIManager getGUIManager() {
	return guiManager;
    }

    private LagMeter lagMeter;
    private Reflections reflections;

    public LagMeter getLagMeter() {
	return lagMeter;
    }

    public Reflections getRef() {
	return reflections;
    }

    private SchedulerManager schedulerManager;

    public SchedulerManager getSchedulerManager() {
	return schedulerManager;
    }

    /**
     * Starts at 0 and changes only through setTimer.
     */
    private long timer = 0L;

    /**
     * Milliseconds the redstone counting spent so far.
     */
    public long getTimer() {
	return timer;
    }

    public void setTimer(long timer) {
	this.timer = timer;
    }

    private ChunkFixManager chunkFixManager;

    public ChunkFixManager getChunkFixManager() {
	return chunkFixManager;
    }

    private NamesChecker namesChecker;

    public NamesChecker getNamesChecker() {
	return namesChecker;
    }

    public String getOffOn(boolean online) {
	// Picks the locale text for online or offline, so callers show a translated status and never a
	// raw boolean.
	return getMsg(online ? LC.info_variables_Online : LC.info_variables_Offline);
    }

    private JailManager jailManager;

    public JailManager getJailManager() {
	return jailManager;
    }

    private PurgeManager purgeManager;

    public PurgeManager getPurgeManager() {
	return purgeManager;
    }

    private TimedCommandManager timedCommandManager;

    public Reflections getReflectionManager() {
	return reflections;
    }

    public TimedCommandManager getTimedCommandManager() {
	return timedCommandManager;
    }

    private AfkManager afkManager;

    public AfkManager getAfkManager() {
	return afkManager;
    }

    private StatsManager statsManager;
    private VotifierManager votifierManager;

    public StatsManager getStatsManager() {
	return statsManager;
    }

    public VotifierManager getVotifierManager() {
	return votifierManager;
    }

    private ParticleManager particleManager;

    public ParticleManager getParticleManager() {
	return particleManager;
    }

    private PlayTimeRewardsManager playTimeRewardManager;

    /**
     * The play time rewards, read on first use (users' claimed rewards need them while they load).
     */
    public PlayTimeRewardsManager getPlayTimeRewardManager() {
	if (playTimeRewardManager == null) {
	    playTimeRewardManager = new PlayTimeRewardsManager(this);
	    playTimeRewardManager.load();
	}
	return playTimeRewardManager;
    }
    private EnchantManager enchantManager;

    public EnchantManager getEnchantManager() {
	return enchantManager;
    }

    /**
     * The server's data file of the player (world/playerdata/UUID.dat in the first world).
     */
    public File getFile(UUID uuid) {
	// Always uses the first world in the server's world list. The path is built whether or not the
	// file exists.
	return new File(new File(getServer().getWorlds().get(0).getWorldFolder(), "playerdata"), uuid + ".dat");
    }

    public File getFile(Player player) {
	return getFile(player.getUniqueId());
    }

    /**
     * As sendMessage(sender, msg); with special off, a text starting with a tag such as
     * !actionbar! is sent as it is to the chat.
     */
    public void sendMessage(CommandSender sender, String msg, boolean special) {
	// Translation stays on; only tag handling is switchable.
	sendMessage(sender, msg, special, true);
    }

    /**
     * With translate off the text keeps its '&' codes as they are written (as for shown data).
     */
    public void sendMessage(CommandSender sender, String msg, boolean special, boolean translate) {
	// Compared with the two-argument form, special off sends a tagged text as plain chat.
	// Translate off sends codes as written, so "&aHi" arrives literally as "&aHi". Newline
	// splitting happens either way.
	if (sender == null || msg == null || msg.isEmpty())
	    return;
	if (special && sendSpecial(sender, msg))
	    return;
	for (String line : (translate ? Language.translate(msg) : msg).split("\n"))
	    sender.sendMessage(line);
    }


    private ViewRangeManager viewRangeManager;
    /**
     * Off by default. onEnable turns it on when ProtocolLib is loaded, and setUseProtocollib can
     * change it later.
     */
    private boolean useProtocollib = false;

    public ViewRangeManager getViewRangeManager() {
	return viewRangeManager;
    }

    /**
     * Whether the ProtocolLib plug-in's packet listeners are used (off when its version is too
     * old).
     */
    public boolean isUseProtocollib() {
	return useProtocollib;
    }

    public void setUseProtocollib(boolean useProtocollib) {
	this.useProtocollib = useProtocollib;
    }

    private FlightChargeManager flightChargeManager;

    public FlightChargeManager getFlightChargeManager() {
	// Created on first call and kept; onEnable calls this before reading the flight charge
	// settings, so the field is set before its tick is scheduled.
	if (flightChargeManager == null)
	    flightChargeManager = new FlightChargeManager(this);
	return flightChargeManager;
    }

    private WorthManager worthManager;

    public WorthManager getWorthManager() {
	return worthManager;
    }

    /**
     * The string form of the list lookup, reading command.[cmd].info.[key].
     */
    public List<String> getIML(String cmd, String key, Object... variables) {
	return lm.getMessageList("command." + cmd + ".info." + key, variables);
    }

    private HologramManager hologramManager;
    private ArmorStandManager armorStandManager;

    public HologramManager getHologramManager() {
	return hologramManager;
    }

    public ArmorStandManager getArmorStandManager() {
	return armorStandManager;
    }

    /**
     * A synchronized HashMap and not a ConcurrentHashMap, because only the former accepts null
     * values, which mark names with no UUID. Per the Map contract, iterating over it still needs a
     * lock on the map itself.
     */
    private final Map<String, UUID> preFetchUUIDS = Collections.synchronizedMap(new HashMap<>());
    /**
     * ConcurrentHashMap accepts neither null keys nor null values, so only real name lists can be
     * stored here.
     */
    private final Map<String, List<String>> preFetchNames = new ConcurrentHashMap<>();
    private GeoIPManager geoIPManager;

    /**
     * Online UUIDs already looked up, by name; null for a lookup that found none.
     */
    public Map<String, UUID> preFetchUUIDS() {
	return preFetchUUIDS;
    }

    /**
     * The names each player had, by current name, as the info command last found them.
     */
    public Map<String, List<String>> preFetchNames() {
	return preFetchNames;
    }

    /**
     * The GeoIP lookup from the local database file.
     */
    public synchronized GeoIPManager defaultFileDownloader() {
	if (geoIPManager == null)
	    geoIPManager = new GeoIPManager(this);
	return geoIPManager;
    }

    private InteractiveCommandManager interactiveCommandManager;
    /**
     * Built together with the plugin object and final, so it is usable before onEnable has run.
     */
    private final CitizensManager citizensManager = new CitizensManager();

    public InteractiveCommandManager getInteractiveCommandManager() {
	return interactiveCommandManager;
    }

    public CitizensManager getCitizensManager() {
	return citizensManager;
    }

    /**
     * True while the Citizens plug-in is enabled on the server.
     */
    public boolean isCitizensEnabled() {
	return citizensManager.isEnabled();
    }

    private SpawnerChargesManager spawnerChargesManager;

    public SpawnerChargesManager getSpawnerChargesManager() {
	return spawnerChargesManager;
    }

    private MirrorManager mirrorManager;

    public MirrorManager getMirrorManager() {
	return mirrorManager;
    }

    private SelectionManager selectionManager;
    private SignManager signManager;

    public SelectionManager getSelectionManager() {
	return selectionManager;
    }

    public SignManager getSignManager() {
	return signManager;
    }

    /**
     * How many chunks far the player sees: the server's view distance (also for null).
     */
    public int getViewRange(Player player) {
	// The player argument is not used; every caller gets the server-wide view distance.
	return Bukkit.getViewDistance();
    }

    private CustomNBTManager customNBTManager;

    public CustomNBTManager getCustomNBTManager() {
	return customNBTManager;
    }

    private KitsManager kitsManager;

    public KitsManager getKitsManager() {
	return kitsManager;
    }

    private ScavengeManager scavengeManager;
    private PlayerCombatManager playerCombatManager;
    private RecipeManager recipeManager;
    private SavedItemManager savedItemManager;

    public SavedItemManager getSavedItemManager() {
	return savedItemManager;
    }

    public RecipeManager getRecipeManager() {
	return recipeManager;
    }

    public PlayerCombatManager getPlayerCombatManager() {
	return playerCombatManager;
    }

    public ScavengeManager getScavengeManager() {
	return scavengeManager;
    }

    private InventoryEditManager inventoryEditManager;
    private SavedInventoryManager savedInventoryManager;
    private SearchManager searchManager;

    /**
     * Opens other players' inventories (inv).
     */
    public InventoryEditManager getRegChestManager() {
	// Returns the same manager object as getEnderChestManager.
	return inventoryEditManager;
    }

    /**
     * Opens other players' ender chests (ender).
     */
    public InventoryEditManager getEnderChestManager() {
	return inventoryEditManager;
    }

    public SavedInventoryManager getSavedInventoryManager() {
	return savedInventoryManager;
    }

    public SearchManager getSearchManager() {
	return searchManager;
    }

    private SortingManager sortingManager;
    private PlayTimeManager playTimeManager;

    public SortingManager getSortingManager() {
	return sortingManager;
    }

    public PlayTimeManager getPlayTimeManager() {
	return playTimeManager;
    }

    private RankManager rankManager;

    /**
     * The ranks of Ranks.yml; null while the ranks module is off.
     */
    public RankManager getRankManager() {
	return rankManager;
    }

    private SkinManager skinManager;

    public SkinManager getSkinManager() {
	return skinManager;
    }

    private DisquiseManager disquiseManager;

    public DisquiseManager getDisquiseManager() {
	return disquiseManager;
    }

    private PortalManager portalManager;

    public PortalManager getPortalManager() {
	return portalManager;
    }

    /**
     * Created with the plugin object; its events are registered at the end of onEnable.
     */
    private final AnvilManager anvilManager = new AnvilManager();

    public AnvilManager getAnvilManager() {
	return anvilManager;
    }

    /**
     * A debug line, logged at the fine level.
     */
    public void d(Object message) {
	// String.valueOf turns a null message into "null". At java.util.logging's default INFO level,
	// fine lines are not shown.
	getLogger().fine(String.valueOf(message));
    }

    /**
     * Created with the plugin object and final, so the getter never returns null.
     */
    private final RegionManager regionManager = new RegionManager();

    public RegionManager getRegionManager() {
	return regionManager;
    }
}
