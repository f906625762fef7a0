package st.extreme.jython;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;

import junit.framework.TestCase;

import org.python.core.PyJavaInstance;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Test case of the clock alarm bean.
 *
 */
public class AlarmTest extends TestCase {

    /**
     * This is the alarm bean instance we are going to test.
     */
    private Alarm _alarm;

    /**
     * The Jython interpreter that helps interacting with the bean.
     */
    private PythonInterpreter _interp;

    /**
     * Creates a new instance of this class.
     */
    public AlarmTest() {
    }

    /** Sets up the test case.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _alarm = new Alarm();
        _interp = new PythonInterpreter();
        // Binding the bean as "a" lets scripts reach getHour() and getMinute() through the Python
        // properties a.hour and a.minute.
        _interp.set("a", _alarm);
    }

    /** Tests the setting of values of hours and minutes.
     */
    public void testSetValue() {
        // Assigning through .value changes the held JyDecimal in place, which is why the Java-side
        // toString() sees it.
        _interp.exec("a.hour.value = 23");
        _interp.exec("a.minute.value = 55");
        assertEquals("23:55", _alarm.toString());
    }

    /** Tests the addition of hours and minutes.
     */
    public void testAdd() {
        _interp.exec("a.hour.value = 10");
        _interp.exec("a.minute.value = 40");
        // b is a new JyDecimal; the alarm hour stays 10 until the in-place "+=" below.
        _interp.exec("b = a.hour + 5");
        assertInterpreterValue("b", 15);
        // The number on the left checks the reflected operation, which must give the same result
        // as a.hour + 3.
        _interp.exec("b = 3 + a.hour");
        assertInterpreterValue("b", 13);
        _interp.exec("a.hour += 2");
        assertEquals("12:40", _alarm.toString());
    }

    /** Tests the subtraction of hours and minutes.
     */
    public void testSub() {
        _interp.exec("a.hour.value = 20");
        _interp.exec("a.minute.value = 42");
        _interp.exec("b = a.hour - 5");
        assertInterpreterValue("b", 15);
        // For reflected subtraction the operands must not be swapped: 100 - 20 gives 80, not -80.
        _interp.exec("b = 100 - a.hour");
        assertInterpreterValue("b", 80);
        _interp.exec("a.hour -= 4");
        assertEquals("16:42", _alarm.toString());
    }

    /** Tests the multiplication of hours and minutes.
     */
    public void testMul() {
        _interp.exec("a.hour.value = 8");
        _interp.exec("a.minute.value = 42");
        _interp.exec("b = a.hour * 3");
        assertInterpreterValue("b", 24);
        _interp.exec("b = 2 * a.hour");
        assertInterpreterValue("b", 16);
        _interp.exec("a.hour *= 2");
        assertEquals("16:42", _alarm.toString());
    }

    /** Tests the division of hours and minutes.
     */
    public void testDiv() {
        _interp.exec("a.hour.value = 16");
        _interp.exec("a.minute.value = 10");
        _interp.exec("b = a.hour / 4");
        assertInterpreterValue("b", 4);
        // Reflected division keeps the order, so 32 / 16 gives 2.
        _interp.exec("b = 32 / a.hour");
        assertInterpreterValue("b", 2);
        // 16 / 4 is exact, so the alarm prints "4:10" with no fraction part.
        _interp.exec("a.hour /= 4");
        assertEquals("4:10", _alarm.toString());
    }

    public void testAlarmScript() throws Exception {
        File alarmFile = getAlarmFile();
        assertNotNull(alarmFile);
        String alarmScript = getAlarmScript();
        assertNotNull(alarmScript);
        assertTrue(alarmScript.length() > 0);
        Alarm alarm = (new JavaxScriptHelper()).createAlarm(alarmScript);
        assertNotNull(alarm);
    }

    /**
     * Helper method to assert the value of the given interpreter variable.
     * The variable must hold a Java {@link JyDecimal} that equals a
     * JyDecimal created from the expected value.
     *
     * @param name
     *            The name of the Python variable present in the
     *            PythonInterpreter.
     * @param expectedValue
     *            The expected value, wrapped into a JyDecimal for comparison.
     */
    private void assertInterpreterValue(String name, Object expectedValue) {
        // Arithmetic on a.hour must hand back a wrapped Java JyDecimal rather than a plain Python
        // number, otherwise the checks below fail.
        PyObject pyObj = _interp.get(name);
        assertTrue(pyObj instanceof PyJavaInstance);
        Object javaObj = pyObj.__tojava__(Object.class);
        assertTrue(javaObj instanceof JyDecimal);
        // The comparison relies on JyDecimal equality, so the expected int is wrapped the same way
        // first.
        assertEquals(new JyDecimal(expectedValue), javaObj);
    }

    private File getAlarmFile() throws Exception {
        File alarmFile = null;
        // The script is looked up next to this class on the classpath; if it is missing, null is
        // returned and the test fails at assertNotNull.
        URL url = this.getClass().getResource("1_alarm.py");
        if (url != null) {
            // The URL names a file only when the resource lies in a plain directory, not inside a
            // jar; its URI form turns escapes such as %20 back into the characters of the path.
            alarmFile = new File(url.toURI());
            if (!alarmFile.exists() || !alarmFile.isFile()) {
                alarmFile = null;
            }
        }
        return alarmFile;
    }

    private String getAlarmScript() throws Exception  {
        StringBuilder builder = new StringBuilder(100);
        // This opens the file again through getAlarmFile(); a null result would fail here, but
        // testAlarmScript asserts it first.
        FileReader fr = new FileReader(getAlarmFile());
        BufferedReader br = new BufferedReader(fr);
        String line = null;
        try {
            do {
               line = br.readLine();
               if (line != null) {
                   // Each line gets a newline again, so the last line always ends in "\n" even
                   // when the file does not.
                   builder.append(line + "\n");
               }
            } while (line != null);
        } finally {
            // Closing the BufferedReader also closes fr, so the second close is only a repeat.
            br.close();
            fr.close();
        }
        return builder.toString();
    }
}
