/*
 * Base for display spawns that holds the target display id; unlike Action it has no type tag, and
 * subclasses add what to show.
 */
package me.foma.datapackanimator.datapack.stuff.actions.spawn;

public class SpawnAction {

    public final String displayEntityId;

    public SpawnAction(String displayEntityId) {
        this.displayEntityId = displayEntityId;
    }

    @Override
    public String toString() {
        return "SpawnAction{" +
                "display=" + displayEntityId +
                '}';
    }

}
