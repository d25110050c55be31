package com.Quarilor.CMI.Modules.Holograms;

import java.util.ArrayList;
import java.util.List;

/**
 * A hologram: its lines stacked downward, each spacing blocks apart.
 */
public class CMIHologram {

    private final List<String> lines = new ArrayList<String>();
    private double spacing = 0.28D;

    public CMIHologram(List<String> lines) {
	if (lines != null)
	    this.lines.addAll(lines);
    }

    /**
     * How tall the stacked lines are: one spacing per line.
     */
    public double getHeight() {
	return lines.size() * spacing;
    }
}
