/*
 * Turns a one-time reward into a repeating one by reusing its PayFor as the period, so getPayEvery
 * gives the same milliseconds as getPayFor. The manager pays it each time that much play has
 * passed since the start stored on the user.
 */
package com.Quarilor.CMI.Modules.PlayTimeRewards;

import java.util.List;

/**
 * A play time reward paid again every PayEvery of play time.
 */
public class PTRRepeat extends PTROneTime {

    private final boolean stackRewards;

    public PTRRepeat(String name, String displayName, List<String> description, long payEvery, boolean autoClaim, boolean stackRewards, List<String> commands) {
	super(name, displayName, description, payEvery, autoClaim, commands);
	this.stackRewards = stackRewards;
    }

    public Long getPayEvery() {
	return getPayFor();
    }

    /**
     * Due periods stay claimable one by one instead of being paid as one.
     */
    public boolean isStackRewards() {
	return stackRewards;
    }
}
