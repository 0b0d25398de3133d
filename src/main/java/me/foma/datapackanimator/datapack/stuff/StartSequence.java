package me.foma.datapackanimator.datapack.stuff;

import java.util.List;

import me.foma.datapackanimator.datapack.stuff.actions.spawn.SpawnAction;
import me.foma.datapackanimator.datapack.stuff.loc.BaseLocation;

/**
 * What the create function holds: where the main display stands and its passengers, in order.
 */
public record StartSequence(BaseLocation baseLocation, List<SpawnAction> spawns) {
}
