// Stand-in for Minecraft's AttributeInstance: one entity's base value of an attribute (no modifiers).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return attribute.sanitizeValue(baseValue); }
}
