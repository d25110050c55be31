/*
 * Spawns a projectile just in front of a player and launches it, either along their view or toward
 * another player. The arguments are read in one pass: keywords pick the projectile class, any
 * number sets the speed, and other words set the shooter's name or, with a "-t:" prefix, a target
 * player. The speed is clamped to 0..10 and scales the direction vector, which is then used both
 * to offset the spawn point from the eyes and as the launch velocity. Shulker bullets and tridents
 * are marked targetable and get a homing target after they spawn.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.TippedArrow;
import org.bukkit.entity.WitherSkull;
import org.bukkit.util.Vector;

public class shoot implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(priority = 120, info = "&eShoot projectile", args = "(playerName) (-t:targetPlayer) (type) (speed)",
        tab = { "playername%%projectiletype", "-t:%%projectiletype", "projectiletype" }, explanation = {}, regVar = { 0, 1, 2, 3, 4 },
        consoleVar = { 1, 2, 3, 4 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Defaults are a fireball at speed 2 when no keyword or number is given.
        Class<? extends Projectile> projectile = Fireball.class;
        Double speed = 2.0;

        String playerName = null;
        String target = null;
        // Only the name-loaded shulker and trident cases set this; it decides whether the homing
        // block below runs.
        boolean targetable = false;

        // Argument order only matters for repeats: a later keyword replaces the class and a later
        // number replaces the speed.
        for (String oneArg : args) {
            switch (oneArg.toLowerCase()) {
                case "arrow":
                    projectile = Arrow.class;
                    continue;
                case "spectralarrow":
                    projectile = SpectralArrow.class;
                    continue;
                case "tippedarrow":
                    projectile = TippedArrow.class;
                    continue;
                case "llamaspit":
                case "spit":
                case "llama":
                    try {
                        // The class is loaded by name, so servers whose API lacks this type only
                        // print a stack trace and keep the previously chosen projectile.
                        projectile = (Class<? extends Projectile>) Class.forName("org.bukkit.entity.LlamaSpit");
                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    continue;
                case "shulkerbullet":
                case "bullet":
                case "shulker":
                    try {
                        projectile = (Class<? extends Projectile>) Class.forName("org.bukkit.entity.ShulkerBullet");
                        targetable = true;
                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    continue;
                case "smallfireball":
                    projectile = SmallFireball.class;
                    continue;
                case "largefirreball":
                    projectile = LargeFireball.class;
                    continue;
                case "egg":
                    projectile = Egg.class;
                    continue;
                case "witherskull":
                    projectile = WitherSkull.class;
                    continue;
                case "trident":
                    try {
                        projectile = (Class<? extends Projectile>) Class.forName("org.bukkit.entity.Trident");
                        targetable = true;
                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    continue;
                case "snowball":
                    projectile = Snowball.class;
                    continue;

                case "thrownexpbottle":
                    projectile = ThrownExpBottle.class;
                    continue;

                default:

                    try {
                        // Any argument that parses as a double becomes the speed, for example
                        // "1.5". Non-numbers fall into the catch: the first plain word becomes
                        // playerName, a "-t:" word becomes the target, and a second plain word is
                        // ignored.
                        speed = Double.parseDouble(oneArg);
                    } catch (Exception e) {
                        if (playerName == null && !oneArg.startsWith("-t:"))
                            playerName = oneArg;
                        else {
                            if (oneArg.startsWith("-t:"))
                                target = oneArg.substring("-t:".length());
                        }
                    }

                    continue;
            }
        }

        // The speed is clamped, so 25 becomes 10 and -3 becomes 0.
        if (speed < 0)
            speed = 0D;
        if (speed > 10)
            speed = 10D;

        CMIUser user = plugin.getUser(sender, playerName, this);
        if (user == null) {
            return null;
        }
        if (!user.isOnline()) {
            return false;
        }

        Player targetPlayer = null;
        if (target != null) {
            targetPlayer = Bukkit.getPlayer(target);
        }

        Player player = user.getPlayer();

        Location loc = player.getEyeLocation().clone();

        Vector direction = loc.getDirection();

        // The shot aims at the target only when both players are in the same world; otherwise it
        // keeps the look direction.
        if (targetPlayer != null && player.getWorld().equals(targetPlayer.getWorld()))
            direction = plugin.getUtilManager().getVector(loc, targetPlayer.getLocation());

        // With no target, getDirection is a unit vector, so the default speed of 2 gives a
        // velocity of length 2.
        direction = direction.multiply(speed);

        // The spawn point is pushed out along the scaled direction; at speed 2 looking straight
        // ahead it sits 2 blocks from the eyes, and at speed 0 it sits at the eyes with no
        // velocity.
        loc = loc.add(direction.getX(), direction.getY(), direction.getZ());

        Projectile laucnhedprojectile = user.getWorld().spawn(loc, (Class<? extends Projectile>) projectile);
        // Any exception from the cast or the targeting is swallowed, so the shooter and velocity
        // below are still applied.
        if (targetable) {
            try {
                ShulkerBullet bullet = (ShulkerBullet) laucnhedprojectile;
                if (targetPlayer == null) {
                    // Temporary orb at the looked-at block serves as the homing target
                    Block targetBlock = plugin.getUtilManager().getTargetBlock(player, 300);
                    // With no target player, an experience orb spawned at the looked-at block,
                    // found within 300 blocks, becomes the bullet's target and is removed right
                    // after.
                    ExperienceOrb orb = (ExperienceOrb) user.getWorld().spawn(targetBlock.getLocation().clone(), ExperienceOrb.class);
                    bullet.setTarget(orb);
                    orb.remove();
                } else if (player.getWorld().equals(targetPlayer.getWorld())) {
                    bullet.setTarget(targetPlayer);
                }
            } catch (Exception e) {
            }
        }
        // The shooter and velocity are set after spawning; the velocity is the same scaled
        // direction that offset the spawn point.
        laucnhedprojectile.setShooter(player);
        laucnhedprojectile.setVelocity(direction);

        return true;

    }
}
