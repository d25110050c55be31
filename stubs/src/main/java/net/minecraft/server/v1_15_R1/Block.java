// Stand-in for Minecraft's block type (net.minecraft.server.v1_15_R1.Block): its mining hardness and explosion resistance.
package net.minecraft.server.v1_15_R1;

public class Block {
    protected final float strength;
    protected final float durability;

    /**
     * Takes floats; Minecraft's takes a Block.Info.
     */
    public Block(float strength, float durability) {
	this.strength = strength;
	this.durability = durability;
    }
}
