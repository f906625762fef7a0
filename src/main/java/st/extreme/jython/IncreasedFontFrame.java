package st.extreme.jython;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class IncreasedFontFrame extends JFrame {

	/**
	 * @param component the component whose font gets increased
	 */
	public void increaseFont(JComponent component) {
		Font currentFont = component.getFont();
		// Components without a font are left unchanged.
		if (currentFont != null) {
			component.setFont(increaseFont(currentFont));
		}
	}

	/**
	 * @param font the font to increase
	 * @return increased font
	 */
	public static Font increaseFont(Font font) {
		// Keeps name and style but always sets size 20, whatever the original size.
		return new Font(font.getName(), font.getStyle(), 20);
	}

}
