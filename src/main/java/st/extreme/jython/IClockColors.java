/*
 * Holds the shared color constants in base, dark and light groups. As interface fields they are
 * implicitly public, static and final, and Face, HourHand and InjectionFrame read them directly.
 */
package st.extreme.jython;

import java.awt.Color;

/**
 * Color definitions.
 */
public interface IClockColors {

    Color SUN_BLUE = new Color(83, 130, 161);
    Color SUN_ORANGE = new Color(231, 111, 0);
    Color SUN_GREEN = new Color(178, 188, 0);
    Color SUN_YELLOW = new Color(255, 199, 38);
    Color SUN_GRAY = new Color(112, 114, 119);

    Color SUN_DARK_BLUE = new Color(53, 85, 107);
    Color SUN_DARK_ORANGE = new Color(192, 102, 0);
    Color SUN_DARK_GREEN = new Color(127, 120, 0);
    Color SUN_DARK_YELLOW = new Color(198, 146, 0);

    Color SUN_LIGHT_BLUE = new Color(163, 184, 203);
    Color SUN_LIGHT_ORANGE = new Color(237, 155, 79);
    Color SUN_LIGHT_YELLOW = new Color(248, 213, 131);

}
