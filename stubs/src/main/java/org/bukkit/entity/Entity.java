// Stand-in for Paper's org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.List;

/**
 * Declares only four of Paper's Entity methods.
 */
public interface Entity {
    boolean isDead();

    void remove();

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);
}
