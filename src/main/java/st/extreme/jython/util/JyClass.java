package st.extreme.jython.util;

import com.sun.script.jython.JythonScriptEngineFactory;

import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.python.core.Py;
import org.python.core.PyClass;
import org.python.core.PyJavaClass;
import org.python.core.PyObject;
import org.python.core.__builtin__;

/**
 * Utility for creating new instances of a Jython class.
 * 
 * @see Compilable
 */
public class JyClass {

    private static final String UNCHECKED_WARNING_TYPE = "unchecked";

    // for non-compiled scripts
    private PyClass _pyClass;
    private Class _targetClass;

    /**
     * Helper for getting an interpreted Python instance.
     * 
     * @param <I>
     *            the Java type
     * @param interfaze
     *            type the Java type
     * @param script
     *            the Python script
     * @param varName
     *            the name of the interpreted instance. Example: stackSize
     * @return an object from the script.
     * @see #newCompiledInstance(Class, CompiledScript, Bindings, String)
     * @throws ScriptException
     */
    public static <I> I newInterpretedInstance(Class<I> interfaze,
            String script, String varName) throws ScriptException {
        return JyClass.newInterpretedInstance(interfaze, script, null, varName);
    }

    /**
     * Helper for getting an interpreted Python instance.
     * 
     * @param <I>
     *            the Java type
     * @param interfaze
     *            type the Java type
     * @param script
     *            the Python script
     * @param bindings
     *            the Python bindings (for the imports and variables)
     * @param varName
     *            the name of the interpreted instance. Example: stackSize
     * @return an object from the script.
     * @see #newCompiledInstance(Class, CompiledScript, Bindings, String)
     * @throws ScriptException
     *             if the script problem, or if the script cannot implement the
     *             interface.
     */
    @SuppressWarnings( { UNCHECKED_WARNING_TYPE })
    public static <I> I newInterpretedInstance(Class<I> interfaze,
            String script, Bindings bindings, String varName)
            throws ScriptException {
        // Each call builds a fresh manager and engine, so a variable set by one script is never
        // visible to a later call.
        ScriptEngine engine = JyClass.getJythonEngine();
        if (bindings != null) {
            engine.eval(script, bindings);
        } else {
            engine.eval(script);
        }

        // The lookup reads the scope the script ran in: the caller's bindings, if given.
        Object obj = (bindings != null) ? bindings.get(varName) : engine.get(varName);
        if (obj == null) {
            throw new ScriptException("variable '" + varName
                    + "' not set in interpreter.");
        }

        // getInterface returns null when the engine cannot bind the object to the interface;
        // that is reported as a ScriptException too.
        Invocable invocableEngine = (Invocable) engine;
        I instance;
        try {
            instance = invocableEngine.getInterface(obj, interfaze);
        } catch (Exception e) {
            // wrap any failure of getInterface
            throw new ScriptException(e);
        }
        if (instance == null) {
            throw new ScriptException("variable '" + varName
                    + "' cannot implement " + interfaze);
        }
        return instance;
    }

    /**
     * Compile and evaluate the script.
     * 
     * @param script
     *            the Python script
     * @param bindings
     *            the Python bindings (for the imports and variables)
     * @return a compiled script
     * @throws ScriptException
     *             if the script has a problem.
     */
    public static CompiledScript compile(String script, Bindings bindings)
            throws ScriptException {
        ScriptEngine engine = JyClass.getJythonEngine();
        // The script is run once here so that its imports and names land in the bindings, then
        // compiled separately; the side effects of the source therefore happen at compile time as
        // well as on every later eval.
        engine.eval(script, bindings);

        Compilable compiler = (Compilable) engine;
        return compiler.compile(script);
    }

    /**
     * Helper for getting a compiled Python instance.
     * 
     * @param <T>
     *            the type
     * @param clazz
     *            the return type and a supertype of the interpreted instance.
     * @param script
     *            a compiled script
     * @param varName
     *            the name of the interpreted instance. Example: stackSize
     * @return the Java instance.
     * @see #newCompiledInstance(Class, CompiledScript, Bindings, String)
     * @throws ScriptException
     *             if a script problem occurred.
     */
    public static <T> T newCompiledInstance(Class<T> clazz,
            CompiledScript script, String varName) throws ScriptException {
        return JyClass.newCompiledInstance(clazz, script, null, varName);
    }

    /**
     * Helper for getting a compiled Python instance.
     * 
     * @param <T>
     *            the type
     * @param clazz
     *            the return type and a supertype of the interpreted instance.
     * @param script
     *            a compiled script
     * @param bindings
     *            the Python bindings (for the imports and variables)
     * @param varName
     *            the name of the interpreted instance. Example: stackSize
     * @return the Java instance.
     * @throws ScriptException
     *             if a script problem occurred.
     */
    @SuppressWarnings( { UNCHECKED_WARNING_TYPE })
    public static <T> T newCompiledInstance(Class<T> clazz,
            CompiledScript script, Bindings bindings, String varName)
            throws ScriptException {
        // Without a bindings object the compiled script only sees an empty scope, so any names it
        // expects from outside, such as drawingMinute in the tests, must be passed in.
        if (bindings == null) {
            // bindings defaults to an empty set of variables
            bindings = new SimpleBindings();
        }
        // ensure the script has been evaluated
        script.eval(bindings);

        // get the variable from the bindings
        Object obj = bindings.get(varName);
        if (obj == null) {
            throw new ScriptException("variable '" + varName
                    + "' not set in interpreter.");
        }
        // This check uses the runtime class of the bound value, so a Python object must already be
        // a Java subtype of clazz; no conversion is tried, unlike in newInstance.
        if (!clazz.isAssignableFrom(obj.getClass())) {
            throw new ScriptException("variable '" + varName + "' ("
                    + obj.getClass() + ") " + "is not an instance of " + clazz);
        }

        return (T) obj;
    }

