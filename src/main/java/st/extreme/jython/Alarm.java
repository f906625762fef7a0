package st.extreme.jython;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;

/**
 * POJO-style bean that encapsulates data and functionality of an alarm.
 */
public class Alarm {

    /**
     * Hour of the alarm. One hour is five minutes on the clock
     */
    private JyDecimal _hour;

    /**
     * Minute of the alarm. One minute equals one minute on the clock
     */
    private JyDecimal _minute;

    /**
     * The color of the ticks that display the alarm. Be default this is
     * <code>Color.RED</code>.
     */
    private Color _color = Color.RED;

    /**
     * Creates a new instance of this class and sets the hours and minutes of
     * this alarm that equal the hour and minute of the current time.
     */
    public Alarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.HOUR is the 12-hour field, so the default alarm hour is 0 to 11; at 15:20 it
        // starts as 3:20.
        _hour = new JyDecimal(calendar.get(Calendar.HOUR));
        _minute = new JyDecimal(calendar.get(Calendar.MINUTE));
    }

    /**
     * Creats a new instance of this class and sets the hour of the alarm to
     * <code>hour</code> and the minute to <code>minute</code>.
     *
     * @param hour new hour of this alarm
     * @param minute new minute of this alarm
     */
    public Alarm(Object hour, Object minute) {
        // Both values are wrapped as given; no range check is made, so an hour of 23 or a minute
        // of 75 is kept as it is.
        _hour = new JyDecimal(hour);
        _minute = new JyDecimal(minute);
    }

    /**
     * Sets the hour of this alarm to <code>hour</code>, if it is a JyDecimal.
     * Sets the value of the current hour to <code>hour</code> if it is none.
     *
     * @param hour new hour of this alarm
     */
    public void setHour(Object hour) {
        // A JyDecimal replaces the held instance, so an earlier getHour() result stays with the
        // old value.
        if (hour instanceof JyDecimal) {
            _hour = (JyDecimal) hour;
        }
        else {
            // Any other value is written into the existing JyDecimal, so references obtained from
            // getHour() see the change.
            _hour.setValue(hour);
        }
    }

    /**
     * Returns the hour of this alarm.
     *
     * @return hour of the alarm
     */
    public Object getHour() {
        return _hour;
    }

    /**
     * Sets the minute of this alarm to <code>minute</code>, if it is a
     * JyDecimal. Sets the value of the current minute to <code>minute</code>
     * if it is none.
     *
     * @param minute new minute of this alarm
     */
    public void setMinute(Object minute) {
        // Same rule as setHour: a JyDecimal replaces the instance, anything else updates it in
        // place.
        if (minute instanceof JyDecimal) {
            _minute = (JyDecimal) minute;
        }
        else {
            _minute.setValue(minute);
        }
    }

    /**
     * Returns the minute of this alarm.
     *
     * @return minute of this alarm
     */
    public Object getMinute() {
        return _minute;
    }
    
    /**
     * Sets the color of this alarm.
     * 
     * @param color non null color
     */
    public void setColor(Color color) {
        _color = color;
    }
    
    /**
     * Returns the color of this alarm.
     * 
     * @return color of this alarm
     */
    public Color getColor() {
        return _color;
    }

    /**
     * Returns the string representation of this alarm in form
     * <code>hour:minute</code>.
     *
     * @return string representation of this alarm
     */
    @Override
    public String toString() {
        // The numbers are not padded, so hour 4 and minute 5 give "4:5", not "04:05".
        return new StringBuilder(getHour().toString()).append(":").
                append(getMinute().toString()).toString();
    }
}
