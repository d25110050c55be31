// Stand-in for the Bukkit API (org.bukkit.entity.Player).
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Does not extend Conversable or PluginMessageRecipient as Bukkit's Player does; sendPluginMessage
 * is declared directly instead, so a Player cannot be passed where a PluginMessageRecipient is
 * wanted.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void chat(String msg);

    boolean performCommand(String command);

    boolean canSee(Player player);

    void hidePlayer(org.bukkit.plugin.Plugin plugin, Player player);

    void showPlayer(org.bukkit.plugin.Plugin plugin, Player player);

    boolean isFlying();

    void setFlying(boolean value);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    float getFlySpeed();

    void setFlySpeed(float value);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    float getExhaustion();

    void setExhaustion(float value);

    float getExp();

    void setExp(float exp);

    int getLevel();

    void setLevel(int level);

    int getTotalExperience();

    void setTotalExperience(int exp);

    void giveExp(int amount);

    void giveExpLevels(int amount);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean isSprinting();

    void setSprinting(boolean sprinting);

    boolean isSleepingIgnored();

    void setSleepingIgnored(boolean isSleeping);

    org.bukkit.Location getCompassTarget();

    void setCompassTarget(org.bukkit.Location loc);

    void setBedSpawnLocation(org.bukkit.Location location);

    void setBedSpawnLocation(org.bukkit.Location location, boolean force);

    void setPlayerTime(long time, boolean relative);

    long getPlayerTime();

    long getPlayerTimeOffset();

    boolean isPlayerTimeRelative();

    void resetPlayerTime();

    void setPlayerWeather(org.bukkit.WeatherType type);

    org.bukkit.WeatherType getPlayerWeather();

    void resetPlayerWeather();

    void sendTitle(String title, String subtitle);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void resetTitle();

    void playSound(org.bukkit.Location location, org.bukkit.Sound sound, float volume, float pitch);

    void playSound(org.bukkit.Location location, String sound, float volume, float pitch);

    void spawnParticle(org.bukkit.Particle particle, org.bukkit.Location location, int count);

    <T> void spawnParticle(org.bukkit.Particle particle, org.bukkit.Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    void playEffect(org.bukkit.Location loc, org.bukkit.Effect effect, int data);

    int getStatistic(org.bukkit.Statistic statistic);

    int getStatistic(org.bukkit.Statistic statistic, EntityType entityType);

    void setStatistic(org.bukkit.Statistic statistic, int newValue);

    void setStatistic(org.bukkit.Statistic statistic, EntityType entityType, int newValue);

    void incrementStatistic(org.bukkit.Statistic statistic);

    void incrementStatistic(org.bukkit.Statistic statistic, int amount);

    void saveData();

    void loadData();

    void updateCommands();

    void updateInventory();

    @Deprecated
    void hidePlayer(Player player);

    @Deprecated
    void showPlayer(Player player);

    Spigot spigot();

    class Spigot {
	public void sendMessage(net.md_5.bungee.api.ChatMessageType position, net.md_5.bungee.api.chat.BaseComponent... components) {
	    throw new UnsupportedOperationException();
	}
    }

    void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message);

    org.bukkit.advancement.AdvancementProgress getAdvancementProgress(org.bukkit.advancement.Advancement advancement);

    void openBook(org.bukkit.inventory.ItemStack book);

    int getStatistic(org.bukkit.Statistic statistic, org.bukkit.Material material);

    void setStatistic(org.bukkit.Statistic statistic, org.bukkit.Material material, int newValue);
}
