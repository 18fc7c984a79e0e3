/*
 * A Bukkit plugin that hands out a tagged nether-star item which, on right-click, raises the
 * user's maximum health by a configured amount for a configured time, subject to a per-player
 * cooldown. Admin commands route through handlers that check the axohealth.admin permission. Using
 * the item consumes one from the stack and stores a cooldown expiry on the player. It then calls
 * applyExtraHealth, which adds an attribute modifier, schedules a delayed heal and schedules a
 * removal task tracked in activeTasks by UUID. The buff's expiry timestamp is also stored on the
 * player, so onPlayerJoin can reschedule or immediately run removal after a reconnect, and death
 * ends the buff early. Message texts come from messages.yml and are rendered with MiniMessage.
 */
package org.example;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

public class ExtraHealthPlugin extends JavaPlugin implements Listener {

    /**
     * Byte flag written by createExtraHealthItem; onUse recognises the item only by this tag, not
     * by material or display name.
     */
    private NamespacedKey itemKey;
    /**
     * Epoch-millisecond time when the buff ends, kept on the player's persistent data so it
     * survives logout; its presence is how the join and death handlers detect an active buff.
     */
    private NamespacedKey expiryTimeKey;
    /**
     * Epoch-millisecond time when the player may use the item again; absence means no cooldown.
     */
    private NamespacedKey cooldownTimeKey;
    private FileConfiguration messagesConfig;

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * At most one pending removal task per player; it is in memory only, so the persisted expiry
     * is what lets a rejoin rebuild the timer.
     */
    private final HashMap<UUID, BukkitTask> activeTasks = new HashMap<>();

    @Override
    public void onEnable() {
        this.itemKey = new NamespacedKey(this, "extra_health_item");
        this.expiryTimeKey = new NamespacedKey(this, "extra_health_expiry");
        this.cooldownTimeKey = new NamespacedKey(this, "extra_health_cooldown");

        // The default config must exist before getConfig values are read, and messages must load
        // before any command or event calls getMessage.
        saveDefaultConfig();
        loadMessages();

        getServer().getPluginManager().registerEvents(this, this);

        // Ignores its arguments and always targets the sender's own name, so it only works when
        // the sender is an online player with that name.
        getServer().getCommandMap().register("axohealth", new Command("darobjeto") {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                return handleGiveCommand(sender, new String[]{sender.getName()});
            }
        });

