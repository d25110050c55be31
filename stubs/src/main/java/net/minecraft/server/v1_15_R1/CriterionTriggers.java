// Stand-in for Minecraft's internal advancement trigger registry (net.minecraft.server.v1_15_R1): the triggers the version adapter fires.
package net.minecraft.server.v1_15_R1;

public class CriterionTriggers {
    public static final CriterionTriggerUsedTotem B = new CriterionTriggerUsedTotem();
}
