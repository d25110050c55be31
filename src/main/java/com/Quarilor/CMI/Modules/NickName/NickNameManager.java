/*
 * Reads the nick name rules from the main config in load, attaching a comment to each key and
 * saving the config afterwards. The getters hand the loaded values to other code. whoUsesName
 * checks a name against every known user's name and nick name.
 */
package com.Quarilor.CMI.Modules.NickName;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.utils.Util.CMIChatColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Rules for nick names: colours, black list, allowed symbols and length.
 */
public class NickNameManager {

    private final CMI plugin;
    /**
     * Until load runs, the fields hold the defaults set here. Those match the defaults load passes
     * for missing keys.
     */
    private boolean colorsNickName = true;
    private List<String> blackList = new ArrayList<>();
    private String validRegex = "[a-z0-9_]+";
    private int lengthMin = 3;
    private int lengthMax = 16;

    public NickNameManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c = plugin.getConfigManager().getConfig();
	c.addComment("NickName.Colors", "Colour codes in nick names, limited by cmi.colors.[color] permissions");
	colorsNickName = c.get("NickName.Colors", true);
	c.addComment("NickName.BlackList", "Nick names nobody may take (without colours, any case)");
	blackList = new ArrayList<>();
	// Entries are lower-cased here, so checks against the list must compare lower-case text.
	for (String one : c.get("NickName.BlackList", Arrays.asList("admin", "owner", "server")))
	    blackList.add(one.toLowerCase());
	c.addComment("NickName.ValidRegex", "A nick name (without colours, lower case) must match this");
	// The current field value is the fallback, so a missing key keeps "[a-z0-9_]+".
	validRegex = c.get("NickName.ValidRegex", validRegex);
	c.addComment("NickName.Length", "Fewest and most symbols of a nick name, colours not counted");
	lengthMin = c.get("NickName.Length.Min", 3);
	lengthMax = c.get("NickName.Length.Max", 16);
	c.save();
    }

    public boolean isColorsNickName() {
	return colorsNickName;
    }

    public List<String> getNickNameBlackList() {
	return blackList;
    }

    public String getValidNickNameRegex() {
	return validRegex;
    }

    public int getNickNameLengthMin() {
	return lengthMin;
    }

    public int getNickNameLengthMax() {
	return lengthMax;
    }

    /**
     * The user whose nick name or name this is (colours and case ignored), or null.
     */
    public UUID whoUsesName(String name) {
	// The first match wins. Each user's real name is checked before his nick name, and every known
	// user is scanned, so the cost grows with the user count. Only the stored nick is stripped of
	// colours, so name should be plain text. A null name matches nobody.
	for (CMIUser one : plugin.getPlayerManager().getAllUsers().values()) {
	    if (one.getName() != null && one.getName().equalsIgnoreCase(name))
		return one.getUniqueId();
	    if (one.getNickName() != null && CMIChatColor.stripColor(one.getNickName()).equalsIgnoreCase(name))
		return one.getUniqueId();
	}
	return null;
    }
}
