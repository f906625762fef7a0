package st.extreme.jython;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Pin shape in the center of the clock.
 */
public class Pin extends ClockShape
{
  /**
   * Returns {@link IClockColors#SUN_DARK_BLUE}. {@inheritDoc}
   */
  @Override
  public Color getColor()
  {
    return IClockColors.SUN_DARK_BLUE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Shape getShape()
  {
    // A 10 by 10 circle whose top-left corner is at (245, 245), so its centre is (250, 250).
    int x = 245;
    int y = 245;
    return new Ellipse2D.Float(x, y, 10, 10);
  }
}
