/*
 * Builds the ItemStack for an item display spawn from an item name, and can give a player head a
 * custom texture. The constructor does all the work: it resolves the material, and for skull items
 * it puts a profile carrying a textures property onto the meta before storing the stack.
 */
package me.foma.datapackanimator.datapack.stuff.actions.spawn;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.Arrays;
import java.util.List;

import me.foma.datapackanimator.datapack.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemDisplaySpawn extends SpawnAction {

    public ItemStack itemStack;
    public final float[] transformation;

    public ItemDisplaySpawn(String displayEntityId, String itemId, float[] transformation, int[] profileId, String textureValue) {
        super(displayEntityId);
        this.transformation = transformation;
        Material m = Material.matchMaterial(itemId);
        // An unknown item name leaves itemStack null, while the transformation is still kept.
        if (m == null) return;

        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof SkullMeta skull) {
            if (textureValue != null && !textureValue.isEmpty()) {
                // The profile id comes from Utils.parseProfileId on the int array, the name is
                // null, and textures is the only property set.
                PlayerProfile prof = Bukkit.createProfile(Utils.parseProfileId(profileId), null);
                prof.setProperties(List.of(new ProfileProperty("textures", textureValue)));
                skull.setPlayerProfile(prof);
            }
            // getItemMeta hands back a copy, so the edited meta must be written back for the
            // texture to stick.
            item.setItemMeta(skull);
        }
        itemStack = item;
    }

    @Override
    public String toString() {
        return "ItemDisplaySpawn{" +
                "display=" + displayEntityId +
                ", item=" + itemStack +
                ", transformation=" + Arrays.toString(transformation) +
                '}';
    }

}
