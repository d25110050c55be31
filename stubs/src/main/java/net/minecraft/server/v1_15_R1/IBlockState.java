// Stand-in for Minecraft's internal block state property (net.minecraft.server.v1_15_R1), e.g. "facing" or "waterlogged".
package net.minecraft.server.v1_15_R1;

public class IBlockState<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    public IBlockState(String name, Class<T> type) {
	this.name = name;
	this.type = type;
    }

    public String a() {
	return name;
    }

    public Class<T> getType() {
	return type;
    }

    @Override
    public String toString() {
	return name;
    }
}
