// Stand-in for Minecraft's internal "used totem" advancement trigger (net.minecraft.server.v1_15_R1).
package net.minecraft.server.v1_15_R1;

public class CriterionTriggerUsedTotem {
    private static final MinecraftKey ID = new MinecraftKey("used_totem");

    /**
     * Ignores the item; Minecraft's checks it against criteria.
     */
    public void a(EntityPlayer player, ItemStack item) {
	player.getAdvancementData().trigger(ID);
    }
}
