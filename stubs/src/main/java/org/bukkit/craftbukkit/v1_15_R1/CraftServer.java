// Stand-in for CraftBukkit's server: worlds, fake players, plug-ins, commands and a 20 tick a second main thread.
// Its package name carries the version (v1_15_R1) that plug-ins read back.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.logging.ConsoleHandler;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.StreamHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_15_R1.command.CraftCommandMap;
import org.bukkit.craftbukkit.v1_15_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.v1_15_R1.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;

import net.minecraft.server.v1_15_R1.DedicatedPlayerList;
import net.minecraft.server.v1_15_R1.MinecraftServer;

public final class CraftServer implements Server {
    private static final Pattern PLAYER_LINE = Pattern.compile("^([A-Za-z0-9_]{1,16}): (.*)$");
    private final File workDir;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final CraftCommandMap commandMap = new CraftCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final CraftScheduler scheduler = new CraftScheduler(logger);
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final org.bukkit.plugin.ServicesManager servicesManager = new org.bukkit.plugin.ServicesManager();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, CraftPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, CraftOfflinePlayer> known = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<UUID> ops = Collections.synchronizedSet(new HashSet<>());
    private final CraftBanList nameBans = new CraftBanList();
    private final CraftBanList ipBans = new CraftBanList();
    private final LinkedBlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private volatile Thread mainThread;
    private volatile boolean running = false;

