package st.extreme.jython;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.python.core.PyException;

/**
 * An AWT-based clock using Jython's push model.
 *
 */
public class Clock extends JPanel implements ActionListener {

    /**
     * Displays the second hand of the clock 
     */
    public static final String SECOND_TYPE = "Second";

    /**
     * Displays the ticks of the clock
     */
    public static final String TICK_TYPE = "Tick";
    
    /**
     * Displays the alarm of the clock
     */
    public static final String ALARM_TYPE = "Alarm";

    /**
     * Indicates that injected Python source should be interpreted by Jython
     */
    public static final String INTERPRETED_LEVEL = "Interpreted";

    /**
     * Indicates that injected Python source should be compiled by Jython
     */
    public static final String COMPILED_LEVEL = "Compiled";
    
    /**
     * Indicates that injected Python source should be compiled by Jython
     */
    public static final String OPTIMIZED_LEVEL = "Optimized";

    /**
     * Length of the ticks on the clock in pixels
     */
    public static final int UNIT = 5;

    /**
     * Pivot x=250 of the clock
     */
    public static final int PIVOT_X = 250;

    /**
     * Pivot y=250 of the clock
     */
    public static final int PIVOT_Y = 250;

    /**
     * The Jython-based shape provider that returns and draws shapes for the ticks
     * and hands.
     */
    private ShapeProvider _provider;

    /**
     * Affine transformation of the hour hand.
     */
    private AffineTransform _hourTransform;
 
    /**
     * Affine transformation of the minute hand.
     */
    private AffineTransform _minuteTransform;
 
    /**
     * Affine transformation of the second hand.
     */
    private AffineTransform _secondTransform;
    
    /**
     * The timer generates the events that drive the clock animation.
     */
    private Timer _timer;
   
    /**
     * Calendar that holds the current time.
     */
    private Calendar _calendar;

    /**
     * Creates a new instance of this class.
     */
    public Clock() {
        setPreferredSize(new Dimension(2 * Clock.PIVOT_X,
                2 * Clock.PIVOT_Y));
        setProvider(new ShapeProvider());
        // One tick per second drives actionPerformed; the timer runs only while the panel is
        // displayed, see addNotify and removeNotify.
        setTimer(new Timer(1000, this));
        setCalendar(Calendar.getInstance());
        double theta = 0.0D;
        // All hands start at angle 0, pointing at twelve, until the first timer event updates
        // them.
        setHourTransform(AffineTransform.getRotateInstance(theta, Clock.PIVOT_X,
                Clock.PIVOT_Y));
        setMinuteTransform(AffineTransform.getRotateInstance(theta, Clock.PIVOT_X,
                Clock.PIVOT_Y));
        setSecondTransform(AffineTransform.getRotateInstance(theta, Clock.PIVOT_X,
                Clock.PIVOT_Y));
    }

    /**
     * Sets the Jython-based shape provider.
     *
     * @param provider instance of the Jython-based shape provider
     */
    private void setProvider(final ShapeProvider provider) {
        _provider = provider; 
    }

    /**
     * Returns the Jython-based shape provider of this class.
     *
     * @return instance of the Jython-based shape provider
     */
    private ShapeProvider getProvider() {
        return _provider;
    }

    /**
     * Returns the timer that drives the clock animation.
     *
     * @return timer that drives the clock animation
     */
    private Timer getTimer() {
        return _timer;
    }

    /**
     * Sets the timer that drives the clock animation.
     */
    private void setTimer(Timer timer) {
        _timer = timer;
    }

    /**
     * Returns the calendar and date holder of this class.
     *
     * @return instance of the calendar and date holder
     */
    private Calendar getCalendar() {
        return _calendar;
    }

    /**
     * Sets the calendar and date holder of this class.
     *
     * @param calendar instance of the calendar and date holder
     */
    private void setCalendar(Calendar calendar) {
        _calendar = calendar;
    }

    /**
     * Sets the affine transformation of the hour hand.
     *
     * @param transform affine transformation of the hour hand
     */
    private void setHourTransform(final AffineTransform transform) {
        _hourTransform = transform;
    }

    /**
     * Returns the affine transformation of the hour hand.
     *
     * @return affine transformation of the hour hand
     */
    private AffineTransform getHourTransform() {
        return _hourTransform;
    }

