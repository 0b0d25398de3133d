package me.foma.datapackanimator.datapack.stuff;

import java.util.List;

import me.foma.datapackanimator.datapack.stuff.actions.Action;

/**
 * The actions of one keyframe file, in file order.
 */
public record KeyFrame(List<Action> actions) {
}
