// Part of the stand-in server, not of Paper's API: the one world. It spawns display entities and
// keeps each entity spawned and each sound played, for the server's output and for tests.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.kyori.adventure.sound.Sound;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;

public class StandInWorld implements World {
    public record PlayedSound(Sound sound, double x, double y, double z) {
    }

    private final StandInServer server;
    private final String name;
    private int nextId = 1;
    public final List<StandInEntity> entities = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, entity -> { });
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        Location at = location.clone();
        StandInEntity entity;
        // Paper also spawns other entity classes. Here only these three display interfaces,
        // compared by identity, are accepted, and any other class throws.
        if (clazz == BlockDisplay.class) entity = new StandInEntity.Block(server, nextId++, at);
        else if (clazz == ItemDisplay.class) entity = new StandInEntity.Item(server, nextId++, at);
        else if (clazz == TextDisplay.class) entity = new StandInEntity.Text(server, nextId++, at);
        else throw new IllegalArgumentException("The stand-in world spawns display entities only, not " + clazz.getSimpleName());
        T spawned = clazz.cast(entity);
        function.accept(spawned);
        entities.add(entity);
        server.print("spawned " + entity.describe());
        return spawned;
    }

    @Override
    public void playSound(Sound sound, double x, double y, double z) {
        sounds.add(new PlayedSound(sound, x, y, z));
        server.print(String.format(Locale.ROOT, "sound %s %s at (%.2f, %.2f, %.2f) volume %s pitch %s", sound.name().asString(),
                sound.source().name().toLowerCase(Locale.ROOT), x, y, z, sound.volume(), sound.pitch()));
    }
}
