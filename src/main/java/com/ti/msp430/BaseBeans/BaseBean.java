package com.ti.msp430.BaseBeans;

import com.ti.msp430.DesignCenter.Connection;
import com.ti.msp430.DesignCenter.DesignCenter;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

//***************************************************************************
public class BaseBean implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	// / <summary>Name shown on the bean's card and used in generated code.</summary>
	protected String name;

	// / <summary>Component the main window shows on the bean's card.</summary>
	protected transient javax.swing.JComponent beanIcon;

	// / <summary>Connections that start at this bean.</summary>
	protected ArrayList<Connection> connections;

	// / <summary>Constructor. Runs init once.</summary>
	public BaseBean() {
		// Runs before any subclass field initializers, so a field that an overriding init assigns
		// and that also has an initializer ends up with the initializer's value.
		init();
	}

	// ***************************************************************************
	// / <summary>Sets the bean's defaults; subclasses extend it.</summary>
	protected void init() {
		// Every bean starts with an empty, non-null connection list.
		connections = new ArrayList<Connection>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JComponent getBeanIcon() {
		return beanIcon;
	}

	public ArrayList<Connection> getConnections() {
		return connections;
	}

	public boolean validateTargetConnection(Object configObj) {
		return true;
	}

	public boolean validateSourceConnection(Object configObj) {
		return true;
	}

	// ***************************************************************************
	// / <summary>Default icon: the bean's name.</summary>
	public void updateIcon() {
		// The main window calls this when beanIcon is null, as after deserialization, since the
		// field is transient.
		beanIcon = new JLabel(getClass().getSimpleName());
	}

	// ***************************************************************************
	// / <summary>Code 3: the bean's display changed, the main window shows it anew.</summary>
	public void guiEventNotify(int code) {
		// Other codes are ignored, and so is any code while no main window object exists.
		if (code == 3 && DesignCenter.instance() != null) {
			DesignCenter.instance().refreshCard(this);
		}
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy: the clone shares the connections list and the icon with this bean.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new AssertionError(ex);
		}
	}
}
