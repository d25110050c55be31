/*
 * Keeps a static cache of the platform's enchantments keyed by name without underscores, and turns
 * typed names or configured aliases into Enchantment objects and display names. saveEnchants must
 * run before getByName or values return anything, since both read only that cache. Alias and
 * display-name lookups read the list that EnchantManager.loadLocale fills, so that list should be
 * loaded first.
 */
package com.Quarilor.CMI.Modules.Enchants;

import com.Quarilor.CMI.CMI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class CMIEnchantment {
	private static final Map<String, Enchantment> byName = new HashMap<String, Enchantment>();

	public static void saveEnchants() {
		for (Enchantment ench : Enchantment.values()) {
			if (ench != null && ench.getName() != null)
				byName.put(ench.getName().replace("_", ""), ench);
		}
	}

	public static Enchantment get(String name) {
		return getByName(name);
	}

	/**
	 * An alias hit swaps the name for its enchantment key; for example "feather_falling" becomes
	 * "featherfalling", matches alias "FeatherFalling" under key "protection_fall", and then
	 * reduces to "protectionfall", which equals PROTECTION_FALL with underscores removed, ignoring
	 * case. Null is returned when nothing matches.
	 */
	public static Enchantment getByName(String name) {
		String cleanName = name.replace("_", "");
		// Resolve a localized alias to its enchantment key
		aliasSearch: for (Map.Entry<String, List<String>> enchant : CMI.getInstance().getEnchantManager().getEnchantList().entrySet()) {
			for (String alias : enchant.getValue()) {
				if (alias.replace("_", "").equalsIgnoreCase(cleanName)) {
					cleanName = enchant.getKey();
					break aliasSearch;
				}
			}
		}
		cleanName = cleanName.replace("_", "");
		for (Map.Entry<String, Enchantment> en : byName.entrySet()) {
			if (en != null && en.getValue().getName() != null && en.getValue().getName().replace("_", "").equalsIgnoreCase(cleanName)) {
				return en.getValue();
			}
		}
		return null;
	}

	public static boolean isEnabled(Enchantment ench) {
		if (ench == null || ench.getName() == null) {
			return false;
		}
		for (Enchantment enchant : Enchantment.values()) {
			if (enchant == null || enchant.getName() == null)
				continue;
			if (enchant.getName().equalsIgnoreCase(ench.getName())) {
				return true;
			}
		}
		return false;
	}

	public static Enchantment[] values() {
		return byName.values().toArray(new Enchantment[byName.size()]);
	}

	/**
	 * The first alias in the locale list is the display name, and an empty list counts as no
	 * entry; otherwise the raw name is passed to firstToUpperCase.
	 */
	public static String getName(Enchantment ench) {
		if (ench == null || ench.getName() == null) {
			return null;
		}

		for (Map.Entry<String, List<String>> enchant : CMI.getInstance().getEnchantManager().getEnchantList().entrySet()) {
			if (enchant.getKey().replace("_", "").equalsIgnoreCase(ench.getName().replace("_", "")) && !enchant.getValue().isEmpty()) {
				return enchant.getValue().get(0);
			}
		}

		return CMI.getInstance().getUtilManager().firstToUpperCase(ench.getName());
	}

}
