/*
 * Loads and holds enchantment settings: localized alias lists from the locale config,
 * per-enchantment level caps and two permission flags from the main config, and the set of
 * disabled enchantments stored in DisabledEnchants.yml. loadConfig ends by reading the disabled
 * list, which resolves names through CMIEnchantment.get, so the alias list and CMIEnchantment's
 * cache should be filled before it runs. disableEnchantsOnLoad and reEnableEnchantsOnDisable pass
 * every disabled enchantment to manageEnchantment with true or false. updateConfig writes the
 * current disabled set back to the file.
 */
package com.Quarilor.CMI.Modules.Enchants;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;

public class EnchantManager {

	/**
	 * Lower-case enchantment name mapped to its aliases; the first alias is the display name used
	 * by CMIEnchantment.getName.
	 */
	private HashMap<String, List<String>> enchantList = new HashMap<String, List<String>>();
	/**
	 * Stays empty when limits are turned off or the MaxLevel section is missing, and getMaxLevel
	 * then falls back to the enchantment's own maximum.
	 */
	private Map<String, Object> maxValues = new HashMap<String, Object>();
	/**
	 * Keyed by the enchantment's exact getName, so adding the same enchantment twice keeps one
	 * entry.
	 */
	private HashMap<String, Enchantment> disabled = new HashMap<String, Enchantment>();
	private CMI plugin;
	private boolean RequireSpecificPermission;
	private boolean PermissionLevelLimit;

	public EnchantManager(CMI plugin) {
		this.plugin = plugin;
	}

