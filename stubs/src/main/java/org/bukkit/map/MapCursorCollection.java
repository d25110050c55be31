// Stand-in for the Bukkit API (org.bukkit.map.MapCursorCollection): the cursors on a map canvas.
package org.bukkit.map;

import java.util.ArrayList;
import java.util.List;

public final class MapCursorCollection {
    private final List<MapCursor> cursors = new ArrayList<>();

    public int size() {
	return cursors.size();
    }

    public MapCursor getCursor(int index) {
	return cursors.get(index);
    }

    public boolean removeCursor(MapCursor cursor) {
	return cursors.remove(cursor);
    }

    public MapCursor addCursor(MapCursor cursor) {
	cursors.add(cursor);
	return cursor;
    }

    public MapCursor addCursor(int x, int y, byte direction) {
	return addCursor(new MapCursor((byte) x, (byte) y, direction, true));
    }
}
