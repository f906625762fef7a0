package st.extreme.jython;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * Interface for defining second hand look.
 */
public interface IClockPath {

    /**
     * Polymorphic path of the second hand.
     */
    GeneralPath getPath();

    /**
     * Polymorphic color of second hand.
     */
    Color getColor();

    /**
     * Polymorphic visibility flag of second hand.
     *
     * @return true will make second hand visible
     */
    boolean isVisible();

}
