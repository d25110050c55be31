/*
 * Lets permitted players use colour codes when renaming items in an anvil, and blocks renames that
 * match configured patterns. The rename-event handler tests the renamed item against each entry of
 * the configured prevention map and cancels on the first hit. The PrepareAnvilEvent handler writes
 * a decolourized name into the anvil's rename text through reflection, then rebuilds the result's
 * display name from that text. Both handlers read only config and permission state and keep none
 * of their own.
 */
package com.Quarilor.CMI.Modules.Anvil;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.events.CMIAnvilItemRenameEvent;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker.Version;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AnvilColorRenameListener implements Listener {

    private CMI plugin;

    public AnvilColorRenameListener(CMI plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void CMIItemRenameEvent(CMIAnvilItemRenameEvent event) {
    	
        // Keys are item templates and values are regular expressions; an entry whose pattern is
        // empty never blocks a rename.
        HashMap<CMIItemStack, String> preventeditems = plugin.getConfigManager().getItemRenamingPreventMap();

        if (preventeditems.isEmpty())
            return;

        if (PermissionsManager.CMIPerm.anvil_itemrename_bypass.hasPermission(event.getPlayer())) {
            return;
        }

        ItemStack renamedItem = event.getItemTo();

        // The pattern is tested with find() on the colour-stripped name with no flags, so it may
        // match anywhere and is case-sensitive: "admin" blocks "the admin blade" but not "Admin
        // blade". The loop breaks on the first match, so the message is sent at most once.
        for (Map.Entry<CMIItemStack, String> one : preventeditems.entrySet()) {
        	if (one.getKey().isSimilar(renamedItem) && !one.getValue().isEmpty() && Pattern.compile(one.getValue()).matcher(Util.CMIChatColor.stripColor(event.getItemTo().getItemMeta().getDisplayName())).find()) {
                plugin.sendMessage(event.getPlayer(), LC.info_cantRename);
                event.setCancelled(true);
                break;
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void PrepareAnvilEvent(PrepareAnvilEvent event) {

    	// Only the first viewer's permission decides, whoever else is viewing the same anvil.
    	if (event.getViewers().isEmpty())
        	return;
    	
        if (!PermissionsManager.CMIPerm.anvil_colors.hasPermission(event.getViewers().get(0)))
            return;

        ItemStack result = event.getResult();
        if (result == null || result.getType() == Material.AIR)
            return;

        ItemMeta meta = result.getItemMeta();

        if (!meta.hasDisplayName()) {
            return;
        }

        // Write the decolorized name back into the server-side anvil container's rename text
        try {

            // Both class names contain the server's version package. If a class or field is
            // missing, the exception is swallowed and the rename text stays unchanged, but the
            // step below still runs.
            Class<?> cb = Class.forName("org.bukkit.craftbukkit." + Version.getCurrent() + ".inventory.CraftInventoryAnvil");
            Class<?> ca = Class.forName("net.minecraft.server." + Version.getCurrent() + ".ContainerAnvil");

            Object icb = cb.cast(event.getInventory());
            Field f = icb.getClass().getDeclaredField("container");
            f.setAccessible(true);
            Object ica = ca.cast(f.get(icb));

            Field field = ica.getClass().getField("renameText");
            field.set(ica, Util.CMIChatColor.deColorize(meta.getDisplayName()));
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | ClassNotFoundException e) {
        }

        // From 1.12 on, '&' codes in the rename text become colour codes, and the edited meta is
        // set back onto the result, since getItemMeta returns a copy.
        if (Version.isCurrentEqualOrHigher(Version.v1_12_R1)) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', event.getInventory().getRenameText()));
            event.getResult().setItemMeta(meta);
        }

        return;
    }
}
