// Stand-in for Minecraft's internal resource key (net.minecraft.server.v1_15_R1): "namespace:key", as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public class MinecraftKey implements Comparable<MinecraftKey> {
    private final String namespace;
    private final String key;

    public MinecraftKey(String id) {
	// No character check here, where Minecraft rejects ids outside its allowed characters.
	int i = id.indexOf(':');
	this.namespace = i > 0 ? id.substring(0, i) : "minecraft";
	this.key = i >= 0 ? id.substring(i + 1) : id;
    }

    public MinecraftKey(String namespace, String key) {
	this.namespace = namespace;
	this.key = key;
    }

    public String getNamespace() {
	return namespace;
    }

    public String getKey() {
	return key;
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof MinecraftKey && namespace.equals(((MinecraftKey) o).namespace) && key.equals(((MinecraftKey) o).key);
    }

    @Override
    public int hashCode() {
	return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public int compareTo(MinecraftKey o) {
	int c = key.compareTo(o.key);
	return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
	return namespace + ":" + key;
    }
}
