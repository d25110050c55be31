// Stand-in for the Bukkit API (org.bukkit.Color): an immutable RGB colour.
package org.bukkit;

public final class Color {
    private final int red, green, blue;

    private Color(int red, int green, int blue) {
	if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255)
	    throw new IllegalArgumentException("Colour parts must be 0-255: " + red + "," + green + "," + blue);
	this.red = red;
	this.green = green;
	this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
	return new Color(red, green, blue);
    }

    public static Color fromBGR(int blue, int green, int red) {
	return new Color(red, green, blue);
    }

    public int getRed() {
	return red;
    }

    public int getGreen() {
	return green;
    }

    public int getBlue() {
	return blue;
    }

    public int asRGB() {
	return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof Color && ((Color) o).asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
	return asRGB();
    }

    @Override
    public String toString() {
	return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
    }
}
