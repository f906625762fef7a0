/*
 * Exercises DirectScriptHelper by feeding it small Jython scripts that subclass Tick, SecondHand
 * and Alarm, then checking the Java objects it returns. setUp builds a new helper for each test,
 * so its shared interpreter, cached tick class and compiled script never carry over from one test
 * to the next.
 */
package st.extreme.jython;

import java.awt.Color;

import junit.framework.TestCase;

import org.python.core.PyClass;

public class DirectScriptHelperTest extends TestCase {

    private DirectScriptHelper _helper;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _helper = new DirectScriptHelper();
    }

    public void testGetTickClass() {
        PyClass tickClass = _helper.getTickClass(getTickScript());
        assertNotNull(tickClass);
    }

    public void testGetTick_Optimized() {
        Tick tick = _helper.createOptimizedTick(getTickScript(), 0);
        assertNotNull(tick);
    }

    public void testGet60Ticks() {
        // After the first call the helper reuses its cached tick class, so all sixty ticks for
        // minutes 0 to 59 share one Java class.
        Tick tick = _helper.createOptimizedTick(getTickScript(), 0);
        Class tickJavaClass = tick.getClass();
        for (int i = 1; i < 60; i++) {
            tick = _helper.createOptimizedTick(getTickScript(), i);
            assertEquals(tick.getClass(), tickJavaClass);
        }
    }

    /**
     * A changed tick script is compiled again, not replaced by the one compiled first.
     */
    public void testCreateTick() {
        // Appending the tick assignment lets createTick find the module variable tick; with
        // drawingMinute bound to 5, the first tick reports 5 and the edited script reports 6.
        String script = getTickScript() + "tick = MyTick(drawingMinute)\n";
        assertEquals(5, _helper.createTick(script, 5).getDrawingMinute());
        script = script.replace("(drawingMinute)", "(drawingMinute + 1)");
        assertEquals(6, _helper.createTick(script, 5).getDrawingMinute());
    }

    public void testCreateSecondHand() {
        StringBuffer buf = new StringBuffer();
        buf.append("from java.awt import Color\n");
        buf.append("from st.extreme.jython import SecondHand\n");
        buf.append("class MySecondHand(SecondHand):\n");
        buf.append("  def getColor(self):\n");
        buf.append("    return Color.GREEN\n");
        // createSecondHand reads the module variable secondHand, so the script must bind it.
        buf.append("secondHand = MySecondHand()\n");
        assertEquals(Color.GREEN, _helper.createSecondHand(buf.toString()).getColor());
    }

    public void testCreateAlarm() {
        StringBuffer buf = new StringBuffer();
        buf.append("from java.awt import Color\n");
        buf.append("from st.extreme.jython import Alarm\n");
        buf.append("class MyAlarm(Alarm):\n");
        buf.append("  def __init__(self):\n");
        buf.append("    Alarm.__init__(self, 6, 45)\n");
        buf.append("    self.setColor(Color.BLUE)\n");
        // The script only defines MyAlarm; the helper finds it among the interpreter's names as an
        // Alarm subclass and calls it with no arguments.
        Alarm alarm = _helper.createAlarm(buf.toString());
        assertEquals("6:45", alarm.toString());
        assertEquals(Color.BLUE, alarm.getColor());
    }

    private String getTickScript() {
        StringBuffer buf = new StringBuffer();
        buf.append("from st.extreme.jython import Tick\n");
        buf.append("class MyTick(Tick):\n");
        buf.append("  def __init__(self, drawingMin):\n");
        buf.append("      Tick.__init__(self, drawingMin)\n");
        return buf.toString();
    }

}
