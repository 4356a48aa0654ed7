// Stand-in for the server API's event base class (stubs/).
package org.bukkit.event;

public abstract class Event {
}
