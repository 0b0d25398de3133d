// Stand-in for Paper's org.bukkit.entity.Display.
package org.bukkit.entity;

import org.joml.Matrix4f;

/**
 * Declares only three of Paper's Display setters.
 */
public interface Display extends Entity {
    void setTransformationMatrix(Matrix4f matrix);

    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int duration);
}
