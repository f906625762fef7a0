/*
 * Stand-in for the JSR-223 Jython script engine factory, which no registry serves for Jython
 * 2.2.1. It is a small replacement written from this project's callers; the engine it makes
 * hands the real work on to Jython 2.2.1.
 */
package com.sun.script.jython;

import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/**
 * Makes {@link JythonScriptEngine}s under the engine name <code>jython</code>.
 */
public class JythonScriptEngineFactory implements ScriptEngineFactory {

    /**
     * Returns the name under which the engine is registered.
     *
     * @return the engine name <code>jython</code>
     */
    @Override
    public String getEngineName() {
        return "jython";
    }

    /**
     * Creates a new engine with its own scope.
     *
     * @return a new Jython engine
     */
    @Override
    public ScriptEngine getScriptEngine() {
        return new JythonScriptEngine(this);
    }

    @Override
    public String getEngineVersion() {
        return null;
    }

    @Override
    public List<String> getExtensions() {
        return null;
    }

    @Override
    public List<String> getMimeTypes() {
        return null;
    }

    @Override
    public List<String> getNames() {
        // This stub gives null, while the real factory lists the names it answers to.
        return null;
    }

    @Override
    public String getLanguageName() {
        return null;
    }

    @Override
    public String getLanguageVersion() {
        return null;
    }

    @Override
    public Object getParameter(String key) {
        return null;
    }

    @Override
    public String getMethodCallSyntax(String obj, String m, String... args) {
        return null;
    }

    @Override
    public String getOutputStatement(String toDisplay) {
        return null;
    }

    @Override
    public String getProgram(String... statements) {
        return null;
    }
}
