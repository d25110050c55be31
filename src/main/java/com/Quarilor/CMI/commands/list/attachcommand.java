/*
 * Attaches commands to the item in the player's main hand by writing them to custom NBT, or lists
 * or clears them. The argument text is split on ";;" into entries, and permission checks run on
 * every entry first. Limited-use and cooldown tokens then become their own NBT integers and their
 * entries are dropped. Whatever remains is stored, encoded if configured, as the NBTCommands list.
 * Each NBT write yields a stack that is put back in hand and reread, so later steps build on
 * earlier ones.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CustomNBT.CustomNBTManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.Locale;
import com.Quarilor.CMI.commands.LocaleEnum;
import com.Quarilor.CMI.utils.CMIEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class attachcommand implements Cmd {

    /**
     * Message keys for this command. Each constant holds either a single text in enuMsg or a list
     * in enuList, depending on the constructor it uses. Bracketed placeholders are replaced where
     * the message is sent.
     */
    @Locale
    public enum ATTACHCOMMAND implements LocaleEnum {

        list(" &e[id]. &6[cmd]"),
        noCmds(" &eThere is no comamnds attached to this item"),
        uses("&eItem usages: &6[amount]"),
        usesLeft("!actionbar!&eItem uses left: &6[itemUses]"),
        cooldown("&7Item is on cooldown. Wait [time]"),;

        public List<String> enuList = null;
        public String enuMsg = null;

        /**
         * Copies the given lines into a new list, so the constant keeps its own list.
         */
        private ATTACHCOMMAND(List<String> list) {
            this.enuList = new ArrayList<String>();
            enuList.addAll(list);
        }

        private ATTACHCOMMAND(String list) {
            this.enuMsg = list;
        }
    }

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(
        priority = 125,
        info = "&eAttaches command to item",
        args = "[command/-clear]",
        tab = { },
        explanation = { "Separate commands with ;;", "You can define to run command on left or right mouse click separately with",
                "!left! to perform command on left mouse click", "!right! to perform command on right click",
                "!limiteduse:[amount]! defines how many times you can use this item", "!safelimiteduse:[amount]! will not remove item after all usages are used", "!cc! performs command from console, requires cmi.command.attachcommand.cc permission",
                "!cooldownn:[amount]! adds cooldown on item usage.",
                "[interactedPlayer] inserts name of player you interacted while holding item", "Global variables working in addition with [itemUses]" },
        regVar = -666,
        consoleVar = 666,
        alias = true,
        customAlias = "!powertool",
        modules = "attachedcommands",
        others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        Player player = (Player) sender;

        // Arguments are rejoined with single spaces, so any extra spacing between words is
        // normalised before the ";;" split.
        String message = "";
        for (String ar : args) {
            if (!message.isEmpty())
                message = message + " ";
            message = message + ar;
        }

        ItemStack it = plugin.getNMS().getItemInMainHand(player);

        // Nothing can be attached to an empty hand; null means a message has already been sent.
        if (it == null || it.getType() == Material.AIR) {
            plugin.sendMessage(sender, LC.info_nothingInHand);
            return null;
        }

        // With no arguments, the stored commands are listed numbered from 1, or a no-commands
        // message is shown.
        if (args.length == 0) {

            List<String> nbts = plugin.getNMS().getNBTList(it, CustomNBTManager.CustomNBTType.NBTCommands.name());

            if (nbts.isEmpty()) {
                plugin.info(this, sender, ATTACHCOMMAND.noCmds);
                return null;
            }

            int i = 0;
            plugin.sendMessage(sender, LC.info_Spliter);
            for (String nbt : nbts) {
                i++;
                plugin.info(this, sender, ATTACHCOMMAND.list, "[id]", i, "[cmd]", nbt);
            }
            plugin.sendMessage(sender, LC.info_Spliter);
            return true;
        }

        List<String> cmds = new ArrayList<String>();
        cmds.addAll(Arrays.asList(message.split(";;")));

        // nlst is a fixed snapshot to loop over while entries are removed from cmds, so the list
        // being iterated is never modified.
        List<String> nlst = new ArrayList<String>(cmds);

        // The clear flag is matched against the whole joined text, so it works only as the sole
        // argument; nothing else is written in that case.
        if (message.equalsIgnoreCase("-c") || message.equalsIgnoreCase("-clear")) {

            ItemStack cm = plugin.getCustomNBTManager().clear(it);

            plugin.getNMS().setItemInMainHand(player, cm);

            player.updateInventory();
            return true;
        }

        for (String entry : nlst) {
            // These checks run before anything is written. A "!cc!" prefix needs the cc permission
            // and any entry containing "!silent!" needs the silent permission; one failing entry
            // aborts the whole command with null.
            if (entry.toLowerCase().startsWith("!cc!") && !PermissionsManager.CMIPerm.command_attachcommand_cc.hasPermission(sender, true))
                return null;

            if (!entry.toLowerCase().contains("!silent!") || PermissionsManager.CMIPerm.command_attachcommand_silent.hasPermission(sender, true))
                continue;

            return null;
        }

        // The leading "!" in each pattern stops "!safelimiteduse:5!" from also matching the plain
        // limiteduse pattern, so each entry is read as one kind only.
        Pattern pattern = Pattern.compile("(!)(limiteduse:)(\\d+)(!)");
        Pattern pattern2 = Pattern.compile("(!)(safelimiteduse:)(\\d+)(!)");
        for (String entry : nlst) {
            Matcher match = pattern.matcher(entry);
            Matcher match2 = pattern2.matcher(entry);

            boolean safeUse = match2.find();

            if (!match.find() && !safeUse)
                continue;

            String amount = null;

            if (!safeUse) {
                amount = match.group(3);
            } else {
                amount = match2.group(3);
            }

            // The whole segment holding the token is removed, so any command text in that same
            // segment is not attached.
            cmds.remove(entry);
            int num = 1;
            // Because \d+ guarantees digits, parsing fails only on overflow. For example,
            // "!limiteduse:99999999999!" prints a trace and falls back to 1, and 0 is raised to 1.
            try {
                num = Integer.parseInt(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (num < 1)
                num = 1;

            // Lore, maximum uses and current uses all start at num, so "!limiteduse:3!" gives 3 of
            // 3. The safe variant also sets CMISafeLimitedUse to 1.
            ItemStack a = plugin.getCustomNBTManager().updateUsesLore(it, num);

            a = plugin.getNMS().setNBTInt(a, CustomNBTManager.CustomNBTType.CMILimitedUseMax.name(), num);

            a = plugin.getNMS().setNBTInt(a, CustomNBTManager.CustomNBTType.CMILimitedUseCurrent.name(), num);

            if (safeUse)
                a = plugin.getNMS().setNBTInt(a, CustomNBTManager.CustomNBTType.CMISafeLimitedUse.name(), 1);

            plugin.getNMS().setItemInMainHand(player, a);

            // The item is reread after each write, so the next token or the cooldown step starts
            // from the updated stack.
            it = plugin.getNMS().getItemInMainHand(player);
        }

        // "!cooldown:<n>!" is handled the same way: its segment is dropped and n is parsed with
        // the same fallback to 1.
        Pattern pattern3 = Pattern.compile("(!)(cooldown:)(\\d+)(!)");
        for (String entry : nlst) {
            Matcher match = pattern3.matcher(entry);

            if (!match.find())
                continue;

            String amount = match.group(3);

            cmds.remove(entry);
            int num = 1;
            try {
                num = Integer.parseInt(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (num < 1)
                num = 1;

            ItemStack a = plugin.getNMS().setNBTInt(it, CustomNBTManager.CustomNBTType.Cooldown.name(), num);

            // Each cooldown is stored with a random non-negative id below Integer.MAX_VALUE.
            a = plugin.getNMS().setNBTInt(a, CustomNBTManager.CustomNBTType.CooldownId.name(), new Random().nextInt(Integer.MAX_VALUE));

            plugin.getNMS().setItemInMainHand(player, a);
            it = plugin.getNMS().getItemInMainHand(player);

        }

        // Encoding applies only to the remaining command strings, not to the use or cooldown
        // integers.
        if (Config.AttachedCommandsEncrypt)
            cmds = CMIEncoder.encode(cmds);

        // If every segment was a token, no command list is written and only the counters change.
        if (!cmds.isEmpty()) {
            ItemStack cm = plugin.getNMS().setNBTList(it, CustomNBTManager.CustomNBTType.NBTCommands.name(), cmds);
            plugin.getNMS().setItemInMainHand(player, cm);
        }

        // Prints the NBT of the item now in hand to the sender as confirmation.
        plugin.getNMS().printNBT(player.getItemInHand(), sender);

        player.updateInventory();

        return true;
    }
}
