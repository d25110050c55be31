/*
 * Registers an alias name as a server command by adding a BukkitCommand subclass to the server's
 * CommandMap, which is read once by reflection and cached in a static field. When the command
 * runs, the inner class checks the alias permission for players. It then expands the alias's
 * command list with the typed arguments and fills in placeholders. A player alias that resolves to
 * one known CMI command goes straight to CMI's command manager; every other case is dispatched
 * according to the sender type. onCommand and onTabComplete route to CMI's registered commands and
 * tab completer.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CMICommand;
import com.Quarilor.CMI.commands.list.attachcommand;
import com.Quarilor.CMI.utils.VersionChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CommandBlock;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

public abstract class CommandReg implements CommandExecutor, TabExecutor {

	protected final String command;

	protected static CommandMap cmap;

	private CommandAlias alias;

	public CommandReg(String command, CommandAlias alias) {
		this.alias = alias;
		// The name is lowercased, so registration and the tab lookup in onTabComplete both use the
		// lowercase form.
		this.command = command.toLowerCase();
	}

	public boolean register() {
		return this.register(null);
	}

	/**
	 * The knownCommands map sits on the CommandMap's superclass from 1.13 on, and on the class
	 * itself before that. An alias entry is removed only if that entry's toString contains this
	 * command's name. Any reflection or cast failure is swallowed without output.
	 */
	private static void unRegisterBukkitCommand(Command command) {
		try {

			Object result = null;
			Field f = VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)
					? getCommandMap().getClass().getSuperclass().getDeclaredField("knownCommands")
					: getCommandMap().getClass().getDeclaredField("knownCommands");
			f.setAccessible(true);
			result = f.get(getCommandMap());
			f.setAccessible(false);
			@SuppressWarnings("unchecked")
			HashMap<String, Command> knownCommands = (HashMap<String, Command>) result;
			knownCommands.remove(command.getName());
			for (String alias : command.getAliases()) {
				if (knownCommands.containsKey(alias)) {
					// check if this command is from the same plugin or not
					if (knownCommands.get(alias).toString().contains(command.getName()))
						knownCommands.remove(alias);
				}
			}
		} catch (Throwable t) {
		}
	}

	public boolean register(String permission) {
		ReflectCommand reflectCommand = new ReflectCommand(this.command, permission, alias);
		reflectCommand.setExecutor(this);
		// An empty fallback prefix is passed, so the command has no plugin-specific namespace.
		return getCommandMap().register("", reflectCommand);
	}

	/**
	 * If the reflection fails, the stack trace is printed and null is returned; cmap stays null,
	 * so the next call tries again.
	 */
	final static CommandMap getCommandMap() {
		if (cmap == null) {
			try {
				Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
				f.setAccessible(true);
				cmap = (CommandMap) f.get(Bukkit.getServer());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cmap;
	}

	private final class ReflectCommand extends BukkitCommand {

		private CommandReg exe = null;
		private CommandAlias alias;

		protected ReflectCommand(String command, String permission, CommandAlias alias) {
			super(command);
			this.alias = alias;
			if (permission != null)
				this.setPermission(permission);
		}

		@Deprecated
		protected ReflectCommand(String command) {
			super(command);
		}

		public void setExecutor(CommandReg exe) {
			this.exe = exe;
		}

		/**
		 * Runs in this order: permission check, argument expansion, placeholder filling, then
		 * either the direct CMI path or dispatch by sender type.
		 */
		public boolean execute(CommandSender sender, String commandLabel, String[] args) {

			if (exe != null) {
				// CMI support for permissions checks
				if (alias.isRequiresPerm() && sender instanceof Player) {
					Player player = (Player) sender;
					CMI plugin = CMI.getInstance();
					// The permission node is the CMI label followed by ".customalias." and the
					// alias as one word.
					if (!PermissionsManager.CMIPerm.customalias_$1.hasPermission(player, alias.getAliasAsOneWordNS())) {
						// The node is shown to the player only if the config enables it or the
						// player holds the permisiononerror permission; the console always
						// receives the node.
						boolean show = plugin.getConfigManager().isPermisionOnError()
								|| PermissionsManager.CMIPerm.permisiononerror.hasPermission(player);
						RawMessage rm = new RawMessage();
						rm.add(plugin.getMsg(LC.info_NoPermission),
								!show ? null : "&2" + plugin.getCommandManager().getLabel() + ".customalias." + alias.getAliasAsOneWordNS());
						rm.show(player);
						ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
						Snd snd = new Snd().setSender(console).setTarget(player);
						plugin.sendMessage(console,
								plugin.getMsg(LC.info_NoPlayerPermission, snd, "[permission]",
										CMI.getInstance().getCommandManager().getLabel() + ".customalias." + alias.getAliasAsOneWordNS()),
								false);
						return false;
					}
				}
				// end of permissions

				List<String> arg = new ArrayList<String>();
				// The label comes first, so "/h bob" becomes ["h", "bob"] before the alias manager
				// substitutes arguments into the commands.
				arg.add(commandLabel);
				arg.addAll(Arrays.asList(args));

				List<String> cmds = new ArrayList<>(alias.getCommands());

				cmds = CMI.getInstance().getAliasManager().updateCommands(arg, cmds);

				Snd snd = new Snd().setSender(sender).setTarget(sender);
				for (int c = 0; c < cmds.size(); c++) {
					String cmd = cmds.get(c);
					// Commands starting with "<label> attachcommand" are left without placeholder
					// filling.
					if (!cmd.startsWith(CMI.getInstance().getCommandManager().getLabel() + " " + attachcommand.class.getSimpleName()))
						cmd = CMI.getInstance().getLM().updateSnd(snd, cmd);
					cmds.set(c, cmd);
				}

				// Only a player whose alias expands to exactly one non-specialized command takes
				// the direct CMI path.
				if (sender instanceof Player && !cmds.isEmpty() && cmds.size() == 1
						&& !CMI.getInstance().getSpecializedCommandManager().isSpecializedCommand(cmds.get(0))) {

					CMICommand cmiCmmd = null;
					if (alias.getCmiCommandName() != null) {
						cmiCmmd = CMI.getInstance().getCommandManager().getCommands().get(alias.getCmiCommandName());
					}

					String executingMsg = CMI.getInstance().getUtilManager()
							.arrayToString(cmds.toArray(new String[cmds.size()]));

					// The cooldown is checked against the joined command text; a blocked command
					// returns false.
					if (!CMI.getInstance().getCooldownManager().canUseCmd(sender, executingMsg))
						return false;

					String cmd = alias.getCleanCommand();
					// This strips the CMI label and the following space, so with label "cmi", "cmi
					// heal bob" becomes "heal bob". Math.min keeps a command equal to the bare
					// label from going out of range.
					if (cmd.toLowerCase().startsWith(CMI.getInstance().getCommandManager().getLabel()))
						cmd = cmd.substring(Math.min(CMI.getInstance().getCommandManager().getLabel().length() + 1, cmd.length()), cmd.length());

					String cmilabel = cmd;
					// The first word, for example "heal", is used to find the CMI command when the
					// alias names none.
					if (cmilabel.contains(" "))
						cmilabel = cmilabel.split(" ")[0];

					// If extra command is related with CMI command let's handle that inside CMI
					if (!cmilabel.isEmpty() && cmiCmmd == null)
						cmiCmmd = CMI.getInstance().getCommandManager().getCommands().get(cmilabel);

					try {
						if (cmiCmmd != null && cmiCmmd.getCmdClass() != null) {
							String argsText = CMI.getInstance().getUtilManager().arrayToString(args);
							// Args are rebuilt with the command class's simple name first, e.g.
							// ["bob"] becomes ["heal", "bob"]; a base alias keeps its own arguments
							// ("gm creative").
							args = ((alias.getType() == CommandAliasType.base ? cmd : cmiCmmd.getCmdClass().getClass().getSimpleName()) + (argsText.isEmpty() ? "" : " " + argsText)).split(" ");
							// The alias type name ("base" or "custom") is passed as the label.
							return CMI.getInstance().getCommandManager().onCommand(sender, this, alias.getType().toString(), args);
						}
					} catch (Exception | Error e) {
						// This logs whether the plugin, sender and args are null, then falls
						// through to normal dispatch.
						CMI.getInstance().consoleMessage(
								(CMI.getInstance() == null) + " " + (sender == null) + " " + (args == null));
						e.printStackTrace();
					}
				}

				// Command spies see the label and arguments as typed, not the expanded commands.
				if (sender instanceof Player) {
					CMI.getInstance().getPlayerManager().sendMessageToCommandSpies((Player) sender,
							commandLabel + " " + CMI.getInstance().getUtilManager().arrayToString(args));
				}

				if (sender instanceof Player) {
					CMI.getInstance().getSpecializedCommandManager().processAliasCmdsAsPlayer(cmds, (Player) sender);
				} else if (sender instanceof BlockCommandSender) {
					// A block sender runs the commands only from a real command block; any other
					// block returns true and runs nothing.
					Block block = ((BlockCommandSender) sender).getBlock();
					if (block == null)
						return true;

					BlockState state = block.getState();
					if (state == null || !(state instanceof CommandBlock))
						return true;

					CMI.getInstance().getSpecializedCommandManager().processCmds(cmds);
				} else {
					CMI.getInstance().getSpecializedCommandManager().processCmds(cmds, sender);
				}
			}
			// This also returns true when no executor was set.
			return true;

		}

		public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
			return exe != null ? exe.onTabComplete(sender, this, alias, args) : null;
		}

	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The label is looked up in CMI's command table; an unknown label does nothing and still
		// reports success.
		CMICommand cmd = CMI.getInstance().getCommandManager().getCommands().get(label);
		if (cmd != null)
			return cmd.getCmdClass().perform(CMI.getInstance(), sender, args);
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		// The completer always gets "cmi" as its label with the registered command name, whatever
		// label was typed.
		return CMI.getInstance().getTab().get(sender, this.command, "cmi", args);
	}

}
