// Stand-in for the server API's sounds (stubs/): the names that config.yml can use.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK
}
