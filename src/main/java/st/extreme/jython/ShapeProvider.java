package st.extreme.jython;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.script.ScriptException;

/**
 * Provides the clock elements, either created by scripts or by the internal
 * implementations.
 * If any script fails, {@link #setFallback()} is called and only the 
 * internal implementations are used.
 */
public class ShapeProvider implements IClockColors
{
  private JavaxScriptHelper _javaxScriptHelper;
  private DirectScriptHelper _directScriptHelper;
  private String _optimizationLevel;
  private boolean _fallback = false;
  private IClockPath _secondHand;
  private IClockPath _minuteHand;
  private IClockPath _hourHand;
  private String _tickScript;
  private Tick[] _tickCache;
  private Alarm _alarm;
  private BufferedImage _logo;

  /**
   * Creates an instance without any scripts at the <code>Interpreted</code>
   * level.
   * @see #ShapeProvider(String, String, String, String)
   */
  public ShapeProvider()
  {
    // No scripts are given, so the internal shapes are used and ticks are not cached at the
    // Interpreted level.
    this(null, null, null, Clock.INTERPRETED_LEVEL);
  }

  /**
   * Creates an instance which calls 
   * {@link #initialize(String, String, String, String)} in the constructor.
   * @see #initialize(String, String, String, String)
   * @param secondHandScript
   *        the script which draws the second hand if defined, may be 
   *        <code>null</code>.
   * @param tickScript
   *        the script which draws the tick element depending on the drawing 
   *        minute if defined, may be <code>null</code>.
   * @param alarmScript
   *        the script which defines the alarm setting, may be 
   *        <code>null</code>.
   * @param optimizationLevel
   *        the optimization level, e.g. <code>Interpreted</code> or 
   *        <code>Optimized</code>; the ticks are cached unless the level is
   *        <code>Interpreted</code>.
   */
  public ShapeProvider(String secondHandScript, String tickScript,
      String alarmScript, String optimizationLevel)
  {
    initialize(secondHandScript, tickScript, alarmScript, optimizationLevel);
  }

  /**
   * Sets the internal flag {@link #_fallback} true and calls 
   * {@link #initialize(String, String, String, String)} without scripts.
   */
  public void setFallback()
  {
    // The flag must be set before re-initializing, so the new initialize run skips every script.
    _fallback = true;
    // Everything is rebuilt without scripts, which also replaces the tick cache and the alarm.
    initialize(null, null, null, Clock.INTERPRETED_LEVEL);
  }

  /**
   * Initializes the internal structures and the scripted or internal shapes.
   * The second hand is initialized by calling 
   * {@link #initializeSecondHand(String)}.
   * The tick script is stored by calling 
   * {@link #initializeTickScript(String)}.
   * The alarm is initialized by calling 
   * {@link #initializeAlarm(String)}.
   * Finally the logo is loaded.
   * @param secondHandScript
   *        the script which draws the second hand if defined, may be null.
   * @param tickScript
   *        the script which draws the tick element depending on the drawing 
   *        minute if defined, may be null.
   * @param alarmScript
   *        the script which defines the alarm setting, may be null.
   * @param optimizationLevel
   *        the optimization level, e.g. "Interpreted" or "Optimized".
   * @see #initializeSecondHand(String)
   * @see #initializeTickScript(String)
   * @see #initializeAlarm(String)
   */
  private void initialize(String secondHandScript, String tickScript,
      String alarmScript, String optimizationLevel)
  {
    // One cache slot per drawing minute, indexed 0 to 59; a new array is made on each initialize,
    // which drops earlier ticks.
    _tickCache = new Tick[60];
    _javaxScriptHelper = new JavaxScriptHelper();
    _directScriptHelper = new DirectScriptHelper();
    _optimizationLevel = optimizationLevel;
    // This may call setFallback, which re-runs initialize; the returned value then overwrites the
    // second hand it set.
    _secondHand = initializeSecondHand(secondHandScript);
    initializeTickScript(tickScript);
    _alarm = initializeAlarm(alarmScript);
    // The call loads the logo into its field; its return value is not needed here.
    getLogo();
  }

