// Stand-in for the Bukkit API (org.bukkit.map.MapView): a map and the renderers that draw it.
package org.bukkit.map;

import java.util.List;

import org.bukkit.World;

public interface MapView {
    int getId();

    World getWorld();

    void setWorld(World world);

    List<MapRenderer> getRenderers();

    void addRenderer(MapRenderer renderer);

    boolean removeRenderer(MapRenderer renderer);
}
