/*
 * Kinds of Action; each shown subclass passes one of these to super.
 */
package me.foma.datapackanimator.datapack.stuff.actions;

public enum ActionType {

    MERGE_ENTITY,
    SCHEDULE_PAUSE,
    PLAY_SOUND;
}
