package com.Quarilor.CMI.Modules.Animations;

import com.Quarilor.CMI.utils.VersionChecker.Version;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Uses reflection on the running version's server internals to show a player lying in a bed to
 * everyone else.
 */
public class DeadBodies {

    /**
     * a, b and c are the bed coordinates. The method always returns null. Errors inside the try
     * are printed, not rethrown.
     */
    public static BukkitTask playFakeBed(Player p, double a, double b, double c) {

        try {

            Class<?> craftpl = Class.forName("org.bukkit.craftbukkit." + Version.getCurrent() + ".entity.CraftPlayer");
            Method getHandle = craftpl.getMethod("getHandle");

            Class<?> eppcls = Class.forName("net.minecraft.server." + Version.getCurrent() + ".EntityPlayer");

            Field con = eppcls.getField("playerConnection");
            con.setAccessible(true);
            Class<?> ppocls = con.getType();
            Method send = ppocls.getMethod("sendPacket", Class.forName("net.minecraft.server." + Version.getCurrent() + ".Packet"));

            Class<?> mbpcls = Class.forName("net.minecraft.server." + Version.getCurrent() + ".PacketPlayOutNamedEntitySpawn");

            Constructor<?> mbpcst = mbpcls.getConstructor(Class.forName("net.minecraft.server." + Version.getCurrent() + ".EntityHuman"));

            Class<?> bdcls = Class.forName("net.minecraft.server." + Version.getCurrent() + ".PacketPlayOutBed");
            Constructor<?> bdcst = bdcls.getConstructor();

            int pid = p.getEntityId();

            Object mbp = mbpcst.newInstance(getHandle.invoke(p));
            setValue(mbp, "a", pid);

            Object bd = bdcst.newInstance();

            setValue(bd, "a", pid);
            // Above v1_11_R1 the bed packet holds one BlockPosition in "b". Older layouts hold
            // separate coordinates in "b", "c" and "d".
            if (Version.isCurrentHigher(Version.v1_11_R1)) {
                Class<?> bpcls = Class.forName("net.minecraft.server." + Version.getCurrent() + ".BlockPosition");
                Object bp = bpcls.getConstructor(double.class, double.class, double.class).newInstance(a, b, c);
                setValue(bd, "b", bp);
            } else {
                setValue(bd, "b", (int) a);
                setValue(bd, "c", (int) b);
                setValue(bd, "d", (int) c);
            }

            // The player themselves is skipped, so only other online players get the bed packet.
            for (Player pl : Bukkit.getOnlinePlayers()) {
                if (pl.equals(p)) {
                    continue;
                }
                send.invoke(con.get(getHandle.invoke(pl)), bd);
            }

            return null;

        } catch (Exception ex) {
            System.out.println("Failed playing fakebed effect: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a field declared on the instance's own class, ignoring access checks. A missing field
     * or wrong type is rethrown as the original throwable.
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
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

}
