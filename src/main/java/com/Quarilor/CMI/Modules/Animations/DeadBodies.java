/*
 * Shows other players a player lying in a bed by sending raw server packets through reflection.
 * Class names are built from the running server version, and the bed packet's fields are written
 * by name through setValue. The packet goes to each online player's connection except the player's
 * own.
 */
package com.Quarilor.CMI.Modules.Animations;

import com.Quarilor.CMI.utils.VersionChecker.Version;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class DeadBodies {

    /**
     * x, y and z are the bed coordinates. The method always returns null. Errors inside the try
     * are printed, not rethrown.
     */
    public static BukkitTask playFakeBed(Player p, double x, double y, double z) {

        try {

            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + Version.getCurrent() + ".entity.CraftPlayer");
            Method getHandle = craftPlayerClass.getMethod("getHandle");

            Class<?> entityPlayerClass = Class.forName("net.minecraft.server." + Version.getCurrent() + ".EntityPlayer");

            Field connectionField = entityPlayerClass.getField("playerConnection");
            connectionField.setAccessible(true);
            Class<?> connectionClass = connectionField.getType();
            // sendPacket is looked up by its parameter type, the version's Packet class, so a
            // different signature makes the lookup throw and the effect is not shown.
            Method send = connectionClass.getMethod("sendPacket", Class.forName("net.minecraft.server." + Version.getCurrent() + ".Packet"));

            Class<?> spawnPacketClass = Class.forName("net.minecraft.server." + Version.getCurrent() + ".PacketPlayOutNamedEntitySpawn");

            Constructor<?> spawnPacketConstructor = spawnPacketClass.getConstructor(Class.forName("net.minecraft.server." + Version.getCurrent() + ".EntityHuman"));

            Class<?> bedPacketClass = Class.forName("net.minecraft.server." + Version.getCurrent() + ".PacketPlayOutBed");
            Constructor<?> bedPacketConstructor = bedPacketClass.getConstructor();

            int entityId = p.getEntityId();

            Object spawnPacket = spawnPacketConstructor.newInstance(getHandle.invoke(p));
            setValue(spawnPacket, "a", entityId);

            Object bedPacket = bedPacketConstructor.newInstance();

            setValue(bedPacket, "a", entityId);
            // Above 1_11_R1 the position is one BlockPosition object. Older versions take three
            // int fields, where the casts truncate toward zero, so x = 10.7 becomes 10 and x =
            // -0.5 becomes 0.
            if (Version.isCurrentHigher(Version.v1_11_R1)) {
                Class<?> blockPositionClass = Class.forName("net.minecraft.server." + Version.getCurrent() + ".BlockPosition");
                Object bedPosition = blockPositionClass.getConstructor(double.class, double.class, double.class).newInstance(x, y, z);
                setValue(bedPacket, "b", bedPosition);
            } else {
                setValue(bedPacket, "b", (int) x);
                setValue(bedPacket, "c", (int) y);
                setValue(bedPacket, "d", (int) z);
            }

            for (Player pl : Bukkit.getOnlinePlayers()) {
                if (pl.equals(p)) {
                    continue;
                }
                // For each receiver, its handle is fetched, then its connection field, and
                // sendPacket is called on that connection.
                send.invoke(connectionField.get(getHandle.invoke(pl)), bedPacket);
            }

            return null;

        } catch (Exception ex) {
            System.out.println("Failed playing fakebed effect: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the field only among those declared by the object's runtime class, not its
     * superclasses, makes it accessible and sets it. A failure is rethrown unchecked, so a missing
     * field or wrong value type reaches the catch in playFakeBed, which prints it.
     */
    static void setValue(Object instance, String name, Object value) {
        try {
            Field f = instance.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(instance, value);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
