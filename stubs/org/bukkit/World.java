// Stand-in for the Paper 1.20 API, for the stand-in server in stubs/; not packed into the plugin's jar.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
