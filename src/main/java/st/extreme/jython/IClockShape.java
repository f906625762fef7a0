package st.extreme.jython;

import java.awt.Color;
import java.awt.Shape;

/**
 * Structure of shape areas.
 */
public interface IClockShape {

    /**
     * The area to fill, in the same coordinate space as the hands.
     */
    Shape getShape();

    Color getColor();

}
