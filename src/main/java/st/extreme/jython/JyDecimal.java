/*
 * Wraps a BigDecimal so Jython scripts can do exact decimal arithmetic with the usual operators.
 * Every incoming value passes through makeNumeric, which parses it and strips trailing fractional
 * zeroes. The named operations return new instances, and the Python magic methods delegate to
 * them. Only the in-place variants change the receiver. Bad input reaches scripts as a Python
 * ValueError.
 */
package st.extreme.jython;

import java.math.BigDecimal;

import org.python.core.Py;
import org.python.core.PyException;

/**
 * A simple wrapper for {@link java.math.BigDecimal} providing more usable arithmetic operations for jython.
 */
public class JyDecimal {

    /**
     * Division keeps 10 fractional digits and rounds half up, so 1 divided by 3 gives
     * 0.3333333333.
     */
    private static final int MAX_SCALE = 10;
    private static final int ROUND_MODE = BigDecimal.ROUND_HALF_UP;

    private BigDecimal _value;

    public JyDecimal() {
        this("0");
    }

    public JyDecimal(Object value) {
        setValue(value);
    }

    public void setValue(Object value) {
        _value = makeNumeric(value);
    }

    public Object getValue() {
        return _value;
    }

    public JyDecimal add(Object augend) {
        return new JyDecimal(_value.add(makeNumeric(augend)));
    }

    public JyDecimal sub(Object subtrahend) {
        return new JyDecimal(_value.subtract(makeNumeric(subtrahend)));
    }

    public JyDecimal mul(Object multiplicand) {
        return new JyDecimal(_value.multiply(makeNumeric(multiplicand)));
    }

    public JyDecimal div(Object divisor) {
        return new JyDecimal(_value.divide(makeNumeric(divisor), MAX_SCALE, ROUND_MODE));
    }

    public JyDecimal pow(Object exponent) {
        int n = 0;
        try {
            // intValueExact rejects exponents that are fractional or outside the int range, so 2.5
            // raises a ValueError instead of giving a truncated power.
            n = makeNumeric(exponent).intValueExact();
        } catch (ArithmeticException ae) {
            throw Py.ValueError("can only handle integer exponents, but was " + exponent);
        }
        // For 2 with exponent -2 this branch divides 1 by 4, giving 0.2500000000, which the
        // constructor trims to 0.25.
        if (n < 0) {
            // BigDecimal.pow takes no negative exponent: one is divided by the positive power.
            return new JyDecimal(1).div(_value.pow(-n));
        }
        return new JyDecimal(_value.pow(n));
    }

    public JyDecimal neg() {
        return mul(-1);
    }

