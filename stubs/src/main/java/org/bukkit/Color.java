// Stand-in for the Bukkit API (org.bukkit.Color): an RGB colour.
package org.bukkit;

public final class Color {
    private final int red, green, blue;

    private Color(int red, int green, int blue) {
	if ((red | green | blue) >> 8 != 0)
	    throw new IllegalArgumentException("Colour parts must be 0 to 255");
	this.red = red;
	this.green = green;
	this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
	return new Color(red, green, blue);
    }

    public static Color fromRGB(int rgb) {
	// Bits above the low 24 are dropped here, where Bukkit rejects them with an
	// IllegalArgumentException; fromBGR below masks them off the same way.
	return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public static Color fromBGR(int blue, int green, int red) {
	return new Color(red, green, blue);
    }

    public static Color fromBGR(int bgr) {
	return new Color(bgr & 0xFF, bgr >> 8 & 0xFF, bgr >> 16 & 0xFF);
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

    public int asBGR() {
	return blue << 16 | green << 8 | red;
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
