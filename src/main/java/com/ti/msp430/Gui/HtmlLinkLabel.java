/*
 * Wraps the text in an HTML anchor so the label looks like a link, and setLink can change the
 * target later while keeping the text. A click opens the current url. When browsing is unsupported
 * the click does nothing, and a bad URI or a browser failure is only logged.
 */
package com.ti.msp430.Gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * A label showing its text as a link. A click opens the link in the system browser, when the
 * desktop supports browsing.
 */
public class HtmlLinkLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final String text;
	private String url;

	public HtmlLinkLabel(String text, String url) {
		this.text = text;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openLink();
			}
		});
		// Called last, so the text and tooltip are set from the stored text.
		setLink(url);
	}

	public void setLink(String url) {
		this.url = url;
		setText("<html><a href=\"" + url + "\">" + text + "</a></html>");
		setToolTipText(url);
	}

	private void openLink() {
		if (!Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			return;
		}
		try {
			// new URI throws URISyntaxException for a malformed url, such as one containing
			// spaces; the catch below logs it.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception ex) {
			Logger.getLogger(HtmlLinkLabel.class.getName()).log(Level.WARNING,
					"Cannot open " + url, ex);
		}
	}
}
