package st.extreme.jython;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import st.extreme.jython.util.JyClass;

/**
 * Helps to be hooked in clock framework to interpret scripts.
 */
public class JavaxScriptHelper implements IScriptHelper {

    /**
     * The compiled tick script is kept until the tick script changes; the class caches hold the
     * first script only.
     */
    private CompiledScript _compiledTickScript;
    private String _tickScript;
    private JyClass _tickJyClass;
    private JyClass _alarmJyClass;

    /**
     * Creates a new instance of scripted second hand drawing logic.
     *
     * @param secondHandScript the script
     * @return a second hand
     */
    @Override
    public IClockPath createSecondHand(String secondHandScript) throws ScriptException {
        // The script must bind "secondHand" to an object implementing IClockPath.
        return JyClass.newInterpretedInstance(IClockPath.class, secondHandScript, "secondHand");
    }

    /**
     * Creates a new instance of tick.
     *
     * @param tickScript    script to interpret
     * @param drawingMinute the minute to draw
     */
    @Override
    public Tick createTick(String tickScript, int drawingMinute) throws ScriptException {
        Bindings bindings = new SimpleBindings();
        // New bindings per call carry this minute into the compiled script.
        bindings.put("drawingMinute", new Integer(drawingMinute));

        CompiledScript compiledTickScript = getCompiledTickScript(tickScript, bindings);
        // Runs the cached script against this call's bindings and reads back the variable "tick".
        return JyClass.newCompiledInstance(Tick.class, compiledTickScript, bindings, "tick");
    }

    private CompiledScript getCompiledTickScript(String tickScript, Bindings bindings) throws ScriptException {
        if (_compiledTickScript == null || !tickScript.equals(_tickScript)) {
            // compile once per script and cache
            _compiledTickScript = JyClass.compile(tickScript, bindings);
            _tickScript = tickScript;
        }
        return _compiledTickScript;
    }

    /**
     * Creates a instance of tick drawing logic.
     *
     * @param tickScript    the drawing code
     * @param drawingMinute the minute to draw
     * @return the tick drawing class or <code>null</code> if something nasty happened.
     */
    @Override
    public Tick createOptimizedTick(String tickScript, int drawingMinute) throws ScriptException {
        JyClass tickJyClass = getTickJyClass(tickScript);
        // The minute is passed as the sole constructor argument of the script's Tick subclass.
        return tickJyClass.newInstance(Tick.class, new Integer(drawingMinute));
    }

    private JyClass getTickJyClass(String tickScript) throws ScriptException {
        if (_tickJyClass == null) {
            _tickJyClass = JyClass.forScript(tickScript, Tick.class);
        }
        return _tickJyClass;
    }

    private JyClass getAlarmJyClass(String alarmScript) throws ScriptException {
        if (_alarmJyClass == null) {
            _alarmJyClass = JyClass.forScript(alarmScript, Alarm.class);
        }
        return _alarmJyClass;
    }

    @Override
    public Alarm createAlarm(String alarmScript) throws ScriptException {
        JyClass alarmJyClass = getAlarmJyClass(alarmScript);
        // Alarm classes are instantiated without arguments.
        return alarmJyClass.newInstance(Alarm.class);
    }

}
