/*
 * Supplies the minute hand as one closed upright outline, drawn in SUN_BLUE and always visible.
 */
package st.extreme.jython;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * A minute hand.
 */
public class MinuteHand extends ClockPath
{

  /**
   * {@inheritDoc}
   */
  @Override
  public GeneralPath getPath()
  {
    int deltaX = 15;
    GeneralPath minuteHand = new GeneralPath();
    // The outline is a kite: it starts at the tip at y 5, widens to 15 on each side at the pivot's
    // height, narrows to the tail at y 290, and then returns to the tip to close.
    minuteHand.moveTo(Clock.PIVOT_X, 5);
    minuteHand.lineTo(Clock.PIVOT_X + deltaX, Clock.PIVOT_Y);
    minuteHand.lineTo(Clock.PIVOT_X, 290);
    minuteHand.lineTo(Clock.PIVOT_X - deltaX, Clock.PIVOT_Y);
    minuteHand.lineTo(Clock.PIVOT_X, 5);
    return minuteHand;
  }

  /**
   * Returns {@link IClockColors#SUN_BLUE}
   * {@inheritDoc}
   */
  @Override
  public Color getColor()
  {
    return IClockColors.SUN_BLUE;
  }

  /**
   * Returns always true
   * {@inheritDoc}
   */
  @Override
  public boolean isVisible()
  {
    return true;
  }

}
