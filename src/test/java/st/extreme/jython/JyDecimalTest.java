/*
 * Checks JyDecimal arithmetic in three ways: through its plain Java methods, through its
 * Python-style special methods, and through a PythonInterpreter that holds the same instance under
 * the name pyDecimal. setUp gives every test a new instance equal to 0 and a new interpreter bound
 * to it, so a value set with setValue never carries over between tests. Each special method is
 * compared with its Java counterpart. The interpreted tests evaluate real Python expressions and
 * statements, so they also check how operators, reflected operators and in-place operators reach
 * the object.
 */
package st.extreme.jython;

import junit.framework.TestCase;

import org.python.util.PythonInterpreter;

/**
 * Decimal test case.
 */
public class JyDecimalTest extends TestCase
{
  /**
   * The instance used for all tests.
   */
  private JyDecimal _jyDecimal;
  
  /**
   * The interpreter used for all tests.
   * It is initialized with {@link #_jyDecimal}.
   */
  private PythonInterpreter _interp;

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
    _jyDecimal = new JyDecimal();
    _interp = new PythonInterpreter();
    // The in-place checks read _jyDecimal after exec, so they rely on pyDecimal in the interpreter
    // referring to this same object.
    _interp.set("pyDecimal", _jyDecimal);
  }

  public void testCreation()
  {
    // A JyDecimal made with no argument must equal one built from 0.
    assertEquals(new JyDecimal(0), _jyDecimal);
  }
  
  public void testMul()
  {
    _jyDecimal.setValue(4);
    // 4 * 5 = 20; results are always compared by value through equals.
    assertEquals(new JyDecimal(20), _jyDecimal.mul(5));
  }
  
  public void testAdd()
  {
    _jyDecimal.setValue(44);
    assertEquals(new JyDecimal(50), _jyDecimal.add(6));
  }
  
  public void testSub()
  {
    _jyDecimal.setValue(30);
    assertEquals(new JyDecimal(23), _jyDecimal.sub(7));
  }
  
  public void testDiv()
  {
    _jyDecimal.setValue(56);
    assertEquals(new JyDecimal(7), _jyDecimal.div(8));
  }
  
  public void testPow()
  {
    _jyDecimal.setValue(2);
    assertEquals(new JyDecimal(256), _jyDecimal.pow(8));
  }
  
  public void testNeg()
  {
    _jyDecimal.setValue(4);
    assertEquals(new JyDecimal(-4), _jyDecimal.neg());
    // Negating twice must give a value equal to the original 4.
    assertEquals(_jyDecimal, _jyDecimal.neg().neg());
  }
  
  public void testAbs()
  {
    _jyDecimal.setValue(10);
    // abs keeps a positive value such as 10 unchanged, and turns -7 into 7.
    assertEquals(_jyDecimal, _jyDecimal.abs());
    _jyDecimal.setValue(-7);
    assertEquals(new JyDecimal(7), _jyDecimal.abs());
  }
  
  public void test__add__()
  {
    _jyDecimal.setValue(10);
    assertEquals(_jyDecimal.add(20), _jyDecimal.__add__(20));
  }
  
  public void test__radd__()
  {
    _jyDecimal.setValue(10);
    assertEquals(_jyDecimal.add(20), _jyDecimal.__radd__(20));
  }
  
  public void test__sub__()
  {
    _jyDecimal.setValue(100);
    assertEquals(_jyDecimal.sub(22), _jyDecimal.__sub__(22));
  }
  
  public void test__rsub__()
  {
    _jyDecimal.setValue(13);
    JyDecimal subtrahend = new JyDecimal(33);
    // __rsub__ computes other - self, so with self 13 and other 33 it must equal 33 - 13 = 20.
    assertEquals(subtrahend.sub(_jyDecimal), _jyDecimal.__rsub__(subtrahend));
  }
  
  public void test__mul__()
  {
    _jyDecimal.setValue(9);
    JyDecimal multiplicand = new JyDecimal(7);
    assertEquals(_jyDecimal.mul(multiplicand), _jyDecimal.__mul__(multiplicand));
  }
  
  public void test__rmul__()
  {
    _jyDecimal.setValue(6);
    JyDecimal multiplicand = new JyDecimal(8);
    assertEquals(_jyDecimal.mul(multiplicand), _jyDecimal.__rmul__(multiplicand));
  }
  
  public void test__div__()
  {
    _jyDecimal.setValue(144);
    JyDecimal divisor = new JyDecimal(12);
    assertEquals(_jyDecimal.div(divisor), _jyDecimal.__div__(divisor));
  }
  
  public void test__rdiv__()
  {
    _jyDecimal.setValue(11);
    JyDecimal dividend = new JyDecimal(55);
    // Reflected division computes other / self, here 55 / 11 = 5.
    assertEquals(dividend.div(_jyDecimal), _jyDecimal.__rdiv__(dividend));
  }
  
  public void test__pow__()
  {
    _jyDecimal.setValue(2);
    assertEquals(_jyDecimal.pow(5), _jyDecimal.__pow__(5));
  }
  
  public void test__rpow__()
  {
    _jyDecimal.setValue(3);
    // __rpow__(7) computes 7 ** self, here 7 ** 3 = 343.
    assertEquals(new JyDecimal(7).pow(_jyDecimal), _jyDecimal.__rpow__(7));
  }
  
  public void test__ipow__()
  {
    _jyDecimal.setValue(3);
    // The in-place power of 3 by 5 is 243.
    assertEquals(new JyDecimal(243), _jyDecimal.__ipow__(5));
  }

  public void test__neg__()
  {
    _jyDecimal.setValue(4);
    assertEquals(_jyDecimal.neg(), _jyDecimal.__neg__());
  }

  public void test__abs__()
  {
    _jyDecimal.setValue(-3);
    assertEquals(_jyDecimal.abs(), _jyDecimal.__abs__());
  }

  public void testInterpretedAdd()
  {
    _jyDecimal.setValue(7);
    // 7 + 5 = 12 goes through __add__; with the int on the left, 7 + pyDecimal goes through
    // __radd__ and gives 14.
    assertInterpretedValue(12, "pyDecimal + 5");
    assertInterpretedValue(14, "7 + pyDecimal");
    // The in-place statement runs last because it changes the shared value: 7 += 5 must leave
    // _jyDecimal at 12.
    assertInterpretedInPlace(12, "pyDecimal += 5");
  }

  public void testInterpretedSub()
  {
    _jyDecimal.setValue(27);
    assertInterpretedValue(22, "pyDecimal - 5");
    // Reflected subtraction gives 30 - 27 = 3; afterwards 27 -= 7 leaves 20.
    assertInterpretedValue(3, "30 - pyDecimal");
    assertInterpretedInPlace(20, "pyDecimal -= 7");
  }

  public void testInterpretedMul()
  {
    _jyDecimal.setValue(6);
    assertInterpretedValue(30, "pyDecimal * 5");
    assertInterpretedValue(42, "7 * pyDecimal");
    assertInterpretedInPlace(36, "pyDecimal *= 6");
  }

  public void testInterpretedDiv()
  {
    _jyDecimal.setValue(36);
    assertInterpretedValue(3, "pyDecimal / 12");
    // 72 / 36 = 2 through reflected division, then 36 /= 6 leaves 6.
    assertInterpretedValue(2, "72 / pyDecimal");
    assertInterpretedInPlace(6, "pyDecimal /= 6");
  }

  public void testInterpretedPow()
  {
    _jyDecimal.setValue(3);
    assertInterpretedValue(81, "pyDecimal ** 4");
    assertInterpretedValue(125, "5 ** pyDecimal");
    // 5 ** 3 = 125 through __rpow__; 3 **= 5 leaves 243, the same result as in test__ipow__.
    assertInterpretedInPlace(243, "pyDecimal **= 5");
  }

  public void testInterpretedNeg()
  {
    _jyDecimal.setValue(-4);
    assertInterpretedValue(4, "-pyDecimal");
    _jyDecimal.setValue(5);
    assertInterpretedValue(-5, "-pyDecimal");
    // With the value 5, a double negation gives 5 back.
    assertInterpretedValue(5, "-(-pyDecimal)");
  }

  public void testInterpretedAbs()
  {
    _jyDecimal.setValue(-4);
    assertInterpretedValue(4, "abs(pyDecimal)");
    assertInterpretedValue(4, "abs(abs(pyDecimal))");
    _jyDecimal.setValue(5);
    assertInterpretedValue(5, "abs(pyDecimal)");
  }

  /**
   * Evaluates the given expression and converts the result into a 
   * {@link JyDecimal}.
   * @param expr
   *        the script to be evaluated.
   * @return the evaluation result.
   */
  private JyDecimal getInterpretedValue(String expr)
  {
    // __tojava__ converts the Python result back into a JyDecimal so that equals can compare it;
    // the cast expects the result to convert to that class.
    return (JyDecimal) _interp.eval(expr).__tojava__(JyDecimal.class);
  }

  /**
   * Asserts the given value equals the result of the evaluation of the given
   * Python expression.
   * The expression is evaluated by 
   * {@link #getInterpretedValue(String)}
   * @param expected
   *        the expected integer value.
   * @param expr
   *        the Python expression to be evaluated.
   * @see #getInterpretedValue(String)
   */
  private void assertInterpretedValue(int expected, String expr)
  {
    assertEquals(new JyDecimal(expected), getInterpretedValue(expr));
  }

  /**
   * Asserts the given value equals the {@link #_jyDecimal} field after first 
   * having called {@link PythonInterpreter#exec(String)} 
   * with the given statement.
   * @param expected
   *        the expected integer value.
   * @param stmt
   *        the Python statement to be executed.
   */
  private void assertInterpretedInPlace(int expected, String stmt)
  {
    // exec runs a statement and returns nothing, so the effect is read from the field that setUp
    // bound.
    _interp.exec(stmt);
    assertEquals(new JyDecimal(expected), _jyDecimal);
  }
}
