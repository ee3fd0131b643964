/*
 * Reads and writes a player's reputation inside the profile map kept by DataManager. A profile
 * with no reputation entry reports the configured starting value. Writes clamp at zero and rewrite
 * the whole profile, keeping name, sponsor, trust level and join date, with fallbacks for any that
 * are missing.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.util.Map;
import java.util.UUID;

public class ReputationManager {
    private final SelreViaPlugin plugin;
    private final ConfigManager configManager;
    private final DataManager dataManager;

    public ReputationManager(SelreViaPlugin plugin, ConfigManager configManager, DataManager dataManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dataManager = dataManager;
    }

    public int getReputation(UUID playerUuid) {
        Map<String, Object> row = dataManager.getPlayerProfile(playerUuid);
        if (row.containsKey("reputation")) {
            return (int) row.get("reputation");
        }
        return configManager.startingReputation();
    }

    public void setReputation(UUID playerUuid, int value) {
        Map<String, Object> existing = dataManager.getPlayerProfile(playerUuid);
        existing.put("reputation", Math.max(0, value));
        // Fallbacks when absent: the UUID string as name, "Unverified" as trust level and an empty
        // join date.
        dataManager.setPlayerProfile(playerUuid, (String) existing.getOrDefault("name", playerUuid.toString()), (String) existing.get("sponsor"), (String) existing.getOrDefault("trust-level", "Unverified"), Math.max(0, value), (String) existing.getOrDefault("join-date", ""));
    }

    public void applyPenalty(UUID playerUuid, int amount) {
        // Adds the signed amount: 5 with -10 gives -5, which is stored as 0.
        int current = getReputation(playerUuid);
        setReputation(playerUuid, current + amount);
    }
}
