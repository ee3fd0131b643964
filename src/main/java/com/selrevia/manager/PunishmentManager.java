/*
 * Carries out the configured punishment for an offence type. The section punishments.<type> gives
 * an action, reason and duration for the offender and for the offender's sponsor. applyAction
 * carries out each one, and the event is then stored through DataManager and announced through
 * DiscordManager. A sponsor is punished only while online. A sponsored offender loses 10
 * reputation before the section is even read.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.time.Instant;
import java.util.Date;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PunishmentManager {
    private final SelreViaPlugin plugin;
    private final ConfigManager configManager;
    private final DataManager dataManager;
    private final SponsorManager sponsorManager;
    private final ReputationManager reputationManager;
    private final DiscordManager discordManager;

    public PunishmentManager(SelreViaPlugin plugin,
                             ConfigManager configManager,
                             DataManager dataManager,
                             SponsorManager sponsorManager,
                             ReputationManager reputationManager,
                             DiscordManager discordManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dataManager = dataManager;
        this.sponsorManager = sponsorManager;
        this.reputationManager = reputationManager;
        this.discordManager = discordManager;
    }

    public void reportGrief(Player offender, String reason) {
        applyConfiguredPunishment("grief", offender, reason);
    }

    public void applyConfiguredPunishment(String type, Player offender, String reason) {
        if (offender == null) {
            return;
        }
        UUID sponsorUuid = sponsorManager.getSponsor(offender.getUniqueId());
        if (sponsorUuid != null) {
            // The penalty falls on the offender, not the sponsor. It runs before the enabled
            // check, so it applies even when the type is missing or disabled.
            reputationManager.applyPenalty(offender.getUniqueId(), -10);
        }

        ConfigurationSection section = configManager.getRawConfig().getConfigurationSection("punishments." + type);
        // A section without an enabled key counts as enabled.
        if (section == null || !section.getBoolean("enabled", true)) {
            return;
        }

        String offenderAction = section.getString("offender.action", "WARNING");
        String sponsorAction = section.getString("sponsor.action", "WARNING");
        // Reasons fall back to the caller's text; an empty duration makes TEMPBAN permanent.
        String offenderReason = section.getString("offender.reason", reason);
        String sponsorReason = section.getString("sponsor.reason", reason);
        String offenderDuration = section.getString("offender.duration", "");
        String sponsorDuration = section.getString("sponsor.duration", "");

        applyAction(offender, offenderAction, offenderReason, offenderDuration);

        if (sponsorUuid != null) {
            Player sponsor = Bukkit.getPlayer(sponsorUuid);
            if (sponsor != null) {
                applyAction(sponsor, sponsorAction, sponsorReason, sponsorDuration);
            }
        }

        // The stored record keeps the caller's reason, not the configured ones, and both actions
        // joined as, for example, "KICK,WARNING".
        storePunishment(offender.getUniqueId(), sponsorUuid, type, offenderAction, sponsorAction, reason);
        discordManager.sendPunishmentMessage(offender.getName(), sponsorUuid, reason);
    }

    private void applyAction(Player player, String action, String reason, String duration) {
        if (player == null) {
            return;
        }
        // Upper-casing lets config values such as "tempban" match.
        switch (action.toUpperCase()) {
            case "BAN" -> {
                Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), reason, null, null);
                player.kickPlayer(reason);
            }
            case "TEMPBAN" -> {
                long durationMillis = parseDuration(duration);
                // A blank duration parses to 0 and gives a null expiry, which makes the ban
                // permanent; "2h" gives an expiry 7,200,000 ms from now.
                Date expires = durationMillis > 0 ? Date.from(Instant.now().plusMillis(durationMillis)) : null;
                Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), reason, expires, null);
                player.kickPlayer(reason);
            }
            case "KICK" -> player.kickPlayer(reason);
            // Only a message is sent; nothing here records a mute.
            case "MUTE" -> player.sendMessage("You have been muted. Reason: " + reason);
            case "WARNING" -> player.sendMessage("Warning: " + reason);
            // Removes the punished player's own sponsor link, so when used as the sponsor action
            // it cuts the sponsor from their own sponsor. revoke needs both as online Players, so
            // nothing happens if that sponsor is offline.
            case "REMOVE_SPONSORSHIP" -> {
                UUID sponsorUuid = sponsorManager.getSponsor(player.getUniqueId());
                if (sponsorUuid != null) {
                    Player sponsorPlayer = Bukkit.getPlayer(sponsorUuid);
                    if (sponsorPlayer != null) {
                        sponsorManager.revoke(sponsorPlayer, player);
                    }
                }
            }
            case "REMOVE_WHITELIST" -> {
                // Clears the whitelist entry without kicking the player.
                Bukkit.getOfflinePlayer(player.getUniqueId()).setWhitelisted(false);
            }
            default -> player.sendMessage("Unknown punishment action: " + action);
        }
    }

    /**
     * Turns text like "30m" into milliseconds: 30 × 60,000 = 1,800,000. "ms" is tested first
     * because it also ends in "s"; a bare number is taken as milliseconds.
     */
    private long parseDuration(String value) {
        if (value == null || value.isBlank()) {
            return 0;
        }
        String normalized = value.trim().toLowerCase();
        if (normalized.endsWith("ms")) {
            return Long.parseLong(normalized.substring(0, normalized.length() - 2));
        }
        long multiplier = 1L;
        if (normalized.endsWith("s")) {
            multiplier = 1000L;
        } else if (normalized.endsWith("m")) {
            multiplier = 60_000L;
        } else if (normalized.endsWith("h")) {
            multiplier = 3_600_000L;
        } else if (normalized.endsWith("d")) {
            multiplier = 86_400_000L;
        } else if (normalized.endsWith("w")) {
            multiplier = 604_800_000L;
        }
        // All non-digits are dropped, so "1.5h" becomes 15 hours; text with no digits, such as
        // "d", makes parseLong throw NumberFormatException.
        String number = normalized.replaceAll("[^0-9]", "");
        return Long.parseLong(number) * multiplier;
    }

    private void storePunishment(UUID playerUuid, UUID sponsorUuid, String type, String offenderAction, String sponsorAction, String reason) {
        // A null sponsor is stored when the offender had none; the timestamp is ISO-8601 text from
        // Instant.toString.
        dataManager.addPunishment(playerUuid.toString(), sponsorUuid != null ? sponsorUuid.toString() : null, type, reason, offenderAction + "," + sponsorAction, Instant.now().toString());
    }
}
