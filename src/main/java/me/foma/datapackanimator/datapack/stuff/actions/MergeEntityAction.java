/*
 * Holds an entity merge step: which entity to target by type, tag and index, plus an optional
 * transformation, interpolation duration and extra NBT. The fields are public and final and are
 * read directly by whatever applies the merge.
 */
package me.foma.datapackanimator.datapack.stuff.actions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MergeEntityAction extends Action {

    public final String entityType;
    public final String tag;
    public final Integer index;
    public final float[] transformation;
    public final Number interpolationDuration;
    public final Map<String, Object> nbt;

    public MergeEntityAction(String entityType, String tag, Integer index, float[] transformation, Number interpolationDuration, Map<String, Object> nbt) {
        super(ActionType.MERGE_ENTITY);
        this.entityType = entityType;
        this.tag = tag;
        this.index = index;
        this.transformation = transformation;
        this.interpolationDuration = interpolationDuration;
        // A null nbt becomes an empty map; otherwise the entries are copied in their iteration
        // order and wrapped read-only, so later changes to the caller's map are not seen here.
        this.nbt = nbt == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(nbt));
    }

    @Override
    public String toString() {
        return "MergeEntityAction{" +
                "entityType=" + entityType +
                ", tag=" + tag +
                ", idx=" + index +
                ", trans=" + (transformation == null ? "null" : transformation.length + "floats") +
                ", interp=" + interpolationDuration +
                '}';
    }

}
