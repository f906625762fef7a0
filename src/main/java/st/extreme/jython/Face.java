/*
 * Defines the clock face as a light-yellow circle whose 500 by 500 pixel bounding square starts at
 * the origin.
 */
package st.extreme.jython;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class Face extends ClockShape {

    @Override
    public Color getColor() {
        return IClockColors.SUN_LIGHT_YELLOW;
    }

    @Override
    public Shape getShape() {
        int x = 0;
        int y = 0;
        int width = 500;
        int height = width; // keep it cyclic
        return new Ellipse2D.Float(x, y, width, height);
    }

}
