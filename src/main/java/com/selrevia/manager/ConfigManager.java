/*
 * Wraps the plugin's config.yml. reload asks the plugin to reread the file and caches the
 * resulting configuration, and each accessor reads one key from that cache, returning a fixed
 * default when the key is absent. The constructor calls reload, so the cache is set before any
 * accessor runs. Values read after a later reload reflect the file as it was at that reload.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Manages reading and accessing values from config.yml.
 */
public class ConfigManager {

    private final SelreViaPlugin plugin;
    /**
     * Cached handle to the plugin's configuration. Every accessor below reads from it, and reload
     * replaces it.
     */
    private FileConfiguration config;

    public ConfigManager(SelreViaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reloads the config from disk.
     */
    public void reload() {
        // reloadConfig must run before getConfig so that the cached object holds the values just
        // read from disk.
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    /**
     * Returns the raw FileConfiguration.
     */
    public FileConfiguration getRawConfig() {
        return config;
    }

    // =============================
    // SETTINGS
    // =============================

    public boolean requireSponsor() {
        return config.getBoolean("settings.require-sponsor", true);
    }

    public boolean onboardingEnabled() {
        return config.getBoolean("settings.onboarding-enabled", true);
    }

    public int gracePeriodHours() {
        return config.getInt("settings.grace-period-hours", 24);
    }

    public String gracePeriodAction() {
        // Returned as a raw string, not checked against any set of actions. KEEP_RESTRICTED is
        // used when the key is missing.
        return config.getString("settings.grace-period-action", "KEEP_RESTRICTED");
    }

    public boolean useSqlite() {
        return config.getBoolean("settings.use-sqlite", true);
    }

    // =============================
    // ONBOARDING WORLD
    // =============================

    public String onboardingWorld() {
        return config.getString("onboarding.world", "sponsor_lobby");
    }

    public int onboardingX() {
        return config.getInt("onboarding.x", 0);
    }

    public int onboardingY() {
        return config.getInt("onboarding.y", 100);
    }

    public int onboardingZ() {
        return config.getInt("onboarding.z", 0);
    }

    // =============================
    // RESTRICTIONS / EFFECTS
    // =============================

    public boolean blindnessEnabled() {
        return config.getBoolean("effects.blindness", true);
    }

    public int slownessLevel() {
        // Read as a plain integer with no range check. It is 255 when the key is unset.
        return config.getInt("effects.slowness-level", 255);
    }

    public boolean freezePlayer() {
        return config.getBoolean("effects.freeze-player", true);
    }

    // =============================
    // REPUTATION
    // =============================

    public boolean reputationEnabled() {
        return config.getBoolean("reputation.enabled", true);
    }

    public int startingReputation() {
        return config.getInt("reputation.starting-value", 100);
    }

    public int minimumToSponsor() {
        return config.getInt("reputation.minimum-to-sponsor", 50);
    }

    // =============================
    // DISCORD
    // =============================

    public boolean discordEnabled() {
        // Discord support is off unless the config turns it on, since the default here is false.
        return config.getBoolean("discord.enabled", false);
    }

    public String discordWebhookUrl() {
        return config.getString("discord.webhook-url", "");
    }

    public String discordBotToken() {
        return config.getString("discord.bot-token", "");
    }

    public String discordChannelId() {
        return config.getString("discord.channel-id", "");
    }

}
