/*
 * Three coordinates, each absolute or relative, resolved against a concrete Bukkit Location by
 * getLocation.
 */
package me.foma.datapackanimator.datapack.stuff.loc;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

public class BaseLocation {

    public final Coord x;
    public final Coord y;
    public final Coord z;

    public BaseLocation(Coord x, Coord y, Coord z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "BaseLocation{" + "x=" + x + ",y=" + y + ",z=" + z + "}";
    }

    /**
     * Changes and returns the given Location: relative axes add to it, the others replace it. Base
     * (10,64,5) with x relative 2 and y absolute 70 gives (12,70,5); world, yaw and pitch stay as
     * they were.
     */
    public Location getLocation(@NotNull Location location) {
        if (x.relative) location.setX(location.getX() + x.value);
        else location.setX(x.value);
        if (y.relative) location.setY(location.getY() + y.value);
        else location.setY(y.value);
        if (z.relative) location.setZ(location.getZ() + z.value);
        else location.setZ(z.value);
        return location;
    }
}
