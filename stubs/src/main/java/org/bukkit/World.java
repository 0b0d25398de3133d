// Stand-in for Paper's org.bukkit.World. Paper's World is an Audience, which plays sounds.
package org.bukkit;

import java.util.function.Consumer;

import net.kyori.adventure.audience.Audience;

import org.bukkit.entity.Entity;

public interface World extends Audience {
    String getName();

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    // The function runs before the entity is added to the world.
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
}
