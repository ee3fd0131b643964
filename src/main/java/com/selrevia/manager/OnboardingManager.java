/*
 * Puts a player into or out of unverified mode. applyRestrictions releases admins and bypassed
 * players. When the config requires a sponsor and none is stored, it adds lasting slowness,
 * optional blindness, an optional freeze through RestrictionManager and a lobby teleport; it
 * releases everyone else. removeRestrictions is the shared undo path, which SponsorManager also
 * calls when a sponsorship is made.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class OnboardingManager {
    private final SelreViaPlugin plugin;
    private final ConfigManager configManager;
    private final SponsorManager sponsorManager;
    private final RestrictionManager restrictionManager;

    // Players released by /sponsor bypass, kept in memory only
    private final Set<UUID> bypassed = new HashSet<>();

    public OnboardingManager(SelreViaPlugin plugin,
                             ConfigManager configManager,
                             SponsorManager sponsorManager,
                             RestrictionManager restrictionManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.sponsorManager = sponsorManager;
        this.restrictionManager = restrictionManager;
    }

    public void applyRestrictions(Player player) {
        if (player == null) {
            return;
        }
        // Admin permission and bypass take priority over the sponsor check, and they still clear
        // any leftover effects or freeze.
        if (player.hasPermission("selrevia.admin") || bypassed.contains(player.getUniqueId())) {
            removeRestrictions(player);
            return;
        }

        if (configManager.requireSponsor() && !sponsorManager.hasSponsor(player.getUniqueId())) {
            if (configManager.blindnessEnabled()) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 0, false, false));
            }
            // The amplifier is zero-based, so slownessLevel 1 gives amplifier 0 and 3 gives 2;
            // values of 0 or below clamp to 0. Slowness is applied even when freezing is off.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, Math.max(0, configManager.slownessLevel() - 1), false, false));
            if (configManager.freezePlayer()) {
                // Only this call sets the flag that ListenerManager checks, so with freezing off
                // the player is slowed but can still act.
                restrictionManager.apply(player);
            }
            teleportToLobby(player);
            player.sendMessage("You are in unverified mode. Accept a sponsorship request with /sponsor accept.");
        } else {
            removeRestrictions(player);
        }
    }

    public void bypass(UUID playerUuid) {
        // Only records the UUID; an online player stays restricted until applyRestrictions next
        // runs for them.
        bypassed.add(playerUuid);
    }

    public void removeRestrictions(Player player) {
        if (player == null) {
            return;
        }
        player.removePotionEffect(PotionEffectType.BLINDNESS);
        player.removePotionEffect(PotionEffectType.SLOW);
        restrictionManager.remove(player);
    }

    public void teleportToLobby(Player player) {
        if (!configManager.onboardingEnabled()) {
            return;
        }
        // A world name that matches no loaded world skips the teleport without any message.
        if (Bukkit.getWorld(configManager.onboardingWorld()) == null) {
            return;
        }
        Location loc = new Location(Bukkit.getWorld(configManager.onboardingWorld()), configManager.onboardingX(), configManager.onboardingY(), configManager.onboardingZ());
        player.teleportAsync(loc);
    }

}
