/*
 * Keeps sponsor links. Each player's profile in DataManager holds at most one sponsor UUID, so the
 * links form a player-to-sponsor graph. invite stores a pending invite, and accept turns it into a
 * sponsorship and lifts restrictions. revoke and removeSponsor clear the link and reapply
 * restrictions, and setSponsor assigns a sponsor directly. Every path that adds a link first
 * rebuilds the graph from players.yml and rejects the link if wouldCreateCycle finds a loop.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class SponsorManager {
    private final SelreViaPlugin plugin;
    private final ConfigManager configManager;
    private final DataManager dataManager;
    private final ReputationManager reputationManager;

    public SponsorManager(SelreViaPlugin plugin, ConfigManager configManager, DataManager dataManager, ReputationManager reputationManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dataManager = dataManager;
        this.reputationManager = reputationManager;
    }

    public boolean invite(Player sponsor, Player invited) {
        if (sponsor == null || invited == null || sponsor.getUniqueId().equals(invited.getUniqueId())) {
            return false;
        }
        // An already sponsored player cannot be invited, but a pending invite can be replaced by a
        // newer one.
        if (hasSponsor(invited.getUniqueId())) {
            return false;
        }
        // The reputation floor applies only when reputation is enabled.
        if (configManager.reputationEnabled() && reputationManager.getReputation(sponsor.getUniqueId()) < configManager.minimumToSponsor()) {
            return false;
        }
        if (wouldCreateCycle(buildGraph(), sponsor.getUniqueId(), invited.getUniqueId())) {
            return false;
        }
        // Deleting first keeps at most one invite per invited player, so the latest sponsor wins.
        deletePendingInvite(invited.getUniqueId());
        insertPendingInvite(invited.getUniqueId(), sponsor.getUniqueId());
        invited.sendMessage("You have been sponsored by " + sponsor.getName() + ".");
        invited.sendMessage("Use /sponsor accept to become a verified player.");
        sponsor.sendMessage("You invited " + invited.getName() + " to become sponsored.");
        return true;
    }

    public boolean accept(Player player) {
        if (!hasPendingInvite(player.getUniqueId())) {
            return false;
        }
        UUID sponsorUuid = getPendingSponsor(player.getUniqueId());
        if (sponsorUuid == null || sponsorUuid.equals(player.getUniqueId())) {
            return false;
        }
        // Checked again because links may have changed since the invite was made.
        if (wouldCreateCycle(buildGraph(), sponsorUuid, player.getUniqueId())) {
            return false;
        }
        // The profile, with the sponsor and current reputation, is written before the sponsorship
        // row, and its join-date slot gets the current time.
        savePlayerRecord(player.getUniqueId(), player.getName(), sponsorUuid, "Sponsored Player", reputationManager.getReputation(player.getUniqueId()));
        insertSponsorship(sponsorUuid, player.getUniqueId());
        deletePendingInvite(player.getUniqueId());
        Player sponsor = Bukkit.getPlayer(sponsorUuid);
        if (sponsor != null) {
            sponsor.sendMessage(player.getName() + " accepted your sponsorship.");
        }
        plugin.getOnboardingManager().removeRestrictions(player);
        return true;
    }

    public boolean revoke(Player sponsor, Player target) {
        if (sponsor == null || target == null) {
            return false;
        }
        UUID targetSponsor = getSponsor(target.getUniqueId());
        // Only the current sponsor may revoke.
        if (targetSponsor == null || !targetSponsor.equals(sponsor.getUniqueId())) {
            return false;
        }
        markSponsorshipRevoked(targetSponsor, target.getUniqueId());
        clearSponsor(target.getUniqueId());
        // With the sponsor cleared, applyRestrictions puts the target back into unverified mode
        // when a sponsor is required.
        plugin.getOnboardingManager().applyRestrictions(target);
        return true;
    }

    public boolean setSponsor(UUID targetUuid, UUID sponsorUuid) {
        if (targetUuid == null || sponsorUuid == null || targetUuid.equals(sponsorUuid)) {
            return false;
        }
        UUID existingSponsor = getSponsor(targetUuid);
        // Asking for the same sponsor again returns true without writing anything.
        if (existingSponsor != null && existingSponsor.equals(sponsorUuid)) {
            return true;
        }
        if (wouldCreateCycle(buildGraph(), sponsorUuid, targetUuid)) {
            return false;
        }
        // The old link is marked revoked only after the cycle check passes, so a rejected change
        // leaves it intact.
        if (existingSponsor != null) {
            markSponsorshipRevoked(existingSponsor, targetUuid);
        }
        savePlayerRecord(targetUuid, Bukkit.getOfflinePlayer(targetUuid).getName(), sponsorUuid, "Sponsored Player", reputationManager.getReputation(targetUuid));
        insertSponsorship(sponsorUuid, targetUuid);
        Player target = Bukkit.getPlayer(targetUuid);
        if (target != null) {
            plugin.getOnboardingManager().removeRestrictions(target);
        }
        return true;
    }

    public boolean removeSponsor(UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }
        UUID existingSponsor = getSponsor(playerUuid);
        if (existingSponsor != null) {
            markSponsorshipRevoked(existingSponsor, playerUuid);
        }
        // Returns true even when there was no sponsor; clearSponsor still rewrites the profile.
        clearSponsor(playerUuid);
        Player player = Bukkit.getPlayer(playerUuid);
        if (player != null) {
            plugin.getOnboardingManager().applyRestrictions(player);
        }
        return true;
    }

    public boolean hasSponsor(UUID playerUuid) {
        return getSponsor(playerUuid) != null;
    }

    public UUID getSponsor(UUID playerUuid) {
        Map<String, Object> profile = dataManager.getPlayerProfile(playerUuid);
        Object sponsor = profile.get("sponsor");
        // An absent or blank value means no sponsor; any other text must parse as a UUID, or
        // fromString throws.
        if (sponsor == null || sponsor.toString().isBlank()) {
            return null;
        }
        return UUID.fromString(sponsor.toString());
    }

    /**
     * Lists the player and then each ancestor sponsor, one name per line. The visited set and the
     * check against the start stop loops. With A sponsored by B and B by A, the result is
     * "A\nB\n"; with A sponsored by B, B by C and C by B, it lists A, B and C.
     */
    public String getSponsorChain(UUID playerUuid) {
        StringBuilder chain = new StringBuilder();
        UUID current = playerUuid;
        Set<UUID> visited = new HashSet<>();
        while (current != null && visited.add(current)) {
            chain.append(Bukkit.getOfflinePlayer(current).getName()).append("\n");
            current = getSponsor(current);
            if (current != null && current.equals(playerUuid)) {
                break;
            }
        }
        return chain.toString();
    }

    public String getSponsorInfo(UUID playerUuid) {
        UUID sponsorUuid = getSponsor(playerUuid);
        if (sponsorUuid == null) {
            return "No sponsor found.";
        }
        return "Sponsor: " + Bukkit.getOfflinePlayer(sponsorUuid).getName();
    }

    private void savePlayerRecord(UUID playerUuid, String username, UUID sponsorUuid, String trustLevel, int reputation) {
        dataManager.setPlayerProfile(playerUuid, username, sponsorUuid.toString(), trustLevel, reputation, Instant.now().toString());
    }

    private void insertSponsorship(UUID sponsorUuid, UUID sponsoredUuid) {
        dataManager.saveSponsorship(sponsorUuid.toString(), sponsoredUuid.toString());
    }

    private void deletePendingInvite(UUID playerUuid) {
        dataManager.removeInvite(playerUuid.toString());
    }

    private void insertPendingInvite(UUID playerUuid, UUID sponsorUuid) {
        // The expiry is recorded as 86,400 seconds, or 24 hours, after creation.
        dataManager.saveInvite(playerUuid.toString(), sponsorUuid.toString(), Instant.now().toString(), Instant.now().plusSeconds(86_400).toString());
    }

    private boolean hasPendingInvite(UUID playerUuid) {
        // An invite counts as pending when DataManager's map for it holds a sponsor key.
        return dataManager.getInvite(playerUuid.toString()).containsKey("sponsor");
    }

    private UUID getPendingSponsor(UUID playerUuid) {
        Map<String, Object> invite = dataManager.getInvite(playerUuid.toString());
        Object sponsor = invite.get("sponsor");
        if (sponsor == null || sponsor.toString().isBlank()) {
            return null;
        }
        return UUID.fromString(sponsor.toString());
    }

    private void markSponsorshipRevoked(UUID sponsorUuid, UUID sponsoredUuid) {
        dataManager.revokeSponsorship(sponsorUuid.toString(), sponsoredUuid.toString());
    }

    private void clearSponsor(UUID playerUuid) {
        // The trust level drops to Unverified, reputation is kept and the join-date slot is reset
        // to now.
        dataManager.setPlayerProfile(playerUuid, Bukkit.getOfflinePlayer(playerUuid).getName(), null, "Unverified", reputationManager.getReputation(playerUuid), Instant.now().toString());
    }

    /**
     * The graph maps each player to their sponsor. The walk goes up from the proposed sponsor;
     * finding the candidate as the sponsor or one of its ancestors means the new link would close
     * a loop. Example: with B sponsored by A, sponsor B and candidate A visit B, then A, and
     * return true. Null or equal arguments count as a cycle.
     */
    public static boolean wouldCreateCycle(Map<UUID, UUID> graph, UUID sponsor, UUID candidate) {
        if (sponsor == null || candidate == null || sponsor.equals(candidate)) {
            return true;
        }
        Map<UUID, Boolean> visited = new HashMap<>();
        UUID current = sponsor;
        while (current != null) {
            // Reaching an existing loop that does not contain the candidate ends the walk with
            // false.
            if (visited.containsKey(current)) {
                return false;
            }
            visited.put(current, true);
            if (current.equals(candidate)) {
                return true;
            }
            current = graph.get(current);
        }
        return false;
    }

    public Map<UUID, UUID> buildGraph() {
        Map<UUID, UUID> graph = new HashMap<>();
        // Rebuilt from players.yml on every call. Each key must be a UUID string or fromString
        // throws, and players without a sponsor are left out.
        ConfigurationSection players = dataManager.get("players.yml").getConfigurationSection("players");
        if (players != null) {
            for (String key : players.getKeys(false)) {
                UUID playerUuid = UUID.fromString(key);
                UUID sponsor = getSponsor(playerUuid);
                if (sponsor != null) {
                    graph.put(playerUuid, sponsor);
                }
            }
        }
        return graph;
    }
}
