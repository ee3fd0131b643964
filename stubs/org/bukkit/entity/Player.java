// Stand-in for the Paper 1.20 API, for the stand-in server in stubs/; not packed into the plugin's jar.
// A player: messages, permissions (an op has all), metadata, potion effects, speeds, a location, kick.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends OfflinePlayer implements HumanEntity, CommandSender {
    private final Consumer<String> out;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<String, Map<Plugin, MetadataValue>> metadata = new HashMap<>();
    private Location location;
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private boolean op;
    private boolean online;

    public Player(String name, UUID uuid, Location location, Consumer<String> out) {
        super(name, uuid);
        this.location = location;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("[to " + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String name) {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean value) {
        online = value;
    }

    public void kickPlayer(String message) {
        out.accept("[" + getName() + " kicked] " + message);
        online = false;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * No PlayerTeleportEvent is fired here and the move always succeeds, unlike Paper, where a
     * listener can cancel it.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location location) {
        return CompletableFuture.completedFuture(teleport(location));
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    /**
     * This stub accepts any value; Paper throws IllegalArgumentException for a speed outside -1 to
     * 1, and setFlySpeed does the same.
     */
    public void setWalkSpeed(float value) {
        walkSpeed = value;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float value) {
        flySpeed = value;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return effects.values();
    }

    public void setMetadata(String key, MetadataValue value) {
        metadata.computeIfAbsent(key, k -> new HashMap<>()).put(value.getOwningPlugin(), value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key) && !metadata.get(key).isEmpty();
    }

    public void removeMetadata(String key, Plugin owningPlugin) {
        if (metadata.containsKey(key)) {
            metadata.get(key).remove(owningPlugin);
        }
    }
}
