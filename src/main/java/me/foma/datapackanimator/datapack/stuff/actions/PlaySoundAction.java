/*
 * Holds a sound to play at a possibly relative position and turns it into an Adventure Sound on
 * request. getSound builds the sound from the stored key, channel, volume and pitch, and resolves
 * the channel text through getSource. The location is public and is read separately by the code
 * that plays the sound.
 */
package me.foma.datapackanimator.datapack.stuff.actions;

import java.util.Locale;

import me.foma.datapackanimator.datapack.stuff.loc.BaseLocation;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

public class PlaySoundAction extends Action {

    private final String soundType;
    private final String soundChannel;
    public final BaseLocation location;
    private final float volume;
    private final float pitch;

    public PlaySoundAction(String soundType, String soundChannel, BaseLocation location, float volume, float pitch) {
        super(ActionType.PLAY_SOUND);
        this.soundType = soundType;
        this.soundChannel = soundChannel;
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "PlaySound{" +
                "soundType=" + soundType +
                ", channel=" + soundChannel +
                ", location=" + location +
                ", volume=" + volume +
                ", pitch=" + pitch +
                '}';
    }

    public Sound getSound() {
        // Key.key parses a namespaced id such as minecraft:block.note_block.pling; a bare id gets
        // the minecraft namespace, and malformed text throws.
        return Sound.sound(Key.key(soundType), getSource(), volume, pitch);
    }

    private Sound.Source getSource() {
        // No channel given means the master source.
        if (soundChannel == null) return Sound.Source.MASTER;

        try {
            // Enum constant names are upper case, so both weather and Weather match WEATHER here.
            return Sound.Source.valueOf(soundChannel.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            // unknown channel names fall back to MASTER
            return switch (soundChannel.toLowerCase(Locale.ROOT)) {
                case "block" -> Sound.Source.BLOCK;
                case "music" -> Sound.Source.MUSIC;
                case "weather" -> Sound.Source.WEATHER;
                case "hostile" -> Sound.Source.HOSTILE;
                case "neutral" -> Sound.Source.NEUTRAL;
                case "player" -> Sound.Source.PLAYER;
                case "ambient" -> Sound.Source.AMBIENT;
                case "voice" -> Sound.Source.VOICE;
                // Reached, for example, with an empty string or a misspelling such as wether.
                default -> Sound.Source.MASTER;
            };
        }
    }
}
