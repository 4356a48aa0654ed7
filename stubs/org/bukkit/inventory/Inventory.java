// Stand-in for the server API's inventories (stubs/): a menu, or a player's own inventory with its
// armour slots, whose clearing is told to the player.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Inventory {
    private final Player player;
    private final ItemStack[] items;
    private final ItemStack[] armor = new ItemStack[4];
    final String title;

    /** A player's own inventory when player is set, else a menu. */
    public Inventory(Player player, int size, String title) {
        this.player = player;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    /** The item at the slot, or null for an empty slot or one outside the inventory. */
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Puts the item into the first empty slot. */
    public void addItem(ItemStack item) {
        setItem(Arrays.asList(items).indexOf(null), item);
    }

    /** Empties every slot, the armour slots too. */
    public void clear() {
        Arrays.fill(items, null);
        Arrays.fill(armor, null);
        if (player != null) {
            Bukkit.getServer().print(player.getName(), "inventory cleared");
        }
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] contents) {
        System.arraycopy(contents, 0, armor, 0, armor.length);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                text.append(text.length() == 0 ? "" : "; ").append(slot).append(": ").append(items[slot]);
            }
        }
        if (player != null) {
            text.append(text.length() == 0 ? "" : "; ").append("armour: ").append(Arrays.toString(armor));
        }
        return text.length() == 0 ? "empty" : text.toString();
    }
}
