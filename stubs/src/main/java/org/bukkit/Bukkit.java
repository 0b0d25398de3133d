// Stand-in for Paper's org.bukkit.Bukkit: the static way to the running server.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    // Paper sets the server once; the stand-in's tests start a fresh one for each case.
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static PlayerProfile createProfile(UUID uuid, String name) {
        return server.createProfile(uuid, name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
