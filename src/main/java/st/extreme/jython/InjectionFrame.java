/*
 * Opens an editor window where Jython code is typed with Python syntax coloring and sent to the
 * clock with an Inject button. The frame is its own button listener, so each press re-tokenizes
 * the text and hands the clock the script type, the whole text and the optimization level. Type
 * and level come from outside through the setters and stay null until they are set. Closing the
 * window disposes it rather than hiding it.
 */
package st.extreme.jython;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.tokenmarker.PythonTokenMarker;

/**
 * Jython script injection frame for defining a push
 */
public class InjectionFrame extends IncreasedFontFrame implements ActionListener {

    private JEditTextArea _area;
    private Clock _clock;
    private String _type;
    private String _optimizationLevel;

    public InjectionFrame(Clock clock) {
        setClock(clock);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setLocation(530, 0);

        setTitle("Please enter Jython code here");

        JPanel centerPanel = new JPanel();
        // A one-by-one grid makes the scroll pane fill the whole centre panel.
        centerPanel.setLayout(new GridLayout(1, 1));

        // The 60 columns by 20 rows set the text area's preferred size, which pack uses later.
        TextAreaDefaults defaults = TextAreaDefaults.getDefaults();
        defaults.cols = 60;
        defaults.rows = 20;
        defaults.lineHighlightColor = IClockColors.SUN_LIGHT_YELLOW.brighter();

        JEditTextArea jEditTextArea = new JEditTextArea(defaults);
        // The editor font is held by the text area's painter, so it is enlarged there once the
        // area is built.
        jEditTextArea.getPainter().setFont(increaseFont(jEditTextArea.getPainter().getFont()));
        jEditTextArea.setTokenMarker(new PythonTokenMarker());
        setArea(jEditTextArea);
        JScrollPane scrollPane = new JScrollPane(getArea(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setEnabled(true);
        getArea().setEditable(true);
        centerPanel.add(scrollPane);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout());
        JButton injectButton = new JButton("Inject");
        increaseFont(injectButton);
        injectButton.addActionListener(this);
        southPanel.add(injectButton);

        Container contentPane = getContentPane();
        // The 5 pixel vertical gap separates the editor from the button row.
        contentPane.setLayout(new BorderLayout(0, 5));
        contentPane.add(centerPanel, BorderLayout.CENTER);
        contentPane.add(southPanel, BorderLayout.SOUTH);
        // pack runs after all components are added, so the frame is sized to their preferred
        // sizes.
        pack();

    }

    /**
     * Handle the push.
     *
     * @param e the event to handle
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // re-color the code
        getArea().getDocument().tokenizeLines();
        // The text is read when the button is pressed, so Clock.reset gets whatever the editor
        // holds at that moment.
        getClock().reset(getScriptType(), getArea().getText(), getOptimizationLevel());
    }

    private JEditTextArea getArea() {
        return _area;
    }

    private void setArea(JEditTextArea area) {
        _area = area;
    }

    private void setClock(Clock clock) {
        _clock = clock;
    }

    private Clock getClock() {
        return _clock;
    }

    public void setType(String type) {
        _type = type;
    }

    private String getScriptType() {
        return _type;
    }

    public void setOptimizationLevel(String optimizationLevel) {
        _optimizationLevel = optimizationLevel;
    }

    private String getOptimizationLevel() {
        return _optimizationLevel;
    }

}
