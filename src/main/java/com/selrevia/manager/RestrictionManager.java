/*
 * Freezes players by tagging them with the "selrevia_restricted" metadata and zeroing walk and fly
 * speed. remove drops the tag and sets the speeds to 0.2 and 0.1, the Bukkit defaults. Players
 * with selrevia.admin are never tagged, and isRestricted, which ListenerManager checks, never
 * reports them.
 */
package com.selrevia.manager;

import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class RestrictionManager {
    private final JavaPlugin plugin;

    public RestrictionManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void apply(Player player) {
        if (player == null || player.hasPermission("selrevia.admin")) {
            return;
        }
        player.setMetadata("selrevia_restricted", new FixedMetadataValue(plugin, true));
        player.setWalkSpeed(0.0f);
        player.setFlySpeed(0.0f);
    }

    public void remove(Player player) {
        if (player == null) {
            return;
        }
        player.removeMetadata("selrevia_restricted", plugin);
        player.setWalkSpeed(0.2f);
        player.setFlySpeed(0.1f);
    }

    public boolean isRestricted(Player player) {
        return player != null && !player.hasPermission("selrevia.admin") && player.hasMetadata("selrevia_restricted");
    }
}
