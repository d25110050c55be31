// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeModifier): an amount added to an attribute in a slot.
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

public class AttributeModifier {
    public enum Operation {
	ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }

    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    /**
     * Accepts a null uuid, name or operation, where Bukkit's constructor rejects them.
     */
    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
	this.uuid = uuid;
	this.name = name;
	this.amount = amount;
	this.operation = operation;
	this.slot = slot;
    }

    public UUID getUniqueId() {
	return uuid;
    }

    public String getName() {
	return name;
    }

    public Operation getOperation() {
	return operation;
    }

    public double getAmount() {
	return amount;
    }

    public EquipmentSlot getSlot() {
	return slot;
    }

    @Override
    public String toString() {
	return "AttributeModifier{" + uuid + ", " + name + ", " + amount + ", " + operation + ", " + slot + "}";
    }
}