    /**
     * Sets the affine transformation of the minute hand.
     *
     * @param transform affine transformation of the minute hand
     */
    private void setMinuteTransform(final AffineTransform transform) {
        _minuteTransform = transform;
    }

    /**
     * Returns the affine transformation of the minute hand.
     *
     * @return affine transformation of the minute hand
     */
    private AffineTransform getMinuteTransform() {
        return _minuteTransform;
    }

    /**
     * Sets the affine transformation of the second hand.
     *
     * @param transform affine transformation of the second hand
     */
    private void setSecondTransform(final AffineTransform transform) {
        _secondTransform = transform;
    }

    /**
     * Returns the affine transformation of the second hand.
     *
     * @return affine transformation of the second hand
     */
    private AffineTransform getSecondTransform() {
        return _secondTransform;
    }

    /**
     * Returns a logo to display in the middle of the clock.
     *
     * @return logo to display in the middle of the clock or null
     */
    private BufferedImage getLogo() {
        return getProvider().getLogo();
    }
    
    /**
     * Only the script matching the given type is passed on; the other two stay null for the new
     * provider.
     */
    public void reset(String type, String script, String optimizationLevel) {
        String secondHandScript = null;
        String tickScript = null;
        String alarmScript = null;
        if (SECOND_TYPE.equals(type)) {
            secondHandScript = script;            
        }
        if (TICK_TYPE.equals(type)) {
            tickScript = script;
        }
        if (ALARM_TYPE.equals(type)) {
            alarmScript = script;
        }
        ProviderRunnable runnable = new ProviderRunnable(secondHandScript, tickScript,
                alarmScript, optimizationLevel);
        // The provider is replaced on the event dispatch thread, so paint never sees a swap
        // half-way through.
        SwingUtilities.invokeLater(runnable);
    }
    
    /* Overrides.
     * @see javax.swing.JComponent#addNotify()
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // The timer is started and stopped with the component's display life, so a panel that is
        // not shown does not keep repainting.
        getTimer().start();
    }

    /* Overrides.
     * @see javax.swing.JComponent#removeNotify()
     */
    @Override
    public void removeNotify() {
        getTimer().stop();
        super.removeNotify();
    }

