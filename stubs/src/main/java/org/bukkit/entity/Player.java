// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getName();

    void sendActionBar(String message);

    void setResourcePack(String url, byte[] hash, String prompt, boolean force);

    PlayerInventory getInventory();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