    public CraftServer(File workDir) {
	this.workDir = workDir.getAbsoluteFile();
	workDir.mkdirs();
	logger.setUseParentHandlers(false);
	for (java.util.logging.Handler h : logger.getHandlers())
	    logger.removeHandler(h);
	// A stream handler on System.out: a ConsoleHandler moved there would close System.err.
	StreamHandler handler = new StreamHandler(System.out, new Formatter() {
	    @Override
	    public String format(LogRecord r) {
		StringBuilder sb = new StringBuilder("[" + r.getLevel().getName() + "] " + formatMessage(r) + System.lineSeparator());
		if (r.getThrown() != null) {
		    java.io.StringWriter sw = new java.io.StringWriter();
		    r.getThrown().printStackTrace(new java.io.PrintWriter(sw));
		    sb.append(sw);
		}
		return sb.toString();
	    }
	}) {
	    @Override
	    public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	    }
	};
	logger.addHandler(handler);
	Bukkit.setServer(this);
	commandMap.register("minecraft", new org.bukkit.craftbukkit.v1_15_R1.command.VanillaTellrawCommand());
	worlds.add(new CraftWorld(this, "world", World.Environment.NORMAL));
	worlds.add(new CraftWorld(this, "world_nether", World.Environment.NETHER));
	worlds.add(new CraftWorld(this, "world_the_end", World.Environment.THE_END));
	loadState();
    }

    private File stateFile() {
	return new File(workDir, "server-state.yml");
    }

    private void loadState() {
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(stateFile());
	ConfigurationSection players = cfg.getConfigurationSection("players");
	if (players != null)
	    for (String key : players.getKeys(false)) {
		UUID uuid = UUID.fromString(key);
		CraftOfflinePlayer p = new CraftOfflinePlayer(this, players.getString(key + ".name"), uuid);
		p.firstPlayed = players.getLong(key + ".firstPlayed");
		p.lastPlayed = players.getLong(key + ".lastPlayed");
		known.put(uuid, p);
	    }
	for (String s : cfg.getStringList("ops"))
	    ops.add(UUID.fromString(s));
	loadBans(cfg);
    }

    private synchronized void saveState() {
	YamlConfiguration cfg = new YamlConfiguration();
	synchronized (known) {
	    for (CraftOfflinePlayer p : known.values()) {
		if (!p.hasPlayedBefore())
		    continue;
		cfg.set("players." + p.uuid + ".name", p.name);
		cfg.set("players." + p.uuid + ".firstPlayed", p.firstPlayed);
		cfg.set("players." + p.uuid + ".lastPlayed", p.lastPlayed);
	    }
	}
	List<String> opList = new ArrayList<>();
	synchronized (ops) {
	    for (UUID u : ops)
		opList.add(u.toString());
	}
	cfg.set("ops", opList);
	saveBans(cfg);
	try {
	    cfg.save(stateFile());
	} catch (Exception e) {
	    logger.log(Level.WARNING, "Could not save server state", e);
	}
    }

    public File getWorkDir() {
	return workDir;
    }

    public CraftCommandMap getCommandMap() {
	return commandMap;
    }

    public CraftConsoleCommandSender getConsole() {
	return console;
    }

    public void loadPlugins() {
	File folder = new File(workDir, "plugins");
	folder.mkdirs();
	pluginManager.loadPlugins(folder);
    }

    /** Loads the plug-in whose plugin.yml and classes are on the given class loader (tests run the plug-in this way). */
    public Plugin loadPlugin(ClassLoader loader) throws Exception {
	PluginDescriptionFile desc;
	try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
	    desc = new PluginDescriptionFile(in);
	}
	return pluginManager.loadPlugin(desc, loader, new File(new File(workDir, "plugins"), desc.getName()), null);
    }

    public void enablePlugins() {
	runSync(() -> {
	    for (Plugin p : pluginManager.getPlugins())
		pluginManager.enablePlugin(p);
	});
    }

    /** Starts the main thread: queued work and the scheduler's sync tasks, 20 ticks a second. */
    public synchronized void start() {
	if (running)
	    return;
	running = true;
	mainThread = new Thread(() -> {
	    long next = System.nanoTime();
	    while (running) {
		Runnable r;
		while ((r = mainQueue.poll()) != null)
		    r.run();
		scheduler.mainThreadHeartbeat();
		for (World w : worlds)
		    ((CraftWorld) w).tick();
		next += 50_000_000L;
		long wait = next - System.nanoTime();
		// Work that arrives during the wait ends it early and is queued again, so the next pass
		// runs it at once, along with an early scheduler heartbeat and world tick. A pass that
		// starts late resets the deadline, so missed ticks are dropped. The game instead runs
		// missed ticks back to back to catch up.
		if (wait > 0) {
		    try {
			r = mainQueue.poll(wait, java.util.concurrent.TimeUnit.NANOSECONDS);
			if (r != null)
			    mainQueue.add(r);
		    } catch (InterruptedException e) {
			break;
		    }
		} else
		    next = System.nanoTime();
	    }
	}, "Server thread");
	mainThread.start();
    }

    /** Runs the work on the main thread (at once when called from it) and waits for it. */
    public <T> T callSync(Callable<T> work) {
	if (mainThread == null || Thread.currentThread() == mainThread || !running) {
	    try {
		return work.call();
	    } catch (RuntimeException e) {
		throw e;
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    }
	}
	FutureTask<T> f = new FutureTask<>(work);
	mainQueue.add(f);
	try {
	    return f.get();
	} catch (InterruptedException e) {
	    Thread.currentThread().interrupt();
	    throw new RuntimeException(e);
	} catch (java.util.concurrent.ExecutionException e) {
	    throw new RuntimeException(e.getCause());
	}
    }

    public void runSync(Runnable work) {
	callSync(() -> {
	    work.run();
	    return null;
	});
    }

    /** Disables the plug-ins, saves and ends the main thread. */
    public void shutdown() {
	// Players quit here while the plug-ins are still enabled, so plug-ins see their quit events;
	// CraftBukkit disables the plug-ins first and kicks the players after.
	runSync(() -> {
	    synchronized (online) {
		for (CraftPlayer p : new ArrayList<>(online.values()))
		    quit(p.getName(), "Server closed");
	    }
	    pluginManager.disablePlugins();
	});
	running = false;
	if (mainThread != null && Thread.currentThread() != mainThread) {
	    try {
		mainThread.join(5000);
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	    }
	}
	scheduler.shutdown();
	saveState();
	logger.info("Server stopped");
    }

    /**
     * One console line: "join NAME", "quit NAME", "op NAME", "deop NAME", "NAME: text" (that player typing), "click ...", "move ...",
     * "interact ...", "stop"; anything
     * One console line: "join NAME", "quit NAME", "op NAME", "deop NAME", "NAME: text" (that player typing), "click NAME SLOT",
     * "rename NAME TEXT" (typing the name in an anvil), "stop"; anything
     * else is a console command. Returns false once the line was "stop".
     */
    public boolean handleLine(String input) {
	String line = input.trim();
	if (line.isEmpty())
	    return true;
	String[] parts = line.split(" ");
	Matcher m = PLAYER_LINE.matcher(line);
	if (line.equalsIgnoreCase("stop"))
	    return false;
	if (parts[0].equals("click") && (parts.length == 3 || parts.length == 4))
	    return clickLine(parts);
	if ((parts[0].equals("move") || parts[0].equals("interact") || parts[0].equals("break")) && (parts.length == 5 || parts.length == 6))
	    return playerActionLine(parts);
	if (parts[0].equals("useentity") && parts.length == 4)
	    return useEntityLine(parts);
	if (parts[0].equals("setblock") && (parts.length == 5 || parts.length == 6))
	    return setBlockLine(parts);
	if (parts[0].equals("rename") && parts.length >= 2)
	    return renameLine(parts[1], line.substring(Math.min(line.length(), parts[0].length() + parts[1].length() + 2)));
	if (parts[0].equals("perm") && parts.length == 3)
	    return permLine(parts[1], parts[2]);
	if (parts[0].equals("view") && parts.length == 2)
	    return viewLine(parts[1]);
	if (parts.length == 2 && parts[0].equals("join"))
	    join(parts[1]);
	else if (parts.length == 2 && parts[0].equals("quit"))
	    runSync(() -> quit(parts[1], "Disconnected"));
	else if (parts.length == 2 && (parts[0].equals("op") || parts[0].equals("deop"))) {
	    OfflinePlayer p = getOfflinePlayer(parts[1]);
	    p.setOp(parts[0].equals("op"));
	    console.sendMessage("Made " + p.getName() + (parts[0].equals("op") ? " a server operator" : " no longer a server operator"));
	} else if (m.matches()) {
	    CraftPlayer p = getOnline(m.group(1));
	    if (p == null)
		console.sendMessage("No player " + m.group(1) + " is online");
	    else
		playerInput(p, m.group(2));
	} else
	    runSync(() -> {
		ServerCommandEvent ev = new ServerCommandEvent(console, line);
		pluginManager.callEvent(ev);
		if (!ev.isCancelled() && !ev.getCommand().isEmpty())
		    dispatchCommand(console, ev.getCommand());
	    });
	return true;
    }

    /** What a player types: "/..." is a command through PlayerCommandPreprocessEvent, anything else is chat. */
    public void playerInput(CraftPlayer player, String text) {
	if (text.startsWith("/")) {
	    runSync(() -> {
		PlayerCommandPreprocessEvent ev = new PlayerCommandPreprocessEvent(player, text);
		pluginManager.callEvent(ev);
		if (!ev.isCancelled())
		    dispatchCommand(ev.getPlayer(), ev.getMessage().substring(1));
	    });
	    return;
	}
	AsyncPlayerChatEvent ev = new AsyncPlayerChatEvent(Thread.currentThread() != mainThread, player, text, new HashSet<>(getOnlinePlayers()));
	pluginManager.callEvent(ev);
	if (ev.isCancelled())
	    return;
	String msg = String.format(ev.getFormat(), ev.getPlayer().getDisplayName(), ev.getMessage());
	for (Player r : ev.getRecipients())
	    r.sendMessage(msg);
	console.sendMessage(msg);
    }

    public static UUID offlineUUID(String name) {
	return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Connects a fake player: pre-login (off the main thread), then login and join on it. Returns null when refused. */
    public CraftPlayer join(String name) {
	// If the name is already online, the present session is kept and returned with no events; the
	// game instead disconnects the older connection and lets the new one in.
	if (getOnline(name) != null) {
	    console.sendMessage(name + " is already online");
	    return getOnline(name);
	}
	UUID uuid = offlineUUID(name);
	InetAddress ip = InetAddress.getLoopbackAddress();
	AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, ip, uuid);
	// The event is fired on whatever thread handles the line, which is the main thread when join
	// is called from there; the game fires it on a login thread of its own.
	pluginManager.callEvent(pre);
	if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
	    console.sendMessage(name + " lost connection: " + pre.getKickMessage());
	    return null;
	}
	return callSync(() -> {
	    CraftPlayer p = new CraftPlayer(this, name, uuid, new InetSocketAddress(ip, 25565), worlds.get(0).getSpawnLocation());
	    givePermissions(p);
	    PlayerLoginEvent login = new PlayerLoginEvent(p, "localhost", ip);
	    if (nameBans.isBanned(name))
		login.disallow(PlayerLoginEvent.Result.KICK_BANNED, "You are banned from this server! Reason: " + nameBans.getBanEntry(name).getReason());
	    else if (ipBans.isBanned(ip.getHostAddress()))
		login.disallow(PlayerLoginEvent.Result.KICK_BANNED, "Your IP address is banned from this server! Reason: " + ipBans.getBanEntry(ip.getHostAddress()).getReason());
	    pluginManager.callEvent(login);
	    if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
		console.sendMessage(name + " lost connection: " + login.getKickMessage());
		return null;
	    }
	    // As the game does on login, the player's saved data (place, inventory, ...) is read back.
	    p.loadData();
	    CraftOfflinePlayer off = known.computeIfAbsent(uuid, u -> new CraftOfflinePlayer(this, name, u));
	    long now = System.currentTimeMillis();
	    boolean first = off.firstPlayed == 0;
	    online.put(uuid, p);
	    getHandle().players.add(p.getHandle());
	    p.getHandle().getWorldServer().players.add(p.getHandle());
	    PlayerJoinEvent join = new PlayerJoinEvent(p, "\u00A7e" + name + " joined the game");
	    pluginManager.callEvent(join);
	    // As the game's entity tracker does, the players of his world who see each other are spawned for each other.
	    for (Player o : p.getWorld().getPlayers()) {
		if (o != p && o.canSee(p))
		    ((CraftPlayer) o).getHandle().playerConnection.sendPacket(new net.minecraft.server.v1_15_R1.PacketPlayOutNamedEntitySpawn(p.getHandle()));
		if (o != p && p.canSee(o))
		    p.getHandle().playerConnection.sendPacket(new net.minecraft.server.v1_15_R1.PacketPlayOutNamedEntitySpawn(((CraftPlayer) o).getHandle()));
	    }
	    if (first)
		off.firstPlayed = now;
	    off.lastPlayed = now;
	    if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty())
		broadcastMessage(join.getJoinMessage());
	    saveState();
	    return p;
	});
    }

    public void quit(String name, String reason) {
	CraftPlayer p = getOnline(name);
	if (p == null)
	    return;
	// The server closes what the player has open before he quits.
	p.closeInventory();
	PlayerQuitEvent ev = new PlayerQuitEvent(p, "\u00A7e" + name + " left the game");
	pluginManager.callEvent(ev);
	p.saveData();
	online.remove(p.getUniqueId());
	getHandle().players.remove(p.getHandle());
	p.getHandle().getWorldServer().players.remove(p.getHandle());
	p.setOnline(false);
	CraftOfflinePlayer off = known.get(p.getUniqueId());
	if (off != null)
	    off.lastPlayed = System.currentTimeMillis();
	if (ev.getQuitMessage() != null && !ev.getQuitMessage().isEmpty())
	    broadcastMessage(ev.getQuitMessage());
	saveState();
    }

    public CraftPlayer getOnline(String name) {
	synchronized (online) {
	    for (CraftPlayer p : online.values())
		if (p.getName().equalsIgnoreCase(name))
		    return p;
	}
	return null;
    }

    public boolean isOp(UUID uuid) {
	return ops.contains(uuid);
    }

    public void setOp(UUID uuid, boolean value) {
	if (value)
	    ops.add(uuid);
	else
	    ops.remove(uuid);
	saveState();
    }

    @Override
    public String getName() {
	return "CraftBukkit";
    }

    @Override
    public String getVersion() {
	return "git-Spigot-stub (MC: 1.15.2)";
    }

    @Override
    public String getBukkitVersion() {
	return "1.15.2-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
	return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
	synchronized (online) {
	    return Collections.unmodifiableList(new ArrayList<>(online.values()));
	}
    }

    @Override
    public Player getPlayer(String name) {
	Player exact = getPlayerExact(name);
	if (exact != null)
	    return exact;
	Player found = null;
	int delta = Integer.MAX_VALUE;
	for (Player p : getOnlinePlayers())
	    if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && p.getName().length() - name.length() < delta) {
		found = p;
		delta = p.getName().length() - name.length();
	    }
	return found;
    }

    @Override
    public Player getPlayer(UUID uuid) {
	return online.get(uuid);
    }

    @Override
    public Player getPlayerExact(String name) {
	return getOnline(name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
	Player p = getPlayerExact(name);
	if (p != null)
	    return p;
	synchronized (known) {
	    for (CraftOfflinePlayer o : known.values())
		if (o.name != null && o.name.equalsIgnoreCase(name))
		    return o;
	}
	UUID uuid = offlineUUID(name);
	return known.computeIfAbsent(uuid, u -> new CraftOfflinePlayer(this, name, u));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
	Player p = getPlayer(uuid);
	if (p != null)
	    return p;
	return known.computeIfAbsent(uuid, u -> new CraftOfflinePlayer(this, null, u));
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
	// The list is built from the records kept in server-state.yml that have a first play time;
	// CraftBukkit lists the players whose data files are in the main world's player data folder.
	List<OfflinePlayer> list = new ArrayList<>();
	synchronized (known) {
	    for (CraftOfflinePlayer o : known.values())
		if (o.hasPlayedBefore())
		    list.add(o);
	}
	return list.toArray(new OfflinePlayer[0]);
    }

    @Override
    public List<World> getWorlds() {
	return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
	for (World w : worlds)
	    if (w.getName().equalsIgnoreCase(name))
		return w;
	return null;
    }

    @Override
    public World getWorld(UUID uid) {
	for (World w : worlds)
	    if (w.getUID().equals(uid))
		return w;
	return null;
    }

    @Override
    public CraftScheduler getScheduler() {
	return scheduler;
    }

    @Override
    public SimplePluginManager getPluginManager() {
	return pluginManager;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
	return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
	if (commandMap.dispatch(sender, commandLine))
	    return true;
	sender.sendMessage("Unknown command. Type \"/help\" for help.");
	return false;
    }

    @Override
    public int broadcastMessage(String message) {
	// Every online player gets the message, and the count leaves out the console; Bukkit's
	// broadcastMessage reaches only holders of bukkit.broadcast.user.
	int count = 0;
	for (Player p : getOnlinePlayers()) {
	    p.sendMessage(message);
	    count++;
	}
	console.sendMessage(message);
	return count;
    }

    @Override
    public int getMaxPlayers() {
	return getHandle().getMaxPlayers();
    }

    @Override
    public int getViewDistance() {
	// Fixed; CraftBukkit reads the view distance from the server settings.
	return 10;
    }

    @Override
    public boolean getOnlineMode() {
	// Always false, so every player gets the name-based UUID from offlineUUID; CraftBukkit reads
	// online-mode from the server settings.
	return false;
    }

    @Override
    public File getWorldContainer() {
	return workDir;
    }

    @Override
    public BanList getBanList(BanList.Type type) {
	return type == BanList.Type.IP ? ipBans : nameBans;
    }

    @Override
    public void banIP(String address) {
	ipBans.addBan(address, null, null, null);
    }

    @Override
    public org.bukkit.plugin.ServicesManager getServicesManager() {
	return servicesManager;
    }

    @Override
    public boolean isPrimaryThread() {
	// False on every thread before start and after shutdown, even while callSync runs the work
	// inline on the calling thread; CraftBukkit's server thread exists for the server's whole run.
	return Thread.currentThread() == mainThread;
    }

    private final Map<org.bukkit.NamespacedKey, org.bukkit.advancement.Advancement> advancements = Collections.synchronizedMap(new LinkedHashMap<>());
    private final org.bukkit.UnsafeValues unsafe = new org.bukkit.UnsafeValues() {
	/** Keeps the advancement under its key; its criteria are the names under "criteria" in the JSON. */
	@Override
	public org.bukkit.advancement.Advancement loadAdvancement(org.bukkit.NamespacedKey key, String json) {
	    // Only the key and the criteria names are kept, in memory; CraftBukkit parses the whole
	    // advancement into the game's registry and writes it to a file in the main world.
	    if (advancements.containsKey(key))
		throw new IllegalArgumentException("Advancement " + key + " already exists.");
	    com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
	    List<String> criteria = new ArrayList<>();
	    if (o.has("criteria"))
		criteria.addAll(o.getAsJsonObject("criteria").keySet());
	    org.bukkit.advancement.Advancement adv = new org.bukkit.advancement.Advancement() {
		@Override
		public org.bukkit.NamespacedKey getKey() {
		    return key;
		}

		@Override
		public Collection<String> getCriteria() {
		    return Collections.unmodifiableList(criteria);
		}
	    };
	    advancements.put(key, adv);
	    com.google.gson.JsonObject display = o.has("display") ? o.getAsJsonObject("display") : null;
	    // A display without show_toast counts as showing a toast, as in the game's advancement
	    // format; a title given as an object yields its text, with colour codes stripped.
	    if (display != null && display.has("title") && (!display.has("show_toast") || display.get("show_toast").getAsBoolean())) {
		com.google.gson.JsonElement t = display.get("title");
		toastTitles.put(key, org.bukkit.ChatColor.stripColor(t.isJsonObject() ? t.getAsJsonObject().get("text").getAsString() : t.getAsString()));
	    }
	    return adv;
	}

	@Override
	public boolean removeAdvancement(org.bukkit.NamespacedKey key) {
	    toastTitles.remove(key);
	    return advancements.remove(key) != null;
	}
    };

    @Override
    public org.bukkit.UnsafeValues getUnsafe() {
	return unsafe;
    }

    @Override
    public org.bukkit.advancement.Advancement getAdvancement(org.bukkit.NamespacedKey key) {
	return advancements.get(key);
    }

    @Override
    public java.util.Iterator<org.bukkit.advancement.Advancement> advancementIterator() {
	return new ArrayList<>(advancements.values()).iterator();
    }

    @Override
    public org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags) {
	return new org.bukkit.craftbukkit.v1_15_R1.boss.CraftBossBar(title, color, style, flags);
    }

    /** Sends the message to the players and the console holding the permission. */
    @Override
    public int broadcast(String message, String permission) {
	// The count leaves out the console; CraftBukkit finds recipients through the permission's
	// subscriptions and counts every sender it reaches, the console included.
	int count = 0;
	for (Player p : getOnlinePlayers())
	    if (p.hasPermission(permission)) {
		p.sendMessage(message);
		count++;
	    }
	if (console.hasPermission(permission))
	    console.sendMessage(message);
	return count;
    }

    @Override
    public String getIp() {
	// Fixed to an empty text; CraftBukkit returns the server-ip setting, which is empty by
	// default.
	return "";
    }

    @Override
    public int getPort() {
	// Fixed; CraftBukkit returns the configured server port.
	return 25565;
    }

    @Override
    public String getMotd() {
	return getServer().getMotd();
    }

    private MinecraftServer minecraftServer;

    public synchronized MinecraftServer getServer() {
	if (minecraftServer == null)
	    minecraftServer = new MinecraftServer(this);
	return minecraftServer;
    }

    public DedicatedPlayerList getHandle() {
	return (DedicatedPlayerList) getServer().getPlayerList();
    }

    /** Ban lists are kept in the state file as the real server keeps its ban files. */
    private void loadBans(YamlConfiguration cfg) {
	for (String type : new String[] { "nameBans", "ipBans" }) {
	    CraftBanList list = type.equals("ipBans") ? ipBans : nameBans;
	    for (Object o : cfg.getList(type, new ArrayList<>())) {
		Map<?, ?> one = (Map<?, ?>) o;
		Object exp = one.get("expires");
		BanEntry e = list.addBan((String) one.get("target"), (String) one.get("reason"), exp == null ? null : new Date(((Number) exp).longValue()), (String) one.get("source"));
		e.setCreated(new Date(((Number) one.get("created")).longValue()));
	    }
	}
    }

    private void saveBans(YamlConfiguration cfg) {
	for (String type : new String[] { "nameBans", "ipBans" }) {
	    List<Map<String, Object>> out = new ArrayList<>();
	    for (BanEntry e : (type.equals("ipBans") ? ipBans : nameBans).getBanEntries()) {
		Map<String, Object> one = new LinkedHashMap<>();
		one.put("target", e.getTarget());
		one.put("reason", e.getReason());
		one.put("source", e.getSource());
		one.put("created", e.getCreated().getTime());
		if (e.getExpiration() != null)
		    one.put("expires", e.getExpiration().getTime());
		out.add(one);
	    }
	    cfg.set(type, out);
	}
    }

    private final List<Recipe> recipes = new ArrayList<>();

    /** "click NAME SLOT [left|right|shift_left|shift_right]" (left when left out). */
    private boolean clickLine(String[] parts) {
	CraftPlayer p = getOnline(parts[1]);
	ClickType type = null;
	int slot = -1;
	try {
	    type = parts.length == 3 ? ClickType.LEFT : ClickType.valueOf(parts[3].toUpperCase(Locale.ROOT));
	    slot = Integer.parseInt(parts[2]);
	} catch (IllegalArgumentException e) {
	}
	if (p == null)
	    console.sendMessage("No player " + parts[1] + " is online");
	else if (slot < 0 || type == null || !(type == ClickType.LEFT || type == ClickType.RIGHT || type.isShiftClick()))
	    console.sendMessage("Usage: click NAME SLOT [left|right|shift_left|shift_right]");
	else {
	    ClickType click = type;
	    int raw = slot;
	    runSync(() -> click(p, raw, click));
	}
	return true;
    }

    /** "rename NAME TEXT": the player types the name in the anvil they have open. */
    private boolean renameLine(String name, String text) {
	CraftPlayer p = getOnline(name);
	if (p == null)
	    console.sendMessage("No player " + name + " is online");
	else
	    runSync(() -> {
		if (p.getOpenInventory().getTopInventory() instanceof CraftInventoryAnvil)
		    ((CraftInventoryAnvil) p.getOpenInventory().getTopInventory()).setRenameText(text);
		else
		    console.sendMessage(p.getName() + " has no anvil open");
	    });
	return true;
    }

    private final Map<UUID, Map<String, Boolean>> granted = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<UUID, PermissionAttachment> grantedAttachments = new java.util.concurrent.ConcurrentHashMap<>();

    /** "perm NAME NODE" or "perm NAME -NODE": the node set true or false on the player, as a permissions plug-in does (again on each join). */
    private boolean permLine(String name, String node) {
	boolean value = !node.startsWith("-");
	String perm = value ? node : node.substring(1);
	OfflinePlayer off = getOfflinePlayer(name);
	granted.computeIfAbsent(off.getUniqueId(), u -> new java.util.concurrent.ConcurrentHashMap<>()).put(perm, value);
	CraftPlayer p = getOnline(name);
	if (p != null)
	    runSync(() -> givePermissions(p));
	console.sendMessage("Set " + perm + " to " + value + " for " + off.getName());
	return true;
    }

    /** The player's permission attachment, made anew from the nodes set for him. */
    private void givePermissions(CraftPlayer p) {
	PermissionAttachment a = p.addAttachment(null);
	granted.getOrDefault(p.getUniqueId(), Collections.emptyMap()).forEach(a::setPermission);
	PermissionAttachment old = grantedAttachments.put(p.getUniqueId(), a);
	if (old != null)
	    old.remove();
    }

    /** "view NAME": the title and the filled slots of the inventory the player has open (slot: item x amount, name | lore lines). */
    private boolean viewLine(String name) {
	CraftPlayer p = getOnline(name);
	if (p == null)
	    console.sendMessage("No player " + name + " is online");
	else
	    runSync(() -> {
		CraftInventoryView view = p.getOpenInventory();
		if (view.getType() == InventoryType.CRAFTING) {
		    console.sendMessage(p.getName() + " has no inventory open");
		    return;
		}
		console.sendMessage(p.getName() + " has open: " + view.getTitle());
		Inventory top = view.getTopInventory();
		for (int i = 0; i < top.getSize(); i++) {
		    ItemStack item = top.getItem(i);
		    if (item == null || item.getType() == org.bukkit.Material.AIR)
			continue;
		    String shown = i + ": " + item.getType() + " x " + item.getAmount();
		    if (item.hasItemMeta() && item.getItemMeta().hasDisplayName() && !org.bukkit.ChatColor.stripColor(item.getItemMeta().getDisplayName()).isBlank())
			shown += ", " + item.getItemMeta().getDisplayName();
		    if (item.hasItemMeta() && item.getItemMeta().hasLore())
			shown += " | " + String.join(" | ", item.getItemMeta().getLore());
		    console.sendMessage(shown);
		}
	    });
	return true;
    }

    /** The player clicks a raw slot of the view they have open: InventoryClickEvent, then, unless cancelled, what the game does. */
    public void click(CraftPlayer player, int rawSlot, ClickType click) {
	CraftInventoryView view = player.getOpenInventory();
	if (view.getType() == InventoryType.CRAFTING) {
	    console.sendMessage(player.getName() + " has no inventory open");
	    return;
	}
	if (rawSlot >= view.countSlots()) {
	    console.sendMessage("Slot " + rawSlot + " is outside " + player.getName() + "'s open inventory (0-" + (view.countSlots() - 1) + ")");
	    return;
	}
	InventoryClickEvent ev = new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, click);
	pluginManager.callEvent(ev);
	if (!ev.isCancelled() && player.getOpenInventory() == view)
	    view.click(rawSlot, click);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
	// No size check here; CraftBukkit refuses sizes that are not a multiple of 9 between 9 and 54.
	return new CraftInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
	if (type == InventoryType.ANVIL)
	    return new CraftInventoryAnvil(owner, title);
	return new CraftInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
	// The recipe is only added to this list, and duplicates are kept; CraftBukkit registers it
	// with the game's crafting and throws for a second recipe under the same key.
	return recipes.add(recipe);
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
	return recipes.iterator();
    }

    @Override
    public List<Recipe> getRecipesFor(ItemStack result) {
	// Only recipes added through addRecipe are searched; CraftBukkit also returns the game's
	// built-in recipes.
	List<Recipe> found = new ArrayList<>();
	for (Recipe r : recipes)
	    if (r.getResult().getType() == result.getType() && r.getResult().getDurability() == result.getDurability())
		found.add(r);
	return found;
    }

    /** The kept record (first and last play) of a player, online or not. */
    public CraftOfflinePlayer getOfflineRecord(UUID uuid) {
	return known.computeIfAbsent(uuid, u -> new CraftOfflinePlayer(this, null, u));
    }

    private final org.bukkit.craftbukkit.v1_15_R1.scoreboard.CraftScoreboard scoreboard = new org.bukkit.craftbukkit.v1_15_R1.scoreboard.CraftScoreboard();

    @Override
    public org.bukkit.craftbukkit.v1_15_R1.scoreboard.CraftScoreboard getScoreboardManager() {
	return scoreboard;
    }

    private final Map<org.bukkit.NamespacedKey, String> toastTitles = new java.util.concurrent.ConcurrentHashMap<>();

    /** The toast title of a loaded advancement that shows a toast; null otherwise. */
    public String getToastTitle(org.bukkit.NamespacedKey key) {
	return toastTitles.get(key);
    }

    /** "useentity NAME ID left|right": his client's click on the entity, a use-entity packet read in through his connection. */
    private boolean useEntityLine(String[] parts) {
	CraftPlayer p = getOnline(parts[1]);
	if (p == null)
	    console.sendMessage("No player " + parts[1] + " is online");
	else if (!parts[2].matches("\\d{1,9}") || !parts[3].equals("left") && !parts[3].equals("right"))
	    console.sendMessage("Usage: useentity NAME ID left|right");
	else
	    runSync(() -> p.getHandle().playerConnection.receivePacket(new net.minecraft.server.v1_15_R1.PacketPlayInUseEntity(Integer.parseInt(parts[2]),
		    net.minecraft.server.v1_15_R1.PacketPlayInUseEntity.EnumEntityUseAction.valueOf(parts[3].equals("left") ? "ATTACK" : "INTERACT_AT"))));
	return true;
    }

    /**
     * "move NAME X Y Z" (the player walks there in his world), "interact NAME left|right X Y Z" (he clicks that block with what he holds)
     * or "break NAME X Y Z" (he breaks it).
     */
    private boolean playerActionLine(String[] parts) {
	boolean move = !parts[0].equals("interact");
	CraftPlayer p = getOnline(parts[1]);
	int at = move ? 2 : 3;
	double[] xyz = new double[3];
	try {
	    for (int i = 0; i < 3; i++)
		xyz[i] = Double.parseDouble(parts[at + i]);
	} catch (RuntimeException e) {
	    xyz = null;
	}
	if (p == null)
	    console.sendMessage("No player " + parts[1] + " is online");
	else if (xyz == null || parts.length != at + 3 || !move && !parts[2].equals("left") && !parts[2].equals("right"))
	    console.sendMessage("Usage: move NAME X Y Z, interact NAME left|right X Y Z or break NAME X Y Z");
	else {
	    org.bukkit.Location to = new org.bukkit.Location(p.getWorld(), xyz[0], xyz[1], xyz[2], p.getLocation().getYaw(), p.getLocation().getPitch());
	    runSync(() -> {
		if (parts[0].equals("break"))
		    p.getHandle().playerInteractManager.breakBlock(new net.minecraft.server.v1_15_R1.BlockPosition(to.getBlockX(), to.getBlockY(), to.getBlockZ()));
		else if (move)
		    p.move(to);
		else {
		    // The face is always UP and the hand always the main one; the game passes the face the
		    // player's cursor hit. A left click here only fires the event, where the game also
		    // starts breaking the block.
		    org.bukkit.event.player.PlayerInteractEvent ev = new org.bukkit.event.player.PlayerInteractEvent(p, parts[2].equals("left")
			? org.bukkit.event.block.Action.LEFT_CLICK_BLOCK : org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK, p.getInventory().getItemInMainHand(),
			to.getBlock(), org.bukkit.block.BlockFace.UP, org.bukkit.inventory.EquipmentSlot.HAND);
		    pluginManager.callEvent(ev);
		    if (parts[2].equals("right"))
			p.getHandle().playerInteractManager.useOnBlock(ev);
		}
	    });
	}
	return true;
    }

    /** "setblock X Y Z TYPE [WORLD]": the game's command, in the first world unless one is named; TYPE as "chest" or "minecraft:oak_stairs[facing=east]". */
    private boolean setBlockLine(String[] parts) {
	Matcher m = Pattern.compile("(?:minecraft:)?([a-z_]+)(?:\\[((?:[a-z_]+=[a-z0-9_]+,?)*)\\])?").matcher(parts[4].toLowerCase(Locale.ROOT));
	org.bukkit.Material type = m.matches() ? org.bukkit.Material.matchMaterial(m.group(1)) : null;
	World world = parts.length == 6 ? getWorld(parts[5]) : worlds.get(0);
	int[] xyz = new int[3];
	try {
	    for (int i = 0; i < 3; i++)
		xyz[i] = Integer.parseInt(parts[1 + i]);
	} catch (NumberFormatException e) {
	    xyz = null;
	}
	if (type == null || !type.isBlock())
	    console.sendMessage("Unknown block type '" + parts[4] + "'");
	else if (world == null)
	    console.sendMessage("Unknown world '" + parts[5] + "'");
	else if (xyz == null)
	    console.sendMessage("Usage: setblock X Y Z TYPE [WORLD]");
	else if (xyz[1] < 0 || xyz[1] >= world.getMaxHeight())
	    console.sendMessage("Cannot place block outside of the world");
	else {
	    org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData data = org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData.newData(type.name());
	    if (m.group(2) != null)
		for (String one : m.group(2).split(","))
		    if (!one.isEmpty())
			data.set(one.substring(0, one.indexOf('=')), one.substring(one.indexOf('=') + 1));
	    int[] at = xyz;
	    runSync(() -> {
		((CraftWorld) world).putState(org.bukkit.craftbukkit.v1_15_R1.block.CraftBlockState.create((CraftWorld) world, at[0], at[1], at[2], data));
		console.sendMessage("Changed the block at " + at[0] + ", " + at[1] + ", " + at[2]);
	    });
	}
	return true;
    }
}
