// Stand-in for CraftBukkit's boss bar: title, colour, style, flags, progress and the players who see it; each of them prints
// "[NAME] [bossbar] title (progress)" when it is shown to him or its title or progress changes.
package org.bukkit.craftbukkit.v1_15_R1.boss;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class CraftBossBar implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;

    public CraftBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
	this.title = title;
	this.color = color;
	this.style = style;
	this.flags.addAll(Arrays.asList(flags));
    }

    @Override
    public String getTitle() {
	return title;
    }

    @Override
    public void setTitle(String title) {
	boolean changed = !java.util.Objects.equals(this.title, title);
	this.title = title;
	if (changed)
	    showAll();
    }

    private void showAll() {
	for (Player p : getPlayers())
	    show(p);
    }

    private void show(Player player) {
	if (visible)
	    System.out.println("[" + player.getName() + "] [bossbar] " + org.bukkit.ChatColor.stripColor(String.valueOf(title)) + " ("
		+ String.format(java.util.Locale.ROOT, "%.2f", progress) + ")");
    }

    @Override
    public BarColor getColor() {
	return color;
    }

    @Override
    public void setColor(BarColor color) {
	// Colour and style changes print nothing, unlike CraftBukkit, which sends the bar's players
	// the new style.
	this.color = color;
    }

    @Override
    public BarStyle getStyle() {
	return style;
    }

    @Override
    public void setStyle(BarStyle style) {
	this.style = style;
    }

    @Override
    public void removeFlag(BarFlag flag) {
	flags.remove(flag);
    }

    @Override
    public void addFlag(BarFlag flag) {
	flags.add(flag);
    }

    @Override
    public boolean hasFlag(BarFlag flag) {
	return flags.contains(flag);
    }

    @Override
    public void setProgress(double progress) {
	if (progress < 0 || progress > 1)
	    throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
	boolean changed = this.progress != progress;
	this.progress = progress;
	if (changed)
	    showAll();
    }

    @Override
    public double getProgress() {
	return progress;
    }

    @Override
    public void addPlayer(Player player) {
	if (!players.contains(player)) {
	    players.add(player);
	    show(player);
	}
    }

    @Override
    public void removePlayer(Player player) {
	// Removing a player prints nothing, unlike CraftBukkit, which hides the bar from that player's
	// client.
	players.remove(player);
    }

    @Override
    public void removeAll() {
	players.clear();
    }

    @Override
    public List<Player> getPlayers() {
	return new ArrayList<>(players);
    }

    @Override
    public void setVisible(boolean visible) {
	boolean shown = visible && !this.visible;
	this.visible = visible;
	if (shown)
	    showAll();
    }

    @Override
    public boolean isVisible() {
	return visible;
    }
}
