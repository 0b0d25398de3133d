// Stand-in for Paper's org.bukkit.Server: what Bukkit's static calls reach.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;

import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    World getWorld(String name);

    PlayerProfile createProfile(UUID uuid, String name);

    BukkitScheduler getScheduler();
}