  /**
   * Provides the second hand, created by the script if defined.
   * If no script is defined, the script fails or the fallback is in use, 
   * the internal {@link SecondHand} is returned.
   * @param secondHandScript
   *        the script which draws the second hand if defined, may be null.
   * @return the second hand.
   */
  private IClockPath initializeSecondHand(String secondHandScript)
  {
    IClockPath secondHand = null;
    // Null and empty scripts are treated the same and give the internal hand.
    if (!isFallback() && secondHandScript != null && secondHandScript.length() > 0)
    {
      try
      {
        if (useJavaxScript())
        {
          secondHand = getJavaxScriptHelper().createSecondHand(secondHandScript);
        }
        else
        {
          secondHand = getDirectScriptHelper().createSecondHand(secondHandScript);
        }
      }
      catch (ScriptException se)
      {
        se.printStackTrace();
        // Re-initializes the whole provider with internal shapes; the null second hand below is
        // then replaced by the internal one.
        setFallback();
      }
    }
    if (secondHand == null)
    {
      secondHand = new SecondHand();
    }
    return secondHand;
  }

  /**
   * Stores the script for providing the tick shape depending on the 
   * drawing minute.
   * If a script is defined, the tick for minute 0 is created immediately by
   * calling {@link #getTick(int, int)}.
   * @param tickScript
   *        the script which draws the tick element depending on the drawing 
   *        minute if defined, may be null.
   */
  private void initializeTickScript(String tickScript)
  {
    _tickScript = tickScript;
    if (!isFallback() && tickScript != null && tickScript.length() > 0)
    {

      // Runs the tick script once for minute 0, so a failing script switches to fallback at once.
      getTick(0, 0);
    }
  }

  /**
   * Provides the alarm instance which the script defines.
   * If there's no alarm script defined or the script fails, an alarm with
   * the values -1 is used.
   * @param alarmScript
   *        the script which defines the alarm setting, may be null.
   * @return the alarm.
   * @see #_alarm
   */
  private Alarm initializeAlarm(String alarmScript)
  {
    Alarm alarm = null;
    if (!isFallback() && alarmScript != null && alarmScript.length() > 0)
    {
      try
      {
        if (useJavaxScript())
        {
          alarm = getJavaxScriptHelper().createAlarm(alarmScript);
        }
        else
        {
          alarm = getDirectScriptHelper().createAlarm(alarmScript);
        }
      }
      catch (ScriptException se)
      {
        se.printStackTrace();
        setFallback();
      }
    }
    if (alarm == null)
    {
      // The values -1 mean that no alarm is set.
      alarm = new Alarm(-1, -1);
    }
    return alarm;
  }

  /**
   * Defines whether the fallback case is in use.
   * If this is the case no scripts are taken but all internal
   * implementations.
   * @return <code>true</code> if the fallback case is in use.
   */
  public boolean isFallback()
  {
    return _fallback;
  }

  /**
   * Returns a new shape of the face.
   */
  public IClockShape getFace()
  {
    return new Face();
  }

  /**
   * Returns a new shape of the pin.
   */
  public IClockShape getPin()
  {
    return new Pin();
  }

  /**
   * Returns a new shape of the pivot in the center of the clock.
   */
  public IClockShape getPivot()
  {
    return new Pivot();
  }

  /**
   * <div>Provides the tick shape for the given drawing minute.</div>
   * <div>The tick is taken from the cache if present. Otherwise it is 
   * created by the tick script if defined, or else by the internal 
   * {@link Tick} implementation.
   * </div>
   * <div>In both cases the given realtime second is assigned to the 
   * tick.</div>
   * <div>If the script fails, {@link #setFallback()} is called and the 
   * internal tick is used.</div>
   * @param drawingMinute
   *        the drawing minute.
   * @param realtimeSecond
   *        the real time second of the clock.
   * @return the tick shape.
   */
  public Tick getTick(int drawingMinute, int realtimeSecond)
  {
    // The drawing minute must be in 0 to 59, or the array lookup throws.
    Tick tick = getTickCache()[drawingMinute];
    if (tick == null) // not cached
    {
      if (getTickScript() != null && getTickScript().length() > 0
          && !isFallback())
      {
        try
        {
          if (useJavaxScript())
          {
            if (isOptimizedLevel())
            {
              tick = getJavaxScriptHelper().createOptimizedTick(
                  getTickScript(), drawingMinute);
            }
            else
            {
              tick = getJavaxScriptHelper().createTick(getTickScript(),
                  drawingMinute);
            }
          }
          else
          {
            if (isOptimizedLevel())
            {
              tick = getDirectScriptHelper().createOptimizedTick(
                  getTickScript(), drawingMinute);
            }
            else
            {
              tick = getDirectScriptHelper().createTick(getTickScript(),
                  drawingMinute);
            }
          }
        }
        catch (ScriptException se)
        {
          se.printStackTrace();
          // After fallback the tick stays null and is replaced by the internal tick below.
          setFallback();
        }
      }
      if (tick == null) // internal drawing
      {
        tick = new Tick(drawingMinute);
      }
      else
      {
        // Only scripted ticks are logged, with their runtime class and minute.
        System.out
            .println(tick.getClass().getName() + " (minute=" + drawingMinute + ")");
      }
      // At the Interpreted level nothing is cached, so the script runs again on every call.
      if (!isInterpretedLevel())
      {
        getTickCache()[drawingMinute] = tick;
      }
    }
    // Cached ticks are shared, so the second must be set on every call, not only on creation.
    tick.setRealtimeSecond(realtimeSecond); // always updated
    return tick;
  }

