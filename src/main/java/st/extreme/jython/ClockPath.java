package st.extreme.jython;

import java.awt.geom.GeneralPath;

/**
 * Paths that make up the hour, minute and second hand.
 *
 */
public abstract class ClockPath extends ClockElement implements IClockPath {

    /**
     * Default constructor.
     */
    public ClockPath() {
    }

    /**
     * Returns the GeneralPath of this clock shape.
     *
     * @return shape to render this clock element
     */
    @Override
    public abstract GeneralPath getPath();
}
