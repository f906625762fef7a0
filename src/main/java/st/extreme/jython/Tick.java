package st.extreme.jython;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * Tick instance which depends on the given drawing minute.
 * */
public class Tick extends ClockPath
{
  private int _drawingMinute;
  private int _realtimeSecond;

  /**
   * Constructor which sets {@link #_drawingMinute}.
   * @param drawingMinute the drawing minute depending which the tick shape 
   * is defined.
   */
  public Tick(int drawingMinute)
  {
    setDrawingMinute(drawingMinute);
  }

  /**
   * Returns {@link IClockColors#SUN_GRAY}.
   * {@inheritDoc}
   */
  @Override
  public Color getColor()
  {
    return IClockColors.SUN_GRAY;
  }

  /**
   * Returns a general path which is longer for every fifth drawing minute.
   *
   * {@inheritDoc}
   */
  @Override
  public GeneralPath getPath()
  {
    int tickLength = 2;
    // Every fifth minute gets a longer tick: the bottom edge is at y = (5 + 1) * 5 = 30 instead of
    // (2 + 1) * 5 = 15.
    if (getDrawingMinute() % 5 == 0)
    {
      tickLength = 5;
    }

    GeneralPath tick = new GeneralPath();
    // The tick is 10 wide, centred on x = 250, and starts at y = 5 at the top of the face.
    int x1 = 245;
    int x2 = 255;
    tick.moveTo(x1, UNIT);
    tick.lineTo(x2, UNIT);
    tick.lineTo(x2, (tickLength + 1) * UNIT);
    tick.lineTo(x1, (tickLength + 1) * UNIT);
    tick.lineTo(x1, UNIT);
    return tick;
  }

  /**
   * Returns true for every fifth drawing minute.
   * {@inheritDoc}
   */
  @Override
  public boolean isVisible()
  {
    // Only every fifth minute is visible, so the shorter ticks are built but not shown.
    if (getDrawingMinute() % 5 == 0)
    {
      return true;
    }

    return false;
  }

  protected void setDrawingMinute(int drawingMinute)
  {
    _drawingMinute = drawingMinute;
  }

  protected int getDrawingMinute()
  {
    return _drawingMinute;
  }

  /**
   * Sets the real time second of the clock.
   * @param realtimeSecond the real time second of the clock when the current
   *                       drawing cycle is taking place.
   */
  public void setRealtimeSecond(int realtimeSecond)
  {
    _realtimeSecond = realtimeSecond;
  }

  /**
   * Returns the real time second of the clock.
   * @return the real time second of the clock when the current drawing cycle 
   * is taking place.
   * @see #_realtimeSecond
   */
  public int getRealtimeSecond()
  {
    return _realtimeSecond;
  }
}
