package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.Cdc.HidDataLogger;
import com.ti.msp430.captivate.HidEvents.SensorDataEvent;
import com.ti.msp430.captivate.Tuning.ParamFactory;
import com.ti.msp430.captivate.Tuning.TuningParam;

import java.beans.Beans;

/**
 * Class defining wheel sensor configuration and display/interaction for use on a template.
 *
 */
public class WheelSensor extends Sensor
{
	private static final long serialVersionUID = -5413168058540914354L;
	// Current position of wheel
    // Generally to be referenced via getPosition/setPostion.
    transient int position = 0;
   
    // Current state of wheel
    transient boolean pressed = false;
    
    /**
     * Create a new WheelSensor object
     */
    public WheelSensor()
    {
         // Read the wheel-specific properties and add them to this wheel class
        ParamFactory.buildParameters(CdcDesignCenter.cdcinstance().getSensorDir() + "/WheelTuningParam.xml", this, tuningParams);
    }
    
    //-----------------------------------------------------------------------
    /**
     * Initialize the tuning params vector
     */
    public void initTuningParams()
    {
        // The wheel parameters load only when the vector is still null, so repeated calls do not
        // add them twice.
        if (tuningParams == null)
        {
            //Set the general tuning params
            super.initTuningParams();
            ParamFactory.buildParameters(CdcDesignCenter.cdcinstance().getSensorDir() + "/WheelTuningParam.xml", this, tuningParams);
        }
    }

    public void setPressed(boolean newPressed)
    {
        pressed = newPressed;
    }

   
    public boolean isPressed()
    {
        return(pressed);
    }

    
    /**
     * Set the current wheel position
     *
     * @param newPosition new wheel position
     */
    public void setPosition(int newPosition)
    {
        position = newPosition;
    }

    
    /**
     * Get the current position / index of wheel.
     *
     */
    public int getPosition()
    {
    	return(position);
    }

    
    /**
     * Get the currently configured minimum index for this wheel.
     *
     */
    public int getMinPositionValue()
    {
        // Default config is always 0
        return(0);
    }

    
    /**
     * Get the currently configured maximum index for this wheel.
     *
     */
    public int getMaxPositionValue()
    {
        // Get a reference to the wheel resolution setting
        if (tuningParams != null)
        {
            TuningParam resProp = tuningParams.get("Desired_Resolution");

            if (resProp != null)
            {
                // The highest index is one below the resolution; for example, a resolution of 64
                // gives positions 0 to 63. Without the parameter, the maximum is 0.
                return(resProp.getCurrVal() - 1);
            }
        }
        return(0);
    }

    
	/**
	 * Creates the design time icon for this wheel based on the current configuration settings.
	 */
	public void updateIcon()
	{
		// Don't do anything at runtime.
		if (Beans.isDesignTime() && beanIcon == null)
		{
			super.updateIcon();
		}
	}
	
	//-----------------------------------------------------------------------
    /**
     * Initialize this wheel's settings.
     *
     */
    protected void init()
    {
    	super.init();
        // The icon is always set here, so updateIcon only draws a new one when it is still null at
        // design time.
        beanIcon = new WheelSensorPositionDisplay(this);
		beanIcon.setEnabled(false);
    }

    public void sensorDataEvent(SensorDataEvent e)
    {    	
    	if (e.eventType == 0)
    	{				        
    		int[] dataBuf = e.dataBuf;
			int intData;
			// Two bytes, low first: 0x34 then 0x12 give 0x1234 (4660).
			intData = dataBuf[0] + (dataBuf[1] << 8);
    		
			//checking for a different sensor
    		if (e.id != getId())
    			return;
			       
			// 0xFFFF marks a release; position keeps its last value and only pressed is cleared.
			if (intData != 0x0ffff) 
			{
				setPosition(intData);
				setPressed(true);
			} 
			else 
			{
				/* Released */
				setPressed(false);
			}
			
    		// The base class handles the event before this sensor's state is logged.
    		super.sensorDataEvent(e);
    		HidDataLogger.logData(this);    		
    	}   	
    }
}
