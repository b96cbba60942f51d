/*
 * The constructor stores itself in the static instance and registers for wrapper events, so after
 * any customizer's OK the bean's card is refreshed. showWindow must run after beans is filled,
 * since cards are made only for the beans present then, and refreshCard ignores any bean without a
 * card. The static frame stays null until showWindow runs, and dialogs use it as their owner.
 */
package com.ti.msp430.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.BaseBeans.BaseBeanCustomizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * The main window: one card per bean with its name and icon; a double-click on a card opens the
 * bean's customizer.
 */
public class DesignCenter implements DcBeanWrapperEventListener {

	/**
	 * Holds the most recently constructed instance; BaseBean.guiEventNotify checks it for null
	 * before use.
	 */
	private static DesignCenter instance;
	private static JFrame frame;

	protected String projectPath;
	protected String projectName;
	protected final ArrayList<BaseBean> beans = new ArrayList<BaseBean>();
	private final HashMap<BaseBean, JPanel> cards = new HashMap<BaseBean, JPanel>();
	private JPanel cardPanel;

	protected DesignCenter() {
		instance = this;
		DcBeanWrapper.addCdcBeanWrapperEventListener(this);
	}

	public static DesignCenter instance() {
		return instance;
	}

	public static JFrame getFrame() {
		return frame;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public String getProjectName() {
		return projectName;
	}

	// ***************************************************************************
	// Builds and shows the main window with the given menus above the cards and the status line
	// below them.
	protected void showWindow(JMenuBar menuBar, JComponent statusLine) {
		frame = new JFrame(projectName);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setJMenuBar(menuBar);
		cardPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		// Each card holds the title label at NORTH and the icon at CENTER; refreshCard relies on
		// that layout.
		for (BaseBean bean : beans) {
			JPanel card = new JPanel(new BorderLayout());
			card.setBorder(BorderFactory.createLineBorder(Color.gray));
			JLabel title = new JLabel(bean.getName(), JLabel.CENTER);
			card.add(title, BorderLayout.NORTH);
			card.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						openCustomizer(bean);
					}
				}
			});
			cards.put(bean, card);
			cardPanel.add(card);
			// Fills in the icon, which the card does not have yet.
			refreshCard(bean);
		}
		frame.getContentPane().add(new JScrollPane(cardPanel), BorderLayout.CENTER);
		frame.getContentPane().add(statusLine, BorderLayout.SOUTH);
		frame.setSize(1000, 700);
		frame.setVisible(true);
	}

	// ***************************************************************************
	// Shows the bean's current name and icon on its card.
	public void refreshCard(BaseBean bean) {
		JPanel card = cards.get(bean);
		if (card == null) {
			return;
		}
		// The casts rely on the card built in showWindow: a BorderLayout with a JLabel at NORTH.
		BorderLayout layout = (BorderLayout) card.getLayout();
		((JLabel) layout.getLayoutComponent(BorderLayout.NORTH)).setText(bean.getName());
		JComponent old = (JComponent) layout.getLayoutComponent(BorderLayout.CENTER);
		// beanIcon is transient, so a deserialized bean has none until updateIcon makes one.
		if (bean.getBeanIcon() == null) {
			bean.updateIcon();
		}
		// When the bean still has the same icon component, the card is left as it is; otherwise
		// the old icon is removed first so CENTER holds only the new one.
		if (old != bean.getBeanIcon()) {
			if (old != null) {
				card.remove(old);
			}
			card.add(bean.getBeanIcon(), BorderLayout.CENTER);
		}
		// The icon may change the card's size, so the whole card panel is laid out again.
		cardPanel.revalidate();
		cardPanel.repaint();
	}

	// ***************************************************************************
	// The customizer class is the bean's class name + "Customizer", else that of the nearest
	// superclass that has one.
	public void openCustomizer(BaseBean bean) {
		// Example: for a class a.FooBean it tries a.FooBeanCustomizer, then the superclass's name
		// plus Customizer; for BaseBean that is BaseBeanCustomizer, so every BaseBean subclass
		// finds at least that one.
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Class<?> customizerClass = Class.forName(c.getName() + "Customizer");
				// A found class that is not a BaseBeanCustomizer throws ClassCastException here.
				BaseBeanCustomizer customizer = (BaseBeanCustomizer) customizerClass
						.getDeclaredConstructor().newInstance();
				customizer.setObject(bean);
				new DcBeanWrapper(customizer, bean).setVisible(true);
				return;
			} catch (ClassNotFoundException ex) {
				// try the superclass
			} catch (ReflectiveOperationException ex) {
				// A class that exists but cannot be built, such as one without a no-argument
				// constructor, stops the search instead of falling back to a superclass.
				throw new IllegalStateException(ex);
			}
		}
	}

	@Override
	public void cdcBeanWrapperUpdate(DcBeanWrapperEvent e) {
		// DcBeanWrapper makes the event with the bean as its source, so this cast holds for its
		// events.
		refreshCard((BaseBean) e.getSource());
	}
}
