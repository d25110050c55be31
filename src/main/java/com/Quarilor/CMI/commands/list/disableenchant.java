/*
 * Enables or disables enchantments, either by toggling them in a GUI or by naming one with an
 * optional enable/disable word. A change is applied through plugin.getRef() and recorded in the
 * enchant manager's disabled list. It is then reported to the sender and written to the config.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Enchants.CMIEnchantment;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

public class disableenchant implements Cmd {

	@Override
	public void getExtra(ConfigReader c) {
	    c.get("title", "Enchant disabler");
	    c.get("feedback", "&6[enchantName] &ehas been [state]");
	}

	@Override
	@CAnnotation(info = "&eDisable enchantment", args = "(enchant/id) (disable/enable)", tab = { "enchant",
		"disable%%enable" }, regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, 
		    others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

		// With no arguments the sender gets the toggle GUI instead of a direct change.
		if (args.length == 0) {
			Player p = (Player) sender;
			CMIGui gui = new CMIGui(p);
			gui.addLock(GUIManager.InvType.Gui);
			gui.addLock(GUIManager.InvType.Main);
			gui.setTitle(plugin.getIM(this, "title"));

			int i = 0;
			for (Enchantment enchants : CMIEnchantment.values()) {
			    if (enchants == null || enchants.getName() == null)
			        continue;
				boolean enabled = CMIEnchantment.isEnabled(enchants);
				// Each button runs the toggle command for the opposite state, then the bare
				// command, which reopens the GUI so the wool colours reflect the change; slot
				// numbers count only the enchantments that were not skipped.
				gui.addButton(
					new CMIGuiButton(i++, enabled ? CMIMaterial.GREEN_WOOL : CMIMaterial.RED_WOOL, CMIEnchantment.getName(enchants))
						.addCommand("cmi disableenchant " + enchants.getName() + " " + (enabled ? "disable" : "enable"))
						.addCommand("cmi disableenchant"));
			}
			gui.autoResize();
			plugin.getGUIManager().openGui(gui);
			return true;
		}

		Enchantment enchant = null;
		boolean disable = true;

		// Mode words can appear anywhere and the last one wins, with disable as the default; the
		// first other word that resolves to an enchantment is kept and later ones are ignored.
		for (String one : args) {
			if (one.equalsIgnoreCase("enable")) {
				disable = false;
				continue;
			} else if (one.equalsIgnoreCase("disable")) {
				disable = true;
				continue;
			}
			if (enchant == null)
				enchant = CMIEnchantment.get(one);

		}

		if (enchant == null) {
			plugin.info("enchant", sender, "inccorectId");
			return true;
		}

		plugin.getRef().manageEnchantment(enchant, disable);
		if (disable) {
			plugin.getEnchantManager().addDisabled(enchant);
		} else {
			plugin.getEnchantManager().removeDisabled(enchant);
		}

	    // The reported state is Disabled unless the enchantment still appears in
	    // Enchantment.values() after manageEnchantment ran, so it follows the registry rather than
	    // the disable flag.
	    boolean dis = true;

		for (Enchantment en : Enchantment.values()) {
		    if (en.getName() == null || enchant.getName() == null)
		        continue;
			if (en.equals(enchant)) {
			    dis = false;
			}
		}
		plugin.info(this, sender, "feedback", "[enchantName]", CMIEnchantment.getName(enchant), "[state]", 
		    (dis ? LC.info_variables_Disabled : LC.info_variables_Enabled));

		plugin.getEnchantManager().updateConfig();
		return true;
	}

}
