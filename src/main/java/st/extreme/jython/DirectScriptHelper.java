package st.extreme.jython;

import java.util.Properties;

import org.python.core.Py;
import org.python.core.PyClass;
import org.python.core.PyCode;
import org.python.core.PyJavaClass;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;
import org.python.core.__builtin__;
import org.python.util.PythonInterpreter;

/**
 * Interprets python code directly with a {@link PythonInterpreter}, without the help of {@link javax.script}.
 */
public class DirectScriptHelper implements IScriptHelper {

    private PythonInterpreter _interpreter;
    private PyCode _compiledTickScript;
    private String _tickScript;
    private PyClass _tickClass;

    /**
     * Creates a new Helper instance for handling scripts.
     */
    public DirectScriptHelper() {
        Properties postProperties = new Properties();
        postProperties.put(IScriptHelper.PYTHON_OPTIONS_INTERNALTABLESIMPL, "weak");
        // Initializes the Jython runtime once per helper construction, before any interpreter is
        // created, so the "weak" internal tables setting takes effect for all interpreters made
        // later.
        PySystemState.initialize(System.getProperties(), postProperties, new String[0]);
    }

    /**
     * Creates a new instance of scripted second hand drawing logic.
     *
     * @param secondHandScript the script
     * @return a second hand
     */
    @Override
    public SecondHand createSecondHand(String secondHandScript) {
        SecondHand secondHand = null;
        // A fresh interpreter per call, so second hand scripts never see names left by tick
        // scripts in the shared session.
        PythonInterpreter interpreter = new PythonInterpreter();
        try {
            interpreter.exec(secondHandScript);
            String varName = "secondHand";
            // The script must bind the module variable "secondHand"; a missing variable yields null
            // rather than an exception.
            PyObject pySecondHand = interpreter.get(varName);
            if (pySecondHand != null) {
                secondHand = (SecondHand) pySecondHand.__tojava__(SecondHand.class);
            } else {
                System.err.println("variable '" + varName + "' not set in interpreter.");
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return secondHand;
    }

    /**
     * Creates a instance of tick drawing logic.
     * The compiled script is executed in the shared interpreter and is expected
     * to set the variable <code>tick</code>.
     *
     * @param tickScript    the drawing code
     * @param drawingMinute the minute to draw
     * @return the tick drawing class or <code>null</code> if something nasty happened.
     */
    @Override
    public Tick createTick(String tickScript, int drawingMinute) {
        Tick tick = null;
        // set drawing minute at interpreter instance
        getInterpreter().set("drawingMinute", new Integer(drawingMinute));
        try {
            // perform script
            getInterpreter().exec(getCompiledTickScript(tickScript));
            String varName = "tick";
            // Reads "tick" from the shared session, so a value left by an earlier run is returned
            // if the script does not reassign it.
            PyObject pyTick = getInterpreter().get(varName);
            if (pyTick != null) {
                tick = (Tick) pyTick.__tojava__(Tick.class);
            } else {
                System.err.println("variable '" + varName + "' not set in interpreter.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // done
        return tick;
    }

    private PyCode getCompiledTickScript(String tickScript) {
        // compile again when the script changes
        if (_compiledTickScript == null || !tickScript.equals(_tickScript)) {
            // Compiled in "exec" mode so the source may hold statements and class definitions, not
            // just one expression.
            _compiledTickScript = __builtin__.compile(tickScript, "<string>", "exec");
            _tickScript = tickScript;
        }
        return _compiledTickScript;
    }

    private PythonInterpreter getInterpreter() {
        // Lazily created and then shared by createTick and getTickClass, so names defined by one
        // script stay visible to the other.
        if (_interpreter == null) {
            _interpreter = new PythonInterpreter();
        }
        return _interpreter;
    }

    /**
     * Creates a tick drawing class.
     * The given script is assumed to have at least one class that subclasses {@link Tick}.<br>
     * This implementation instantiates that class directly.
     *
     * @param tickScript    the tick drawing script
     * @param drawingMinute the minute to draw
     * @return new tick instance
     */
    @Override
    public Tick createOptimizedTick(String tickScript, int drawingMinute) {
        Tick tick = null;
        // Null when the script defines no Tick subclass; the method then returns null.
        PyClass tickClass = getTickClass(tickScript);
        if (tickClass != null) {
            // The minute becomes the single constructor argument, matching a script class whose
            // __init__ takes drawingMin.
            tick = makeInstance(tickClass, new Object[]{new Integer(drawingMinute)});
        }
        return tick;
    }

    /**
     * Create a new instance of a class.
     *
     * @param pyClass the class to instantiate
     * @param parms   parameter array for class instanciation
     * @return new instance
     */
    protected Tick makeInstance(PyClass pyClass, Object[] parms) {
        // Each Java argument is wrapped for Python before the class object is called like a
        // constructor.
        PyObject instance = pyClass.__call__(convertParameters(parms));
        return (Tick) instance.__tojava__(Tick.class);
    }

    /**
     * Analyse the given script for tick drawing implementations.
     * This implementation scans the script for a class extending {@link Tick}.<br>
     * The identified class is cached for later calls.<br>
     * At the moment the implementation scans the whole session for possible subclasses.
     * That means class leaked from other hooked scripts will match in a undetermined way.
     *
     * @param tickScript the source to analyse
     * @return a tick class
     */
    protected PyClass getTickClass(String tickScript) {
        // The class is resolved once; later calls ignore their tickScript argument and reuse the
        // cached class.
        if (_tickClass == null) {
            // run the script in the shared session
            getInterpreter().exec(tickScript);
            // catch and filter definition
            PyJavaClass superClass = PyJavaClass.lookup(Tick.class);
            _tickClass = getSubClass(superClass);
            if (_tickClass == null) {
                System.err.println("no subClass of " + Tick.class.getName() + " found.");
            }
        }
        return _tickClass;
    }

    /**
     * @param superClass java super class to find in current interpreter session
     * @return found subclass otherwise <code>null</code>
     * @todo fix scan because it might run into trouble when there is more than one subclasses.
     */
    private PyClass getSubClass(PyJavaClass superClass) {
        PyClass subClass = null;
        PyStringMap locals = (PyStringMap) getInterpreter().getLocals();
        PyList values = locals.values();
        for (int i = 0, len = values.__len__(); i < len; i++) {
            PyObject value = values.__getitem__(i);
            // Skips the Java superclass itself and Java-side classes, leaving only Python-defined
            // candidates.
            if ((value instanceof PyClass) && (value != superClass) && !(value instanceof PyJavaClass)) {
                PyClass candidateClass = (PyClass) value;
                if (__builtin__.issubclass(candidateClass, superClass)) {
                    // No break: when several subclasses exist, the last one in the locals
                    // iteration order wins.
                    subClass = candidateClass;
                }
            }
        }
        return subClass;
    }

    private PyObject[] convertParameters(Object[] parms) {
        int size = 0;
        // A null parameter array is treated as no arguments, giving an empty Python argument
        // array.
        if (parms != null) {
            size = parms.length;
        }
        PyObject[] converted = new PyObject[size];
        for (int i = 0; i < size; i++) {
            converted[i] = Py.java2py(parms[i]);
        }
        return converted;
    }

    /**
     * Creates an alarm.
     * The given script is assumed to have a class that subclasses {@link Alarm}; it is
     * instantiated without arguments.
     *
     * @param alarmScript the alarm script
     * @return new alarm instance or <code>null</code> if the script defines no alarm class
     */
    @Override
    public Alarm createAlarm(String alarmScript) {
        Alarm alarm = null;
        // run the script in the shared session
        getInterpreter().exec(alarmScript);
        PyClass alarmClass = getSubClass(PyJavaClass.lookup(Alarm.class));
        if (alarmClass != null) {
            alarm = (Alarm) alarmClass.__call__().__tojava__(Alarm.class);
        } else {
            System.err.println("no subClass of " + Alarm.class.getName() + " found.");
        }
        return alarm;
    }

}
