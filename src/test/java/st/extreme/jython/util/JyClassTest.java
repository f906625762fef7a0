/*
 * Exercises JyClass along its three paths: interpreting a script and adapting a named variable to
 * an interface, compiling a script and reading a variable back from bindings with a type check,
 * and finding a Python subclass of a Java type among a script's classes and then constructing
 * instances of it. Private helpers build the scripts from string fragments. The variable-defining
 * scripts are the class-defining ones plus one assignment. The tick script refers to
 * drawingMinute, so it needs the bindings from getBindings.
 */
package st.extreme.jython.util;

import java.awt.Color;
import java.math.BigInteger;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import junit.framework.TestCase;

import st.extreme.jython.IClockPath;
import st.extreme.jython.SecondHand;
import st.extreme.jython.Tick;

/**
 * Unit tests for <code>JyClass</code>.
 */
public class JyClassTest extends TestCase {

    /**
     * Must match the assignment appended in getTickScript.
     */
    private static final String TICK_VAR_NAME = "tick";
    /**
     * Must match the assignment appended in getSecondHandScript.
     */
    private static final String SECONDHAND_VAR_NAME = "secondHand";

    /**
     * Test the creation of an interpreted instance.
     */
    public void testNewInterpretedInstance() throws ScriptException {
        // With no bindings, eval runs in the engine's own scope and the variable is read back from
        // the engine.
        IClockPath secondHand = JyClass.newInterpretedInstance(
                IClockPath.class, this.getSecondHandScript(),
                SECONDHAND_VAR_NAME);

        assertNotNull(secondHand);
        assertTrue(secondHand.isVisible());
        // MySecondHand overrides only getColor, so the isVisible result comes from SecondHand
        // itself.
        assertEquals(Color.RED, secondHand.getColor());

        // With bindings given, the variable is read from them.
        secondHand = JyClass.newInterpretedInstance(IClockPath.class,
                this.getSecondHandScript(), new SimpleBindings(),
                SECONDHAND_VAR_NAME);
        assertEquals(Color.RED, secondHand.getColor());
    }

    /**
     * Test the compilation of a Python script.
     */
    public void testCompile() throws ScriptException {
        // compile evaluates the script once before compiling it, so drawingMinute must already be
        // in the bindings or MyTick(drawingMinute) fails.
        CompiledScript cs = JyClass.compile(this.getTickScript(), this
                .getBindings());
        assertNotNull(cs);
    }

    /**
     * Test the creation of an interpreted instance that was previously
     * compiled.
     */
    public void testNewCompiledInstance() throws ScriptException {
        CompiledScript cs = JyClass.compile(this.getTickScript(), this
                .getBindings());

        // test a type of Tick
        Tick tick = JyClass.newCompiledInstance(Tick.class, cs, this
                .getBindings(), TICK_VAR_NAME);
        assertNotNull(tick);
        // isVisible compares drawingMinute, here 60, with getRealtimeSecond(); the assertion holds
        // only while the two differ.
        assertTrue(tick.isVisible());

        // test an interface of Tick
        IClockPath tickPath = JyClass.newCompiledInstance(IClockPath.class, cs, this
                .getBindings(), TICK_VAR_NAME);
        assertNotNull(tickPath);
        assertTrue(tickPath.isVisible());

        // test invalid var name
        try {
            // "ticktack" is never assigned, so the lookup returns null and the not-set exception
            // is thrown.
            tick = JyClass.newCompiledInstance(Tick.class, cs,
                    this.getBindings(), "ticktack");
            fail("ScriptException expected");
        } catch (ScriptException e) {
            // ignore
        }

        // test invalid type
        try {
            // The tick object's class is not assignable to BigInteger, so the isAssignableFrom
            // check throws.
            JyClass.newCompiledInstance(BigInteger.class, cs, this
                    .getBindings(), TICK_VAR_NAME);
            fail("ScriptException expected");
        } catch (ScriptException e) {
            // ignore
        }
    }

    /**
     * Test the lookup of a class defined in a script.
     */
    public void testForScript() throws ScriptException {
        // The imported Tick is also in the engine scope, but it is a PyJavaClass and is skipped,
        // leaving MyTick.
        JyClass drawingClass = JyClass.forScript(getTickClassScript(),
                Tick.class);
        assertNotNull(drawingClass);
    }

    public void testNewInstance() throws ScriptException {
        JyClass drawingClass = JyClass.forScript(this
                .getSecondHandClassScript(), SecondHand.class);
        // The one-argument overload passes null params, so the class is called with no arguments.
        SecondHand sh = drawingClass.newInstance(SecondHand.class);
        assertNotNull(sh);
        assertTrue(sh.isVisible());
        assertEquals(Color.RED, sh.getColor());
    }

    public void testNewInstanceParams() throws ScriptException {
        JyClass drawingClass = JyClass.forScript(this.getTickClassScript(),
                Tick.class);
        // Py.java2py converts the Integer, which MyTick.__init__ then receives as drawingMin.
        Tick tick = drawingClass.newInstance(Tick.class, new Integer(60));
        assertNotNull(tick);
        assertTrue(tick.isVisible());
    }

    public void testNewInstanceRepeated() throws ScriptException {
        JyClass drawingClass = JyClass.forScript(this.getTickClassScript(),
                Tick.class);
        Tick tick = drawingClass.newInstance(Tick.class, new Integer(60));
        assertNotNull(tick);
        Class clazz = tick.getClass();

        tick = drawingClass.newInstance(Tick.class, new Integer(60));
        assertNotNull(tick);
        Class clazz2 = tick.getClass();
        // Both calls use the same stored PyClass, so both instances have the same Java class.
        assertEquals(clazz, clazz2);
    }

    /**
     * The appended assignment gives newInterpretedInstance a variable to look up.
     */
    private String getSecondHandScript() {
        StringBuilder b = new StringBuilder();

        b.append(this.getSecondHandClassScript());
        b.append("secondHand = MySecondHand()\n");

        return b.toString();
    }

    private String getSecondHandClassScript() {
        StringBuilder b = new StringBuilder();

        b.append("from java.awt import Color\n");
        b.append("from st.extreme.jython import SecondHand\n");
        b.append("class MySecondHand(SecondHand):\n");
        b.append("  def getColor(self):\n");
        b.append("    return Color.RED\n");

        return b.toString();
    }

    private String getTickScript() {
        StringBuilder b = new StringBuilder();

        b.append(this.getTickClassScript());
        b.append("tick = MyTick(drawingMinute)\n");

        return b.toString();
    }

    /**
     * Each line ends with a newline and uses a two-space indent, so the concatenation parses as
     * Python; __init__ passes drawingMin on to the Tick constructor.
     */
    private String getTickClassScript() {
        StringBuilder b = new StringBuilder();

        b.append("from st.extreme.jython import Tick\n");
        b.append("class MyTick(Tick):\n");
        b.append("  def __init__(self, drawingMin):\n");
        b.append("    Tick.__init__(self, drawingMin)\n");
        b.append("  def isVisible(self):\n");
        b
                .append("    return self.getDrawingMinute() != self.getRealtimeSecond()\n");

        return b.toString();
    }

    /**
     * A new map on each call keeps variables written by one evaluation out of the next.
     */
    private Bindings getBindings() {
        Bindings bindings = new SimpleBindings();
        bindings.put("drawingMinute", new Integer(60));
        return bindings;
    }
}
