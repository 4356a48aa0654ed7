// Stand-in for a server world (stubs/): a name; the server holds one instance per name.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
