// Stand-in for the Paper 1.20 API, for the stand-in server in stubs/; not packed into the plugin's jar.
package org.bukkit;

import java.util.UUID;

/**
 * In Bukkit this is an interface.
 */
public class OfflinePlayer {
    private final String name;
    private final UUID uuid;

    public OfflinePlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isWhitelisted() {
        return Bukkit.getServer().whitelist.contains(uuid);
    }

    public void setWhitelisted(boolean value) {
        if (value) {
            Bukkit.getServer().whitelist.add(uuid);
        } else {
            Bukkit.getServer().whitelist.remove(uuid);
        }
    }
}
