/*
 * Shows a short boss-bar health readout to a player who damages an entity, either directly or with
 * a projectile they shot. The damage handler filters out events that should not show a bar and
 * resolves the attacking player. `show` then works out the health left after the hit, colours and
 * titles the bar, and passes it to the player's user object to display.
 */
package com.Quarilor.CMI.Modules.HpBar;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIEntity;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.projectiles.ProjectileSource;

public class HpBarListener implements Listener {
    private CMI plugin;

    public HpBarListener(CMI plugin) {
	this.plugin = plugin;

    }

    /**
     * Runs at MONITOR, so the outcome is already settled; it only reads the event and never
     * changes it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void EntityDamageEntityEvent(EntityDamageByEntityEvent e) {
	if (e.isCancelled())
	    return;

	if (!plugin.getConfigManager().isBossBarHpBarEnabled())
	    return;
	Entity damager = e.getDamager();
	Entity wasHit = e.getEntity();
	// Entity types on the configured blacklist never get a bar.
	if (plugin.getConfigManager().getHpBarBlackList().contains(wasHit.getType()))
	    return;

	// Only a player, or a projectile whose shooter is a player, counts as the attacker; every
	// other damager ends here.
	Player player = null;
	if (damager instanceof Player) {
	    player = (Player) damager;
	} else if (damager instanceof Projectile) {
	    ProjectileSource shooter = ((Projectile) damager).getShooter();
	    if (shooter == null)
		return;
	    if (!(shooter instanceof Player))
		return;
	    player = (Player) shooter;
	} else {
	    return;
	}

	if (!(wasHit instanceof Damageable))
	    return;

	// Final damage is used so armour and other reductions are already applied.
	show(player, wasHit, e.getFinalDamage());
    }

    private void show(Player player, Entity wasHit, double damage) {
	// A player who hits themselves, for example with their own arrow, gets no bar.
	if (player.getUniqueId().equals(wasHit.getUniqueId()))
	    return;

	CMIUser user = plugin.getPlayerManager().getUser(player);
	if (user == null)
	    return;

	if (wasHit.getType().name().equals("ARMOR_STAND"))
	    return;

	if (!PermissionsManager.CMIPerm.bossbar_hpbar.hasPermission(player, false, 60000L))
	    return;

	BossBarInfo info = new BossBarInfo(user, "CMIHpBar");
	Damageable vic = (Damageable) wasHit;

	// The victim's health is not yet reduced when this event fires, so the damage is subtracted
	// here to show the health left after the hit.
	info.setPercentage(vic.getMaxHealth(), vic.getHealth() - damage);

	info.setStyle(BarStyle.SEGMENTED_10);
	double n = vic.getHealth() - damage;
	if (n < 0)
	    n = 0;
	// Clamped at zero, then cut to two decimals: 7.456 becomes 745 and then 7.45.
	double currenHealth = (int) (n * 100) / 100D;

	double max = vic.getMaxHealth();
	// Example: with max 20 and current 8 the result is 40, which picks yellow; above 50 is green,
	// and 30 or less is red.
	double percentage = (currenHealth * 100) / max;
	if (percentage > 50)
	    info.setColor(BarColor.GREEN);
	else if (percentage > 30)
	    info.setColor(BarColor.YELLOW);
	else
	    info.setColor(BarColor.RED);

	info.setKeepForTicks(50);

	CMIEntity victim = new CMIEntity(wasHit);

	info.setTitleOfBar(plugin.getMsg(LC.BossBar_hpBar, "[victim]", victim.getCustomName(), "[max]", (int) vic.getMaxHealth(), "[current]", currenHealth, "[damage]", (int) (damage * 100) / 100D));

	user.addBossBar(info);
    }

}
