/*
 * Checks how Clock paints with and without Jython scripts by drawing it into an off-screen image
 * and sampling pixels at fixed points. Scripts reach the clock through Clock.reset, through the
 * ClockFrame and InjectionFrame controls, or straight through a ShapeProvider. The provider swap
 * runs on the event thread, so each reset or inject waits on that thread before painting. The
 * alarm test changes the JVM's default time zone and restores it in a finally block.
 */
package st.extreme.jython;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.syntax.jedit.JEditTextArea;

/**
 * Tests the clock as the program puts it together: a clock that is not shown keeps its
 * hands at twelve and is painted into an image.
 */
public class ClockTest extends TestCase {

    /**
     * A point of the face that no hand or tick covers.
     */
    private static final Point FACE = new Point(100, 250);

    /**
     * A point of the tick at minute 15.
     */
    private static final Point TICK_15 = new Point(480, 250);

    /**
     * A point of the hidden tick at minute 22.
     */
    private static final Point TICK_22 = new Point(428, 410);

    /**
     * A point of the second hand below the pivot, where no other hand reaches.
     */
    private static final Point SECOND_HAND = new Point(250, 300);

    /**
     * Where the logo's top-left corner sits while no alarm is due.
     */
    private static final Point LOGO_HOME = new Point(220, 120);

    /**
     * Declares the Tick subclass without making an instance; the optimized level in
     * testScriptedTicks is given only this, while the other levels get TICK_SCRIPT, which also
     * binds one.
     */
    private static final String TICK_CLASS_SCRIPT = "from java.awt import Color\n"
            + "from st.extreme.jython import Tick\n"
            + "class GreenTick(Tick):\n"
            + "  def getColor(self):\n"
            + "    return Color.GREEN\n";

    /**
     * Binds the name tick to an instance built from drawingMinute, a name the script expects to
     * find already bound when it runs.
     */
    private static final String TICK_SCRIPT = TICK_CLASS_SCRIPT + "tick = GreenTick(drawingMinute)\n";

    /**
     * The two %d slots are filled by String.format with the alarm's hour and minute before the
     * script is used.
     */
    private static final String ALARM_SCRIPT = "from java.awt import Color\n"
            + "from st.extreme.jython import Alarm\n"
            + "class MyAlarm(Alarm):\n"
            + "  def __init__(self):\n"
            + "    Alarm.__init__(self, %d, %d)\n"
            + "    self.setColor(Color.BLUE)\n";

    /**
     * A new clock with no reset shows the built-in colours, and its logo stays at LOGO_HOME.
     */
    public void testShowTime() {
        BufferedImage image = paint(new Clock());
        assertEquals(IClockColors.SUN_LIGHT_YELLOW, colorAt(image, FACE));
        assertEquals(IClockColors.SUN_GRAY, colorAt(image, TICK_15));
        // The minute-22 tick is not drawn, so its point keeps the face colour.
        assertEquals(IClockColors.SUN_LIGHT_YELLOW, colorAt(image, TICK_22));
        assertEquals(IClockColors.SUN_YELLOW, colorAt(image, SECOND_HAND));
        assertEquals(LOGO_HOME, logoCorner(image));
    }

    public void testCustomizeAndInject() throws Exception {
        ClockFrame frame = new ClockFrame();
        Clock clock = new Clock();
        frame.setClock(clock);
        // find searches depth-first in component order, so index 0 and 1 rely on the type box
        // coming before the level box in the frame.
        List<JComboBox> boxes = find(frame, JComboBox.class);
        JComboBox typeBox = boxes.get(0);
        JComboBox levelBox = boxes.get(1);
        // Choosing a type moves the level box to the level paired with it, as the next assertions
        // show.
        typeBox.setSelectedItem(Clock.ALARM_TYPE);
        assertEquals(Clock.OPTIMIZED_LEVEL, levelBox.getSelectedItem());
        typeBox.setSelectedItem(Clock.SECOND_TYPE);
        assertEquals(Clock.INTERPRETED_LEVEL, levelBox.getSelectedItem());
        typeBox.setSelectedItem(Clock.TICK_TYPE);
        levelBox.setSelectedItem(Clock.COMPILED_LEVEL);
        button(frame, "Customize ...").doClick();
        InjectionFrame injectionFrame = null;
        // Frames disposed by earlier tests can still be listed by getFrames, so only a visible
        // InjectionFrame is taken; if several are visible, the last one listed wins.
        for (Frame shown : Frame.getFrames()) {
            if (shown instanceof InjectionFrame && shown.isVisible()) {
                injectionFrame = (InjectionFrame) shown;
            }
        }
        find(injectionFrame, JEditTextArea.class).get(0).setText(TICK_SCRIPT);
        button(injectionFrame, "Inject").doClick();
        // The injected provider is installed on the event thread, so the paint must wait for it.
        waitForEventThread();
        assertEquals(Color.GREEN, colorAt(paint(clock), TICK_15));
        injectionFrame.dispose();
        frame.dispose();
    }

