/*
 * Keeps every portal in memory under its lowercased name, loads them from portals.yml and writes
 * them back. It maintains a per-world index from chunk to the portals whose area, widened by the
 * activation range, reaches into that chunk. That index must be rebuilt by recalculateChunks
 * whenever portals or their areas or ranges change, because getPortal and showParticles read only
 * the index. handlePortalVisualizerUpdates rebuilds the index and starts or stops a repeating task
 * that draws particles. usePortal decides the outcome when a player steps in: a permission check,
 * then a teleport or a server switch, then the portal's commands.
 */
package com.Quarilor.CMI.Modules.Portals;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.Modules.tp.Teleportations.TeleportType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * The portals, kept in portals.yml. Each chunk that a portal's area, widened by its activation
 * range, reaches into knows the portal, so a player's moves and the particles look only at the
 * portals of his chunk.
 */
public class PortalManager {

    private final CMI plugin;
    /**
     * Keys are lowercased names, so lookups ignore case. The insertion order decides which portal
     * collidesWithPortal reports first and the order in which ties are sorted.
     */
    private final LinkedHashMap<String, CMIPortal> portals = new LinkedHashMap<>();
    /**
     * World name to chunk key (see chunkKey) to the portals reaching that chunk. The whole map is
     * rebuilt by recalculateChunks and never patched.
     */
    private final Map<String, Map<Long, List<CMIPortal>>> chunks = new HashMap<>();
    /**
     * The repeating particle task, or null when none runs. handlePortalVisualizerUpdates keeps at
     * most one.
     */
    private BukkitTask visualizer;

