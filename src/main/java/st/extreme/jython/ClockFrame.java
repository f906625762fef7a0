package st.extreme.jython;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The main application window around a single clock.
 *
 */
public class ClockFrame extends IncreasedFontFrame implements ActionListener {
    /**
     * The AWT-based clock.
     */
    private Clock _clock;

    /**
     * Includes possible types are Second, Tick or Alarm.
     */
    private JComboBox _typeBox;

    /**
     * The possible optimization levels: Interpreted, Compiled or Optimized. 
     */
    private JComboBox _optimizationLevelBox;

    /**
     * The frame for entering and injecting the custom Python code that
     * defines the second and tick ticks.
     */
    private InjectionFrame _injectionFrame;

    /**
     * Creates a new instance of this class.
     */
    public ClockFrame() {
        // 0 leaves the frame's default close operation, because only positive values are applied.
        this(0);
    }

    /**
     * Creates a new instance of this class and sets the application exit
     * behaviour of the main window.
     *
     * @param exitBehaviour an application exit behaviour constant from
     * <code>javax.swing.WindowConstants</code>
     */
    public ClockFrame(int exitBehaviour) {
        try {
            // If the system look and feel cannot be set, the exception is ignored and the default
            // look is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
        }
        setLocation(0, 0);
        // Only a positive constant replaces the default, so 0 means no change.
        if (exitBehaviour > 0) {
            setDefaultCloseOperation(exitBehaviour);
        }
    }

    /**
     * Sets the AWT-based clock to display in the center of the frame.
     *
     * @param aClock an AWT-based clock to display
     */
    public void setClock(Clock aClock) {
        _clock = aClock;
        // The clock and the panels take the frame's background, so the window looks like one
        // surface.
        Color background = getBackground();
        getClock().setBackground(background);
        JPanel customizePanel = new JPanel();
        customizePanel.setLayout(new FlowLayout());
        customizePanel.add(createLabel("Customization Type:"));
        customizePanel.add(getTypeBox());
        customizePanel.setBackground(background);
        JPanel levelPanel = new JPanel();
        levelPanel.setLayout(new FlowLayout());
        levelPanel.add(createLabel("Optimization Level:"));
        levelPanel.add(getOptimizationLevelBox());
        levelPanel.setBackground(background);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(getCustomizeButton());
        buttonPanel.setBackground(background);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints outerConstraints = new GridBagConstraints();
        outerConstraints.insets = new Insets(5, 5, 5, 5);
        // Every row uses column 1, so the clock and the three panels are stacked in one column,
        // from row 0 down to row 3.
        outerConstraints.gridx = 1;
        outerConstraints.gridy = 0;
        contentPane.add(getClock(), outerConstraints);
        outerConstraints.gridx = 1;
        outerConstraints.gridy = 1;
        contentPane.add(customizePanel, outerConstraints);
        outerConstraints.gridx = 1;
        outerConstraints.gridy = 2;
        contentPane.add(levelPanel, outerConstraints);
        outerConstraints.gridx = 1;
        outerConstraints.gridy = 3;
        contentPane.add(buttonPanel, outerConstraints);
        // pack() must follow the adds so the frame fits the clock's preferred 500 by 500 size and
        // the rows below it.
        pack();
    }

    /**
     * Opens the injection frame to enter custom Python for the selected
     * type of tick.
     *
     * @param event indicates an action on the customization button
     * <code>getCustomizeButton</code>
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // The injection frame is created on first use and then reused; it is tied to the clock set
        // by setClock.
        if (_injectionFrame == null) {
            _injectionFrame = new InjectionFrame(getClock());
        }
        // Sets the type of tick that the injection frame allows the user
        // to customize.
        String type = (String) getTypeBox().getSelectedItem();
        // The current selections are pushed again on each open, in case the frame is new and
        // missed the combo box events.
        getInjectionFrame().setType(type);
        // Sets the optimization level that the dialog allows to be selected.
        String optimizationLevel = (String) getOptimizationLevelBox().getSelectedItem();
        getInjectionFrame().setOptimizationLevel(optimizationLevel);
        getInjectionFrame().setVisible(true);
    }

    /**
     * Returns the AWT-based clock instance.
     *
     * @return the AWT-based clock to display
     */
    public Clock getClock() {
        return _clock;
    }

    /**
     * Creates a label and increases the font size for better readability.
     *
     * @param text text of the label
     * @return JLabel instance with increased font size
     */
    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        increaseFont(label);
        return label;
    }


    /**
     * Returns the selectable type of of ticks box.
     *
     * @return selectable type of of ticks box
     */
    private JComboBox getTypeBox() {
        if (_typeBox == null) {
            _typeBox = new JComboBox<String>(new String[]{Clock.SECOND_TYPE,
                    Clock.TICK_TYPE, Clock.ALARM_TYPE});
            increaseFont(_typeBox);
            // Setting the selection before the listener is added means the listener does not fire
            // during setup.
            _typeBox.setSelectedItem(Clock.SECOND_TYPE);
            _typeBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String selectedType = (String) getTypeBox().getSelectedItem();
                    // The type listener can run before the button is ever pressed, so
                    // getInjectionFrame() creates the frame when needed.
                    getInjectionFrame().setType(selectedType);
                    if (Clock.SECOND_TYPE.equals(selectedType)) {
                        // Second selects index 0, Interpreted; Alarm selects index 2, Optimized;
                        // Tick keeps the current level.
                        _optimizationLevelBox.setSelectedIndex(0);
                    }
                    if (Clock.ALARM_TYPE.equals(selectedType)) {
                        _optimizationLevelBox.setSelectedIndex(2);
                    }
                }
            });
        }
        return _typeBox;
    }

    /**
     * Returns the selectable optimization level box.
     *
     * @return selectable optimization level box
     */
    private JComboBox getOptimizationLevelBox() {
        if (_optimizationLevelBox == null) {
            // The order of the entries must match the indexes 0 and 2 used by the type listener.
            _optimizationLevelBox = new JComboBox<String>(new String[]{
                Clock.INTERPRETED_LEVEL, Clock.COMPILED_LEVEL,
                Clock.OPTIMIZED_LEVEL});
            increaseFont(_optimizationLevelBox);
            _optimizationLevelBox.setSelectedItem(Clock.INTERPRETED_LEVEL);
            _optimizationLevelBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getInjectionFrame().setOptimizationLevel((String)
                         getOptimizationLevelBox().getSelectedItem());
                }
            });
        }
        return _optimizationLevelBox;
    }

    /**
     * Returns the button to trigger the code injection of a custom tick.
     *
     * @return button to trigger code injection of a custom tick
     */
    private JButton getCustomizeButton() {
        // A new button is made on each call, so this should only be called once, from setClock.
        JButton customizeButton = new JButton("Customize ...");
        increaseFont(customizeButton);
        customizeButton.addActionListener(this);
        return customizeButton;
    }

    /**
     * Returns the code injection frame and creates it if necessary.
     *
     * @return code injection frame
     */
    private InjectionFrame getInjectionFrame() {
        if (_injectionFrame == null) {
            _injectionFrame = new InjectionFrame(getClock());
        }
        return _injectionFrame;
    }
    
    /**
     * Starts this clock application.
     *
     * @param args any parameters presently ignored
     */
    public static void main(String[] args) {
        ClockFrame clockFrame = new ClockFrame(JFrame.EXIT_ON_CLOSE);
        clockFrame.setClock(new Clock());
        clockFrame.setTitle("Jython and Java Technology: Plug-and-Play");
        clockFrame.setVisible(true);
    }
}
