/*
 * Checks the Jython setup the clock relies on. A javax.script engine is registered from
 * JythonScriptEngineFactory, evaluates the 1_secondhand.py resource and hands back its secondHand
 * object as an IClockPath. The other tests only confirm that a system property is present and that
 * the same resource can be read to the end through a reader and through a byte stream.
 */
package st.extreme.jython;

import com.sun.script.jython.JythonScriptEngineFactory;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.URL;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import junit.framework.TestCase;

/**
 * Tests the current used jython environment.
 */
public class EnvironmentTest extends TestCase {

    /**
     * Evaluates the second hand script and checks its interface view.
     *
     * @throws Exception
     */
    public void testGetInterface() throws Exception {
        ScriptEngine jythonEngine = getJythonEngine();

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(getSecondHandFile());
            jythonEngine.eval(fileReader);
        } finally {
            // The reader is closed in the finally block even when eval throws.
            if (fileReader != null) {
                fileReader.close();
            }
        }

        Object hand = jythonEngine.get("secondHand");
        Invocable invocable = (Invocable) jythonEngine;
        // getInterface wraps the script object in a Java proxy whose IClockPath calls run the
        // script's methods; the script is expected to return red.
        IClockPath myHand = invocable.getInterface(hand, IClockPath.class);
        assertNotNull(myHand);

        assertEquals(Color.RED, myHand.getColor());
    }

    private ScriptEngine getJythonEngine() {
        JythonScriptEngineFactory jythonFactory = new JythonScriptEngineFactory();
        String jythonEngineName = jythonFactory.getEngineName();
        ScriptEngineManager manager = new ScriptEngineManager();
        // Registering the factory under its own engine name ensures that the lookup by that name
        // finds this engine.
        manager.registerEngineName(jythonEngineName, jythonFactory);

        return manager.getEngineByName(jythonEngineName);
    }


    private File getSecondHandFile() {
        File secondHandFile = null;
        // The resource is resolved relative to this class's package; a missing resource, or a URL
        // path that is not a plain file, yields null.
        URL url = getClass().getResource("1_secondhand.py");
        if (url != null) {
            secondHandFile = new File(url.getPath());
            if (!secondHandFile.exists() || !secondHandFile.isFile()) {
                secondHandFile = null;
            }
        }
        return secondHandFile;
    }

    public void testJavaSpecificationVersion() {
        String sv = System.getProperty("java.specification.version");
        assertNotNull(sv);
    }

    public void testFileReader() throws Exception {
        FileReader fr = new FileReader(getSecondHandFile());
        BufferedReader br = new BufferedReader(fr);
        String line = null;
        try {
            do {
                line = br.readLine();
            } while (line != null);
        } finally {
            br.close();
            fr.close();
        }
    }

    public void testFileInputStream() throws Exception {
        FileInputStream fis = new FileInputStream(getSecondHandFile());
        int bufferSize = 1024;
        StringBuffer stringBuffer = new StringBuffer(bufferSize);
        try {
            int size = 0;
            byte[] buffer = new byte[bufferSize];
            // read returns -1 only at the end. A short final chunk is copied to an array of its
            // exact size, so bytes left from the previous read are not appended; 2500 bytes, for
            // example, give chunks of 1024, 1024 and 452.
            while ((size = fis.read(buffer)) > -1) {
                byte[] actual;
                if (size == bufferSize) {
                    actual = buffer;
                } else {
                    actual = new byte[size];
                    System.arraycopy(buffer, 0, actual, 0, size);
                }
                stringBuffer.append(new String(actual));
            }
        } finally {
            fis.close();
        }
    }

}
