package st.extreme.jython;

import javax.script.ScriptException;

import junit.framework.TestCase;

/**
 * Tests the Javax.script.Compilable interface.
 *
 */
public class CompilableTest extends TestCase {
    /**
     * The Javax script-based clock helper used in the test.
     */
    private JavaxScriptHelper _javaxScriptHelper;

    /**
     * Creates a new instance of this class.
     */
    public CompilableTest() {
    }

    /**
     * Sets up the test case.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _javaxScriptHelper = new JavaxScriptHelper();
    }

    /**
     * Tests the Javax script compilation of Python source files.
     */
    public void testCompilable() throws ScriptException {
        int drawingMinute = 1;
        int realtimeSecond = 2;
        // Each tick builds its Python class again from the script, with drawingMinute bound as a
        // script variable.
        Tick tick1 = _javaxScriptHelper.createTick(getTickScript(), drawingMinute);
        tick1.setRealtimeSecond(realtimeSecond);
        assertNotNull(tick1);
        // isVisible hides the tick whose minute equals the real-time second: minute 1 at second 2
        // stays visible, minute 2 at second 2 is hidden.
        assertTrue(tick1.isVisible());
        drawingMinute = 2;
        realtimeSecond = 2;
        Tick tick2 = _javaxScriptHelper.createTick(getTickScript(), drawingMinute);
        tick2.setRealtimeSecond(realtimeSecond);
        assertNotNull(tick2);
        assertFalse(tick2.isVisible());
        // A changed script is compiled again: this one makes the tick of the next minute.
        Tick tick3 = _javaxScriptHelper.createTick(getTickScript().replace("(drawingMinute)", "(drawingMinute + 1)"),
                drawingMinute);
        assertEquals(3, tick3.getDrawingMinute());
    }

    /**
     * Generates Python source that defines a tick class and creates a tick
     * for the variable <code>drawingMinute</code>.
     *
     * @return Python source for a tick
     */
    private String getTickScript() {
        StringBuffer buf = new StringBuffer();
        buf.append("from java.awt import Color\n");
        buf.append("from st.extreme.jython import Tick\n");
        buf.append("class MyTick(Tick):\n");
        buf.append("  def __init__(self, drawingMin):\n");
        buf.append("    Tick.__init__(self, drawingMin)\n");
        buf.append("  def isVisible(self):\n");
        // The tick is visible unless its minute equals the real-time second.
        buf.append("    return self.getDrawingMinute() != self.getRealtimeSecond()\n");
        buf.append("tick = MyTick(drawingMinute)\n");
        return buf.toString();
    }
}