    public JyDecimal abs() {
        // Only strictly positive values are copied; zero and negative values go through neg, and
        // for zero that still yields 0.
        if (_value.compareTo(new BigDecimal("0")) > 0) {
            return new JyDecimal(this);
        }
        return neg();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JyDecimal) {
            // compareTo ignores scale, so 2 and 2.0 count as equal.
            if (_value.compareTo((BigDecimal) ((JyDecimal) obj).getValue()) == 0) {
                return true;
            }
            return false;
        }
        // Other objects are compared by their numeric string form; anything that does not parse
        // raises a PyException here and is reported as unequal.
        try {
            if ((obj != null) && (_value.compareTo(makeNumeric(obj)) == 0)) {
                return true;
            }
        } catch (PyException pe) {
            // obj is no number
        }
        return false;
    }

    @Override
    public int hashCode() {
        // makeNumeric has already stripped trailing fractional zeroes, so 2.50 and 2.5 hash the
        // same string.
        return _value.toPlainString().hashCode();
    }

    // numerical operations requiring reflection (python magic numerical api)

    public Object __add__(Object augend) {
        // Python maps + to __add__, and to __radd__ when the left operand is not a JyDecimal;
        // because addition commutes, both delegate to add.
        return add(augend);
    }

    public Object __radd__(Object augend) {
        return add(augend);
    }

    public JyDecimal __iadd__(Object augend) {
        // in place calculation changes content of decimal instance
        setValue(add(augend));
        return this;
    }

    public Object __sub__(Object subtrahend) {
        return sub(subtrahend);
    }

    public Object __rsub__(Object minuend) {
        // Reflected subtraction reverses the operands: 10 - JyDecimal(3) computes 10 minus 3,
        // giving 7.
        return new JyDecimal(makeNumeric(minuend).subtract(_value));
    }

    public JyDecimal __isub__(Object subtrahend) {
        // in place calculation changes content of decimal instance
        setValue(sub(subtrahend));
        return this;
    }

    public Object __mul__(Object multiplicand) {
        return mul(multiplicand);
    }

    public Object __rmul__(Object multiplicand) {
        return mul(multiplicand);
    }

    public JyDecimal __imul__(Object multiplicand) {
        // in place calculation changes content of decimal instance
        setValue(mul(multiplicand));
        return this;
    }

    public Object __div__(Object divisor) {
        return div(divisor);
    }

    public Object __rdiv__(Object dividend) {
        return new JyDecimal(makeNumeric(dividend).divide(_value, MAX_SCALE, ROUND_MODE));
    }

    public JyDecimal __idiv__(Object divisor) {
        // in place calculation changes content of decimal instance
        setValue(div(divisor));
        return this;
    }

    public Object __pow__(Object exponent) {
        return pow(exponent);
    }

    public Object __rpow__(Object base) {
        // Here this value is the exponent, so it must be an integer or pow raises a ValueError.
        return new JyDecimal(makeNumeric(base)).pow(_value);
    }

    public JyDecimal __ipow__(Object exponent) {
        // in place calculation changes content of decimal instance
        setValue(pow(exponent));
        return this;
    }

    public JyDecimal __neg__() {
        return neg();
    }

    public JyDecimal __abs__() {
        return abs();
    }

    @Override
    public String toString() {
        return _value.toPlainString();
    }

    protected BigDecimal makeNumeric(Object value) {
        BigDecimal bigDecimal;
        // try  autodecimal conversion
        if (value instanceof BigDecimal) {
            bigDecimal = (BigDecimal) value;
        } else {
            // Input that is not a BigDecimal, such as an Integer, a Python number or another
            // JyDecimal, is parsed from its toString form.
            String stringValue = value.toString();
            try {
                bigDecimal = new BigDecimal(stringValue);
            } catch (NumberFormatException nfe) {
                throw Py.ValueError(stringValue + " is not a number");
            }
        }

        String oldValue = bigDecimal.toPlainString();
        // Rebuilding from the trimmed string drops the extra scale, so 12.500 becomes 12.5.
        String newValue = removeEndingZeroes(oldValue);
        if (!newValue.equals(oldValue)) {
            bigDecimal = new BigDecimal(newValue);
        }

        return bigDecimal;
    }

    /**
     * Removes ending zeroes after point ('.') character.
     *
     * @param value the numerical string to parse
     * @return a numerical string with ending zeroes after point removed.
     */
    private static String removeEndingZeroes(String value) {
        int removePos = -1;
        if (value != null && value.length() > 0) {
            int length = value.length();
            if (value.charAt(length - 1) == '0') {
                int decimalPos = value.indexOf('.');
                // Only strings with a point and at least one character after it are trimmed; 100
                // has no point and is returned unchanged.
                if (decimalPos >= 0 && length > decimalPos + 1) {
                    // remove trailing zeroes
                    for (int i = length - 1; i > decimalPos; i--) {
                        if (value.charAt(i) == '0') {
                            removePos = i;
                        } else {
                            break;
                        }
                    }
                    if (removePos >= 0) {
                        // If every fractional digit was zero the point goes too: for 3.00 the scan
                        // stops at position 2, just after the point, so the cut moves to 1 and
                        // gives 3.
                        if (decimalPos + 1 == removePos) {
                            removePos = decimalPos;
                        }
                        value = value.substring(0, removePos);
                    }
                }
            } else if (value.charAt(length - 1) == '.') {
                value = value.substring(0, length - 1);
            }
        }
        return value;
    }

}
