/*
 * Turns a punishment into one line of text, wraps it as the content field of a JSON body and posts
 * it to the webhook URL without waiting for an answer. The enabled flag and the URL are asked of
 * ConfigManager on every call, and one HttpClient, created with the object, sends every request.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * DiscordManager announces punishment reports on the Discord webhook
 * that config.yml names (discord.enabled, discord.webhook-url).
 */
public class DiscordManager {

    private final SelreViaPlugin plugin;
    private final ConfigManager configManager;
    private final HttpClient httpClient = HttpClient.newHttpClient();

    public DiscordManager(SelreViaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * Posts one webhook message off the server thread; a failure is logged as a warning.
     */
    public void sendPunishmentMessage(String offenderName, UUID sponsorUuid, String reason) {
        String webhookUrl = configManager.discordWebhookUrl();
        if (!configManager.discordEnabled() || webhookUrl == null || webhookUrl.isBlank()) {
            return;
        }
        // Without a sponsor the bracket part is left out: offender Steve with reason grief gives
        // "Punishment report: Steve. Reason: grief".
        String content = "Punishment report: " + offenderName
                + (sponsorUuid != null ? " (sponsor: " + Bukkit.getOfflinePlayer(sponsorUuid).getName() + ")" : "")
                + ". Reason: " + reason;
        // Backslashes are doubled before quotes are escaped, so the backslash put in front of a
        // quote is not doubled again: a"b becomes a\"b.
        String json = "{\"content\":\"" + content.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            // sendAsync returns at once and the callback runs on the client's own threads, so a
            // transport error or a status of 300 or above is only logged.
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null) {
                    plugin.getLogger().warning("Could not send the Discord message: " + error.getMessage());
                } else if (response.statusCode() >= 300) {
                    plugin.getLogger().warning("Discord answered " + response.statusCode() + " to the punishment message.");
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid discord.webhook-url: " + e.getMessage());
        }
    }
}
