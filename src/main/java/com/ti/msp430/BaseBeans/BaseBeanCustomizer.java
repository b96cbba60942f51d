/*
 * setObject must be called before accept, because accept casts the held object to BaseBean, writes
 * the trimmed name field into it, and then calls onAccept, the hook a subclass overrides to store
 * its own fields. A subclass places its components with addChildComponent, which records the
 * lowest row used. That is why addEmptySpace has to come after the last component. Property change
 * listeners are only kept in pcs here, for a subclass to fire to.
 */
package com.ti.msp430.BaseBeans;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// **********************************************************************
// Edits a BaseBean: its name above, the subclass's components on a grid below.
public class BaseBeanCustomizer extends JPanel implements Customizer, ActionListener {

	private static final long serialVersionUID = 1L;

	protected Object bean;
	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	protected JTextField nameField = new JTextField(20);
	private final JPanel childPanel = new JPanel(new GridBagLayout());
	/**
	 * One past the lowest grid row taken so far; it stays 0 until a component is added, so
	 * addEmptySpace on an empty grid puts its filler in row 0.
	 */
	private int lastRow = 0;

	public BaseBeanCustomizer() {
		setLayout(new BorderLayout());
		JPanel namePanel = new JPanel();
		namePanel.add(new JLabel("Name"));
		namePanel.add(nameField);
		// Enter in the name field reaches actionPerformed, which does nothing here unless a
		// subclass overrides it.
		nameField.addActionListener(this);
		add(namePanel, BorderLayout.NORTH);
		add(childPanel, BorderLayout.CENTER);
	}

	// **********************************************************************
	@Override
	public void setObject(Object o) {
		bean = o;
		// Throws ClassCastException when o is not a BaseBean.
		nameField.setText(((BaseBean) bean).getName());
	}

	// **********************************************************************
	// Applies the name, then the subclass's settings.
	public void accept() {
		((BaseBean) bean).setName(nameField.getText().trim());
		// Runs after the name is stored, so a subclass already sees the new name.
		onAccept();
	}

	public void cancel() {
	}

	public void onAccept() {
	}

	/**
	 * When true, DcBeanWrapper offers a Cancel button and treats closing the window as cancel;
	 * when false, closing accepts.
	 */
	public boolean isCancellable() {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	// **********************************************************************
	public void addChildComponent(Component c, int x, int y, int w, int h) {
		addChildComponent(c, x, y, w, h, 0);
	}

	public void addChildComponent(Component c, int x, int y, int w, int h, double weighty) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		// Every column gets weight 1, so extra width is shared and components fill their cells.
		gbc.weightx = 1.0;
		gbc.weighty = weighty;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		childPanel.add(c, gbc);
		// Example: a component at y = 2 with h = 1 makes lastRow 3, so the filler lands in row 3
		// below it.
		lastRow = Math.max(lastRow, y + h);
	}

	// Fills the rest of the grid so the components stay at the top.
	public void addEmptySpace() {
		// Its small weighty makes this row take the spare height while rows added with weighty 0
		// keep their preferred height.
		addChildComponent(Box.createVerticalGlue(), 0, lastRow, 1, 1, 0.01);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}
}