        getServer().getCommandMap().register("axohealth", new Command("axohealth") {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                if (args.length == 0) {
                    sender.sendMessage(getMessage("invalid-usage"));
                    return true;
                }
                // The subcommand is matched case-insensitively; arguments after the second are
                // ignored.
                switch (args[0].toLowerCase()) {
                    case "give":
                        if (args.length < 2) {
                            sender.sendMessage(getMessage("invalid-usage"));
                            return true;
                        }
                        return handleGiveCommand(sender, new String[]{args[1]});
                    case "reload":
                        return handleReloadCommand(sender);
                    case "resetcooldown":
                        if (args.length < 2) {
                            sender.sendMessage(getMessage("invalid-usage"));
                            return true;
                        }
                        return handleResetCooldownCommand(sender, new String[]{args[1]});
                    default:
                        sender.sendMessage(getMessage("invalid-usage"));
                        return true;
                }
            }

            @Override
            public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
                // First argument completes to the subcommands, second to online player names, but
                // only for give and resetcooldown.
                if (args.length == 1) {
                    return List.of("give", "reload", "resetcooldown");
                } else if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("resetcooldown"))) {
                    return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                }
                return new ArrayList<>();
            }
        });

        getLogger().info("AxoHealth 1.7 ha sido activado. ¡Sistema persistente cargado!");
    }

    /**
     * Lógica central para dar un objeto. Verifica permisos y envía mensajes.
     *
     * @param sender El usuario que envía el comando.
     * @param args   Los argumentos del comando (args[0] es el nombre del jugador).
     * @return true.
     */
    private boolean handleGiveCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("axohealth.admin")) {
            sender.sendMessage(getMessage("no-permission"));
            return true;
        }

        Player targetPlayer = Bukkit.getPlayer(args[0]);
        if (targetPlayer == null) {
            sender.sendMessage(getMessage("player-not-found", Placeholder.unparsed("player", args[0])));
            return true;
        }

        targetPlayer.getInventory().addItem(createExtraHealthItem());
        targetPlayer.sendMessage(getMessage("item-received"));
        // Senders giving to themselves, compared by name, get only the item-received message.
        if (!sender.getName().equals(targetPlayer.getName())) {
            sender.sendMessage(getMessage("item-given", Placeholder.unparsed("player", targetPlayer.getName())));
        }
        return true;
    }

    /**
     * Maneja el comando /axohealth reload para recargar la configuración.
     *
     * @param sender El usuario que envía el comando.
     * @return true.
     */
    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("axohealth.admin")) {
            sender.sendMessage(getMessage("no-permission"));
            return true;
        }
        reloadConfig();
        loadMessages();
        sender.sendMessage(getMessage("reload-success"));
        return true;
    }

    /**
     * Maneja el reseteo de cooldown de un jugador específico.
     *
     * @param sender El usuario que ejecuta el comando.
     * @param args   Los argumentos del comando (player name).
     * @return true.
     */
    private boolean handleResetCooldownCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("axohealth.admin")) {
            sender.sendMessage(getMessage("no-permission"));
            return true;
        }

        Player targetPlayer = Bukkit.getPlayer(args[0]);
        if (targetPlayer == null) {
            sender.sendMessage(getMessage("player-not-found", Placeholder.unparsed("player", args[0])));
            return true;
        }

        // An expired cooldown still stored on the player counts as found here and is removed as
        // well.
        if (targetPlayer.getPersistentDataContainer().has(cooldownTimeKey, PersistentDataType.LONG)) {
            targetPlayer.getPersistentDataContainer().remove(cooldownTimeKey);
            sender.sendMessage(getMessage("cooldown-reset-success", Placeholder.unparsed("player", targetPlayer.getName())));
            targetPlayer.sendMessage(getMessage("cooldown-reset-notify"));
        } else {
            sender.sendMessage(getMessage("cooldown-reset-not-found", Placeholder.unparsed("player", targetPlayer.getName())));
        }

        return true;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        ItemStack item = e.getItem();

        // Any item without the itemKey byte tag leaves the event untouched.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().getPersistentDataContainer().has(itemKey, PersistentDataType.BYTE)) {
            return;
        }

        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Cancelling suppresses the item's default right-click behaviour even when the use is
            // then refused by the cooldown.
            e.setCancelled(true);

            long cooldownSeconds = getConfig().getLong("cooldown-seconds");

            if (p.getPersistentDataContainer().has(cooldownTimeKey, PersistentDataType.LONG)) {
                long cooldownExpiry = p.getPersistentDataContainer().get(cooldownTimeKey, PersistentDataType.LONG);
                long currentTime = System.currentTimeMillis();

                if (currentTime < cooldownExpiry) {
                    // Integer division truncates, so 2500 ms left is shown as 2 seconds.
                    long secondsLeft = (cooldownExpiry - currentTime) / 1000;
                    p.sendMessage(getMessage("on-cooldown", Placeholder.unparsed("remaining", String.valueOf(secondsLeft))));
                    return;
                }
            }

            // The stack is reduced only after the cooldown check passes; an amount of 1 becomes 0.
            item.setAmount(item.getAmount() - 1);

            // For cooldown-seconds 60 the expiry is now plus 60000 ms; it is written before
            // applyExtraHealth, so the cooldown starts even if that method returns early.
            long newCooldownExpiry = System.currentTimeMillis() + (cooldownSeconds * 1000);
            p.getPersistentDataContainer().set(cooldownTimeKey, PersistentDataType.LONG, newCooldownExpiry);

            applyExtraHealth(p);
        }
    }

    private void applyExtraHealth(Player player) {
        double healthPoints = getConfig().getDouble("extra-health-points");
        long durationSeconds = getConfig().getLong("effect-duration-seconds");

        // The same fixed key is used in removeExtraHealth, and the remove-then-add below replaces
        // an existing buff instead of stacking a second modifier.
        NamespacedKey modifierKey = new NamespacedKey(this, "axo_health_buff");
        AttributeModifier modifier = new AttributeModifier(modifierKey, healthPoints, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);

        // Without a MAX_HEALTH attribute nothing is applied or scheduled, although the caller has
        // already consumed the item and set the cooldown.
        if (player.getAttribute(Attribute.MAX_HEALTH) == null) return;

        // The old removal timer must be cancelled, or it would strip the refreshed modifier before
        // the new duration ends.
        if (activeTasks.containsKey(player.getUniqueId())) {
            activeTasks.get(player.getUniqueId()).cancel();
            activeTasks.remove(player.getUniqueId());
        }

        player.getAttribute(Attribute.MAX_HEALTH).removeModifier(modifierKey);
        player.getAttribute(Attribute.MAX_HEALTH).addModifier(modifier);

        // Runs one tick later and reads the maximum at that point, healing by healthPoints capped
        // at it: with 20 health, a maximum of 20 and 10 points, the maximum becomes 30 and health
        // 30. Regeneration lasts 100 ticks at amplifier 1.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (player.isOnline()) {
                double newMaxHealth = player.getAttribute(Attribute.MAX_HEALTH).getValue();
                double newHealth = Math.min(player.getHealth() + healthPoints, newMaxHealth);
                player.setHealth(newHealth);
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1, false, true, true));
            }
        }, 1L);

        player.sendMessage(getMessage("extra-health-activated",
                Placeholder.unparsed("health", String.valueOf(healthPoints)),
                Placeholder.unparsed("duration", String.valueOf(durationSeconds))
        ));

        // For effect-duration-seconds 300 the expiry is now plus 300000 ms, and the removal task
        // waits 300 * 20 = 6000 ticks.
        long expiryTime = System.currentTimeMillis() + (durationSeconds * 1000);
        player.getPersistentDataContainer().set(expiryTimeKey, PersistentDataType.LONG, expiryTime);

        BukkitTask task = Bukkit.getScheduler().runTaskLater(this, () -> removeExtraHealth(player), durationSeconds * 20L);
        activeTasks.put(player.getUniqueId(), task);
    }

    private void removeExtraHealth(Player player) {
        NamespacedKey modifierKey = new NamespacedKey(this, "axo_health_buff");

        // When the player is offline, only the stored expiry and the task entry are cleared here.
        if (player.isOnline() && player.getAttribute(Attribute.MAX_HEALTH) != null) {
            player.getAttribute(Attribute.MAX_HEALTH).removeModifier(modifierKey);

            // Health is clamped down to the reduced maximum, so 30 health falls to 20 once the
            // 10-point modifier is gone.
            if (player.getHealth() > player.getAttribute(Attribute.MAX_HEALTH).getValue()) {
                player.setHealth(player.getAttribute(Attribute.MAX_HEALTH).getValue());
            }

            player.sendMessage(getMessage("extra-health-expired"));
        }

        player.getPersistentDataContainer().remove(expiryTimeKey);
        // When this runs from the scheduled task, the entry being removed is that task itself.
        activeTasks.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        if (player.getPersistentDataContainer().has(expiryTimeKey, PersistentDataType.LONG)) {
            long expiryTime = player.getPersistentDataContainer().get(expiryTimeKey, PersistentDataType.LONG);
            long currentTime = System.currentTimeMillis();

            // A buff that ran out while the player was offline is removed as soon as they join.
            if (currentTime >= expiryTime) {
                removeExtraHealth(player);
            } else {
                // Remaining time is truncated to whole seconds before conversion, so 4500 ms gives
                // 4 seconds, or 80 ticks.
                long remainingTicks = ((expiryTime - currentTime) / 1000) * 20L;
                BukkitTask task = Bukkit.getScheduler().runTaskLater(this, () -> removeExtraHealth(player), remainingTicks);
                // put returns any previous task, which is cancelled so only the new timer remains.
                BukkitTask oldTask = activeTasks.put(player.getUniqueId(), task);
                if (oldTask != null) oldTask.cancel();
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player player = e.getEntity();

        if (player.getPersistentDataContainer().has(expiryTimeKey, PersistentDataType.LONG)) {
            // The pending timer is cancelled first; removeExtraHealth then clears the modifier,
            // the stored expiry and the map entry.
            if (activeTasks.containsKey(player.getUniqueId())) {
                activeTasks.get(player.getUniqueId()).cancel();
            }
            removeExtraHealth(player);
        }
    }

    private ItemStack createExtraHealthItem() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();

        // Without meta the star is returned untagged, and onUse will not recognise it.
        if (meta != null) {
            meta.displayName(miniMessage.deserialize("<bold><red>Corazón Extra</red></bold>"));
            meta.getPersistentDataContainer().set(itemKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * messages.yml is copied from the plugin jar only when missing, so edited texts survive;
     * reload re-reads the file from disk.
     */
    private void loadMessages() {
        File messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private Component getMessage(String key, TagResolver... placeholders) {
        String rawMessage = messagesConfig.getString(key);
        if (rawMessage == null) {
            // A missing key yields a red notice naming the key rather than a null component.
            return Component.text("Mensaje no encontrado: " + key, NamedTextColor.RED);
        }

        // Borra ' (apóstrofes) y " (comillas) antes de procesar los tags
        rawMessage = rawMessage.replace("'", "").replace("\"", "");

        // If MiniMessage parsing throws, the stripped string is logged and sent as plain text
        // without placeholders applied.
        try {
            return miniMessage.deserialize(rawMessage, placeholders);
        } catch (Exception e) {
            getLogger().warning("Error al procesar el mensaje (revisa tags HTML < >): " + rawMessage);
            return Component.text(rawMessage);
        }
    }
}
