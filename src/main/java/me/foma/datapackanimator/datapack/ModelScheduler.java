/*
 * Places one loaded model in the world and plays its animation. spawn creates a base BlockDisplay
 * at the model's start-sequence location and lets DatapackInfo attach the part entities as
 * passengers. Animation runs as a single repeating Bukkit task held in animTask. Each tick, the
 * task either waits out a pause or applies one keyframe's transformations to the passengers and
 * plays that frame's sounds. spawn must run before startAnim or loopAnim, because the task reads
 * the base display's passengers.
 */
package me.foma.datapackanimator.datapack;

import java.util.ArrayList;
import java.util.List;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.stuff.DatapackInfo;
import me.foma.datapackanimator.datapack.stuff.KeyFrame;
import me.foma.datapackanimator.datapack.stuff.actions.Action;
import me.foma.datapackanimator.datapack.stuff.actions.MergeEntityAction;
import me.foma.datapackanimator.datapack.stuff.actions.PlaySoundAction;
import me.foma.datapackanimator.datapack.stuff.actions.SchedulePauseAction;

import net.kyori.adventure.sound.Sound;

import org.bukkit.Location;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * One placed instance of a loaded model. It animates the passengers of a single BlockDisplay, each
 * keyframe following the previous one after that frame's pause.
 */
public class ModelScheduler {
    private DatapackInfo datapack;
    private BlockDisplay mainBlockDisplay;
    public final String name;
    private Location bsLoc;

    /**
     * Returns null when no loaded pack has this namespace; otherwise it binds the first pack that
     * does.
     */
    public static ModelScheduler create(String modelName, String name) {
        if (!DataPackManager.getNames().contains(modelName)) {
            return null;
        }
        DatapackInfo info = DataPackManager.getByName(modelName);
        return new ModelScheduler(info, name);
    }

    /**
     * Only stored and reported here, for callers that decide whether this instance is persisted.
     */
    private boolean save = false;
    /**
     * Non-null while an animation task is scheduled, which lets startAnim and loopAnim refuse to
     * start a second task.
     */
    private BukkitTask animTask;

    public boolean needSave() {
        return save;
    }
    public void setSave(boolean val) {
        save = val;
    }



    public ModelScheduler(DatapackInfo info, String name) {
        this.name = name;
        datapack = info;
    }

    /**
     * Passing null re-spawns at the last base location, so the first call needs a real location.
     * Any earlier base display and its passengers are removed first.
     */
    public void spawn(Location location) {
        if (location == null) {
            location = bsLoc;
        }
        if (mainBlockDisplay != null) {
            System.out.println("REMOVE MODEL "+datapack.namespace);
            mainBlockDisplay.getPassengers().forEach(Entity::remove);
            mainBlockDisplay.remove();
        }
        // Yaw and pitch are zeroed on the caller's Location object itself, before it is cloned
        // into bsLoc.
        location.setYaw(0f);
        location.setPitch(0f);
        // Sounds are later positioned relative to this stored location, not to the offset base
        // location computed next.
        bsLoc = location.clone();
        Location baseLoc = datapack.getStartSequence().baseLocation().getLocation(location);
        mainBlockDisplay = baseLoc.getWorld().spawn(baseLoc, BlockDisplay.class);
        datapack.spawn(baseLoc, mainBlockDisplay);
    }

    /**
     * Cancels the animation before removing the entities, so no task keeps touching removed
     * displays.
     */
    public void stop() {
        stopAnim();
        if (mainBlockDisplay != null) {
            mainBlockDisplay.getPassengers().forEach(Entity::remove);
            mainBlockDisplay.remove();
        }
    }

    public void startAnim() {
        if (animTask != null) return;
        startDatapackAnimLogic(false);
    }

