/*
 * Reads the storage settings, builds the DBDAO for SQLite or MySQL and creates both tables. Other
 * code queues changed users and inventory texts through addForSave. saveBatch, run inline or as an
 * async scheduler task, takes a snapshot of both queues under their locks and writes users first,
 * then inventories. close flushes the queues synchronously before closing the connection. load
 * must run first, because the dao stays null until then.
 */
package com.Quarilor.CMI.Modules.DataBase;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.DataBaseType;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The database manager: SQLite in the plugin's folder, or MySQL when the settings say so, with
 * users queued for saving.
 */
public class DBManager {

    private final CMI plugin;
    private DBDAO dao;
    /**
     * A set, so a user queued several times before a save is written once, in first-queued order.
     */
    private final Set<CMIUser> forSave = new LinkedHashSet<>();

    public DBManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() throws Exception {
	ConfigReader c = plugin.getConfigManager().getConfig();
	c.addComment("storage.method", "Storage of the users: sqlite (a file in the plugin's folder) or mysql");
	String method = c.get("storage.method", "sqlite");
	c.addComment("mysql", "Used when storage.method is mysql");
	String host = c.get("mysql.hostname", "localhost:3306");
	String database = c.get("mysql.database", "minecraft");
	String user = c.get("mysql.username", "root");
	String password = c.get("mysql.password", "");
	String prefix = c.get("mysql.tablePrefix", "CMI_");
	c.save();

	if (method.equalsIgnoreCase("mysql"))
	    dao = new DBDAO(DataBaseType.MySQL, "jdbc:mariadb://" + host + "/" + database, user, password, prefix);
	else
	    dao = new DBDAO(DataBaseType.SqLite, "jdbc:sqlite:" + new File(plugin.getDataFolder(), "cmi.sqlite.db").getAbsolutePath(), null, null, "");
	dao.createTables();
	dao.createInventoryTable();
    }

    public DBDAO getDB() {
	return dao;
    }

    public void addForSave(CMIUser user) {
	// Locked because queuing can happen while an async saveBatch is taking its snapshot on another
	// thread.
	synchronized (forSave) {
	    forSave.add(user);
	}
    }

    /**
     * Saves the queued users, off the main thread when async.
     */
    public void saveBatchAsync(boolean async) {
	// A disabled plugin cannot schedule tasks with Bukkit, so during shutdown the save runs on the
	// calling thread.
	if (async && plugin.isEnabled())
	    plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveBatch);
	else
	    saveBatch();
    }

    /**
     * Synchronized so two batches never run at once. Copying and then clearing under the lock
     * means users queued during the writes wait for the next batch and are not lost.
     */
    private synchronized void saveBatch() {
	Set<CMIUser> users;
	synchronized (forSave) {
	    users = new LinkedHashSet<>(forSave);
	    forSave.clear();
	}
	// A failure for one user is printed, and the remaining users are still saved.
	for (CMIUser one : users) {
	    try {
		dao.saveUser(one);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	saveInventories();
    }

    public void close() {
	// Flushes synchronously so the queued changes reach the database before the connection closes.
	saveBatch();
	dao.close();
    }

    /**
     * Queues the user, whose play time rewards changed, for the next save.
     */
    public void addForPlayTimeRewardSave(CMIUser user) {
	addForSave(user);
    }

    /**
     * A map, so only the latest text per user is written. Two calls before a save keep the second
     * text.
     */
    private final Map<CMIUser, String> inventoriesForSave = new LinkedHashMap<>();

    /**
     * Queues the user's saved inventories, as text, for the next save; an empty text removes them.
     */
    public void addForSave(CMIUser user, String inventories) {
	synchronized (inventoriesForSave) {
	    inventoriesForSave.put(user, inventories);
	}
    }

    private void saveInventories() {
	Map<CMIUser, String> map;
	synchronized (inventoriesForSave) {
	    map = new LinkedHashMap<>(inventoriesForSave);
	    inventoriesForSave.clear();
	}
	// Each row is keyed by the user's uuid. A failed row is printed and the others go on.
	for (Map.Entry<CMIUser, String> one : map.entrySet()) {
	    try {
		dao.saveInventories(one.getKey().getUniqueId(), one.getValue());
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
