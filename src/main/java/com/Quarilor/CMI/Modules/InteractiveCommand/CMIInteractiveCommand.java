/*
 * Holds one interactive command's settings and bindings: its commands, sign text, bound block
 * locations and bound entity ids. The getters hand out the live lists and map, which
 * InteractiveCommandManager reads when it indexes the command. After bindings change here, the
 * manager must take the command again through addInteractiveCommand before its lookups see them.
 */
package com.Quarilor.CMI.Modules.InteractiveCommand;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.Language;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

/**
 * Commands run when a player clicks one of the blocks or entities bound to them. Public ones may
 * also be bound by writing [ic:name] on a sign's top line; then the sign may need
 * cmi.interactivesign.[name].
 */
public class CMIInteractiveCommand {

    private final String name;
    private boolean isPublic = false;
    private boolean signRequiresPerm = false;
    /**
     * Not final: setCommands swaps in a new list, so a list obtained from getCommandsOriginal
     * before that no longer affects the command.
     */
    private List<String> commands = new ArrayList<>();
    private final List<String> signLines = new ArrayList<>();
    private final List<Location> locList = new ArrayList<>();
    // Bound entities, each with its Citizens NPC id or null.
    private final LinkedHashMap<UUID, Integer> uuids = new LinkedHashMap<>();

    public CMIInteractiveCommand(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public boolean isPublic() {
	return isPublic;
    }

    public void setPublic(boolean isPublic) {
	this.isPublic = isPublic;
    }

    public boolean isSignRequiresPerm() {
	return signRequiresPerm;
    }

    public void setSignRequiresPerm(boolean signRequiresPerm) {
	this.signRequiresPerm = signRequiresPerm;
    }

    /**
     * A copy of the commands.
     */
    public List<String> getCommands() {
	// Callers may change or fill the copy without touching the stored commands.
	return new ArrayList<>(commands);
    }

    /**
     * The commands with the player's placeholders filled.
     */
    public List<String> getCommands(Player player) {
	return CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(player, getCommands());
    }

    /**
     * The commands themselves: changes to the list are kept.
     */
    public List<String> getCommandsOriginal() {
	return commands;
    }

    public void setCommands(List<String> commands) {
	// Copied, so later changes to the caller's list don't reach the command.
	this.commands = new ArrayList<>(commands);
    }

    /**
     * The text bound signs show, top line first; edited in place.
     */
    public List<String> getSignLines() {
	return signLines;
    }

    public List<Location> getLocList() {
	return locList;
    }

    /**
     * Binds the block at the location, once.
     */
    public void addLoc(Location loc) {
	// Reduced to the block's own location, whole coordinates in the same world, so two clicks on
	// one block compare equal and the block is added once.
	Location block = loc.getBlock().getLocation();
	if (!locList.contains(block))
	    locList.add(block);
    }

    public LinkedHashMap<UUID, Integer> getUUIDMap() {
	return uuids;
    }

    public List<UUID> getUUIDList() {
	// A copy, in binding order.
	return new ArrayList<>(uuids.keySet());
    }

    public void addUUID(UUID uuid, Integer citizensId) {
	uuids.put(uuid, citizensId);
    }

    public void removeEntity(UUID uuid) {
	if (uuid != null)
	    uuids.remove(uuid);
    }

    /**
     * Writes the sign lines onto the sign at the block; lines not given are left as they are.
     */
    public void updateSignText(Block block) {
	// Nothing is written when no sign lines are set, so a bound sign keeps its own text.
	if (!(block.getState() instanceof Sign) || signLines.isEmpty())
	    return;
	Sign sign = (Sign) block.getState();
	// Only the first four lines are used; with two sign lines, the sign's third and fourth lines
	// stay. "[name]" becomes the command's name, and colour codes are translated.
	for (int i = 0; i < 4 && i < signLines.size(); i++)
	    sign.setLine(i, Language.translate(signLines.get(i).replace("[name]", name)));
	// The lines are set on a block state snapshot; update writes them back to the world.
	sign.update();
    }
}
