// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R2), as the v1_8_R2 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R2;

public class Block {
    public double B() {
	return 0;
    }

    public double C() {
	return 0;
    }

    public double D() {
	return 0;
    }

    public double E() {
	return 0;
    }

    public double F() {
	return 0;
    }

    public double G() {
	return 0;
    }

    public void updateShape(IBlockAccess world, BlockPosition pos) {
    }
}
