/*
 * Loads Clock and ClockFrame by name and creates both through reflection. It then hands the clock
 * to the frame with setClock and shows the frame, and the test fails if any step throws.
 */
package st.extreme.jython;

import java.lang.reflect.Method;

import junit.framework.TestCase;

public class ReflectionTest extends TestCase
{
  public void testCall()
  {
    try
    {
      Class cCls = Class.forName("st.extreme.jython.Clock");
      Class<?> fCls = Class.forName("st.extreme.jython.ClockFrame");
      Object frame = fCls.newInstance();
      Object clock = cCls.newInstance();
      Method clockMethod = fCls.getMethod("setClock", Clock.class);
      clockMethod.invoke(frame, clock);
      Method visibleMethod = fCls.getMethod("setVisible", boolean.class);
      visibleMethod.invoke(frame, true);
    }
    catch (Exception e)
    {
      // Any reflection failure fails the test.
      fail(e.toString());
    }
  }
}
