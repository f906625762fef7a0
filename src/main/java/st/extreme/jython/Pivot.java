package st.extreme.jython;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Pivot in the center of the clock.
 */
public class Pivot extends ClockShape
{
  /**
   * Returns {@link IClockColors#SUN_DARK_GREEN}. {@inheritDoc}
   */
  @Override
  public Color getColor()
  {
    return IClockColors.SUN_DARK_GREEN;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Shape getShape()
  {
    int x = 235;
    int y = 235;
    // A 30 by 30 circle from (235, 235), so it is also centred on (250, 250) and larger than the
    // pin.
    int r = 30;
    return new Ellipse2D.Float(x, y, r, r);
  }
}
