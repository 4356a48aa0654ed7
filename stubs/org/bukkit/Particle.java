// Stand-in for the server API's particles (stubs/): the names that config.yml can use.
package org.bukkit;

public enum Particle {
    HEART, FLAME, VILLAGER_HAPPY
}