    public void testScriptedSecondHand() throws Exception {
        String plainHand = "from java.awt import Color\n"
                + "from st.extreme.jython import SecondHand\n"
                + "class PlainHand:\n"
                + "  def getPath(self):\n"
                + "    return SecondHand().getPath()\n"
                + "  def getColor(self):\n"
                + "    return Color.RED\n"
                + "  def isVisible(self):\n"
                + "    return 1\n"
                + "secondHand = PlainHand()\n";
        BufferedImage image = paintAfterReset(Clock.SECOND_TYPE, plainHand, Clock.INTERPRETED_LEVEL);
        assertEquals(Color.RED, colorAt(image, SECOND_HAND));
    }

    public void testScriptedTicks() throws Exception {
        String[] levels = {Clock.INTERPRETED_LEVEL, Clock.COMPILED_LEVEL, Clock.OPTIMIZED_LEVEL};
        for (String level : levels) {
            boolean optimized = Clock.OPTIMIZED_LEVEL.equals(level);
            // The two null arguments are passed through unchanged; only the script and the level
            // matter here.
            ShapeProvider provider = new ShapeProvider(null,
                    optimized ? TICK_CLASS_SCRIPT : TICK_SCRIPT, null, level);
            Tick first = provider.getTick(15, 1);
            Tick second = provider.getTick(15, 2);
            assertEquals(level, Color.GREEN, second.getColor());
            // Interpreted scripts give a new Tick on each call, while compiled and optimized give
            // the same object back both times.
            assertEquals(level, !Clock.INTERPRETED_LEVEL.equals(level), first == second);
            // Even when reused, the tick reports the second from the latest call, 2.
            assertEquals(level, 2, second.getRealtimeSecond());
        }
        BufferedImage image = paintAfterReset(Clock.TICK_TYPE, TICK_SCRIPT, Clock.INTERPRETED_LEVEL);
        assertEquals(Color.GREEN, colorAt(image, TICK_15));
    }

    public void testScriptedAlarm() throws Exception {
        // Hour 3 marks the tick at minute 15; minute 22 marks a tick that is otherwise hidden.
        BufferedImage image = paintAfterReset(Clock.ALARM_TYPE, String.format(ALARM_SCRIPT, 3, 22),
                Clock.OPTIMIZED_LEVEL);
        assertEquals(Color.BLUE, colorAt(image, TICK_15));
        assertEquals(Color.BLUE, colorAt(image, TICK_22));
        // Hour -1 and minute -1 mark no tick, so the minute-15 tick stays gray and the logo stays
        // home.
        image = paintAfterReset(Clock.ALARM_TYPE, String.format(ALARM_SCRIPT, -1, -1),
                Clock.OPTIMIZED_LEVEL);
        assertEquals(IClockColors.SUN_GRAY, colorAt(image, TICK_15));
        assertEquals(LOGO_HOME, logoCorner(image));
        // With the local time put at 18:xx, 0:00 and 17:59 are reached, so the logo jumps to a
        // random spot on each repaint.
        TimeZone zone = TimeZone.getDefault();
        // The offset is chosen so local time reads 18:xx; e.g. at 10 UTC, (30 - 10) % 24 - 12 = 8
        // hours, and 10 + 8 = 18; at 20 UTC, 10 - 12 = -2, and 20 - 2 = 18.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((30 - utcHour) % 24 - 12) * 3600000, "18h"));
        try {
            for (String script : new String[] {String.format(ALARM_SCRIPT, 0, 0),
                    String.format(ALARM_SCRIPT, 17, 59)}) {
                Clock clock = new Clock();
                reset(clock, Clock.ALARM_TYPE, script, Clock.OPTIMIZED_LEVEL);
                Point corner = logoCorner(paint(clock));
                // The pause lets the second paint happen at a later time than the first.
                Thread.sleep(5);
                // Fails only if both paints leave the logo at its home corner.
                assertFalse(script, LOGO_HOME.equals(corner) && LOGO_HOME.equals(logoCorner(paint(clock))));
            }
        } finally {
            // Restores the default zone so later tests see the real local time.
            TimeZone.setDefault(zone);
        }
    }