  /**
   * Returns the internal hour hand, created on first use.
   * @return the hour hand.
   * @see #_hourHand
   */
  public IClockPath getHourHand()
  {
    if (_hourHand == null)
    {
      _hourHand = new HourHand();
    }
    return _hourHand;
  }

  /**
   * Returns the internal minute hand, created on first use.
   * @return the minute hand.
   * @see #_minuteHand
   */
  public IClockPath getMinuteHand()
  {
    if (_minuteHand == null)
    {
      _minuteHand = new MinuteHand();
    }
    return _minuteHand;
  }

  /**
   * Returns the second hand which might be scripted or internal depending 
   * on the script. 
   * @return the second hand.
   * @see #_secondHand
   */
  public IClockPath getSecondHand()
  {
    return _secondHand;
  }

  /**
   * Returns the logo to display above the pivot, loaded on first use.
   * @return the logo, or <code>null</code> if it cannot be loaded.
   * @see #_logo
   */
  public BufferedImage getLogo()
  {
    if (_logo == null)
    {
      try
      {
        String fileName = getLogoFileName();
        URL url = getClass().getResource(fileName);
        // A missing resource leaves the logo null, and the next call tries to load it again.
        if (url != null)
        {
          _logo = ImageIO.read(url);
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return _logo;
  }

  /**
   * Returns the internal instance of the alarm to be scheduled.
   * @return the alarm defined by the script or an alarm which indicates 
   * that no alarm should be planned.
   * @see #_alarm
   */
  public Alarm getAlarm()
  {
    return _alarm;
  }

  /**
   * Defines whether the {@link #_javaxScriptHelper} is used or the 
   * {@link #_directScriptHelper}.
   * @return <code>true</code> if the <code>_javaxScriptHelper</code> is
   *         used, <code>false</code> for the direct script helper.
   */
  private boolean useJavaxScript()
  {
    // Always true, so the direct script helper is never used in the branches that check this.
    return true;
  }

  /**
   * Returns the name of the logo resource to be loaded by the
   * {@link #getLogo()} call.
   * @return the file name.
   */
  private String getLogoFileName()
  {
    return "swiss-duke.png";
  }

  /**
   * Returns the javax-script helper.
   * @return the {@link #_javaxScriptHelper}.
   */
  private IScriptHelper getJavaxScriptHelper()
  {
    return _javaxScriptHelper;
  }

  /**
   * Returns the direct script helper.
   * @return the {@link #_directScriptHelper}.
   */
  private IScriptHelper getDirectScriptHelper()
  {
    return _directScriptHelper;
  }

  /**
   * Returns the script which draws the tick element depending on the drawing 
   * minute if defined, null otherwise.
   * @return the script of the tick drawing.
   * @see #_tickScript
   */
  private String getTickScript()
  {
    return _tickScript;
  }

  /**
   * Returns the cache for the tick elements, one per minute 
   * (either internal or from a script).
   * Ticks are only cached if the optimization level is not
   * <i>Interpreted</i>.
   * @return the cache with the tick shapes.
   * @see #_tickCache
   */
  private Tick[] getTickCache()
  {
    return _tickCache;
  }

  /**
   * Returns the optimization level, e.g. <i>Interpreted</i> or 
   * <i>Optimized</i>.
   * @return the optimization level.
   */
  private String getOptimizationLevel()
  {
    return _optimizationLevel;
  }

  /**
   * Returns whether the level equals <i>Interpreted</i>.
   * @return <code>true</code> for the <i>Interpreted</i> level.
   * @see #getOptimizationLevel()
   */
  private boolean isInterpretedLevel()
  {
    // The constant comes first, so a null level gives false.
    return Clock.INTERPRETED_LEVEL.equals(getOptimizationLevel());
  }

  /**
   * Returns whether the level equals <i>Optimized</i>.
   * @return <code>true</code> for the <i>Optimized</i> level.
   * @see #getOptimizationLevel()
   */
  private boolean isOptimizedLevel()
  {
    return Clock.OPTIMIZED_LEVEL.equals(getOptimizationLevel());
  }
}
