// Stand-in for the server API's item types (stubs/): the menu's items and a few to give players.
package org.bukkit;

public enum Material {
    BOOK, LEVER, HOPPER, BARRIER, DIAMOND, IRON_HELMET, IRON_CHESTPLATE
}