    public PortalManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "portals.yml");
    }

    public CMIPortal getByName(String name) {
	return name == null ? null : portals.get(name.toLowerCase());
    }

    public void addPortal(CMIPortal portal) {
	// Replaces any portal of the same name regardless of case. The index is rebuilt at once so the
	// new area is live.
	portals.put(portal.getName().toLowerCase(), portal);
	recalculateChunks();
    }

    public void removePortal(CMIPortal portal) {
	portals.remove(portal.getName().toLowerCase());
	recalculateChunks();
	savePortals();
    }

    /**
     * The first portal whose area shares a block with the area, or null.
     */
    public CMIPortal collidesWithPortal(CuboidArea area) {
	for (CMIPortal one : portals.values())
	    if (one.getArea().collides(area))
		return one;
	return null;
    }

    /**
     * All portals, the nearest to the location first; those in other worlds last.
     */
    public List<CMIPortal> getPortalsByDistance(Location loc) {
	List<CMIPortal> list = new ArrayList<>(portals.values());
	// Portals in another world measure Double.MAX_VALUE, so they sort after every portal in the
	// location's world. The sort is stable, so equal distances keep the map order.
	list.sort(Comparator.comparingDouble(p -> p.getArea().distance(loc)));
	return list;
    }

    private static long chunkKey(int x, int z) {
	// Packs chunk x into the high 32 bits and z into the low 32 bits. The mask stops a negative z
	// from filling the high bits with ones. For example, x 1 and z -1 give 0x00000001FFFFFFFF.
	return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * The portals whose area or activation range reaches into the location's chunk.
     */
    public List<CMIPortal> getPortalsInChunk(Location loc) {
	Map<Long, List<CMIPortal>> world = loc == null || loc.getWorld() == null ? null : chunks.get(loc.getWorld().getName());
	// The shift by 4 divides by 16 rounding down, so block -1 falls in chunk -1 and block 15 in
	// chunk 0.
	List<CMIPortal> list = world == null ? null : world.get(chunkKey(loc.getBlockX() >> 4, loc.getBlockZ() >> 4));
	// When an entry exists, the list stored in the index is returned itself, so callers only read
	// it. A null location or an unindexed chunk gives a new empty list.
	return list == null ? new ArrayList<>() : list;
    }

    /**
     * The enabled portal whose area holds the location, or null.
     */
    public CMIPortal getPortal(Location loc) {
	// When areas overlap, the first match in index order wins; disabled portals are passed over.
	for (CMIPortal one : getPortalsInChunk(loc))
	    if (one.isEnabled() && one.getArea().contains(loc))
		return one;
	return null;
    }

    /**
     * Notes again, for every portal, the chunks its area widened by its activation range reaches.
     */
    public void recalculateChunks() {
	chunks.clear();
	for (CMIPortal one : portals.values()) {
	    Location low = one.getArea().getLowLoc(), high = one.getArea().getHighLoc();
	    int r = one.getActivationRange();
	    Map<Long, List<CMIPortal>> world = chunks.computeIfAbsent(low.getWorld().getName(), k -> new HashMap<>());
	    // Chunk bounds come from the block bounds widened by r. For example, low x 30, high x 33
	    // and r 5 give (25 >> 4) = 1 to (38 >> 4) = 2, so chunks 1 and 2 on that axis.
	    for (int x = (low.getBlockX() - r) >> 4; x <= (high.getBlockX() + r) >> 4; x++)
		for (int z = (low.getBlockZ() - r) >> 4; z <= (high.getBlockZ() + r) >> 4; z++)
		    world.computeIfAbsent(chunkKey(x, z), k -> new ArrayList<>()).add(one);
	}
    }

    /**
     * Brings the chunks up to date and shows the particles twice a second while any portal shows
     * them; stops when none does.
     */
    public void handlePortalVisualizerUpdates() {
	// The index is rebuilt here as well, so calling this after any portal edit is enough to
	// refresh both lookups and particles.
	recalculateChunks();
	boolean any = false;
	for (CMIPortal one : portals.values())
	    any = any || one.isEnabled() && one.isShowParticles();
	if (any && visualizer == null)
	    visualizer = Bukkit.getScheduler().runTaskTimer(plugin, this::showParticles, 10L, 10L);
	else if (!any && visualizer != null) {
	    visualizer.cancel();
	    visualizer = null;
	}
    }

    /**
     * Shows each enabled portal's particles to the players within its activation range: its amount
     * at random places inside the area, its sides shrunk by the percent to hide.
     */
    public void showParticles() {
	ThreadLocalRandom random = ThreadLocalRandom.current();
	for (Player player : Bukkit.getOnlinePlayers()) {
	    for (CMIPortal one : getPortalsInChunk(player.getLocation())) {
		// The chunk index is only coarse, so the exact distance to the area is checked against the
		// range here.
		if (!one.isEnabled() || !one.isShowParticles() || one.getArea().distance(player.getLocation()) > one.getActivationRange())
		    continue;
		CMIParticle effect = one.getEffect();
		if (effect == null || !effect.isShowable())
		    continue;
		// One is added to high so the particles fill the whole top block, not stop at its lower
		// face.
		Location low = one.getArea().getLowLoc(), high = one.getArea().getHighLoc().add(1, 1, 1);
		// Half of the percent is cut from each end of every side. For example, 20 gives cut 0.1,
		// so each coordinate falls between 10% and 90% of the side.
		double cut = one.getPercentToHide() / 200D;
		for (int i = 0; i < one.getParticleAmount(); i++) {
		    Location at = low.clone();
		    at.setX(low.getX() + (high.getX() - low.getX()) * (cut + random.nextDouble() * (1 - 2 * cut)));
		    at.setY(low.getY() + (high.getY() - low.getY()) * (cut + random.nextDouble() * (1 - 2 * cut)));
		    at.setZ(low.getZ() + (high.getZ() - low.getZ()) * (cut + random.nextDouble() * (1 - 2 * cut)));
		    Particle particle = effect.getParticle();
		    // Only REDSTONE gets DustOptions, a fixed purple of size 1; the particle is sent to
		    // this player alone.
		    player.spawnParticle(particle, at, 1, 0, 0, 0, 0, particle == Particle.REDSTONE ? new Particle.DustOptions(Color.fromRGB(128, 0, 128), 1F) : null);
		}
	    }
	}
    }

    /**
     * The player walked into the portal. Without the permission it asks for he is told so (when
     * the portal informs) and put at its safe location, or kept out when it has none (false).
     * Otherwise he goes to its teleport location, or to its BungeeCord server, and its commands
     * run when he went or the portal runs them anyway.
     */
    public boolean usePortal(Player player, CMIPortal portal) {
	// The permission node takes the portal's lowercased name.
	if (portal.isRequiresPermission() && !CMIPerm.command_portal_$1.hasPermission(player, portal.getName().toLowerCase())) {
	    if (portal.isInformOnMissingPerm())
		plugin.info("portals", player, "cantUsePortal");
	    // With no safe location, the return value makes PortalListener cancel the move.
	    if (portal.getSafeLoc() == null)
		return false;
	    plugin.getTeleportations().teleport(player, portal.getSafeLoc(), false, TeleportType.Portal);
	    return true;
	}
	boolean went = false;
	// A teleport location takes precedence; the BungeeCord server is used only when there is none
	// and the server runs behind BungeeCord.
	if (portal.getTpLoc() != null)
	    went = plugin.getTeleportations().teleport(player, portal.getTpLoc(), true, TeleportType.Portal);
	else if (portal.getBungeeServer() != null && plugin.getBungeeCordManager().isBungeeCord()) {
	    // Without the exact-location flag, null is passed and the player is connected to the
	    // server without a location.
	    plugin.getBungeeCordManager().connect(player, portal.getBungeeServer(), portal.isToExactBungeeLocation() ? portal.getBungeeLocation() : null);
	    went = true;
	}
	// Commands run after a successful teleport or server switch, or always when
	// PerformCommandsWithoutTp is set.
	if (went || portal.getPerformCommandsWithoutTp()) {
	    List<String> cmds = new ArrayList<>();
	    for (String one : portal.getCommands())
		cmds.add(one.replace("[playerName]", player.getName()));
	    plugin.getSpecializedCommandManager().processCmds(plugin.getPlaceholderAPIManager().updatePlaceHolders(player, cmds), player);
	}
	return true;
    }

    public void load() {
	// Clearing first means portals removed from the file disappear from memory on reload.
	portals.clear();
	ConfigurationSection sec = YamlConfiguration.loadConfiguration(getFile()).getConfigurationSection("Portals");
	if (sec != null) {
	    for (String name : sec.getKeys(false)) {
		ConfigurationSection one = sec.getConfigurationSection(name);
		// Areas are stored as two location strings. A null result, such as for an unloaded world,
		// skips the portal with a console message instead of failing the load.
		Location low = CMILocation.fromDbString(one.getString("Low")), high = CMILocation.fromDbString(one.getString("High"));
		if (low == null || high == null) {
		    plugin.consoleMessage("&cPortal " + name + " left out: no world " + one.getString("World") + " or no area");
		    continue;
		}
		CMIPortal p = new CMIPortal();
		p.setName(name);
		p.setArea(new CuboidArea(low, high));
		p.setEnabled(one.getBoolean("Enabled", true));
		p.setShowParticles(one.getBoolean("Particles.Show", true));
		p.setEffect(CMIParticle.getCMIParticle(one.getString("Particles.Type")));
		// Amount and activation range fall back to whatever a new CMIPortal holds, while the other
		// settings use the literal defaults given here.
		p.setParticleAmount(one.getInt("Particles.Amount", p.getParticleAmount()));
		p.setPercentToHide(one.getInt("Particles.PercentToHide", 0));
		p.setActivationRange(one.getInt("ActivationRange", p.getActivationRange()));
		p.setTpLoc(CMILocation.fromDbString(one.getString("TpLoc")));
		p.setSafeLoc(CMILocation.fromDbString(one.getString("SafeLoc")));
		p.setBungeeServer(one.getString("Bungee.Server"));
		p.setBungeeLocation(one.getString("Bungee.Location"));
		p.setToExactBungeeLocation(one.getBoolean("Bungee.ExactLocation", true));
		p.setPerformCommandsWithoutTp(one.getBoolean("PerformCommandsWithoutTp", false));
		p.setRequiresPermission(one.getBoolean("RequiresPermission", false));
		p.setInformOnMissingPerm(one.getBoolean("InformOnMissingPerm", true));
		p.setCommands(one.getStringList("Commands"));
		portals.put(name.toLowerCase(), p);
	    }
	}
	// Rebuilds the chunk index and starts or stops the particle task to match the loaded portals.
	handlePortalVisualizerUpdates();
    }

    public void savePortals() {
	YamlConfiguration cfg = new YamlConfiguration();
	for (CMIPortal p : portals.values()) {
	    // The path uses the name as written, not lowercased, so the saved key keeps its case for
	    // load.
	    String path = "Portals." + p.getName() + ".";
	    cfg.set(path + "World", p.getWorldName());
	    cfg.set(path + "Low", CMILocation.toDbString(p.getArea().getLowLoc()));
	    cfg.set(path + "High", CMILocation.toDbString(p.getArea().getHighLoc()));
	    cfg.set(path + "Enabled", p.isEnabled());
	    cfg.set(path + "Particles.Show", p.isShowParticles());
	    cfg.set(path + "Particles.Type", p.getEffect().getName());
	    cfg.set(path + "Particles.Amount", p.getParticleAmount());
	    cfg.set(path + "Particles.PercentToHide", p.getPercentToHide());
	    cfg.set(path + "ActivationRange", p.getActivationRange());
	    cfg.set(path + "TpLoc", CMILocation.toDbString(p.getTpLoc()));
	    cfg.set(path + "SafeLoc", CMILocation.toDbString(p.getSafeLoc()));
	    cfg.set(path + "Bungee.Server", p.getBungeeServer());
	    cfg.set(path + "Bungee.Location", p.getBungeeLocation());
	    cfg.set(path + "Bungee.ExactLocation", p.isToExactBungeeLocation());
	    cfg.set(path + "PerformCommandsWithoutTp", p.getPerformCommandsWithoutTp());
	    cfg.set(path + "RequiresPermission", p.isRequiresPermission());
	    cfg.set(path + "InformOnMissingPerm", p.isInformOnMissingPerm());
	    cfg.set(path + "Commands", p.getCommands());
	}
	try {
	    // The whole file is rewritten from memory, so portals deleted in memory vanish from
	    // portals.yml.
	    cfg.save(getFile());
	} catch (IOException e) {
	    // A failed save is only logged; the portals in memory stay as they are.
	    plugin.consoleMessage("&cCan't save " + getFile() + ": " + e);
	}
    }

    /**
     * Saves the portals; run by the portal menu as it closes.
     */
    public static void savePortalsStatic() {
	// Goes through the plugin's single instance to reach the manager.
	CMI.getInstance().getPortalManager().savePortals();
    }
}
