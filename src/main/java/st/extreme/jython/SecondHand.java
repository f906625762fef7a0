/*
 * Supplies the second hand as a thin upright rectangle, drawn in SUN_YELLOW and always visible.
 */
package st.extreme.jython;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * A second hand.
 */
public class SecondHand extends ClockPath
{
  /**
   * {@inheritDoc}
   */
  @Override
  public GeneralPath getPath()
  {
    GeneralPath secondHand = new GeneralPath();
    int deltaX = 5;
    // The rectangle is 10 wide, with deltaX 5 on each side of the pivot's x, and runs from y 30 to
    // y 310; the last lineTo returns to the start to close it.
    secondHand.moveTo(Clock.PIVOT_X - deltaX, 30);
    secondHand.lineTo(Clock.PIVOT_X + deltaX, 30);
    secondHand.lineTo(Clock.PIVOT_X + deltaX, 310);
    secondHand.lineTo(Clock.PIVOT_X - deltaX, 310);
    secondHand.lineTo(Clock.PIVOT_X - deltaX, 30);
    return secondHand;
  }

  /**
   * Returns {@link IClockColors#SUN_YELLOW}
   * {@inheritDoc}
   */
  @Override
  public Color getColor()
  {
    return IClockColors.SUN_YELLOW;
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
