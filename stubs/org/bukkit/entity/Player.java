// Stand-in of the Paper server API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A rejoin makes a new Player with the same data; the old one stays offline. */
public class Player implements CommandSender, Cloneable {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;
    public boolean op;
    public boolean online = true;
    public final List<String> messages = new ArrayList<>();

    public Player(String name) { this.name = name; }

    public Player rejoin() {
        online = false;
        try {
            Player next = (Player) clone();
            next.online = true;
            return next;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    public boolean isOnline() { return online; }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health out of range: " + health);
        }
        this.health = health;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public PlayerInventory getInventory() { return inventory; }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.type(), effect); }

    /** Back from death at full health, without effects. */
    public void respawn() {
        effects.clear();
        health = maxHealth.getValue();
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        // Keeps plain text only, so colours and other styling are lost to the tests.
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public String toString() {
        return name + ": health " + health + "/" + maxHealth.getValue() + ", effects " + effects.values() + ", items " + inventory;
    }
}
