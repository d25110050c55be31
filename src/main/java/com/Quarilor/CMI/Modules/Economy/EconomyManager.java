/*
 * Loads the economy settings and world groups from the config as soon as it is built. It maps
 * worlds to groups, formats and parses amounts, and appends payments to logs/money.log. The
 * balance top is rebuilt only when read after balanceChanged, which every account balance change
 * calls. The default group is always present, built from the config or from built-in values when
 * no config is loaded.
 */
package com.Quarilor.CMI.Modules.Economy;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The economy manager: world groups and their balances, money formats, the balance top and the
 * money log.
 */
public class EconomyManager {

    public enum CMIMoneyLogType {
	Transfer
    }

    /**
     * Optional minus sign, digits, optional fraction and at most one k, m or b in either case,
     * with nothing else.
     */
    private static final Pattern moneyPattern = Pattern.compile("^(-?\\d+(\\.\\d+)?)([kKmMbB]?)$");
    /**
     * The index is how many times the amount was divided by 1000, so T is the largest suffix.
     */
    private static final String[] shorts = { "", "k", "M", "B", "T" };

    private final CMI plugin;
    private final VaultManager vaultManager;

    private boolean enabled = true;
    private boolean confirmation = true;
    private boolean balTopDisplayWithShorts = false;
    private boolean log = true;
    private String symbol = "$";
    private DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Used when no config is loaded; loadConfig replaces it.
     */
    private WorldGroup defaultGroup = new WorldGroup("default", new ArrayList<String>(), 0D, 0.01D);
    private final List<WorldGroup> groups = new ArrayList<>();

    private Map<Double, UUID> balTop = new LinkedHashMap<>();
    /**
     * Null until the first rebuild, then true or false.
     */
    private Boolean recalculatingTop = null;
    private boolean topChanged = true;

    public EconomyManager(CMI plugin) {
	this.plugin = plugin;
	this.vaultManager = new VaultManager(plugin);
	// Runs in the constructor, so the config manager must be ready before this object is made. A
	// null config keeps the field defaults.
	loadConfig();
    }

    private void loadConfig() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	if (c == null)
	    return;
	c.addComment("Economy.Enabled", "When false the plugin's own balance commands are turned off");
	enabled = c.get("Economy.Enabled", true);
	c.addComment("Economy.Format.Symbol", "Currency symbol put before the amount");
	symbol = c.get("Economy.Format.Symbol", "$");
	c.addComment("Economy.Format.Pattern", "Number pattern of the amount (Java DecimalFormat)");
	decimalFormat = new DecimalFormat(c.get("Economy.Format.Pattern", "#,##0.00"), DecimalFormatSymbols.getInstance(Locale.US));
	c.addComment("Economy.Pay.Confirmation", "When true a payment waits for a click on its confirmation message");
	confirmation = c.get("Economy.Pay.Confirmation", true);
	c.addComment("Economy.BalTop.Shorts", "Shows balances in the balance top as 1.5k, 2M ...");
	balTopDisplayWithShorts = c.get("Economy.BalTop.Shorts", false);
	c.addComment("Economy.Log", "Writes payments between players to logs/money.log");
	log = c.get("Economy.Log", true);
	c.addComment("Economy.Cheque.MaxValue", "Most money one cheque may carry; 0 or less sets no limit");
	maxChequeValue = c.get("Economy.Cheque.MaxValue", 0D);

