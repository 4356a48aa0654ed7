// Stand-in for the server API's listener marker (stubs/).
package org.bukkit.event;

public interface Listener {
}
