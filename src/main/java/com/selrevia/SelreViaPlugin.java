/*
 * Boots the plugin's subsystems when the server enables it and saves data when the server disables
 * it. onEnable builds each manager by hand and passes earlier managers into the constructors of
 * later ones, so the construction order is the dependency order. It then hooks the sponsor command
 * and the listeners into the server and restricts players who are already online. The getters
 * expose the managers to other code that holds the plugin, such as CommandManager reading the
 * DataManager. All state lives in the manager fields, which stay null until onEnable reaches them.
 */
package com.selrevia;

import com.selrevia.manager.CommandManager;
import com.selrevia.manager.ConfigManager;
import com.selrevia.manager.DataManager;
import com.selrevia.manager.DiscordManager;
import com.selrevia.manager.FileManager;
import com.selrevia.manager.ListenerManager;
import com.selrevia.manager.OnboardingManager;
import com.selrevia.manager.PunishmentManager;
import com.selrevia.manager.ReputationManager;
import com.selrevia.manager.RestrictionManager;
import com.selrevia.manager.SponsorManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for SelreVia.
 * Manages all subsystems and coordinates plugin lifecycle.
 */
public class SelreViaPlugin extends JavaPlugin {

    /**
     * These are filled in onEnable. Before that, or if enabling stops part way, the later fields
     * stay null and their getters return null.
     */
    private ConfigManager configManager;
    private FileManager fileManager;
    private DataManager dataManager;
    private ReputationManager reputationManager;
    private SponsorManager sponsorManager;
    private OnboardingManager onboardingManager;
    private RestrictionManager restrictionManager;
    private PunishmentManager punishmentManager;
    private DiscordManager discordManager;
    private CommandManager commandManager;
    private ListenerManager listenerManager;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Initialize managers in dependency order
        configManager = new ConfigManager(this);
        // FileManager must exist before DataManager, because DataManager loads and saves its YAML
        // files through it.
        fileManager = new FileManager(this);
        dataManager = new DataManager(this, fileManager);
        // initialize caches the four data files now, before any manager that reads player,
        // sponsorship, invite or punishment data is constructed.
        dataManager.initialize();

        reputationManager = new ReputationManager(this, configManager, dataManager);
        sponsorManager = new SponsorManager(this, configManager, dataManager, reputationManager);
        restrictionManager = new RestrictionManager(this);
        onboardingManager = new OnboardingManager(this, configManager, sponsorManager, restrictionManager);
        discordManager = new DiscordManager(this, configManager);
        // Created last among the core managers because it takes the data, sponsor, reputation and
        // Discord managers built above.
        punishmentManager = new PunishmentManager(this, configManager, dataManager, sponsorManager, reputationManager, discordManager);

        // Register commands and listeners
        commandManager = new CommandManager(this, sponsorManager, onboardingManager,
                punishmentManager, reputationManager, configManager);
        listenerManager = new ListenerManager(this, sponsorManager, onboardingManager,
                restrictionManager, punishmentManager);

        // Commands and listeners are registered only after every manager they call has been built,
        // so no handler can run against a null manager.
        commandManager.register();
        listenerManager.register();

        // Apply restrictions to all currently online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            onboardingManager.applyRestrictions(player);
        }

        getLogger().info("SelreVia enabled successfully.");
    }

    @Override
    public void onDisable() {
        // Save all data on shutdown
        if (dataManager != null) {
            dataManager.saveAll();
        }
        getLogger().info("SelreVia disabled.");
    }

    // ================================
    // Getters for all managers
    // ================================

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ReputationManager getReputationManager() {
        return reputationManager;
    }

    public SponsorManager getSponsorManager() {
        return sponsorManager;
    }

    public OnboardingManager getOnboardingManager() {
        return onboardingManager;
    }

    public RestrictionManager getRestrictionManager() {
        return restrictionManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public DiscordManager getDiscordManager() {
        return discordManager;
    }
}
