// Stand-in for Minecraft's internal chat component (net.minecraft.server.v1_15_R1): entity and tab-list names.
package net.minecraft.server.v1_15_R1;

public interface IChatBaseComponent {
    String getText();
}
