// Stand-in for a player on the server (stubs/): whatever is done to the player is printed as one
// line that names them.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Inventory inventory;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Spigot spigot = new Spigot();
    private Set<String> permissions;
    private Location location;
    private int joins;
    private InventoryView view;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.inventory = new Inventory(this, 36, "Inventory");
    }

    /** Called by the server at each join of this player. */
    public void join(Collection<String> permissions, Location location) {
        this.permissions = Set.copyOf(permissions);
        this.location = location;
        joins++;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /** The same for the same name, as an offline-mode server makes it. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only names given at join count here, while the server API also grants a permission the
        // player has no explicit setting for when the permission's default allows it, such as for
        // operators.
        return permissions.contains(permission);
    }

    public boolean hasPlayedBefore() {
        return joins > 1;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Server getServer() {
        return server;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    /** With the server's default times. */
    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print(name, "title: " + title + " / subtitle: " + subtitle
                + " (fade in " + fadeIn + ", stay " + stay + ", fade out " + fadeOut + " ticks)");
    }

    /**
     * The location is ignored here, while the server API plays the sound from that spot.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name, "sound: " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        server.print(name, "particles: " + count + " " + particle + " around " + location
                + " (spread " + offsetX + ", " + offsetY + ", " + offsetZ + ")");
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
        server.print(name, "inventory: " + inventory);
    }

    public void setHealth(double health) {
        // The upper limit is fixed at 20 here, while the server API checks against the player's
        // maximum health, which can differ.
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20.0, but was " + health);
        }
        server.print(name, "health set to " + health);
    }

    public void setFoodLevel(int food) {
        server.print(name, "food level set to " + food);
    }

    public void setLevel(int level) {
        server.print(name, "level set to " + level);
    }

    public void setFireTicks(int ticks) {
        server.print(name, "fire ticks set to " + ticks);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        server.print(name, "effect given: " + effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            server.print(name, "effect removed: " + type);
        }
    }

    public void openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        server.print(name, "opened '" + view.getTitle() + "' (" + inventory.getSize() + " slots): " + inventory);
    }

    public void closeInventory() {
        if (view != null) {
            server.print(name, "closed '" + view.getTitle() + "'");
            view = null;
        }
    }

    /** The open view; the player's own inventory when nothing else is open. */
    public InventoryView getOpenInventory() {
        return view != null ? view : new InventoryView(inventory);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder(BaseComponent.toPlainText(components));
            for (BaseComponent component : components) {
                ClickEvent click = component.getClickEvent();
                if (click != null) {
                    line.append(" (on click: ").append(click.getAction()).append(' ').append(click.getValue()).append(')');
                }
            }
            server.print(name, line.toString());
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            if (type != ChatMessageType.ACTION_BAR) {
                sendMessage(components);
                return;
            }
            server.print(name, "action bar: " + BaseComponent.toPlainText(components) + " (" + components[0].getColor().getName() + ")");
        }
    }
}
