// Part of the stand-in server, not of Paper's API: the block data, item meta and profiles behind
// Paper's interfaces.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class StandInItems {
    private StandInItems() {
    }

    public static class Data implements BlockData {
        private final Material material;

        public Data(Material material) {
            this.material = material;
        }

        @Override
        public Material getMaterial() {
            return material;
        }

        @Override
        public String toString() {
            return "minecraft:" + material.name().toLowerCase(Locale.ROOT);
        }
    }

    public static class OrientableData extends Data implements Orientable {
        private Axis axis = Axis.Y;

        public OrientableData(Material material) {
            super(material);
        }

        @Override
        public Axis getAxis() {
            return axis;
        }

        @Override
        public void setAxis(Axis axis) {
            // Any axis is stored here. Paper rejects with IllegalArgumentException an axis that
            // the block's state does not allow, such as Y on a nether portal.
            this.axis = axis;
        }

        @Override
        public String toString() {
            return super.toString() + "[axis=" + axis.name().toLowerCase(Locale.ROOT) + "]";
        }
    }

    public static class Meta implements ItemMeta {
        @Override
        public String toString() {
            return "";
        }
    }

    public static class Skull extends Meta implements SkullMeta {
        public PlayerProfile profile;

        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public String toString() {
            return profile == null ? "" : " with " + profile;
        }
    }

    public static class Profile implements PlayerProfile {
        public final UUID id;
        public final String name;
        public final List<ProfileProperty> properties = new ArrayList<>();

        public Profile(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public void setProperties(Collection<ProfileProperty> properties) {
            // This replaces the whole list, so properties missing from the argument are dropped
            // and duplicate names are kept. Paper's setProperties only adds each property,
            // replacing one of the same name.
            this.properties.clear();
            this.properties.addAll(properties);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("profile " + id);
            for (ProfileProperty p : properties) sb.append(' ').append(p.getName()).append('=').append(p.getValue());
            return sb.toString();
        }
    }
}
