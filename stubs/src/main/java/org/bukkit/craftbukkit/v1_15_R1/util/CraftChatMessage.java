// Stand-in for CraftBukkit's chat converter (org.bukkit.craftbukkit.v1_15_R1.util): Minecraft's chat component to plain text.
package org.bukkit.craftbukkit.v1_15_R1.util;

import net.minecraft.server.v1_15_R1.IChatBaseComponent;

public final class CraftChatMessage {
    public static String fromComponent(IChatBaseComponent component) {
	return component == null ? "" : component.getText();
    }
}
