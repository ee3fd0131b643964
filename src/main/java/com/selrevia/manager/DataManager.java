/*
 * Keeps the plugin's YAML data files in an in-memory cache keyed by file name, loading and writing
 * them through FileManager. initialize preloads the four data files, and get loads any other file
 * on first use. The typed methods for player profiles, sponsorships, pending invites and
 * punishments each edit or read one file under a fixed root key. Every edit saves its file right
 * away, while saveAll at shutdown writes back every cached file. Reads return new maps or lists,
 * which are empty when nothing is stored.
 */
package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * DataManager abstracts all data storage operations for SelreVia.
 * It loads/saves YAML files through FileManager and provides typed access
 * for each configuration category.
 */
public class DataManager {

    private final SelreViaPlugin plugin;
    private final FileManager fileManager;

    // Cache of loaded YAML files
    private final Map<String, YamlConfiguration> configs = new HashMap<>();

    public DataManager(SelreViaPlugin plugin, FileManager fileManager) {
        this.plugin = plugin;
        this.fileManager = fileManager;
    }

    /**
     * Loads all data files into memory at startup.
     */
    public void initialize() {
        load("players.yml");
        load("sponsorships.yml");
        load("pending_invites.yml");
        load("punishments.yml");
    }

    /**
     * Loads a file and caches it.
     */
    public YamlConfiguration load(String fileName) {
        // Reads from disk every time and replaces any cached copy, discarding unsaved in-memory
        // changes to that file.
        YamlConfiguration config = fileManager.load(fileName);
        configs.put(fileName, config);
        return config;
    }

    /**
     * Gets a cached file. If not loaded, loads it automatically.
     */
    public YamlConfiguration get(String fileName) {
        // computeIfAbsent loads a file at most once while it stays cached. Later calls return the
        // same object, so edits made through it are seen by every caller.
        return configs.computeIfAbsent(fileName, fileManager::load);
    }

