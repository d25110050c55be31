/*
 * Holds one portal's settings as plain fields with getters and setters. The setters clamp numbers
 * into range, copy locations and lists, and keep the world name in step with the area. Locations
 * are cloned both in and out, so a caller moving a returned location does not move the portal's.
 * The commands list is the exception, since getCommands returns the live list.
 */
package com.Quarilor.CMI.Modules.Portals;

import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A portal: an area that sends a player who walks in to its teleport location (or, behind
 * BungeeCord, to another server) and runs its commands. Its particles show inside the area to
 * players within the activation range.
 */
public class CMIPortal {

    private String name;
    /**
     * Only the world's name is kept, set through setWorld or setArea; a null world leaves it null.
     */
    private String worldName;
    private CuboidArea area;
    private boolean enabled = true;
    private boolean showParticles = true;
    private CMIParticle effect = CMIParticle.getCMIParticle("PORTAL");
    private int particleAmount = 5;
    private int percentToHide = 0;
    private int activationRange = 8;
    private Location tpLoc;
    private Location safeLoc;
    private String bungeeServer;
    private String bungeeLocation;
    private boolean toExactBungeeLocation = true;
    private boolean performCommandsWithoutTp = false;
    private boolean requiresPermission = false;
    private boolean informOnMissingPerm = true;
    private List<String> commands = new ArrayList<>();

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getWorldName() {
	return worldName;
    }

    public void setWorld(World world) {
	worldName = world == null ? null : world.getName();
    }

    public CuboidArea getArea() {
	return area;
    }

    public void setArea(CuboidArea area) {
	this.area = area;
	// The world name is taken from the area, so the area must not be null.
	setWorld(area.getWorld());
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public boolean isShowParticles() {
	return showParticles;
    }

    public void setShowParticles(boolean showParticles) {
	this.showParticles = showParticles;
    }

    public CMIParticle getEffect() {
	return effect;
    }

    public void setEffect(CMIParticle effect) {
	// Null is ignored, keeping the current effect.
	if (effect != null)
	    this.effect = effect;
    }

    /**
     * Particles shown each time, 1 to 100.
     */
    public int getParticleAmount() {
	return particleAmount;
    }

    public void setParticleAmount(int particleAmount) {
	// Clamped, so 0 becomes 1 and 500 becomes 100.
	this.particleAmount = Math.max(1, Math.min(100, particleAmount));
    }

    /**
     * How much of the area, in percent, is left out along its sides where particles show: 0
     * fills it all, 50 only its middle half. Kept from 0 to 99.
     */
    public int getPercentToHide() {
	return percentToHide;
    }

    public void setPercentToHide(int percentToHide) {
	// Clamped, so -5 becomes 0 and 120 becomes 99, and some of the area always shows particles.
	this.percentToHide = Math.max(0, Math.min(99, percentToHide));
    }

    /**
     * Blocks from the area within which players see its particles, 0 to 64.
     */
    public int getActivationRange() {
	return activationRange;
    }

    public void setActivationRange(int activationRange) {
	// Clamped, so 100 becomes 64 and a negative value becomes 0.
	this.activationRange = Math.max(0, Math.min(64, activationRange));
    }

    public Location getTpLoc() {
	// A copy is returned, and setTpLoc stores a copy, so neither side can move the other's
	// location.
	return tpLoc == null ? null : tpLoc.clone();
    }

    public void setTpLoc(Location tpLoc) {
	this.tpLoc = tpLoc == null ? null : tpLoc.clone();
    }

    /**
     * Where a player who may not use the portal is put, out of its way.
     */
    public Location getSafeLoc() {
	// Copied both ways, like the teleport location.
	return safeLoc == null ? null : safeLoc.clone();
    }

    public void setSafeLoc(Location safeLoc) {
	this.safeLoc = safeLoc == null ? null : safeLoc.clone();
    }

    public String getBungeeServer() {
	return bungeeServer;
    }

    public void setBungeeServer(String bungeeServer) {
	this.bungeeServer = bungeeServer;
    }

    /**
     * The place on the other server, as world;x;y;z;yaw;pitch.
     */
    public String getBungeeLocation() {
	return bungeeLocation;
    }

    public void setBungeeLocation(String bungeeLocation) {
	this.bungeeLocation = bungeeLocation;
    }

    public boolean isToExactBungeeLocation() {
	return toExactBungeeLocation;
    }

    public void setToExactBungeeLocation(boolean toExactBungeeLocation) {
	this.toExactBungeeLocation = toExactBungeeLocation;
    }

    public boolean getPerformCommandsWithoutTp() {
	return performCommandsWithoutTp;
    }

    public void setPerformCommandsWithoutTp(boolean performCommandsWithoutTp) {
	this.performCommandsWithoutTp = performCommandsWithoutTp;
    }

    public boolean isRequiresPermission() {
	return requiresPermission;
    }

    public void setRequiresPermission(boolean requiresPermission) {
	this.requiresPermission = requiresPermission;
    }

    public boolean isInformOnMissingPerm() {
	return informOnMissingPerm;
    }

    public void setInformOnMissingPerm(boolean informOnMissingPerm) {
	this.informOnMissingPerm = informOnMissingPerm;
    }

    /**
     * The commands run for a player who uses the portal; changes to the list are kept.
     */
    public List<String> getCommands() {
	return commands;
    }

    public void setCommands(List<String> commands) {
	// The given list is copied, so later changes to it do not reach the portal.
	this.commands = new ArrayList<>(commands);
    }
}
