/*
 * Enforces the restricted state through Bukkit events. Joining hands the player to
 * OnboardingManager, which may apply or lift the restriction. Every other handler asks
 * RestrictionManager whether the acting player is restricted and, if so, cancels the event or
 * undoes the move; chat and command attempts also get a message back. All checks read the same
 * per-player flag that RestrictionManager.apply sets, so these handlers block nothing for a player
 * that apply was never run for. register must be called once before any handler receives events.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class ListenerManager implements Listener {
    private final SelreViaPlugin plugin;
    private final SponsorManager sponsorManager;
    private final OnboardingManager onboardingManager;
    private final RestrictionManager restrictionManager;
    private final PunishmentManager punishmentManager;

    public ListenerManager(SelreViaPlugin plugin,
                           SponsorManager sponsorManager,
                           OnboardingManager onboardingManager,
                           RestrictionManager restrictionManager,
                           PunishmentManager punishmentManager) {
        this.plugin = plugin;
        this.sponsorManager = sponsorManager;
        this.onboardingManager = onboardingManager;
        this.restrictionManager = restrictionManager;
        this.punishmentManager = punishmentManager;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Runs on every join, so the restricted or released state is recomputed from current
        // sponsor data and config each time the player logs in.
        onboardingManager.applyRestrictions(event.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            // Setting the destination back to the origin, rather than cancelling, holds the player
            // at the old position and facing while the event still completes.
            event.setTo(event.getFrom());
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only attacks made by a restricted player are cancelled; damage dealt to a restricted
        // player is not checked here.
        if (event.getDamager() instanceof Player player && restrictionManager.isRestricted(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && restrictionManager.isRestricted(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPickup(PlayerPickupItemEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("You are restricted until you accept sponsorship.");
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (restrictionManager.isRestricted(event.getPlayer())) {
            // Lowercasing makes the match case-insensitive. Because it is a prefix match, anything
            // that starts with these texts, such as "/sponsor information", also passes.
            String command = event.getMessage().toLowerCase();
            if (!command.startsWith("/sponsor accept") && !command.startsWith("/sponsor info")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage("Only /sponsor accept and /sponsor info are allowed while restricted.");
            }
        }
    }

}
