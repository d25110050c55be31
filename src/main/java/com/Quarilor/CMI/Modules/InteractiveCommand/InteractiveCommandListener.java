/*
 * Runs the interactive commands tied to blocks, entities or Citizens NPCs when players use them,
 * and keeps sign-based links in step. Block clicks and entity clicks each look up the command
 * through the interactive command manager. The commands then run one tick later through the
 * specialized command manager. Breaking a linked block removes its location, and writing a
 * matching tag on a sign's first line attaches each named public command to that sign.
 */
package com.Quarilor.CMI.Modules.InteractiveCommand;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIInteractType;
import com.Quarilor.CMI.Modules.Alias.AliasManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class InteractiveCommandListener implements Listener {
    private CMI plugin;

    public InteractiveCommandListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void PlayerInteractEvent(PlayerInteractEvent e) {
	Block block = e.getClickedBlock();
	Action action = e.getAction();

	// Only physical triggers and left or right clicks on a block get past this check.
	if (action != Action.PHYSICAL && (action != Action.RIGHT_CLICK_BLOCK && action != Action.LEFT_CLICK_BLOCK))
	    return;
	try {
	    // Off-hand clicks are ignored so one click does not fire twice; the catch lets this run on
	    // servers whose event has no getHand.
	    if (action != Action.PHYSICAL && e.getHand() != EquipmentSlot.HAND) {
		return;
	    }
	} catch (Exception | NoSuchMethodError err) {
	}

	final CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByLoc(block.getLocation());
	if (ic == null)
	    return;

	Player player = e.getPlayer();

	// The work is deferred by one tick and reads the block state at that later time.
	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	    @Override
	    public void run() {
		List<String> cmds = ic.getCommands(player);

		if (block.getState() instanceof Sign) {
		    Sign sign = (Sign) block.getState();
		    List<String> signWords = new ArrayList<String>();
		    // Index 0 holds an empty entry, so the words of the second sign line start at index 1;
		    // the first line is skipped because it holds the sign tag.
		    signWords.add("");
		    for (int i = 1; i < 4; i++) {
			if (sign.getLine(i).isEmpty()) {
			    continue;
			}
			signWords.addAll(Arrays.asList(sign.getLine(i).split(" ")));
		    }

		    for (String one : cmds) {
			// The alias rewrite runs once, and only if at least one command matches the alias
			// pattern; it then replaces the whole list.
			if (!AliasManager.patern.matcher(one).find())
			    continue;

			cmds = CMI.getInstance().getAliasManager().updateCommands(signWords, cmds);
			break;
		    }

		}

		CMIInteractType type = CMIInteractType.LeftClick;

		// A physical trigger falls through to default and keeps the LeftClick type.
		switch (e.getAction()) {
		case LEFT_CLICK_BLOCK:
		    if (player.isSneaking()) {
			type = CMIInteractType.LeftShiftClick;
		    } else {
			type = CMIInteractType.LeftClick;
		    }
		    break;
		case RIGHT_CLICK_BLOCK:
		    if (player.isSneaking()) {
			type = CMIInteractType.RightShiftClick;
		    } else {
			type = CMIInteractType.RightClick;
		    }
		    break;
		default:
		    break;
		}

		plugin.getSpecializedCommandManager().processCmds(cmds, player, type);

	    }
	}, 1L);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void PlayerInteractAtEntityEvent(PlayerInteractAtEntityEvent e) {

	Entity clicked = e.getRightClicked();

	UUID uuid = clicked.getUniqueId();

	CMIInteractiveCommand command = plugin.getInteractiveCommandManager().getByUUID(uuid);

	try {
	    // The hand check only applies on versions above 1_8_R3; any exception from it is ignored.
	    if (VersionChecker.Version.isCurrentHigher(VersionChecker.Version.v1_8_R3) && e.getHand() != EquipmentSlot.HAND) {
		return;
	    }
	} catch (Exception err) {
	}

	// If no command is bound to the entity's UUID, a Citizens NPC is looked up by its NPC id
	// instead; anything without the "NPC" metadata stops here.
	if (command == null) {
	    if (!clicked.hasMetadata("NPC"))
		return;

	    if (!plugin.isCitizensEnabled())
		return;

	    Integer id = plugin.getCitizensManager().getEntityId(clicked);
	    if (id == null)
		return;

	    command = plugin.getInteractiveCommandManager().getByCitizensId(id);

	    if (command == null)
		return;
	}

	// Cancelling stops the entity's normal interaction, and any open inventory is closed now and
	// again when the delayed task runs.
	e.setCancelled(true);

	e.getPlayer().closeInventory();

	final Player player = e.getPlayer();
	final CMIInteractiveCommand ic = command;
	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	    @Override
	    public void run() {
		e.getPlayer().closeInventory();
		plugin.getSpecializedCommandManager().processCmds(ic.getCommands(player), player);
	    }
	}, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void blockBreak(BlockBreakEvent e) {
	if (e.isCancelled())
	    return;

	Player player = e.getPlayer();
	if (player == null)
	    return;

	CMIInteractiveCommand command = plugin.getInteractiveCommandManager().getByLoc(e.getBlock().getLocation());
	if (command == null)
	    return;

	// Breaking a linked block drops that location, so the command no longer fires from it.
	plugin.getInteractiveCommandManager().removeLoc(e.getBlock().getLocation());

	return;
    }

    @EventHandler
    public void onSignChangeEvent(SignChangeEvent e) {
	if (e.isCancelled())
	    return;
	Player player = e.getPlayer();
	if (player == null)
	    return;

	// Only the first sign line is tested against the configured regex, and capture group 2 is read
	// as the command name.
	String text = e.getLines()[0];

	if (text.isEmpty())
	    return;

	Matcher matcher = Config.InteractiveCommandsSignRegex.getMatcher(text);

	if (matcher == null)
	    return;

	// Each match is handled in turn. Any failure returns at once, so commands linked by earlier
	// matches stay linked.
	while (matcher.find()) {
	    String commandName = matcher.group(2);

	    CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(commandName);
	    if (ic == null) {
		plugin.info("ic", player, "dontExist");
		return;
	    }
	    if (!ic.isPublic()) {
		plugin.info("ic", player, "notPublicIc");
		return;
	    }

	    // Without the per-command sign permission the sign edit itself is cancelled, and no
	    // message is sent.
	    if (ic.isSignRequiresPerm() && !PermissionsManager.CMIPerm.interactivesign_$1.hasPermission(player, true, ic.getName())) {
		e.setCancelled(true);
		return;
	    }

	    // The location is recorded and the sign text is updated before the command is
	    // re-registered with the manager.
	    ic.addLoc(e.getBlock().getLocation());
	    ic.updateSignText(e.getBlock());
	    plugin.getInteractiveCommandManager().addInteractiveCommand(ic);
	    plugin.info("ic", player, "createdPublic", "[name]", ic.getName());
	}
    }

}
