/*
 * The listener list is static, so every dialog notifies the same registered listeners, among them
 * the DesignCenter, which then refreshes the bean's card. Closing the window with the title bar
 * goes to cancel when the customizer allows it and to ok otherwise, so a non-cancellable
 * customizer is always accepted.
 */
package com.ti.msp430.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBeanCustomizer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * The dialog around a bean's customizer: OK accepts it and tells every listener; Cancel is
 * offered only when the customizer is cancellable.
 */
public class DcBeanWrapper extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Iteration in ok runs over a snapshot, so a listener may add or remove listeners while it is
	 * being notified.
	 */
	private static final CopyOnWriteArrayList<DcBeanWrapperEventListener> listeners =
			new CopyOnWriteArrayList<DcBeanWrapperEventListener>();

	private final BaseBeanCustomizer customizer;
	private final Object bean;

	public DcBeanWrapper(BaseBeanCustomizer customizer, Object bean) {
		super(DesignCenter.getFrame(), bean.getClass().getSimpleName());
		this.customizer = customizer;
		this.bean = bean;
		getContentPane().add(new JScrollPane(customizer), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> ok());
		buttons.add(ok);
		if (customizer.isCancellable()) {
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(e -> cancel());
			buttons.add(cancel);
		}
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Lets the window listener below decide; otherwise the dialog would just close without
		// accept or cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (DcBeanWrapper.this.customizer.isCancellable()) {
					cancel();
				} else {
					ok();
				}
			}
		});
		pack();
		setLocationRelativeTo(DesignCenter.getFrame());
	}

	public void ok() {
		// The customizer writes its values first, so listeners see the updated bean.
		customizer.accept();
		DcBeanWrapperEvent event = new DcBeanWrapperEvent(bean);
		for (DcBeanWrapperEventListener l : listeners) {
			l.cdcBeanWrapperUpdate(event);
		}
		dispose();
	}

	public void cancel() {
		customizer.cancel();
		dispose();
	}

	public static void addCdcBeanWrapperEventListener(DcBeanWrapperEventListener l) {
		// Registering the same listener twice does not make it notified twice.
		listeners.addIfAbsent(l);
	}

	public static void removeCdcBeanWrapperEventListener(DcBeanWrapperEventListener l) {
		listeners.remove(l);
	}
}
