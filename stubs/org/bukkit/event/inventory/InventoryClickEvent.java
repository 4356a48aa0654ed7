// Stand-in for the server API's inventory click (stubs/): a click on a slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final Player whoClicked;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int slot, Player whoClicked) {
        this.view = view;
        this.slot = slot;
        this.whoClicked = whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCurrentItem() {
        // Looks only in the top inventory here, while the server API reads the clicked slot of
        // either inventory.
        return view.getTopInventory().getItem(slot);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