	c.addComment("Economy.WorldGroups", "Worlds sharing one balance. Worlds no group lists belong to the default group",
	    "StartingAmount: money of a new account, MinimalPay: the least one payment may send");
	groups.clear();
	ConfigurationSection section = c.getC().getConfigurationSection("Economy.WorldGroups");
	// "default" always comes first. With only a "nether" section, the order is default, then
	// nether.
	List<String> names = new ArrayList<>(section == null ? Arrays.asList("default") : section.getKeys(false));
	if (!names.contains("default"))
	    names.add(0, "default");
	for (String name : names) {
	    String path = "Economy.WorldGroups." + name + ".";
	    WorldGroup group = new WorldGroup(name, c.get(path + "Worlds", new ArrayList<String>()), c.get(path + "StartingAmount", 0D),
		c.get(path + "MinimalPay", 0.01D));
	    if (name.equals("default"))
		defaultGroup = group;
	    else
		groups.add(group);
	}
	c.save();
    }

    /**
     * True while the Vault plugin is enabled on the server.
     */
    public boolean isVaultEnabled() {
	return vaultManager.getVault() != null && vaultManager.getVault().isEnabled();
    }

    public VaultManager getVaultManager() {
	return vaultManager;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public boolean isConfirmation() {
	return confirmation;
    }

    public boolean isBalTopDisplayWithShorts() {
	return balTopDisplayWithShorts;
    }

    public WorldGroup getDefaultGroup() {
	return defaultGroup;
    }

    /**
     * The group that lists the world, else the default one.
     */
    public WorldGroup getWorldGroup(String world) {
	// The first group that lists the world wins when several list it.
	for (WorldGroup one : groups)
	    if (one.containsWorld(world))
		return one;
	return defaultGroup;
    }

    public String format(double amount) {
	// With the default pattern, 1234.5 becomes "$1,234.50". The US symbols keep the comma and dot
	// whatever the server's locale is.
	return symbol + decimalFormat.format(amount);
    }

    /**
     * The amount with a thousands suffix: 1500 is 1.5k, 2000000 is 2M.
     */
    public String formatShort(double amount) {
	int i = 0;
	double value = amount;
	while (Math.abs(value) >= 1000 && i < shorts.length - 1) {
	    value /= 1000D;
	    i++;
	}
	// 1500 gives "$1.5k" and 2000000 gives "$2M". 999 stays under 1000 and uses format, giving
	// "$999.00". Above the T range the value keeps growing, for example 5000T.
	return i == 0 ? format(amount) : symbol + new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + shorts[i];
    }

    /**
     * Reads an amount such as 100, 12.5, -3 or 1.5k (k thousand, m million, b billion); null when
     * the text is no amount.
     */
    public Double translateMoney(String text) {
	if (text == null)
	    return null;
	// Surrounding spaces are trimmed. "1.5k" splits into 1.5 and "k" and gives 1500, "2M" gives
	// 2000000, and "1e3" or "abc" give null.
	Matcher m = moneyPattern.matcher(text.trim());
	if (!m.matches())
	    return null;
	double amount = Double.parseDouble(m.group(1));
	switch (m.group(3).toLowerCase()) {
	case "k":
	    return amount * 1000D;
	case "m":
	    return amount * 1000000D;
	case "b":
	    return amount * 1000000000D;
	default:
	    return amount;
	}
    }

    /**
     * Adds a line to logs/money.log: when, what, from whom, to whom and how much.
     */
    public void moneyLog(CMIUser target, CMIUser source, double amount, CMIMoneyLogType type, String reason) {
	if (!log)
	    return;
	File folder = new File(plugin.getDataFolder(), "logs");
	folder.mkdirs();
	// A missing source or target is written as "-", and a reason is added only when given.
	String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + type.name() + " " + (source == null ? "-" : source.getName()) + " -> "
	    + (target == null ? "-" : target.getName()) + " " + amount + (reason == null ? "" : " " + reason);
	// The true flag appends, so earlier lines stay.
	try (FileWriter w = new FileWriter(new File(folder, "money.log"), true)) {
	    w.write(line + System.lineSeparator());
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Marks the balance top for recalculation.
     */
    public void balanceChanged() {
	topChanged = true;
    }

    /**
     * Users by their balance, highest first; recalculated when a balance changed since. Users with
     * equal balances keep one key each, the later one a hair lower.
     */
    public Map<Double, UUID> getBalTopMap() {
	if (topChanged)
	    recalculateBalTop();
	return balTop;
    }

    private void recalculateBalTop() {
	recalculatingTop = true;
	List<CMIUser> users = new ArrayList<>(plugin.getPlayerManager().getAllUsers().values());
	// Sorted highest first, which the insertion order of the LinkedHashMap keeps.
	users.sort((a, b) -> Double.compare(b.getBalance(), a.getBalance()));
	Map<Double, UUID> top = new LinkedHashMap<>();
	for (CMIUser one : users) {
	    double key = one.getBalance();
	    // Lowers the key one step at a time until it is free. Two users at 100.0 get 100.0 and
	    // Math.nextDown(100.0), which is just below, so both stay in the map.
	    while (top.containsKey(key))
		key = Math.nextDown(key);
	    top.put(key, one.getUniqueId());
	}
	// The finished map replaces the old one as a whole, so an earlier reference to the map is
	// never changed.
	balTop = top;
	topChanged = false;
	recalculatingTop = false;
    }

    /**
     * Null before the balance top was first made, true while it is being made.
     */
    public Boolean isRecalculatingTop() {
	return recalculatingTop;
    }

    /**
     * Adds up each known user's getBalance with no caching, so every call goes through all users.
     */
    public double getTotalServerMoney() {
	double total = 0;
	for (CMIUser one : plugin.getPlayerManager().getAllUsers().values())
	    total += one.getBalance();
	return total;
    }

    /**
     * Field initializers run before the constructor body, so this 0D is set before loadConfig, and
     * the value loadConfig reads is kept even though the field is declared below it.
     */
    private Double maxChequeValue = 0D;

    public Double getMaxChequeValue() {
	return maxChequeValue;
    }
}
