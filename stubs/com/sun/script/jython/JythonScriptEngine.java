/*
 * Stand-in for the JSR-223 Jython script engine, which no registry serves for Jython 2.2.1. It is
 * a small replacement written from this project's callers and hands the real work on to Jython
 * 2.2.1: PythonInterpreter, __builtin__.compile, Py.java2py and __tojava__.
 */
package com.sun.script.jython;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.python.core.Py;
import org.python.core.PyClass;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.core.__builtin__;
import org.python.util.PythonInterpreter;

/**
 * Runs Python source against the engine scope: its variables are Python names while the script
 * runs, and every name the script binds is written back, Python classes as they are and all
 * other values in their Java form.
 */
public class JythonScriptEngine extends AbstractScriptEngine implements Compilable, Invocable {

    /**
     * The factory that made this engine.
     */
    private ScriptEngineFactory _factory;

    /**
     * Creates a new engine and initializes Jython's state, which compiling needs.
     *
     * @param factory the factory that made this engine
     */
    public JythonScriptEngine(ScriptEngineFactory factory) {
        _factory = factory;
        PySystemState.initialize();
    }

    /**
     * Runs the script against the engine scope of the context.
     */
    @Override
    public Object eval(String script, ScriptContext context) throws ScriptException {
        return run(compileCode(script), context.getBindings(ScriptContext.ENGINE_SCOPE));
    }

    /**
     * Reads the script and runs it against the engine scope of the context.
     */
    @Override
    public Object eval(Reader reader, ScriptContext context) throws ScriptException {
        StringBuilder script = new StringBuilder();
        char[] buffer = new char[1024];
        try {
            for (int length; (length = reader.read(buffer)) > 0;) {
                script.append(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new ScriptException(e);
        }
        return eval(script.toString(), context);
    }

    /**
     * Compiles the script once; the result runs it against the bindings it is given.
     */
    @Override
    public CompiledScript compile(String script) throws ScriptException {
        final PyCode code = compileCode(script);
        return new CompiledScript() {
            @Override
            public Object eval(ScriptContext context) throws ScriptException {
                return run(code, context.getBindings(ScriptContext.ENGINE_SCOPE));
            }

            @Override
            public ScriptEngine getEngine() {
                return JythonScriptEngine.this;
            }
        };
    }

    /**
     * Returns the object typed as the interface: itself where it implements it, else a proxy
     * that calls the Python object's methods of the same names, or null where one is missing.
     */
    @Override
    public <T> T getInterface(Object thiz, Class<T> clasz) {
        if (clasz.isInstance(thiz)) {
            return clasz.cast(thiz);
        }
        final PyObject target = Py.java2py(thiz);
        for (Method method : clasz.getMethods()) {
            if (target.__findattr__(method.getName()) == null) {
                return null;
            }
        }
        return clasz.cast(Proxy.newProxyInstance(clasz.getClassLoader(), new Class[] {clasz},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        int count = (args == null) ? 0 : args.length;
                        PyObject[] pyArgs = new PyObject[count];
                        for (int i = 0; i < count; i++) {
                            pyArgs[i] = Py.java2py(args[i]);
                        }
                        PyObject result = target.invoke(method.getName(), pyArgs);
                        if (method.getReturnType() == Void.TYPE) {
                            return null;
                        }
                        return Py.tojava(result, method.getReturnType());
                    }
                }));
    }

    @Override
    public Bindings createBindings() {
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        return _factory;
    }

    @Override
    public CompiledScript compile(Reader script) {
        // This stub gives null here, unlike the real engine, which compiles the script the reader
        // supplies.
        return null;
    }

    @Override
    public Object invokeMethod(Object thiz, String name, Object... args) {
        // This stub calls nothing and gives null, while the real engine invokes the named method
        // on the Python object.
        return null;
    }

    @Override
    public Object invokeFunction(String name, Object... args) {
        // This stub likewise calls no function and gives null, unlike the real engine.
        return null;
    }

    @Override
    public <T> T getInterface(Class<T> clasz) {
        // This stub gives null, while the real engine implements the interface with the script's
        // top-level functions.
        return null;
    }

    private PyCode compileCode(String script) throws ScriptException {
        try {
            return __builtin__.compile(script, "<script>", "exec");
        } catch (PyException pe) {
            throw new ScriptException(pe.toString());
        }
    }

    private Object run(PyCode code, Bindings bindings) throws ScriptException {
        PythonInterpreter interpreter = new PythonInterpreter();
        for (Map.Entry<String, Object> entry : bindings.entrySet()) {
            interpreter.set(entry.getKey(), entry.getValue());
        }
        try {
            interpreter.exec(code);
        } catch (PyException pe) {
            throw new ScriptException(pe.toString());
        }
        PyObject locals = interpreter.getLocals();
        PyList names = (PyList) locals.invoke("keys");
        for (int i = 0; i < names.__len__(); i++) {
            PyObject name = names.__getitem__(i);
            PyObject value = locals.__getitem__(name);
            bindings.put(name.toString(),
                    (value instanceof PyClass) ? value : value.__tojava__(Object.class));
        }
        return null;
    }
}
