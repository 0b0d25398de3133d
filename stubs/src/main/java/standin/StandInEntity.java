// Part of the stand-in server, not of Paper's API: the entities behind Paper's entity interfaces.
// Each keeps what was set on it, for the server's output and for tests.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class StandInEntity implements Entity {
    protected final StandInServer server;
    public final int id;
    public final String type;
    public final Location location;
    public StandInEntity vehicle;
    public final List<Entity> passengers = new ArrayList<>();
    private boolean dead;

    protected StandInEntity(StandInServer server, int id, String type, Location location) {
        this.server = server;
        this.id = id;
        this.type = type;
        this.location = location;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void remove() {
        if (dead) return;
        dead = true;
        if (vehicle != null) vehicle.passengers.remove(this);
        server.print("removed " + type + " #" + id);
    }

    @Override
    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        StandInEntity rider = (StandInEntity) passenger;
        // This stub always returns true and never checks or detaches a rider from a vehicle it
        // already rides. On Paper, mounting first leaves the old vehicle and can fail with false.
        passengers.add(rider);
        rider.vehicle = this;
        server.print(rider.type + " #" + rider.id + " rides " + type + " #" + id);
        return true;
    }

    public String describe() {
        return type + " #" + id + " at " + location;
    }

    static String vector(Vector3f v) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    public static class DisplayEntity extends StandInEntity implements Display {
        public Matrix4f transformation = new Matrix4f();
        public int interpolationDelay;
        public int interpolationDuration;

        protected DisplayEntity(StandInServer server, int id, String type, Location location) {
            super(server, id, type, location);
        }

        public Vector3f translation() {
            return transformation.getTranslation(new Vector3f());
        }

        @Override
        public void setTransformationMatrix(Matrix4f matrix) {
            transformation = new Matrix4f(matrix);
            server.print(type + " #" + id + " transformation, translation " + vector(translation()));
        }

        @Override
        public void setInterpolationDelay(int ticks) {
            interpolationDelay = ticks;
            server.print(type + " #" + id + " interpolation delay " + ticks);
        }

        @Override
        public void setInterpolationDuration(int duration) {
            interpolationDuration = duration;
            server.print(type + " #" + id + " interpolation duration " + duration);
        }
    }

    public static class Block extends DisplayEntity implements BlockDisplay {
        public BlockData block = Material.AIR.createBlockData();

        public Block(StandInServer server, int id, Location location) {
            super(server, id, "block_display", location);
        }

        @Override
        public void setBlock(BlockData block) {
            this.block = block;
        }

        @Override
        public String describe() {
            return super.describe() + ", block " + block;
        }
    }

    public static class Item extends DisplayEntity implements ItemDisplay {
        public ItemStack item;

        public Item(StandInServer server, int id, Location location) {
            super(server, id, "item_display", location);
        }

        @Override
        public void setItemStack(ItemStack item) {
            this.item = item;
        }

        @Override
        public String describe() {
            return super.describe() + ", item " + item;
        }
    }

    public static class Text extends DisplayEntity implements TextDisplay {
        public Component text = Component.empty();
        public Color background;
        public byte opacity = -1;

        public Text(StandInServer server, int id, Location location) {
            super(server, id, "text_display", location);
        }

        @Override
        public void text(Component text) {
            this.text = text;
        }

        @Override
        public void setBackgroundColor(Color color) {
            background = color;
        }

        @Override
        public void setTextOpacity(byte opacity) {
            this.opacity = opacity;
        }

        @Override
        public String describe() {
            return super.describe() + ", text \"" + (text instanceof TextComponent t ? t.content() : text) + "\"";
        }
    }

    // The one player: an op standing at a fixed spot.
    public static class Human extends StandInEntity implements Player {
        public final List<String> messages = new ArrayList<>();

        public Human(StandInServer server, Location location) {
            super(server, 0, "player", location);
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            server.print("to " + getName() + ": " + message);
        }

        @Override
        public String getName() {
            // This is a fixed name for the stub's single player, where Paper returns the connected
            // player's own name.
            return "Player";
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission is granted here, even those whose default is false. Paper grants an
            // op only permissions whose default includes ops.
            return true;
        }
    }
}
