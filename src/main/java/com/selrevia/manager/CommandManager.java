/*
 * Handles the /sponsor command. onCommand reads the first argument as a subcommand and checks who
 * may run it. It resolves player arguments, hands the work to the sponsor, onboarding, punishment,
 * reputation and config managers, and tells the sender the outcome. Player-only subcommands use
 * the sender cast once at the top, and admin subcommands check the selrevia.admin permission.
 * Admin commands that work on offline players turn names or UUID strings into UUIDs through
 * resolveUuid, while invite, revoke, info and the report forms look the target up among online
 * players.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor for the sponsor command. register binds it, and one instance holds the managers it
 * delegates to.
 */
public class CommandManager implements CommandExecutor {

    private final SelreViaPlugin plugin;
    private final SponsorManager sponsorManager;
    private final OnboardingManager onboardingManager;
    private final PunishmentManager punishmentManager;
    private final ReputationManager reputationManager;
    private final ConfigManager configManager;

    public CommandManager(SelreViaPlugin plugin,
                          SponsorManager sponsorManager,
                          OnboardingManager onboardingManager,
                          PunishmentManager punishmentManager,
                          ReputationManager reputationManager,
                          ConfigManager configManager) {
        this.plugin = plugin;
        this.sponsorManager = sponsorManager;
        this.onboardingManager = onboardingManager;
        this.punishmentManager = punishmentManager;
        this.reputationManager = reputationManager;
        this.configManager = configManager;
    }

    public void register() {
        // getCommand returns null for a command not declared in the plugin's plugin.yml, so this
        // assumes sponsor is declared there.
        plugin.getCommand("sponsor").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Null for the console and other non-player senders. Each player-only branch checks this
        // before using it.
        Player player = sender instanceof Player ? (Player) sender : null;

        // No arguments, or help, shows the help page. This also keeps the args[0] lookup below
        // from running on an empty array.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sender.sendMessage(buildHelpMessage());
            return true;
        }

