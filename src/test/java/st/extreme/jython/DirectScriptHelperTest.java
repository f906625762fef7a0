package st.extreme.jython;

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
        // Runs the script in the helper's shared session and expects its MyTick class to be found.
        PyClass tickClass = _helper.getTickClass(getTickScript());
        assertNotNull(tickClass);
    }

    public void testGetTick_Optimized() {
        Tick tick = _helper.createOptimizedTick(getTickScript(), 0);
        assertNotNull(tick);
    }

    /**
     * Since the class is cached after the first lookup, all 60 minutes must yield instances of the
     * same Java class.
     */
    public void testGet60Ticks() {
        Tick tick = _helper.createOptimizedTick(getTickScript(), 0);
        Class tickJavaClass = tick.getClass();
        for (int i = 1; i < 60; i++) {
            tick = _helper.createOptimizedTick(getTickScript(), i);
            assertEquals(tick.getClass(), tickJavaClass);
        }
    }

    private String getTickScript() {
        // Builds a script whose class forwards the minute to the Java Tick constructor.
        StringBuffer buf = new StringBuffer();
        buf.append("from st.extreme.jython import Tick\n");
        buf.append("class MyTick(Tick):\n");
        buf.append("  def __init__(self, drawingMin):\n");
        buf.append("      Tick.__init__(self, drawingMin)\n");
        return buf.toString();
    }

}
