/*
 * Shows a player details about the block they look at: numeric id and data, material name,
 * temperature and light, mining and explosion resistance, note block tone, block states and hit
 * box size, framed by splitter lines. getExtra registers each message key with its default text,
 * and perform fills the placeholders of those same keys through plugin.info, so a key renamed in
 * one place must be renamed in the other.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.BlockStateType;
import com.Quarilor.CMI.Containers.CMIHitBox;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.ArrayList;
import java.util.Map;

import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class blockinfo implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("Info", " &eId: &6[id][data] &eMaterial: &6[name][ndata]");
	config.get("RealName", " &eReal name: &6[name]");
	config.get("TempLight", " &eTemperature: &6[temp]&e, Light - block: &6[blevel]&e, sky: &6[slevel]&e, overral: &6[level]");
	config.get("Resistance", " &eResistance - Mining: &6[mining]&e, Explosion: &6[explosion]");
	config.get("noteBlock", " &eTone: &6[tone] &eOctave: &6[octave] &6Instrument: &e[instrument] &6Pitch: &7[pitch]");
	config.get("BlockState", " &7[state]: &f[value]");

    }

    @Override
    @CAnnotation(info = "&eCheck block information", regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// The sender is cast to Player without a check, so the command relies on being run by a
	// player.
	Player player = (Player) sender;

	// Targets are searched up to 50 blocks away; the last entry is taken as the looked-at block,
	// and an empty list counts as no block.
	ArrayList<Block> bs = plugin.getUtilManager().getLastTwoTargetBlock(player, 50);
	Block block = bs.isEmpty() ? null : bs.get(bs.size() - 1);

	if (block == null || block.getState().getType() == Material.AIR) {
	    plugin.sendMessage(sender, LC.info_lookAtBlock);
	    return null;
	}

	// Upper half of a tall grass plant, use the block below
	try {
	    // Any exception thrown here is swallowed and the original block is kept.
	    if (CMIMaterial.TALL_GRASS.equals(block.getType()) && block.getData() == 10)
		block = block.getLocation().clone().add(0, -1, 0).getBlock();
	} catch (Exception e1) {
	}

	// Checked again because the block below may itself be air.
	if (block == null || block.getState().getType() == Material.AIR) {
	    plugin.sendMessage(sender, LC.info_lookAtBlock);
	    return null;
	}

	CMIMaterial mat = CMIMaterial.get(block);

	// The data suffix is empty for data 0, so id 5 with data 2 prints as 5:2 but with data 0
	// prints just 5.
	String data = mat.getData() == 0 ? "" : ":" + mat.getData();

	// On 1.12 and older the block's own data value replaces the material's.
	if (VersionChecker.Version.isCurrentEqualOrLower(VersionChecker.Version.v1_12_R1)) {
	    data = block.getData() == 0 ? "" : ":" + block.getData();
	}

	plugin.sendMessage(sender, LC.info_Spliter);
	plugin.info(this, sender, "Info", "[id]", mat.getId(), "[data]", data, "[name]", block.getType().toString(), "[ndata]", data);
	plugin.info(this, sender, "RealName", "[name]", mat.getName());

	// Temperature and light come from the first of the two targets, falling back to the second
	// when the first is null; with a single target this line is skipped.
	if (bs.size() == 2) {
	    Block bl = bs.get(0);
	    if (bl == null)
		bl = bs.get(1);
	    // Temperature is truncated to two decimals: 0.8567 times 100 gives 85 as an int, which
	    // becomes 0.85.
	    if (bl != null)
		plugin.info(this, sender, "TempLight", "[temp]", (int) (bl.getTemperature() * 100) / 100D, "[level]", bl.getLightLevel(), "[slevel]", bl.getLightFromSky(), "[blevel]", bl.getLightFromBlocks());
	}

	plugin.info(this, sender, "Resistance", "[mining]", plugin.getRef().getItemInfo(mat.getId(), "strength"), "[explosion]", plugin.getRef().getItemInfo(mat.getId(), "durability"));

	// Exceptions and NoSuchMethodError are both ignored, so a server without the block data API
	// just skips the note block line.
	try {
	    if (block.getBlockData() instanceof NoteBlock) {
		NoteBlock blockData = (NoteBlock) block.getBlockData();
		Note.Tone tone = blockData.getNote().getTone();
		int octave = blockData.getNote().getOctave();
		Instrument instrument = blockData.getInstrument();
		// Pitch is 2 raised to (note id - 12) / 12, so id 12 gives 1.0, id 0 gives 0.5 and id 24
		// gives 2.0.
		float pitch = (float) Math.pow(2, (blockData.getNote().getId() - 12) / 12D);
		plugin.info(this, sender, "noteBlock", "[tone]", tone.toString(), "[octave]", octave, "[instrument]", instrument.toString(), "[pitch]", pitch);
	    }
	} catch (Exception | NoSuchMethodError e) {
	}

	// One line per block state, with the state name passed through firstToUpperCase.
	for (Map.Entry<BlockStateType, String> one : plugin.getNMS().getBlockStates(block).entrySet()) {
	    plugin.info(this, sender, "BlockState", "[state]", plugin.getUtilManager().firstToUpperCase(one.getKey().toString()), "[value]", one.getValue());
	}

	CMIHitBox hitBox = new CMIHitBox(block);

	try {
	    RawMessage rm = new RawMessage();
	    // Each size is max minus min on that axis; the hover text shows 1 minus max Y and min Y.
	    rm.addText(" &7Height: &f" + (hitBox.getMax().getY() - hitBox.getMin().getY()) + " &7Length: &f" + (hitBox.getMax().getX() - hitBox.getMin().getX())
		+ " &7Width: &f" + (hitBox.getMax().getZ() - hitBox.getMin().getZ()));
	    rm.addHoverText("&7From Top: &f" + (1 - hitBox.getMax().getY()) + " &7From Bottom: &f" + hitBox.getMin().getY());
	    rm.show(sender);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	plugin.sendMessage(sender, LC.info_Spliter);

	return true;
    }
}