        // Subcommand names match case-insensitively, e.g. INVITE and invite both reach the invite
        // branch.
        switch (args[0].toLowerCase()) {
            case "invite" -> {
                if (player == null) {
                    sender.sendMessage("Only players can use this command.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("Usage: /sponsor invite <player>");
                    return true;
                }
                // Bukkit.getPlayer matches online players only, so naming an offline player
                // reports Player not found.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                boolean invited = sponsorManager.invite(player, target);
                sender.sendMessage(invited ? "Invite sent." : "Invite failed.");
            }
            case "accept" -> {
                if (player == null) {
                    sender.sendMessage("Only players can use this command.");
                    return true;
                }
                boolean accepted = sponsorManager.accept(player);
                sender.sendMessage(accepted ? "Sponsorship accepted." : "You do not have a pending invitation.");
            }
            case "info" -> {
                if (player == null) {
                    sender.sendMessage("Console cannot view personal sponsor info.");
                    return true;
                }
                // With no second argument the sender views their own info; with one, they view the
                // named online player's info.
                Player target = args.length > 1 ? Bukkit.getPlayer(args[1]) : player;
                if (target == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                sender.sendMessage("Sponsor info for " + target.getName());
                sender.sendMessage(sponsorManager.getSponsorInfo(target.getUniqueId()));
                sender.sendMessage("Reputation: " + reputationManager.getReputation(target.getUniqueId()));
            }
            case "history" -> {
                if (player == null) {
                    sender.sendMessage("Console cannot view personal sponsor history.");
                    return true;
                }
                sender.sendMessage("Sponsor chain:\n" + sponsorManager.getSponsorChain(player.getUniqueId()));
            }
            case "revoke" -> {
                if (player == null) {
                    sender.sendMessage("Only players can use this command.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("Usage: /sponsor revoke <player>");
                    return true;
                }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                boolean revoked = sponsorManager.revoke(player, target);
                sender.sendMessage(revoked ? "Sponsorship revoked." : "You cannot revoke that sponsorship.");
            }
            case "set" -> {
                // Admin subcommands check permission instead of whether the sender is a player, so
                // the console can run them.
                if (!sender.hasPermission("selrevia.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("Usage: /sponsor set <player> <sponsor>");
                    return true;
                }
                // Both names go through resolveUuid, so set, bypass and remove can target players
                // who are offline or are given as a UUID.
                UUID targetUuid = resolveUuid(args[1]);
                UUID sponsorUuid = resolveUuid(args[2]);
                if (targetUuid == null || sponsorUuid == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                boolean set = sponsorManager.setSponsor(targetUuid, sponsorUuid);
                sender.sendMessage(set ? "Sponsor set." : "Failed to set sponsor.");
            }
            case "bypass" -> {
                if (!sender.hasPermission("selrevia.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("Usage: /sponsor bypass <player>");
                    return true;
                }
                UUID targetUuid = resolveUuid(args[1]);
                if (targetUuid == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                // The bypass is recorded by UUID first. Live restrictions can only be lifted
                // through a player object, so they are removed here only when the target is
                // online.
                onboardingManager.bypass(targetUuid);
                Player targetPlayer = Bukkit.getPlayer(targetUuid);
                if (targetPlayer != null) {
                    onboardingManager.removeRestrictions(targetPlayer);
                    sender.sendMessage("Bypass applied.");
                } else {
                    sender.sendMessage("Player is offline; bypass applied in memory when they join.");
                }
            }
            case "remove" -> {
                if (!sender.hasPermission("selrevia.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("Usage: /sponsor remove <player>");
                    return true;
                }
                UUID targetUuid = resolveUuid(args[1]);
                if (targetUuid == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                boolean removed = sponsorManager.removeSponsor(targetUuid);
                sender.sendMessage(removed ? "Sponsorship removed." : "Failed to remove sponsorship.");
            }
            case "report" -> {
                if (!sender.hasPermission("selrevia.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                // Requires a type and a player. With exactly three arguments the joined reason is
                // an empty string.
                if (args.length < 3) {
                    sender.sendMessage("Usage: /sponsor report <grief|stealing|harassment> <player> <reason>");
                    return true;
                }
                // Unrecognised type words fall back to grief, e.g. /sponsor report theft Steve
                // records grief.
                String type = normalizePunishmentType(args[1]);
                Player offender = Bukkit.getPlayer(args[2]);
                if (offender == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                // Words from index 3 onward form the reason, e.g. the args report, grief, Steve,
                // broke, door give the reason broke door.
                String reason = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
                punishmentManager.applyConfiguredPunishment(type, offender, reason);
                sender.sendMessage("Punishment report processed.");
            }
            case "reportgrief", "reportstealing", "reportharassment" -> {
                if (!sender.hasPermission("selrevia.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("Usage: /sponsor " + args[0].toLowerCase() + " <player> <reason>");
                    return true;
                }
                Player offender = Bukkit.getPlayer(args[1]);
                if (offender == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                // Everything after the player name is both the reason and a place to look for a
                // type word. For /sponsor reportgrief Steve stealing items, resolvePunishmentType
                // finds stealing before it falls back to the command name, and the reason is
                // stealing items.
                String[] reportArgs = Arrays.copyOfRange(args, 2, args.length);
                String type = resolvePunishmentType(args[0], reportArgs);
                String reason = String.join(" ", reportArgs);
                punishmentManager.applyConfiguredPunishment(type, offender, reason);
                sender.sendMessage("Punishment report processed.");
            }
            case "punishments" -> {
                // Reads every stored record from the DataManager reached through the plugin. Each
                // record's player value is parsed as a UUID to look up the offender's name for
                // display.
                List<Map<String, Object>> records = plugin.getDataManager().getPunishments();
                if (records.isEmpty()) {
                    sender.sendMessage("No punishments recorded.");
                }
                for (Map<String, Object> record : records) {
                    String offender = Bukkit.getOfflinePlayer(UUID.fromString((String) record.get("player"))).getName();
                    sender.sendMessage(record.get("date") + " " + record.get("type") + " " + offender + ": " + record.get("reason"));
                }
            }
            case "reload" -> {
                if (!sender.hasPermission("selrevia.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                configManager.reload();
                sender.sendMessage("Configuration reloaded.");
            }
            default -> sender.sendMessage("Unknown subcommand.");
        }
        return true;
    }

    /**
     * The § codes set Minecraft chat colours: §a for the heading, §7 for each command and §8 for
     * its description. The lines are joined with newlines into one message.
     */
    public static String buildHelpMessage() {
        return String.join("\n",
                "§aSelreVia Commands:",
                "§7/sponsor help §8- Show this help page",
                "§7/sponsor invite <player> §8- Send a sponsorship invite",
                "§7/sponsor accept §8- Accept a pending sponsorship invite",
                "§7/sponsor info [player] §8- View sponsor information",
                "§7/sponsor history §8- View sponsor chain history",
                "§7/sponsor revoke <player> §8- Revoke a sponsorship",
                "§7/sponsor set <player> <sponsor> §8- Admin: set a sponsor",
                "§7/sponsor bypass <player> §8- Admin: bypass onboarding restrictions",
                "§7/sponsor remove <player> §8- Admin: remove a sponsor",
                "§7/sponsor report <grief|stealing|harassment> <player> <reason> §8- Report a punishment case",
                "§7/sponsor reportgrief <player> <reason> §8- Quick grief report",
                "§7/sponsor reportstealing <player> <reason> §8- Quick stealing report",
                "§7/sponsor reportharassment <player> <reason> §8- Quick harassment report",
                "§7/sponsor punishments §8- View punishment history",
                "§7/sponsor reload §8- Admin: reload config"
        );
    }

    /**
     * Accepts either a UUID string or a player name. A valid UUID string is returned as parsed;
     * otherwise an exact online-name match is tried, then the server's offline-player lookup by
     * name. Null or blank input returns null.
     */
    private UUID resolveUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            Player online = Bukkit.getPlayerExact(value);
            if (online != null) {
                return online.getUniqueId();
            }
            return Bukkit.getOfflinePlayer(value).getUniqueId();
        }
    }

    /**
     * Maps a type word, with or without the report prefix, to grief, stealing or harassment. It
     * trims and ignores case, so " Stealing " gives stealing, and null, blank or unknown text
     * gives grief.
     */
    public static String normalizePunishmentType(String value) {
        if (value == null || value.isBlank()) {
            return "grief";
        }
        String normalized = value.trim().toLowerCase();
        return switch (normalized) {
            case "reportgrief", "grief" -> "grief";
            case "reportstealing", "stealing" -> "stealing";
            case "reportharassment", "harassment" -> "harassment";
            default -> "grief";
        };
    }

    /**
     * Scans args in order and returns the first one that equals grief, stealing or harassment
     * after trimming and lowercasing. Only if none matches does the command name decide, with
     * grief for any unrecognised name. Null args and null entries are treated as no match.
     */
    public static String resolvePunishmentType(String commandName, String[] args) {
        String normalizedCommand = commandName == null ? "" : commandName.toLowerCase();
        if (args != null) {
            for (String arg : args) {
                String normalized = arg == null ? "" : arg.trim().toLowerCase();
                if ("grief".equals(normalized) || "stealing".equals(normalized) || "harassment".equals(normalized)) {
                    return normalized;
                }
            }
        }
        return switch (normalizedCommand) {
            case "reportgrief" -> "grief";
            case "reportstealing" -> "stealing";
            case "reportharassment" -> "harassment";
            default -> "grief";
        };
    }
}
