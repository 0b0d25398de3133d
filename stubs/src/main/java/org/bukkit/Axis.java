// Stand-in for Paper's org.bukkit.Axis.
package org.bukkit;

public enum Axis {
    X,
    Y,
    Z
}
