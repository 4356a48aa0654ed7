// Stand-in for the server API's potion effect types (stubs/).
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS
}
