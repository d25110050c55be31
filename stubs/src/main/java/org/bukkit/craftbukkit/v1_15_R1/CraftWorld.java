// Stand-in for CraftBukkit's world: a named world with time, weather and spawn; time moves one tick per server tick.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import net.minecraft.server.v1_15_R1.DimensionManager;
import net.minecraft.server.v1_15_R1.WorldServer;

public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private long fullTime = 0;
    private boolean storm = false;
    private boolean thundering = false;
    private int spawnX = 0, spawnY = 64, spawnZ = 0;

    public CraftWorld(CraftServer server, String name, Environment environment) {
	this.server = server;
	this.name = name;
	this.environment = environment;
	this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void tick() {
	fullTime++;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public UUID getUID() {
	return uid;
    }

    @Override
    public List<Player> getPlayers() {
	List<Player> list = new ArrayList<>();
	for (Player p : server.getOnlinePlayers())
	    if (p.getWorld() == this)
		list.add(p);
	return list;
    }

    @Override
    public Location getSpawnLocation() {
	return new Location(this, spawnX + 0.5, spawnY, spawnZ + 0.5);
    }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
	spawnX = x;
	spawnY = y;
	spawnZ = z;
	return true;
    }

    @Override
    public long getTime() {
	return fullTime % 24000;
    }

    @Override
    public void setTime(long time) {
	long margin = (time - getFullTime()) % 24000;
	if (margin < 0)
	    margin += 24000;
	setFullTime(getFullTime() + margin);
    }

    @Override
    public long getFullTime() {
	return fullTime;
    }

    @Override
    public void setFullTime(long time) {
	fullTime = time;
    }

    @Override
    public boolean hasStorm() {
	return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
	storm = hasStorm;
    }

    @Override
    public boolean isThundering() {
	return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
	this.thundering = thundering;
    }

    @Override
    public Environment getEnvironment() {
	return environment;
    }

    @Override
    public long getSeed() {
	return name.hashCode();
    }

    @Override
    public int getMaxHeight() {
	return 256;
    }

    @Override
    public String toString() {
	return "CraftWorld{name=" + name + "}";
    }

    // ---- NMS ----
    private WorldServer handle;

    public synchronized WorldServer getHandle() {
	if (handle == null)
	    handle = new WorldServer(server.getServer(), this, environment == Environment.NETHER ? DimensionManager.NETHER : environment == Environment.THE_END ? DimensionManager.THE_END : DimensionManager.OVERWORLD);
	return handle;
    }
}
