package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.DesignCenter.Connection;
import com.ti.msp430.DesignCenter.EndPoint;

//***************************************************************************
public class CdcBaseBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	// / <summary>Indicates whether the configuration is locked or not.</summary>
	protected boolean configIsLocked;

	// / <summary>Constructor. Sets default configs.</summary>
	public CdcBaseBean() {
		this.configIsLocked = false;
	}

	// ***************************************************************************
	// / <summary>Specific source end point target connection validation.</summary>
	// / <param name="configObj">Target end point Java object.</param>
	// / <returns>Returns true if end connection is valid.</returns>
	@Override
	public boolean validateTargetConnection(Object configObj) {
		Connection conn = (Connection) configObj;

		// Only end points with data type 5 are limited to a single connection. All other types
		// always validate.
		if (conn.getTargetEP().getDataType() == 5) {
			// Disallow multiple connections to the same end point of this data type
			EndPoint ep = conn.getTargetEP();
			// This scans the source bean's existing connections, including those that lead into
			// other beans. Any one already using this target end point blocks the new link.
			for (Object co : conn.getSourceBean().getConnections()) {
				if (ep == ((Connection) co).getTargetEP()) {
					return false;
				}
			}
		}
		return true;
	}

	// ***************************************************************************
	// / <summary>Specific source end point source connection validation.</summary>
	// / <param name="configObj">Source end point Java object.</param>
	// / <returns>Returns true if end connection is valid.</returns>
	@Override
	public boolean validateSourceConnection(Object configObj) {
		Connection conn = (Connection) configObj;

		if (conn.getSourceEP().getDataType() == 5) {
			// Disallow multiple connections to the same end point of this data type
			EndPoint ep = conn.getSourceEP();
			// This rejects the link if the source end point already has any connection on its
			// bean. A type-5 source can therefore feed only one target.
			for (Object co : conn.getSourceBean().getConnections()) {
				if (ep == ((Connection) co).getSourceEP()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return the configIsLocked
	 */
	public boolean isConfigLocked() {
		return this.configIsLocked;
	}

	/**
	 * @param configIsLocked the configIsLocked to set
	 */
	public void setConfigLocked(boolean configIsLocked) {
		this.configIsLocked = configIsLocked;
	}

}