    /**
     * Saves all loaded files.
     */
    public void saveAll() {
        for (Map.Entry<String, YamlConfiguration> entry : configs.entrySet()) {
            fileManager.save(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Saves a single file.
     */
    public void save(String fileName) {
        // A file that is not in the cache is skipped without any message.
        YamlConfiguration config = configs.get(fileName);
        if (config != null) {
            fileManager.save(fileName, config);
        }
    }

    // =========================================================
    // PLAYER DATA
    // =========================================================

    public void setPlayerProfile(UUID uuid, String name, String sponsor,
                                 String trustLevel, int reputation, String joinDate) {

        YamlConfiguration cfg = get("players.yml");
        // Each profile sits under players.<uuid>, so calling this again for the same player
        // overwrites all five fields.
        String path = "players." + uuid.toString();

        cfg.set(path + ".name", name);
        cfg.set(path + ".sponsor", sponsor);
        cfg.set(path + ".trust-level", trustLevel);
        cfg.set(path + ".reputation", reputation);
        cfg.set(path + ".join-date", joinDate);

        save("players.yml");
    }

    public Map<String, Object> getPlayerProfile(UUID uuid) {
        YamlConfiguration cfg = get("players.yml");
        String path = "players." + uuid.toString();

        // An unknown player yields an empty map rather than null, so callers check isEmpty.
        if (!cfg.contains(path)) {
            return new HashMap<>();
        }

        Map<String, Object> data = new HashMap<>();
        data.put("name", cfg.getString(path + ".name"));
        data.put("sponsor", cfg.getString(path + ".sponsor"));
        data.put("trust-level", cfg.getString(path + ".trust-level"));
        // getInt gives 0 when the reputation key is missing under an existing profile.
        data.put("reputation", cfg.getInt(path + ".reputation"));
        data.put("join-date", cfg.getString(path + ".join-date"));

        return data;
    }

    // =========================================================
    // SPONSORSHIPS
    // =========================================================

    public void saveSponsorship(String sponsorUuid, String sponsoredUuid) {

        YamlConfiguration cfg = get("sponsorships.yml");

        // Sponsored UUIDs are listed under sponsorships.<sponsor>.sponsored. The contains check
        // keeps each UUID listed once, e.g. saving the same pair twice leaves one entry.
        String path = "sponsorships." + sponsorUuid + ".sponsored";

        List<String> sponsored = cfg.getStringList(path);

        if (!sponsored.contains(sponsoredUuid)) {
            sponsored.add(sponsoredUuid);
            cfg.set(path, sponsored);
        }

        save("sponsorships.yml");
    }

    public void revokeSponsorship(String sponsorUuid, String sponsoredUuid) {

        YamlConfiguration cfg = get("sponsorships.yml");

        String path = "sponsorships." + sponsorUuid + ".sponsored";

        List<String> sponsored = cfg.getStringList(path);

        // Removing a UUID that is not listed leaves the list unchanged, but the list is still
        // written back and the file saved.
        sponsored.remove(sponsoredUuid);

        cfg.set(path, sponsored);

        save("sponsorships.yml");
    }

    // =========================================================
    // PENDING INVITATIONS
    // =========================================================

    public void saveInvite(String playerUuid, String sponsorUuid,
                           String created, String expires) {

        YamlConfiguration cfg = get("pending_invites.yml");

        // Invites are keyed by the invited player's UUID, so a player holds at most one pending
        // invite and a new invite replaces the old one.
        String path = "invites." + playerUuid;

        cfg.set(path + ".sponsor", sponsorUuid);
        cfg.set(path + ".created", created);
        cfg.set(path + ".expires", expires);

        save("pending_invites.yml");
    }

    public void removeInvite(String playerUuid) {

        YamlConfiguration cfg = get("pending_invites.yml");

        // Setting the path to null deletes that player's whole invite section, including sponsor,
        // created and expires.
        cfg.set("invites." + playerUuid, null);

        save("pending_invites.yml");
    }

    public Map<String, Object> getInvite(String playerUuid) {

        YamlConfiguration cfg = get("pending_invites.yml");

        String path = "invites." + playerUuid;

        // A missing invite yields an empty map instead of null.
        if (!cfg.contains(path)) return new HashMap<>();

        Map<String, Object> data = new HashMap<>();

        data.put("sponsor", cfg.getString(path + ".sponsor"));
        data.put("created", cfg.getString(path + ".created"));
        data.put("expires", cfg.getString(path + ".expires"));

        return data;
    }

    // =========================================================
    // PUNISHMENTS
    // =========================================================

    public void addPunishment(String playerUuid, String sponsorUuid,
                              String type, String reason,
                              String duration, String date) {

        YamlConfiguration cfg = get("punishments.yml");

        // A random UUID key gives each record its own section, so repeated reports for the same
        // player and type never overwrite each other.
        String path = "punishments." + UUID.randomUUID();

        cfg.set(path + ".type", type);
        cfg.set(path + ".reason", reason);
        cfg.set(path + ".duration", duration);
        cfg.set(path + ".date", date);
        cfg.set(path + ".player", playerUuid);

        // The sponsor key is written only when a sponsor is given.
        if (sponsorUuid != null)
            cfg.set(path + ".sponsor", sponsorUuid);

        save("punishments.yml");
    }

    public List<Map<String, Object>> getPunishments() {

        YamlConfiguration cfg = get("punishments.yml");

        List<Map<String, Object>> records = new ArrayList<>();

        ConfigurationSection section = cfg.getConfigurationSection("punishments");

        if (section == null) return records;

        // Only player, type, reason and date are copied into each map; duration and sponsor stay
        // in the file.
        for (String id : section.getKeys(false)) {
            Map<String, Object> data = new HashMap<>();

            data.put("player", section.getString(id + ".player"));
            data.put("type", section.getString(id + ".type"));
            data.put("reason", section.getString(id + ".reason"));
            data.put("date", section.getString(id + ".date"));

            records.add(data);
        }

        return records;
    }

}