    public void stopAnim() {
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    public void loopAnim() {
        if (animTask != null) return;

        List<KeyFrame> keyFrames  = datapack.getKeyFrames();
        // Needs at least two keyframes; the same check inside startDatapackAnimLogic also guards
        // startAnim.
        if (keyFrames == null || keyFrames.size() <= 1) return;
        startDatapackAnimLogic(true);
    }

    public String getAnimationName() {
        return datapack.namespace;
    }

    public Location getBaseLocation() {
        return bsLoc;
    }

    /**
     * Runs every tick, starting immediately, and waits out each frame's pause.
     * MergeEntityAction.index refers to the passenger order captured when the task starts, not the
     * current passengers.
     */
    private void startDatapackAnimLogic(boolean isLoop) {
        List<KeyFrame> keyFrames  = datapack.getKeyFrames();
        List<KeyFrame> keyFramesSound   = datapack.getKeyFrameSound();
        boolean hasSound = !keyFramesSound.isEmpty();
        if (keyFrames == null || keyFrames.size() <= 1) return;
        animTask = new BukkitRunnable() {
            int frameIndex = 0;
            int skipTicks = 0;
            // Captured once, so passengers added or removed after the start are not seen by this
            // run.
            final List<Entity> children = mainBlockDisplay.getPassengers();
            public void run() {
                if (keyFrames.isEmpty()) { cancel(); return; }
                // A frame that pauses N ticks is followed by the next one N ticks later.
                if (skipTicks > 1) { skipTicks--; return; }
                skipTicks = 0;

                List<Action> soundActions = new ArrayList<>();
                // Sound frames are paired with keyframes by list position. Sound frames past the
                // last keyframe never play, because frameIndex wraps at keyFrames.size().
                if (hasSound && keyFramesSound.size() > frameIndex) {
                    soundActions = keyFramesSound.get(frameIndex).actions();
                }

                KeyFrame frame = null;
                if (keyFrames.size()>frameIndex) {
                    frame = keyFrames.get(frameIndex);
                }

                if (frame != null) {
                    for (Action action : frame.actions()) {
                        if (action instanceof MergeEntityAction mea) {
                            try {
                                Integer idx = mea.index;
                                if (idx == null) continue;
                                // An index outside the captured list throws; the catch below
                                // prints the action and rethrows.
                                Entity ent = children.get(idx);
                                if (ent == null || ent.isDead()) continue;
                                // A missing duration becomes 0, so the display jumps straight to
                                // the new matrix.
                                int duration = mea.interpolationDuration == null ? 0 : mea.interpolationDuration.intValue();
                                if (ent instanceof Display d) {
                                    d.setTransformationMatrix(Utils.getTransformationMatrix(mea.transformation));
                                    // A zero delay makes the interpolation start right away
                                    // instead of waiting.
                                    d.setInterpolationDelay(0);
                                    d.setInterpolationDuration(duration);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println(mea.toString());
                                throw e;
                            }
                        } else if (action instanceof SchedulePauseAction spa) {
                            // At 20 ticks per second, a 0.5 s pause gives skipTicks 10, and the
                            // next frame runs 10 ticks later. Values of 0 or 1 both mean the next
                            // tick, negative seconds clamp to 0, and if a frame has several pauses
                            // the last one wins.
                            skipTicks = Math.max(0, (int) Math.round(spa.seconds * 20.0));
                        }
                    }
                }

                for (Action soundAction : soundActions) {
                    if (soundAction instanceof PlaySoundAction psa) {
                        // The sound's relative position is resolved against a copy of bsLoc, so
                        // the stored location is not moved.
                        Location soundLocation = psa.location.getLocation(bsLoc.clone());
                        Sound sound = psa.getSound();
                        soundLocation.getWorld().playSound(sound, soundLocation.getX(), soundLocation.getY(), soundLocation.getZ());
                    }
                }

                frameIndex++;
                // After the last frame, a looping run restarts at frame 0, still honouring the
                // last frame's pause. A one-shot run cancels and clears animTask, so startAnim can
                // run again.
                if (frameIndex >= keyFrames.size()) {
                    frameIndex = 0;
                    if (!isLoop) {
                        cancel();
                        animTask = null;
                    }
                }
            }
        }.runTaskTimer(DataPackAnimator.getInstance(), 0L, 1L);
    }
}
