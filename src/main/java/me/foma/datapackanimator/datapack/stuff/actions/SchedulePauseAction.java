/*
 * Action carrying a pause length in seconds, tagged SCHEDULE_PAUSE; the value is stored unchecked,
 * so zero or negative passes through.
 */
package me.foma.datapackanimator.datapack.stuff.actions;

public final class SchedulePauseAction extends Action {

    public final double seconds;

    public SchedulePauseAction(double seconds) {
        super(ActionType.SCHEDULE_PAUSE);
        this.seconds = seconds;
    }

    @Override
    public String toString() {
        return "SchedulePauseAction{" +
                "seconds=" + seconds +
                '}';
    }

}
