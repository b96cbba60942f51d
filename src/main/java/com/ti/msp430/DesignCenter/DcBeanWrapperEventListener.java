/*
 * Called by DcBeanWrapper.ok after a bean's customizer is accepted.
 */
package com.ti.msp430.DesignCenter;

public interface DcBeanWrapperEventListener {

	void cdcBeanWrapperUpdate(DcBeanWrapperEvent e);
}