    /**
     * Create a <code>JyClass</code> for the script.
     * 
     * @param script
     *            a script that defines the class
     * @param targetClass
     *            the return type and a supertype of the interpreted instance
     * @return a JyClass instance
     * @throws ScriptException
     *             if a script problem occurs.
     */
    public static JyClass forScript(String script, Class targetClass)
            throws ScriptException {

        ScriptEngine engine = JyClass.getJythonEngine();
        // The Java class is wrapped once so its identity can be compared against every class the
        // script defines.
        PyJavaClass javaClass = PyJavaClass.lookup(targetClass);
        PyClass drawingClass = null;

        engine.eval(script);
        ScriptContext context = engine.getContext();
        Bindings bindings = context.getBindings(ScriptContext.ENGINE_SCOPE);
        // Bindings iteration order is not fixed, so if a script defines several matching
        // subclasses, which one is picked is not defined; only the first match found is kept.
        for (Map.Entry<String, Object> entry : bindings.entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof PyClass)) {
                continue;
            }
            PyClass candidateClass = (PyClass) value;
            // accept a Python subclass of the target class, but neither the
            // target class itself nor any other Java class
            if (candidateClass != javaClass
                    && !(candidateClass instanceof PyJavaClass)
                    && __builtin__.issubclass(candidateClass, javaClass)) {
                // candidate class is valid
                drawingClass = candidateClass;
                break;
            }
        }

        if (drawingClass == null) {
            throw new ScriptException("no class implementing " + targetClass
                    + " found");
        }

        // The engine is dropped here; the returned object keeps only the Python class, which is
        // enough to build new instances later.
        return new JyClass(drawingClass, targetClass);
    }

    /**
     * Instantiate a new instance of the class.
     * 
     * @param <T>
     *            the return type and a supertype of the interpreted instance.
     * @param clazz
     *            the return type and a supertype of the interpreted instance.
     * @throws ScriptException
     *             if the clazz is not assignable, or if a script problem
     *             occurred.
     */
    public <T> T newInstance(Class<T> clazz) throws ScriptException {
        return this.newInstance(clazz, null);
    }

    /**
     * Instantiate a new instance of the class.
     * 
     * @param <T>
     *            the return type and a supertype of the interpreted instance.
     * @param clazz
     *            the return type and a supertype of the interpreted instance.
     * @param params
     *            constructor parameters
     * @throws ScriptException
     *             if the clazz is not assignable, or if a script problem
     *             occurred.
     */
    @SuppressWarnings( { UNCHECKED_WARNING_TYPE })
    public <T> T newInstance(Class<T> clazz, Object... params)
            throws ScriptException {
        // Only the target class or one of its supertypes can be requested, since every instance is
        // built from a subclass of the target.
        if (!clazz.isAssignableFrom(this.getTargetClass())) {
            throw new ScriptException("can only return " + this.getTargetClass() + ", or its supertypes");
        }
        PyObject obj;

        // A null params array means a no-argument constructor; an empty array reaches
        // convertParams and also yields zero arguments.
        if (params == null) {
            obj = this.getPyClass().__call__();
        } else {
            PyObject[] pythonParams = this.convertParams(params);
            obj = this.getPyClass().__call__(pythonParams);
        }

        // convert the Python object to the requested Java type
        return (T) obj.__tojava__(clazz);
    }

    private static ScriptEngine getJythonEngine() {
        JythonScriptEngineFactory factory = new JythonScriptEngineFactory();
        String engineName = factory.getEngineName();
        ScriptEngineManager manager = new ScriptEngineManager();
        // The factory is registered by name explicitly, so the engine is found even if it is not
        // listed through the service lookup.
        manager.registerEngineName(engineName, factory);

        return manager.getEngineByName(engineName);
    }

    private JyClass(PyClass pyClass, Class targetClass) {
        this.setPyClass(pyClass);
        this.setTargetClass(targetClass);
    }

    /**
     * Do not instantiate.
     */
    private JyClass() {
        // Leaves both fields null; this constructor is never used to build a working instance.
        this(null, null);
    }

    private void setPyClass(PyClass pyClass) {
        this._pyClass = pyClass;
    }

    private void setTargetClass(Class targetClass) {
        this._targetClass = targetClass;
    }

    private PyClass getPyClass() {
        return this._pyClass;
    }

    private Class getTargetClass() {
        return this._targetClass;
    }

    private PyObject[] convertParams(Object[] params) {
        int len = 0;
        if (params != null) {
            len = params.length;
        }
        PyObject[] pythonParams = new PyObject[len];

        for (int i = 0; i < len; i++) {
            // Each argument is wrapped separately, so a Java Integer becomes a Python integer
            // before being passed to the constructor.
            pythonParams[i] = Py.java2py(params[i]);
        }

        return pythonParams;
    }
}
