/*
 * Base customizer that tracks whether the development board is in tuning mode. It takes the
 * starting mode from the design center when its object is set, then follows element and sensor
 * events of types 1 and 2. It listens for element events from setObject until accept or cancel. It
 * listens for sensor and bean-wrapper events from addNotify until removeNotify, and setTuningMode
 * also adds or removes the sensor listener. Each bean-wrapper update makes the controller
 * recalculate time cycles, and subclasses override the two update hooks to handle new data.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.BaseBeans.BaseBeanCustomizer;
import com.ti.msp430.DesignCenter.DcBeanWrapper;
import com.ti.msp430.DesignCenter.DcBeanWrapperEvent;
import com.ti.msp430.DesignCenter.DcBeanWrapperEventListener;
import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.HidEvents.SensorDataEvent;
import com.ti.msp430.captivate.HidEvents.SensorDataEventListener;
import com.ti.msp430.captivate.HidEvents.SensorDataQueue;

// **********************************************************************
public abstract class CdcBaseBeanCustomizer extends BaseBeanCustomizer implements ElementDataEventListener, SensorDataEventListener, DcBeanWrapperEventListener{

    /**
     * Set from the design center in setObject and changed afterwards only through setTuningMode.
     */
    protected boolean isTuningMode = false;    // Are we in Tuning mode (dev board in Tuning mode)

    // **********************************************************************
    @Override
    public void setObject(Object o)
    {
        super.setObject(o);

        isTuningMode = CdcDesignCenter.cdcinstance().isTuningMode();

        // Element listening starts once the customizer has its object; accept and cancel both
        // remove it after the superclass has run.
        ElementDataQueue.addListener(this);
    }

    // **********************************************************************
    @Override
    public void accept()
    {
        super.accept();
        ElementDataQueue.removeListener(this);
    }

    // **********************************************************************
    @Override
    public void cancel()
    {
        super.cancel();
        ElementDataQueue.removeListener(this);
    }

    // **********************************************************************
    public void setTuningMode(boolean enable)
    {
        isTuningMode = enable;
        // Calls the getter rather than reading the field, so a subclass that overrides
        // isTuningMode decides whether the sensor listener is added or removed.
        if (isTuningMode())
            SensorDataQueue.addListener(this);
        else
            SensorDataQueue.removeListener(this);
    }

    // **********************************************************************
    public boolean isTuningMode()
    {
        return isTuningMode;
    }


    // **********************************************************************
    // Event type 1 enters tuning mode, event type 2 leaves it
    @Override
    public void elementDataEvent(ElementDataEvent e)
    {
        // These are two separate tests, so any other event type, such as 0, leaves the mode
        // unchanged.
        if (e.eventType == 1)
            setTuningMode(true);

        if (e.eventType == 2)
            setTuningMode(false);

    }

    // ***********************************************************************
    @Override
    public void elementDataUpdate()
    {   // Override this method to handle new data

    }


    // **********************************************************************
    // Event type 1 enters tuning mode, event type 2 leaves it
    @Override
    public void sensorDataEvent(SensorDataEvent e)
    {
        // Uses the same mapping as element events, so either queue can switch the mode.
        if (e.eventType == 1)
            setTuningMode(true);

        if (e.eventType == 2)
            setTuningMode(false);
    }

    // ***********************************************************************
    @Override
    public void sensorDataUpdate()
    {   // Override this method to handle new data

    }

    // **********************************************************************
    @Override
    public void addNotify()
    {
        // The sensor and wrapper listeners follow the component's display lifetime: added here
        // when it joins a container hierarchy and removed in removeNotify.
        super.addNotify();
        SensorDataQueue.addListener(this);
        DcBeanWrapper.addCdcBeanWrapperEventListener(this);
    }

    // **********************************************************************
    @Override
    public void removeNotify()
    {
        // Removal mirrors addNotify, so a customizer that is no longer shown stops receiving
        // sensor and wrapper events.
        super.removeNotify();
        SensorDataQueue.removeListener(this);
        DcBeanWrapper.removeCdcBeanWrapperEventListener(this);
    }


    // **********************************************************************
    // **********************************************************************
    @Override
    public void cdcBeanWrapperUpdate(DcBeanWrapperEvent e)
    {
        // Update the number of timeslots available based on the current configuration.
        try
        {
            // Recalculated on every wrapper event so that timeslot counts follow each
            // configuration change; catching the exception keeps it from propagating back to the
            // wrapper that sent the event.
            Controller.instance().calcTimeCycles();
        }
        catch (CaptivateException ex)
        {   // Resources are overloaded; ignored here.
        }
    }

}
