// Stand-in of the Paper server API.
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class AttributeInstance {
    private final double base;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) { this.base = base; }

    /**
     * Adds every amount to the base with no clamping to the attribute's range, which Paper
     * applies.
     */
    public double getValue() { return base + modifiers.values().stream().mapToDouble(AttributeModifier::amount).sum(); }

    public void addModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.key(), modifier) != null) {
            throw new IllegalArgumentException("Modifier already applied: " + modifier.key());
        }
    }

    public void removeModifier(NamespacedKey key) { modifiers.remove(key); }
}
