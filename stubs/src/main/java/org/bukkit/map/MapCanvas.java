// Stand-in for the Bukkit API (org.bukkit.map.MapCanvas): the 128x128 pixels a renderer draws on.
package org.bukkit.map;

import java.awt.Image;

public interface MapCanvas {
    MapView getMapView();

    void setPixel(int x, int y, byte color);

    byte getPixel(int x, int y);

    void drawImage(int x, int y, Image image);

    MapCursorCollection getCursors();
}