    public void testFallback() throws Exception {
        // A syntax error in the script leaves the built-in yellow second hand.
        BufferedImage image = paintAfterReset(Clock.SECOND_TYPE, "secondHand = (", Clock.INTERPRETED_LEVEL);
        assertEquals(IClockColors.SUN_YELLOW, colorAt(image, SECOND_HAND));
        // A runtime error (division by zero) leaves the built-in gray ticks.
        image = paintAfterReset(Clock.TICK_TYPE, "tick = 1 / 0", Clock.COMPILED_LEVEL);
        assertEquals(IClockColors.SUN_GRAY, colorAt(image, TICK_15));
        // The script runs but binds no alarm, so the ticks stay gray.
        image = paintAfterReset(Clock.ALARM_TYPE, "hour = 3", Clock.OPTIMIZED_LEVEL);
        assertEquals(IClockColors.SUN_GRAY, colorAt(image, TICK_15));
        // A Python error while painting swaps in the built-in shapes for the next repaint.
        Clock clock = new Clock();
        reset(clock, Clock.SECOND_TYPE, "from st.extreme.jython import SecondHand\n"
                + "class BadHand(SecondHand):\n"
                + "  def getColor(self):\n"
                + "    raise ValueError('no colour')\n"
                + "secondHand = BadHand()\n", Clock.INTERPRETED_LEVEL);
        // This first paint hits the ValueError from getColor; only the next paint uses the
        // built-in shapes.
        paint(clock);
        assertEquals(IClockColors.SUN_YELLOW, colorAt(paint(clock), SECOND_HAND));
    }

    private BufferedImage paintAfterReset(String type, String script, String level) throws Exception {
        Clock clock = new Clock();
        reset(clock, type, script, level);
        return paint(clock);
    }

    private void reset(Clock clock, String type, String script, String level) throws Exception {
        clock.reset(type, script, level);
        waitForEventThread();
    }

    /**
     * The provider is replaced on the event thread; waiting there lets that happen first.
     */
    private void waitForEventThread() throws Exception {
        // invokeAndWait returns only after events queued before this empty task have run.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private BufferedImage paint(Clock clock) {
        // Twice the pivot in each direction puts the pivot at the image's centre.
        BufferedImage image = new BufferedImage(2 * Clock.PIVOT_X, 2 * Clock.PIVOT_Y,
                BufferedImage.TYPE_INT_RGB);
        clock.setSize(image.getWidth(), image.getHeight());
        clock.paint(image.createGraphics());
        return image;
    }

    private Color colorAt(BufferedImage image, Point point) {
        return new Color(image.getRGB(point.x, point.y));
    }

    /**
     * Returns the top-left corner of the pixels in the logo's colour, or null.
     */
    private Point logoCorner(BufferedImage image) {
        // Takes the logo colour from the top-left pixel of a default provider's logo image.
        int logoRgb = new ShapeProvider().getLogo().getRGB(0, 0);
        Point corner = null;
        // The scan goes row by row, so the match is the topmost logo pixel and the leftmost in
        // that row; the loops stop as soon as one is found.
        for (int y = 0; y < image.getHeight() && corner == null; y++) {
            for (int x = 0; x < image.getWidth() && corner == null; x++) {
                if (image.getRGB(x, y) == logoRgb) {
                    corner = new Point(x, y);
                }
            }
        }
        return corner;
    }

    /**
     * Returns the first button in depth-first order whose text matches exactly, or null if none
     * does.
     */
    private AbstractButton button(Frame frame, String text) {
        for (AbstractButton button : find(frame, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    private <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A matching component that is also a Container is added and then searched as well, so
        // nested matches are found too.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
