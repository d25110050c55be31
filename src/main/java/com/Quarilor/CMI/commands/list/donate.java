/*
 * Lets a player offer the item stack in hand, or part of it, to another online player, who must
 * accept before anything moves. The first call stores an offer keyed by the donor's UUID and sends
 * the receiver a clickable message. Clicking runs this command again with the donor's name and
 * accept. That run checks and removes the offer, then moves the item from the donor's inventory to
 * the receiver's. Offers live in this command instance's map, and a newer offer from the same
 * donor replaces the older one.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIItemDonations;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class donate implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("donated", "&eDonated &6[type]&eX&6[amount] &eitems to &6[playerDisplayName]");
        c.get("got", "&eGot &6[type]&eX&6[amount] &edonation from &6[playerDisplayName]");
        c.get("sentOffer", "&eSent donation to &6[playerDisplayName]&e. Waiting until player accepts it");
        c.get("gotOffer", "&eGot &6[type]&eX&6[amount] &edonation from &6[sourceDisplayName]&e. Click to accept it.");
        c.get("doesnthave", "&ePlayer doesn't have this item anymore");
    }

    private HashMap<UUID, CMIItemDonations> donateMap = new HashMap<>();
    /**
     * A static map from donor UUID to the time their offer was accepted; it is written here and
     * shared across instances.
     */
    public static HashMap<UUID, Long> donateLock = new HashMap<>();

    @Override
    @CAnnotation(info = "&eDonate item you are holding", args = "[playerName] (amount)", tab = "playername", regVar = { 1,
            2 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        String targ = null;
        Integer amount = null;

        boolean accept = false;

        // Any number becomes the amount, the word accept sets accept mode, and anything else is
        // the target name; for each kind the last one wins.
        for (String one : args) {
            try {
                amount = Integer.parseInt(one);
            } catch (Exception e) {
                if (one.equalsIgnoreCase("accept")) {
                    accept = true;
                } else {
                    targ = one;
                }
            }
        }

        if (targ == null) {
            plugin.sendMessage(sender, LC.info_NoPlayer);
            return null;
        }
        Player rec = Bukkit.getPlayer(targ);
        if (rec == null) {
            plugin.sendMessage(sender, LC.info_NoPlayer);
            return null;
        }

        // The name check ignores case, so donating to yourself is refused however the name is
        // typed.
        if (rec.getName().equalsIgnoreCase(sender.getName())) {
            plugin.sendMessage(sender, LC.info_cantDoForYourSelf);
            return null;
        }

        // Receivers holding the donate bypass permission can't be offered items.
        if (PermissionsManager.CMIPerm.command_donate_bypass.hasSetPermission(rec)) {
            Snd b = new Snd();
            b.setTarget(rec);
            plugin.sendMessage(sender, LC.info_cantDoForPlayer, b);
            return null;
        }

        CMIUser namedUser = plugin.getPlayerManager().getUser(rec);
        if (namedUser == null)
            return false;

        CMIUser senderUser = plugin.getPlayerManager().getUser((Player) sender);
        if (senderUser == null)
            return false;

        // When accepting, rec is the donor named in the click command and senderUser is the receiver
        // running it.
        if (accept) {
            
            // Offers are keyed by donor; only the intended receiver may accept
            CMIItemDonations offer = donateMap.get(rec.getUniqueId());
            // A missing offer, or one made to a different player, returns false without a message.
            if (offer == null || !senderUser.getUniqueId().equals(offer.getReceiver()))
                return false;
            // The offer is removed before the inventory check, so a failed accept can't be retried
            // and the donor must offer again.
            donateMap.remove(rec.getUniqueId());

            if (!rec.getInventory().containsAtLeast(offer.getItem(), offer.getItem().getAmount())) {
                plugin.info(this, senderUser, "doesnthave");
                return null;
            }

            donateLock.put(rec.getUniqueId(), System.currentTimeMillis());

            Snd b = new Snd();
            b.setSource(namedUser);
            b.setTarget(senderUser);
            
            ItemStack item = offer.getItem();

            // removeItem returns the stacks it could not remove, so an empty map means the whole
            // amount left the donor's inventory.
            boolean full = namedUser.getInventory().removeItem(item).size() == 0 ? true : false;

            if (full) {
                if (namedUser.isOnline())
                    namedUser.getPlayer().updateInventory();
                senderUser.getInventory().addItem(item);
                plugin.info(this, namedUser, "donated", b, "[type]", CMIMaterial.get(item).getName(), "[amount]",
                    item.getAmount());
                Snd b2 = new Snd();
                b2.setTarget(namedUser);
                b2.setSource(senderUser);
                plugin.info(this, senderUser, "got", b2, "[type]", CMIMaterial.get(item).getName(), "[amount]",
                    item.getAmount());
            } else {
                plugin.info(this, senderUser, "doesnthave");
            }
            return null;
        }

        ItemStack item = senderUser.getItemInHand();
        if (item == null || CMIMaterial.isAir(item.getType())) {
            plugin.sendMessage(sender, LC.info_nothingInHand);
            return null;
        }
        
        // The offer gets a copy, so later changes to the held stack don't alter the pending
        // offer's item.
        item = item.clone();
        
        // The amount is raised to at least 1 and can only lower the stack size: holding 64,
        // amounts of 10, 100 and 0 offer 10, 64 and 1.
        if (amount != null) {
            if (amount < 1)
                amount = 1;
            if (amount < item.getAmount()) {
                item.setAmount(amount);
            }
        }

        CMIItemDonations offer = new CMIItemDonations();
        offer.setDonor(senderUser.getUniqueId());
        offer.setReceiver(namedUser.getUniqueId());
        offer.setItem(item);

        Snd b = new Snd();
        b.setSource(senderUser);
        b.setTarget(namedUser);

        plugin.info(this, sender, "sentOffer", b);

        if (!donateMap.containsKey(senderUser.getUniqueId()) || donateMap.get(senderUser.getUniqueId()).getReceiver() != namedUser.getUniqueId()) {
            RawMessage rm = new RawMessage();
            rm.addText(plugin.getIM(this, "gotOffer", b, "[type]", CMIMaterial.get(item).getName(), "[amount]",
                item.getAmount()));
            rm.addHoverText(plugin.getMsg(LC.info_Click));
            // The click command is the plugin's label, this class's simple name, the donor's name
            // and accept, which sends the receiver into the accept branch above.
            rm.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + sender.getName() + " accept");
            rm.build();
            rm.show(namedUser.getPlayer());
        }
        // The offer is stored after the message so the check above sees the donor's previous
        // offer, if any.
        donateMap.put(senderUser.getUniqueId(), offer);

        return true;
    }
}
