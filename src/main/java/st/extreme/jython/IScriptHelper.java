package st.extreme.jython;

import javax.script.ScriptException;

/**
 * <p>To hook up with {@link Clock} this interface should be implemented.
 *
 */
public interface IScriptHelper {

    /**
     * System property name for internal tables handling:<br>
     * "python.options.internalTablesImpl".
     */
    public static final String PYTHON_OPTIONS_INTERNALTABLESIMPL = "python.options.internalTablesImpl";

    /**
     * Creates a new instance of scripted second hand drawing logic.
     *
     * @param secondHandScript the script
     * @return a second hand
     */
    IClockPath createSecondHand(String secondHandScript) throws ScriptException;

    /**
     * Creates a new instance of tick.
     *
     * @param tickScript    script to interpret
     * @param drawingMinute the minute to draw
     */
    Tick createTick(String tickScript, int drawingMinute) throws ScriptException;

    /**
     * Creates a instance of tick drawing logic.
     * This instantiates a tick class defined by the script.
     *
     * @param tickScript    the drawing code
     * @param drawingMinute the minute to draw
     * @return the tick drawing class or <code>null</code> if something nasty happened.
     */
    Tick createOptimizedTick(String tickScript, int drawingMinute) throws ScriptException;

    /**
     * Creates a instance of alarm drawing logic.
     *
     * @param alarmScript  the drawing code
     * @return the alarm drawing class or <code>null</code> if something nasty happened.
     */
    Alarm createAlarm(String alarmScript) throws ScriptException;

}
