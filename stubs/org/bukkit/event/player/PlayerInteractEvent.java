// Stand-in of the Paper server API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent {
    private final Player player;
    private final ItemStack item;
    private final Action action;

    public PlayerInteractEvent(Player player, ItemStack item, Action action) {
        this.player = player;
        this.item = item;
        this.action = action;
    }

    public Player getPlayer() { return player; }

    public ItemStack getItem() { return item; }

    public Action getAction() { return action; }

    /** The stand-in has no normal interaction to cancel. */
    public void setCancelled(boolean cancel) {
    }
}
