// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValue): a value a plug-in attached to an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    int asInt();

    double asDouble();

    boolean asBoolean();

    String asString();

    Plugin getOwningPlugin();

    void invalidate();
}
