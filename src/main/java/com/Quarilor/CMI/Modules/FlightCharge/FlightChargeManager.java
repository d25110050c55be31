/*
 * Reads flight charge settings from config.yml into fields, then drains charge from flying players
 * each time tick runs. tick skips creative and spectator players and takes the drain through
 * CMIFlightCharge, which floors it at 0. At zero it grounds the player, then refreshes the boss
 * bar and queues a delayed save. Until loadConfig runs, the field defaults apply.
 */
package com.Quarilor.CMI.Modules.FlightCharge;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Player;

/**
 * Flight that uses up charge: its settings in config.yml, and once a second the charge of each
 * player who flies with it enabled goes down until, at nothing left, he falls.
 */
public class FlightChargeManager {

    private final CMI plugin;
    /**
     * These defaults apply until loadConfig runs, and each is also the fallback for its missing
     * key.
     */
    private int maxChargeLevel = 1000;
    private double expRechargeCost = 1;
    private double moneyRechargeCost = 1;
    private double drainPerSecond = 1;
    private boolean enabledByDefault = true;
    private boolean showBossBar = true;

    public FlightChargeManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void loadConfig() {
	ConfigReader cfg = plugin.getConfigManager().getConfig();
	cfg.addComment("FlightCharge.MaxChargeLevel", "The most flight charge a player may hold");
	maxChargeLevel = cfg.get("FlightCharge.MaxChargeLevel", 1000);
	cfg.addComment("FlightCharge.ExpRechargeCost", "Experience points one charge costs; 0 turns recharging with experience off");
	expRechargeCost = cfg.get("FlightCharge.ExpRechargeCost", 1D);
	cfg.addComment("FlightCharge.MoneyRechargeCost", "Money one charge costs; 0 turns recharging with money off");
	moneyRechargeCost = cfg.get("FlightCharge.MoneyRechargeCost", 1D);
	cfg.addComment("FlightCharge.DrainPerSecond", "Charge used up by each second of flight");
	drainPerSecond = cfg.get("FlightCharge.DrainPerSecond", 1D);
	cfg.addComment("FlightCharge.EnabledByDefault", "A player who gets charge may fly with it at once");
	enabledByDefault = cfg.get("FlightCharge.EnabledByDefault", true);
	cfg.addComment("FlightCharge.BossBar", "Shows the charge in a boss bar while it changes");
	showBossBar = cfg.get("FlightCharge.BossBar", true);
    }

    public int getMaxChargeLevel() {
	return maxChargeLevel;
    }

    public double getExpRechargeCost() {
	return expRechargeCost;
    }

    public double getMoneyRechargeCost() {
	return moneyRechargeCost;
    }

    public boolean isFlightChargeEnabledByDefault() {
	return enabledByDefault;
    }

    /**
     * Shows the online user his charge in a boss bar for five seconds.
     */
    public void updateBossBar(CMIUser user) {
	if (!showBossBar || !user.isOnline())
	    return;
	CMIFlightCharge fc = user.getFlightCharge();
	// An existing bar under this key is reused; a new one is made only when the user has none.
	BossBarInfo info = user.getBossBar("CMIFlightCharge");
	if (info == null)
	    info = new BossBarInfo(user, "CMIFlightCharge");
	// 100 ticks is five seconds at 20 ticks a second; each call sets it again, so a flying player
	// gets it refreshed every tick.
	info.setKeepForTicks(100);
	info.setColor(BarColor.GREEN);
	info.setStyle(BarStyle.SOLID);
	// [changeAmount] is always filled with an empty string.
	info.setTitleOfBar(plugin.getIM("flightcharge", "bossbar", "[charge]", fc.getSafeCharge().intValue(), "[changeAmount]", "", "[max]", maxChargeLevel));
	// Progress is charge over max, capped at 1; Math.max(1, ...) keeps a max of 0 from dividing by
	// zero. Example: 250 of 1000 gives 0.25, 1500 of 1000 gives 1.
	info.getBar().setProgress(Math.min(1D, fc.getSafeCharge() / Math.max(1, maxChargeLevel)));
	user.addBossBar(info);
    }

    /**
     * Once a second: flying survival or adventure players with charge enabled lose the drain;
     * with nothing left they stop flying and may not fly again until recharged.
     */
    public void tick() {
	for (Player player : Bukkit.getOnlinePlayers()) {
	    if (!player.isFlying() || player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)
		continue;
	    CMIUser user = plugin.getPlayerManager().getUser(player);
	    if (user == null || !user.getFlightCharge().isEnabled())
		continue;
	    user.getFlightCharge().takeCharge(drainPerSecond);
	    // getSafeCharge is never below 0, so this test means the charge is exactly empty.
	    if (user.getFlightCharge().getSafeCharge() <= 0) {
		player.setFlying(false);
		// Removing allowFlight as well keeps the player from taking off again at once.
		player.setAllowFlight(false);
	    }
	    updateBossBar(user);
	    user.addForDelayedSave();
	}
    }
}
