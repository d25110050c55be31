/*
 * Holds one mirroring setup: an on/off flag per mirror action, a center location and a paused
 * flag, with chainable setters and a copy method.
 */
package com.Quarilor.CMI.Modules.Mirror;

import java.util.HashMap;

import org.bukkit.Location;

import com.Quarilor.CMI.Modules.Mirror.MirrorManager.MirrorAction;

public class Mirrors {

    private HashMap<MirrorAction, Boolean> map = new HashMap<>();
    private Location loc = null;
    private boolean paused = false;

    public Mirrors(Location center) {
        loc = center;
        reset();
    }

    public Mirrors() {
        reset();
    }

    /**
     * Every action starts false, so is() has an entry to unbox for each known action.
     */
    public Mirrors reset() {
        for (MirrorAction one : MirrorAction.values()) {
            map.put(one, false);
        }
        return this;
    }

    public boolean is(MirrorAction action) {
        return map.get(action);
    }

    public Mirrors set(MirrorAction action, Boolean b) {
        map.put(action, b);
        return this;
    }

    public Location getCenter() {
        return loc;
    }

    public Mirrors setCenter(Location center) {
        // Stores a copy one block lower, e.g. y 64 becomes 63, while the constructor keeps the
        // given location unchanged.
        this.loc = center.clone().add(0, -1, 0);
        return this;
    }

    public boolean isPaused() {
        return paused;
    }

    public Mirrors setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    @Override
    public Mirrors clone() {
        Mirrors mirrors = new Mirrors();
        mirrors.map = new HashMap<>(map);
        // The flag map is copied, but the location object is shared with the original.
        mirrors.loc = loc;
        mirrors.paused = paused;
        return mirrors;
    }
}
