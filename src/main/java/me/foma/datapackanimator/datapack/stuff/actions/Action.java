/*
 * Abstract action whose subclasses each pass one fixed ActionType to the constructor.
 */
package me.foma.datapackanimator.datapack.stuff.actions;

public abstract class Action {

    public final ActionType type;

    protected Action(ActionType type) {
        this.type = type;
    }

}