	public void loadLocale() {
		ConfigReader c = plugin.getConfigManager().getLocaleConfig();

		Enchantment[] enchants = Enchantment.values();

		// Built-in default aliases, keyed by lower-case enchantment name; the locale file may
		// override each list.
		HashMap<String, List<String>> aliases = new HashMap<String, List<String>>();

		aliases.put("protection_environmental", Arrays.asList("Protection"));

		aliases.put("protection_fire", Arrays.asList("FireProtection"));

		aliases.put("protection_fall", Arrays.asList("FallProtection", "FeatherFalling"));

		aliases.put("protection_explosions", Arrays.asList("BlastProtection"));

		aliases.put("protection_projectile", Arrays.asList("ProjectileProtection"));

		aliases.put("oxygen", Arrays.asList("Respiration"));

		aliases.put("water_worker", Arrays.asList("AquaAffinity"));

		aliases.put("thorns", Arrays.asList("Thorns"));

		aliases.put("vanishing_curse", Arrays.asList("VanishingCurse"));

		aliases.put("depth_strider", Arrays.asList("DepthStrider"));

		aliases.put("damage_all", Arrays.asList("Sharpness"));

		aliases.put("damage_undead", Arrays.asList("Smite"));

		aliases.put("damage_arthropods", Arrays.asList("BaneOfArthropods"));

		aliases.put("knockback", Arrays.asList("Knockback"));

		aliases.put("fire_aspect", Arrays.asList("FireAspect"));

		aliases.put("frost_walker", Arrays.asList("FrostWalker"));

		aliases.put("loot_bonus_mobs", Arrays.asList("Looting"));

		aliases.put("dig_speed", Arrays.asList("Efficiency"));

		aliases.put("silk_touch", Arrays.asList("SilkTouch"));

		aliases.put("durability", Arrays.asList("Unbreaking"));

		aliases.put("loot_bonus_blocks", Arrays.asList("Fortune"));

		aliases.put("arrow_damage", Arrays.asList("Power"));

		aliases.put("arrow_knockback", Arrays.asList("Punch"));

		aliases.put("arrow_fire", Arrays.asList("Flame"));

		aliases.put("arrow_infinite", Arrays.asList("Infinity"));

		aliases.put("luck", Arrays.asList("Luck"));
		aliases.put("lure", Arrays.asList("Lure"));
		aliases.put("mending", Arrays.asList("Mending"));
		aliases.put("sweeping_edge", Arrays.asList("SweepingEdge"));
		aliases.put("binding_curse", Arrays.asList("BindingCurse"));

		for (Enchantment eh : enchants) {

			try {

				if (eh == null)
					continue;
				String ench = eh.getName();

				if (ench == null || ench.isEmpty() || ench == " ")
					continue;

				// Names without a default get a generated alias: each underscore-separated part
				// has its first character uppercased and the rest kept, so "ABC_DEF" gives
				// "ABCDEF". An empty part, as from a double underscore, throws in substring and is
				// swallowed, so that enchantment gets no entry at all.
				if (!aliases.containsKey(ench.toLowerCase())) {
					String parsed = ench;
					try {

						parsed = parsed.substring(0, 1).toUpperCase() + parsed.substring(1, parsed.length());

						String decName = "";
						for (String one : ench.split("_")) {
							decName += one.substring(0, 1).toUpperCase() + one.substring(1, one.length());
						}

						if (!decName.isEmpty())
							parsed = decName;

						// The locale value under info.EnchantAliases.<lower-case name> is used,
						// and the generated alias is the default.
						enchantList.put(ench.toLowerCase(), c.get("info.EnchantAliases." + ench.toLowerCase(), Arrays.asList(parsed)));
					} catch (Exception ex) {
					}
					continue;
				}
				enchantList.put(ench.toLowerCase(), c.get("info.EnchantAliases." + ench.toLowerCase(), aliases.get(ench.toLowerCase())));
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
	}

	public void loadConfig() {
		ConfigReader c = plugin.getConfigManager().getConfig();

		c.addComment("Enchanting.enchantLimits.Enabled", "By disabling this, no limitation to enchanting will be applied", "This only applies for enchant command not for natural enchanting");
		Boolean enchlevelLimitation = c.get("Enchanting.enchantLimits.Enabled", true);

		Enchantment[] enchants = Enchantment.values();

		for (Enchantment e : enchants) {
			try {
				if (e == null)
					continue;

				String ench = e.getName();
				if (ench == null || ench.isEmpty() || ench == " ")
					continue;
				// The returned value is not used; maxValues is read from the whole section below.
				c.get("Enchanting.enchantLimits.MaxLevel." + ench.toLowerCase(), e.getMaxLevel());

			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
		// getValues(true) reads nested keys too, and the values must be integers for the cast in
		// getMaxLevel.
		if (enchlevelLimitation && c.getC().isConfigurationSection("Enchanting.enchantLimits.MaxLevel"))
			maxValues = c.getC().getConfigurationSection("Enchanting.enchantLimits.MaxLevel").getValues(true);

		// Only the flag is stored here; how it is applied is decided by callers of
		// isRequireSpecificPermission.
		c.addComment("Enchanting.RequireSpecificPermission", "When set to true, players will be required to have " + PermissionsManager.CMIPerm.enchantments_$1.getPermission("[enchantName]") + " permission node");
		RequireSpecificPermission = c.get("Enchanting.RequireSpecificPermission", false);

		c.addComment("Enchanting.PermissionLevelLimit",
			"When set to true, players will be required to have " + PermissionsManager.CMIPerm.enchantments_$1_$2.getPermission("[enchantName]", "[maxLevel]") + " permission node to be abble to enchant item to defined max level",
			"Higest permission will be taken if player has more then one",
			"Keep in mind that this will not prevent player from enchanting item to lower levels then permission was set too",
			"And keep in mind that players without defined permission node will have access to level 1 enchants by default");
		PermissionLevelLimit = c.get("Enchanting.PermissionLevelLimit", false);

		// The disabled list is reloaded after the enchant settings on every loadConfig call.
		loadDisabledEnchants();
	}

	public HashMap<String, List<String>> getEnchantList() {
		return enchantList;
	}

	/**
	 * Config keys match while ignoring underscores and case, and the first match is returned; for
	 * example key "damage_all" matches DAMAGE_ALL. A null enchantment or blank name gives 0.
	 */
	public Integer getMaxLevel(Enchantment eh) {
		if (eh == null)
			return 0;
		String ench = eh.getName();
		if (ench == null || ench.isEmpty() || ench == " ")
			return 0;

		for (Map.Entry<String, Object> max : maxValues.entrySet()) {
			if (!max.getKey().replace("_", "").equalsIgnoreCase(eh.getName().replace("_", "")))
				continue;
			return (Integer) max.getValue();
		}

		return eh.getMaxLevel();
	}

	public void reEnableEnchantsOnDisable() {
		for (Map.Entry<String, Enchantment> en : disabled.entrySet()) {
			plugin.getRef().manageEnchantment(en.getValue(), false);
		}
	}

	public void disableEnchantsOnLoad() {
		for (Map.Entry<String, Enchantment> en : disabled.entrySet()) {
			plugin.getRef().manageEnchantment(en.getValue(), true);
		}
	}

	public HashMap<String, Enchantment> getDisabled() {
		return disabled;
	}

	/**
	 * A blank or missing name leaves the set unchanged; changes stay in memory until updateConfig
	 * writes the file.
	 */
	public void addDisabled(Enchantment ench) {
		String enchs = ench.getName();
		if (enchs == null || enchs.isEmpty() || enchs == " ")
			return;
		this.disabled.put(ench.getName(), ench);
	}

	public void removeDisabled(Enchantment ench) {
		String enchs = ench.getName();
		if (enchs == null || enchs.isEmpty() || enchs == " ")
			return;
		this.disabled.remove(ench.getName());
	}

	/**
	 * If the file cannot be opened, nothing is loaded and the disabled set keeps its current
	 * entries.
	 */
	private void loadDisabledEnchants() {
		File file = new File(plugin.getDataFolder(), "DisabledEnchants.yml");

		ConfigReader cfg = null;
		try {
			cfg = new ConfigReader(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cfg == null) {
			return;
		}

		cfg.addComment("List", "List of enchants you want to disable ingame. Optionaly /cmi disableenchant command can be used");

		List<String> list = cfg.get("List", new ArrayList<String>());
		for (String en : list) {
			try {
				// Config entries may be aliases or names in any case; entries that do not resolve
				// are skipped.
				Enchantment ench = CMIEnchantment.get(en);
				if (ench == null)
					continue;
				String enchs = ench.getName();
				if (enchs == null || enchs.isEmpty() || enchs == " ")
					continue;
				disabled.put(ench.getName(), ench);
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
		// Saving writes the comment and an empty List back to a new file.
		cfg.save();
	}

	/**
	 * Writes raw enchantment names, which CMIEnchantment.get resolves again on the next load
	 * because it ignores underscores and case.
	 */
	public void updateConfig() {
		File file = new File(plugin.getDataFolder(), "DisabledEnchants.yml");

		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Enchantment> en : disabled.entrySet()) {
			try {
				String enchs = en.getValue().getName();
				if (enchs == null || enchs.isEmpty() || enchs == " ")
					continue;
				list.add(en.getValue().getName());
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
		}
		cfg.set("List", list);
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isRequireSpecificPermission() {
		return RequireSpecificPermission;
	}

	public boolean isPermissionLevelLimit() {
		return PermissionLevelLimit;
	}
}
