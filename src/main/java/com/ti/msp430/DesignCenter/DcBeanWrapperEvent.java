package com.ti.msp430.DesignCenter;

import java.util.EventObject;

/**
 * Tells that a bean's customizer was accepted; the source is the bean.
 */
public class DcBeanWrapperEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DcBeanWrapperEvent(Object bean) {
		// bean must not be null; EventObject rejects a null source.
		super(bean);
	}
}
