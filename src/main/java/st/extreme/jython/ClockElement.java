package st.extreme.jython;

import java.awt.Color;

/**
 * Elements that make up a clock and that exhibit a color.
 *
 */
public abstract class ClockElement {

    /**
     * Length of the ticks on the clock in pixels
     */
    public static final int UNIT = 5;

    /**
     * Default constructor.
     */
    public ClockElement() {
    }

    /**
     * Returns the color of this clock element.
     *
     * @return color to render this clock element
     */
    public abstract Color getColor();
}
