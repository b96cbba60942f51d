package com.ti.msp430.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;

import java.io.Serializable;

/**
 * Joins an end point of a source bean to an end point of a target bean.
 */
public class Connection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the source bean is held; the target is known only through its end point.
	 */
	private final BaseBean sourceBean;
	private final EndPoint sourceEP;
	private final EndPoint targetEP;

	public Connection(BaseBean sourceBean, EndPoint sourceEP, EndPoint targetEP) {
		this.sourceBean = sourceBean;
		this.sourceEP = sourceEP;
		this.targetEP = targetEP;
	}

	public BaseBean getSourceBean() {
		return sourceBean;
	}

	public EndPoint getSourceEP() {
		return sourceEP;
	}

	public EndPoint getTargetEP() {
		return targetEP;
	}
}
