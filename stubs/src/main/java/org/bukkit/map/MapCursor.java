// Stand-in for the Bukkit API (org.bukkit.map.MapCursor): a marker drawn on a map.
package org.bukkit.map;

public class MapCursor {
    private byte x, y;
    private byte direction;
    private boolean visible;

    /**
     * Unlike the Bukkit constructor, this stub's constructor takes no cursor type.
     */
    public MapCursor(byte x, byte y, byte direction, boolean visible) {
	this.x = x;
	this.y = y;
	setDirection(direction);
	this.visible = visible;
    }

    public byte getX() {
	return x;
    }

    public void setX(byte x) {
	this.x = x;
    }

    public byte getY() {
	return y;
    }

    public void setY(byte y) {
	this.y = y;
    }

    public byte getDirection() {
	return direction;
    }

    public void setDirection(byte direction) {
	if (direction < 0 || direction > 15)
	    throw new IllegalArgumentException("Direction must be in the range 0-15");
	this.direction = direction;
    }

    public boolean isVisible() {
	return visible;
    }

    public void setVisible(boolean visible) {
	this.visible = visible;
    }
}
