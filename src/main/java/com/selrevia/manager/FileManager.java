package com.selrevia.manager;

import com.selrevia.SelreViaPlugin;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * FileManager reads and writes SelreVia's YAML data files
 * (players.yml, sponsorships.yml, pending_invites.yml, punishments.yml)
 * in the plugin's data folder.
 */
public class FileManager {

    private final SelreViaPlugin plugin;

    public FileManager(SelreViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads a data file, writing it empty first when it is not there yet.
     */
    public YamlConfiguration load(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            save(fileName, new YamlConfiguration());
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Saves a data file; a failure is logged, not thrown.
     */
    public void save(String fileName, YamlConfiguration config) {
        try {
            config.save(new File(plugin.getDataFolder(), fileName));
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + fileName + ": " + e.getMessage());
        }
    }
}
