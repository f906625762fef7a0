/*
 * Supplies the hour hand as an orange, always-visible outline with four corners around the clock
 * pivot.
 */
package st.extreme.jython;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * Hour hand visual.
 */
public class HourHand extends ClockPath {

    @Override
    public GeneralPath getPath() {
        // With delta 15 the tip is at y 60, the sides are 15 pixels left and right of the pivot
        // and the tail is 15 below it.
        int delta = 15;
        GeneralPath hourHand = new GeneralPath();
        hourHand.moveTo(Clock.PIVOT_X, 4 * delta);
        hourHand.lineTo(Clock.PIVOT_X + delta, Clock.PIVOT_Y);
        hourHand.lineTo(Clock.PIVOT_X, Clock.PIVOT_Y + delta);
        hourHand.lineTo(Clock.PIVOT_X - delta, Clock.PIVOT_Y);

        hourHand.lineTo(Clock.PIVOT_X, 4 * delta);
        return hourHand;
    }

    @Override
    public Color getColor() {
        return IClockColors.SUN_ORANGE;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

}
