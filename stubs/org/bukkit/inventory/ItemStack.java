// Stand-in of the Paper server API.
package org.bukkit.inventory;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public int getAmount() { return amount; }

    /** 0 empties the slot: the server drops such a stack from the inventory. */
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /**
     * Once set, the stored meta itself is returned, while Paper hands out a copy that needs
     * setItemMeta.
     */
    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    @Override
    public String toString() {
        String name = meta == null || meta.displayName() == null ? "" : " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"";
        return amount + " " + type + name;
    }
}
