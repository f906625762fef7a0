package st.extreme.jython;

import java.awt.Shape;

/**
 * Shapes that make up the Pivot and Pin.
 *
 */
public abstract class ClockShape extends ClockElement implements IClockShape {

    /**
     * Default constructor.
     */
    public ClockShape() {
    }

    /**
     * Returns the shape of this clock element.
     *
     * @return shape to render this clock element
     */
    @Override
    public abstract Shape getShape();
}
