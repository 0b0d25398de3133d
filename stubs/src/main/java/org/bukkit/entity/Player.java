// Stand-in for Paper's org.bukkit.entity.Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    // A new copy on each call.
    Location getLocation();
}
