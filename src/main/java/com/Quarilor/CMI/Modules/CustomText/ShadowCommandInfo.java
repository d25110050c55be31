/*
 * An immutable record of a stored command, whether it survives being fetched, and who runs it.
 */
package com.Quarilor.CMI.Modules.CustomText;

import com.Quarilor.CMI.Modules.CustomText.CTextManager.ShadowCommandType;

/**
 * A command kept on the server behind a clickable id, so the player never sees or types it.
 */
public class ShadowCommandInfo {

    private final String cmd;
    private final boolean keep;
    /**
     * Console for the shadow commands that CTextManager builds from ! click commands.
     */
    private final ShadowCommandType type;

    public ShadowCommandInfo(String cmd, boolean keep, ShadowCommandType type) {
	this.cmd = cmd;
	this.keep = keep;
	this.type = type;
    }

    public String getCmd() {
	return cmd;
    }

    /**
     * Kept after its first use, so it can be clicked again.
     */
    public boolean isKeep() {
	return keep;
    }

    public ShadowCommandType getType() {
	return type;
    }
}