    /**
     * Called periodically by the timer to update the clock.
     *
     * @param event event received from the timer
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        getCalendar().setTime(new Date());
        int hours = getCalendar().get(Calendar.HOUR);
        int minutes = getCalendar().get(Calendar.MINUTE);
        int seconds = getCalendar().get(Calendar.SECOND);
        // Minutes move the hour hand between marks: 3:30 gives 3.5, which times 2π/12 is 1.75π.
        double hourFactor = hours + minutes / 60.0;
        getHourTransform().setToRotation(hourFactor * ((2 * Math.PI) / 12),
                PIVOT_X, PIVOT_Y);
        // Minutes and seconds use 2π/60 per step; 15 minutes give π/2, a quarter turn.
        getMinuteTransform().setToRotation(minutes * ((2 * Math.PI) / 60),
                PIVOT_X, PIVOT_Y);
        getSecondTransform().setToRotation(seconds * ((2 * Math.PI) / 60),
                PIVOT_X, PIVOT_Y);
        repaint();
    }

    /* Overrides.
     * @see java.awt.Component#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            // Draw the automatic or user-defined clock face.
            // The face is the complete drawing of the clock in a round background.
            IClockShape face = getProvider().getFace();
            g2.setPaint(face.getColor());
            g2.fill(face.getShape());
            // Draw the ticks. Ticks marking the alarm hour and minute are
            // always drawn in the alarm color.
            int realtimeSecond = getCalendar().get(Calendar.SECOND);
            Alarm alarm = getProvider().getAlarm();
            // The casts require the alarm values to be JyDecimals holding BigDecimals; intValue()
            // drops any fraction.
            int alarmMinute = ((BigDecimal) ((JyDecimal) alarm.getMinute()).getValue()).intValue();
            int alarmHour = ((BigDecimal) ((JyDecimal) alarm.getHour()).getValue()).intValue();
            for (int minute = 0; minute < 60; minute++) {
                // The hour is marked on the five-minute scale: hour 14 gives (14 % 12) * 5 = 10.
                boolean isAlarmTick = ((minute == alarmMinute) || (minute == (alarmHour % 12) * 5));
                Tick tick = getProvider().getTick(minute, realtimeSecond);
                // Alarm ticks are drawn even when the provider marks them hidden.
                if (tick.isVisible() || isAlarmTick) {
                    if (isAlarmTick) {
                        g2.setPaint(alarm.getColor());
                    } else {
                        g2.setPaint(tick.getColor());
                    }
                    g2.fill(tick.getPath().createTransformedShape(
                        AffineTransform.getRotateInstance(minute * ((2 * Math.PI) / 60),
                        PIVOT_X, PIVOT_Y)));
                }                
            }
            // Draw the logo, if any. While the alarm is due it jumps to a
            // random position, otherwise it sits above the pivot.
            BufferedImage bufferedImage = getLogo();
            if (bufferedImage != null) {
                int x, y;
                if (isAlarm(alarmHour, alarmMinute)) {
                    Random random = new Random(System.currentTimeMillis());
                    // A random position from (20 + 0..49) * 5, that is 100 to 345 pixels on each
                    // axis.
                    x = (20 + random.nextInt(50)) * UNIT;
                    y = (20 + random.nextInt(50)) * UNIT;
                }
                else {
                    // The logo is centred horizontally and its bottom edge sits 50 pixels above
                    // the pivot.
                    int deltaX = bufferedImage.getWidth() / 2;
                    int deltaY = bufferedImage.getHeight() + 50;
                    x = Clock.PIVOT_X - deltaX;
                    y = Clock.PIVOT_Y - deltaY;
                }
                g2.drawImage(bufferedImage, x, y, null);
            }
            // Draw the hour, minute and second hand. The second hand may be
            // suppressed by the user.
            IClockPath hourHand = getProvider().getHourHand();
            g2.setPaint(hourHand.getColor());
            g2.fill(hourHand.getPath().createTransformedShape(getHourTransform()));
            IClockPath minuteHand = getProvider().getMinuteHand();
            g2.setPaint(minuteHand.getColor());
            g2.fill(minuteHand.getPath().createTransformedShape(
                getMinuteTransform()));
            IClockPath secondHand = getProvider().getSecondHand();
            if (secondHand.isVisible()) {
                g2.setPaint(secondHand.getColor());
                g2.fill(secondHand.getPath().createTransformedShape(
                    getSecondTransform()));
            }
            // Draw the center pivot of the clock and the pin on top. Drawing
            // these now assures that these shapes always stay on top.
            IClockShape pivot = getProvider().getPivot();
            g2.setPaint(pivot.getColor());
            g2.fill(pivot.getShape());
            IClockShape pin = getProvider().getPin();
            g2.setPaint(pin.getColor());
            g2.fill(pin.getShape());
        } catch (PyException pe) {
            // A Python error swaps in the fallback provider, so the faulty script is not run on
            // every repaint.
            pe.printStackTrace();
            getProvider().setFallback();
        }
    }

    private boolean isAlarm(int alarmHour, int alarmMinute) {
        boolean isAlarm = false;
        // A negative hour or minute turns the alarm off.
        if ((alarmHour >= 0) && (alarmMinute >= 0)) {
            Calendar calendar = getCalendar();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            // The alarm is due once its time of day is reached, until midnight.
            if ((currentHour > alarmHour)
                    || ((currentHour == alarmHour) && (currentMinute >= alarmMinute))) {
                isAlarm = true;
            }
        }
        return isAlarm;
    }

    /**
     * Runnable that replaces the clock shape provider.
     *
     */
    private class ProviderRunnable implements Runnable {
        /**
         * Jython source for the user-defined second hand. 
         */
        private String _secondHandScript;
        /**
         * Jython source for the user-defined ticks. 
         */
        private String _tickScript;
        /**
         * Jython source for the user-defined alarm. 
         */
        private String _alarmScript;
        /**
         * The optimization level: Interpreted, Compiled or Optimized.
         */
        private String _optimizationLevel;
        
        ProviderRunnable(String secondHandScript, String tickScript, String alarmScript,
                         String optimizationLevel) {
            _secondHandScript = secondHandScript;
            _tickScript = tickScript;
            _alarmScript = alarmScript;
            _optimizationLevel = optimizationLevel;
        }

        @Override
        public void run() {
            // A new ShapeProvider is built each time; the nulls for the types that were not
            // selected are passed through unchanged.
            Clock.this.setProvider(new ShapeProvider(_secondHandScript, _tickScript,
                     _alarmScript, _optimizationLevel));
        }
    }
}
