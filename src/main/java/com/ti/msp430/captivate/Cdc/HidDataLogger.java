/*
 * Records live sensor data to four CSV files: one each for channel elements, sensor positions,
 * user data and trackpad touches. startRecording opens all four files, writes their header rows
 * and notes the start time. Each logData overload then appends one row stamped with milliseconds
 * since that start, and stopRecording closes and clears the writers. All state is static and every
 * static method is synchronized on the class, so rows from different callers never interleave and
 * no row is written while stopRecording is closing its writer.
 */
package com.ti.msp430.captivate.Cdc;

import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.CdcBeans.TrackPadSensor;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.HidEvents.UserDataEvent;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HidDataLogger
{

    /**
     * Guards start and stop: startRecording does nothing while a recording is running, and
     * stopRecording does nothing unless one is.
     */
    private static boolean isRecording = false;
    /**
     * Each writer is null except during a recording; the logData overloads test their own writer
     * for null rather than checking isRecording.
     */
    private static BufferedWriter elementStream = null;
    private static BufferedWriter sensorStream = null;
    private static BufferedWriter userDataStream = null;
    private static BufferedWriter trackpadStream = null;
    /**
     * Wall-clock milliseconds when the current recording began; every row's first column is the
     * current time minus this value.
     */
    private static long startTimeStamp = 0;

    // ************************************
    public HidDataLogger()
    {
        // These fields are static, so constructing any instance resets the state seen by every
        // caller of the static methods.
        isRecording = false;
        elementStream = null;
        sensorStream = null;
        userDataStream = null;
        trackpadStream = null;
    }

    // ***************************************
    public static synchronized boolean isRecording()
    {
        return isRecording;
    }

    // ***************************************
    public static synchronized void startRecording(File element_file, File sensor_file, File user_data_file, File trackpad_file)
    {
        if (!isRecording)
        {
            // Set a new status message
            CdcDesignCenter.setStatus("Starting record");

            // Reset all our data and flags for the new recording session
            isRecording = true;
            // Taken before the files are opened, so the time spent opening them counts toward the
            // timestamps of the first rows.
            startTimeStamp = System.currentTimeMillis();
            try
            {
                // Prepare our log files to hold our new data
                elementStream = new BufferedWriter(new FileWriter(element_file.getAbsoluteFile()));
                // The column order here must match the format string in logData(Channel); the Prox
                // and Touch columns hold 1 or 0.
                elementStream.write("TimeStamp(ms),Channel,Sensor,Element,Lta,Count,Prox,Touch,TouchThresh,ProxThresh");
                elementStream.newLine();

                sensorStream = new BufferedWriter(new FileWriter(sensor_file.getAbsoluteFile()));
                sensorStream.write("TimeStamp(ms),Sensor,Position");
                sensorStream.newLine();

                userDataStream = new BufferedWriter(new FileWriter(user_data_file.getAbsoluteFile()));
                String header = "TimeStamp(ms),";
                // Builds "TimeStamp(ms),v0,v1,...,v28,": 29 value columns, each followed by a
                // comma, including the last one.
                for (int i = 0; i < 29; ++i)
                    header += String.format("v%d,", i);
                userDataStream.write(header);
                userDataStream.newLine();

                trackpadStream = new BufferedWriter(new FileWriter(trackpad_file.getAbsoluteFile()));
                // One X,Y pair follows per touch slot of the trackpad.
                trackpadStream.write("TimeStamp(ms),Sensor,MaxTouches,Gesture,X,Y");
                trackpadStream.newLine();
            }
            catch (IOException ex)
            {
                Logger.getLogger(HidDataLogger.class.getName()).log(Level.SEVERE, null, ex);
                // A file that cannot be opened ends the recording; the files opened so far are
                // closed.
                stopRecording();
                CdcDesignCenter.setStatus("Cannot record: " + ex.getMessage());
            }
        }
    }


    // ***************************************
    public static synchronized void stopRecording()
    {
        // Stop closes the open streams; the loggers then drop their rows.
        if (isRecording)
        {
            // Set a new status message
            CdcDesignCenter.setStatus("Stopping record");

            // Cleared before the writers are closed, so even if a close throws, the session
            // already counts as stopped and a later startRecording can begin a new one.
            isRecording = false;
            try
            {
                // Close our file streams
                if (elementStream != null)
                    elementStream.close();
                // Nulling each writer right after its close makes the matching logData overload
                // return early from then on.
                elementStream = null;

                if (sensorStream != null)
                    sensorStream.close();
                sensorStream = null;

                if (userDataStream != null)
                    userDataStream.close();
                userDataStream = null;

                if (trackpadStream != null)
                    trackpadStream.close();
                trackpadStream = null;
            }
            catch (IOException ex)
            {
                Logger.getLogger(HidDataLogger.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    // ***************************************
    public static synchronized long getRelativeTimeStamp()
    {
        // Example: a recording started at 1,000,000 ms and a call at 1,001,500 ms gives 1500.
        // Before any recording, startTimeStamp is 0, so this returns the full epoch time.
        return (System.currentTimeMillis() - startTimeStamp);
    }


    // ***************************************
    static public synchronized void logData(Channel channel)
    {
        // Null outside a recording, so the row is dropped without any error.
        if (elementStream == null)
            return;

        Element element = channel.getElement();
        Sensor sensor = element.getSensor();
        // The booleans become 1 or 0 so these CSV columns stay numeric.
        int prox = element.getProx() ? 1 : 0;
        int touch = element.getTouch() ? 1 : 0;
        // The LTA is read once and used for the Lta column and both thresholds, so the three
        // values in a row agree.
        int lta = channel.getLta();
        int count = channel.getCount();

        try
        {
            elementStream.write(String.format("%d,%s,%s,%s,%d,%d,%d,%d,%d,%d",
                    getRelativeTimeStamp(),
                    channel.getName(),
                    sensor.getName(),
                    element.getName(),
                    lta,
                    count,
                    prox,
                    touch,
                    channel.calcTouchThreshold(lta),
                    channel.calcProxThreshold(lta)
                    ));
            elementStream.newLine();
            // Flushing after every row puts it in the file at once, so the file holds every logged
            // row even if the program ends without stopRecording.
            elementStream.flush();
        }
        catch (IOException ex)
        {
            Logger.getLogger(HidDataLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    // ***************************************
    static public synchronized void logData(Sensor sensor)
    {
        if (sensorStream == null)
            return;

        int position = sensor.getPosition();
        try
        {
            sensorStream.write(String.format("%d,%s,%d",
                    getRelativeTimeStamp(),
                    sensor.getName(),
                    position));
            sensorStream.newLine();
            sensorStream.flush();
        }
        catch (IOException ex)
        {
            Logger.getLogger(HidDataLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // ***************************************
    static public synchronized void logData(UserDataEvent e)
    {
        if (userDataStream == null)
            return;

        // This is the same value getRelativeTimeStamp would return, computed inline.
        long timeStamp = System.currentTimeMillis() - startTimeStamp;
        try
        {
            String data = String.format("%d,", timeStamp);
            // Writes only the first numPts entries of e.data, each followed by a comma. For
            // example, numPts 2 with data 7 and 9 at 1500 ms gives "1500,7,9,", so the column
            // count depends on numPts.
            for (int i = 0; i < e.numPts; ++i)
                data += String.format("%d,", e.data[i]);
            userDataStream.write(data);
            userDataStream.newLine();
            userDataStream.flush();
        }
        catch (IOException ex)
        {
            Logger.getLogger(HidDataLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    // ***************************************
    static public synchronized void logData(TrackPadSensor sensor, int touch, ArrayList<Point> coordinates)
    {
        if (trackpadStream == null)
            return;

        try
        {
            // The fixed part of the row, with touch in the Gesture column and no trailing comma.
            trackpadStream.write(String.format("%d,%s,%d,%d",
                    getRelativeTimeStamp(),
                    sensor.getName(),
                    sensor.getMaxTouches(),
                    touch
                    ));

            // Each point adds ",x,y", so the points (3,4) and (5,6) end the row with ",3,4,5,6";
            // an empty list leaves only the four fixed columns.
            for (Point pt : coordinates)
            {
                trackpadStream.write(String.format(",%d,%d", pt.x, pt.y));
            }
            trackpadStream.newLine();
            trackpadStream.flush();
        }
        catch (IOException ex)
        {
            Logger.getLogger(HidDataLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


}
