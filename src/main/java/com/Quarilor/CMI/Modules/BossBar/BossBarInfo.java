/*
 * Wraps one Bukkit boss bar under a name for a user. The bar is created blank, white and solid,
 * and the setters pass colour, style, title and progress through to it. keepForTicks is only
 * stored and returned here; nothing in this class acts on it.
 */
package com.Quarilor.CMI.Modules.BossBar;

import com.Quarilor.CMI.Containers.CMIUser;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;

/**
 * A named boss bar of a user: its title, colour and style, and how many ticks it stays shown (-1
 * until removed).
 */
public class BossBarInfo {

    private final CMIUser user;
    private final String nameOfBar;
    private int keepForTicks = -1;
    private BossBar bar;

    public BossBarInfo(CMIUser user, String nameOfBar) {
	this.user = user;
	this.nameOfBar = nameOfBar;
	// Each info owns its own new bar, which shows to no player until one is added to it.
	bar = Bukkit.createBossBar("", BarColor.WHITE, BarStyle.SOLID);
    }

    public CMIUser getUser() {
	return user;
    }

    public String getNameOfBar() {
	return nameOfBar;
    }

    public int getKeepForTicks() {
	return keepForTicks;
    }

    public void setKeepForTicks(int keepForTicks) {
	this.keepForTicks = keepForTicks;
    }

    public void setColor(BarColor color) {
	bar.setColor(color);
    }

    public void setTitleOfBar(String title) {
	// & colour codes are turned into Minecraft colour codes, so "&cBoss" shows in red.
	bar.setTitle(ChatColor.translateAlternateColorCodes('&', title));
    }

    public void setStyle(BarStyle style) {
	bar.setStyle(style);
    }

    public BossBar getBar() {
	return bar;
    }

    /**
     * The bar filled as far as current is of max (empty below nothing, full above max).
     */
    public void setPercentage(double max, double current) {
	// Progress must lie between 0 and 1. With max 200, current 50 gives 0.25 and current 300 gives
	// 1; max 0 gives 0 instead of dividing by zero.
	bar.setProgress(max <= 0 ? 0 : Math.max(0, Math.min(1, current / max)));
    }
}
