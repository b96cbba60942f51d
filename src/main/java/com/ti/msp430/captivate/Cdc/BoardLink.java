package com.ti.msp430.captivate.Cdc;

import com.ti.msp430.ComPort.ComRead;
import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.HidEvents.SensorDataEvent;
import com.ti.msp430.captivate.HidEvents.SensorDataQueue;
import com.ti.msp430.captivate.HidEvents.TrackpadDataEvent;
import com.ti.msp430.captivate.HidEvents.TrackpadDataQueue;
import com.ti.msp430.captivate.HidEvents.UserDataEvent;
import com.ti.msp430.captivate.HidEvents.UserDataQueue;

import gnu.io.UnsupportedCommOperationException;

import java.util.Arrays;

/**
 * The serial link to the sensor board. A frame is 0x7E, type, len, payload[len], checksum, where
 * checksum = (type + len + sum(payload)) & 0xFF. Bytes before a 0x7E are skipped, a frame with a
 * wrong checksum or an unknown type is dropped, and a frame may arrive split across reads.
 * Board to program: 0x01 element, 0x02 sensor, 0x03 trackpad, 0x04 user data; program to board:
 * 0x10 parameter write.
 */
public class BoardLink extends ComRead {

    private static final int START = 0x7E;
    private static final int TYPE_ELEMENT = 0x01;
    private static final int TYPE_SENSOR = 0x02;
    private static final int TYPE_TRACKPAD = 0x03;
    private static final int TYPE_USER = 0x04;
    private static final int TYPE_PARAM = 0x10;

    private static final int WAIT_START = 0;
    private static final int WAIT_TYPE = 1;
    private static final int WAIT_LEN = 2;
    private static final int WAIT_PAYLOAD = 3;
    private static final int WAIT_CHECKSUM = 4;

    private int state = WAIT_START;
    private int type;
    private int sum;
    private int[] payload = new int[0];
    private int received;
    /**
     * True while this instance holds the port. ComRead's open flag is static and shared by every
     * instance, so it cannot tell whether this link is the one that opened the port.
     */
    private boolean portOpen = false;

    // ***************************************
    public boolean open(String portName) {
        if (isComOpen()) {
            // Either this link is already open, or another ComRead holds the shared flag.
            return portOpen;
        }
        // A frame left half-read by an earlier session would otherwise take the first bytes of
        // this one.
        state = WAIT_START;
        openComPort(portName);
        // Read straight after this link's own open, so it reflects this link.
        portOpen = isComOpen();
        if (portOpen) {
            try {
                // ComRead reads until read() returns -1; without a timeout the read blocks while
                // the line is quiet, and closing the port then waits for the next byte.
                serialPort.enableReceiveTimeout(50);
            } catch (UnsupportedCommOperationException ex) {
                StaticInfo.debug("No receive timeout on " + portName, 1);
            }
        }
        return portOpen;
    }

    // ***************************************
    public void close() {
        if (portOpen) {
            // Only the link that opened the port closes it, so a port held by another ComRead is
            // left open.
            portOpen = false;
            closeComPort();
        }
    }

    // ***************************************
    @Override
    public void processReadDataByte(int c) {
        // Keeps c in 0..255 whatever its sign, so the 0x7E test and the checksum compare match.
        c &= 0xFF;
        switch (state) {
            case WAIT_START:
                if (c == START) {
                    state = WAIT_TYPE;
                }
                break;
            case WAIT_TYPE:
                // The sum starts at the type byte; the 0x7E is not part of the checksum.
                type = c;
                sum = c;
                state = WAIT_LEN;
                break;
            case WAIT_LEN:
                sum += c;
                // The length is 0..255 after the mask, so a payload has at most 255 bytes.
                payload = new int[c];
                received = 0;
                // With no payload, the next byte is the checksum.
                state = (c == 0) ? WAIT_CHECKSUM : WAIT_PAYLOAD;
                break;
            case WAIT_PAYLOAD:
                sum += c;
                payload[received++] = c;
                if (received == payload.length) {
                    state = WAIT_CHECKSUM;
                }
                break;
            // This byte is the checksum. The state is reset first, so either way the next byte is
            // searched for 0x7E. Example: type 0x04, len 2, payload 0x10 0x20 needs checksum 0x36.
            default:
                state = WAIT_START;
                if (c == (sum & 0xFF)) {
                    dispatchFrame(type, payload);
                } else {
                    StaticInfo.debug("Dropped frame with a bad checksum", 2);
                }
                break;
        }
    }

    // ***************************************
    private void dispatchFrame(int frameType, int[] p) {
        switch (frameType) {
            case TYPE_ELEMENT:
                // Three single bytes, two little-endian 16 bit values, and flags in bits 0 and 1.
                // A shorter frame is dropped silently; extra bytes are ignored.
                if (p.length >= 8) {
                    ElementDataQueue.put(new ElementDataEvent(0, p[0], p[1], p[2],
                            p[3] | (p[4] << 8), p[5] | (p[6] << 8),
                            (p[7] & 0x01) != 0, (p[7] & 0x02) != 0));
                }
                break;
            case TYPE_SENSOR:
                if (p.length >= 1) {
                    // The first byte goes on its own and the rest as a copy; a 1-byte payload
                    // gives an empty array.
                    SensorDataQueue.put(new SensorDataEvent(0, p[0], Arrays.copyOfRange(p, 1, p.length)));
                }
                break;
            case TYPE_TRACKPAD:
                if (p.length >= 1) {
                    TrackpadDataQueue.put(new TrackpadDataEvent(0, p[0], Arrays.copyOfRange(p, 1, p.length)));
                }
                break;
            case TYPE_USER:
                // An odd last byte is ignored. Example: 0x34 0x12 gives 4660, and 0xFF 0xFF gives
                // -1.
                int n = p.length / 2;
                int[] values = new int[n];
                for (int i = 0; i < n; i++) {
                    // Little-endian signed 16 bit.
                    values[i] = (short) (p[2 * i] | (p[2 * i + 1] << 8));
                }
                UserDataEvent event = new UserDataEvent(0, n, values);
                UserDataQueue.put(event);
                // User data is logged as well as queued.
                HidDataLogger.logData(event);
                break;
            default:
                StaticInfo.debug("Dropped frame of unknown type " + frameType, 2);
                break;
        }
    }

    // ***************************************
    /**
     * Sends one parameter write; owner is 255 for the controller, else the sensor id. Nothing is
     * sent while this link is closed.
     */
    public void writeParam(int owner, int id, int value) {
        if (!portOpen) {
            return;
        }
        // Only the low 16 bits of value are sent, low byte first.
        int[] frame = {START, TYPE_PARAM, 4, owner & 0xFF, id & 0xFF, value & 0xFF, (value >> 8) & 0xFF, 0};
        int check = 0;
        // The sum covers type, length and payload, not the 0x7E or the checksum slot. Example:
        // owner 255, id 3, value 0x0102 sums to 281, so the checksum is 0x19.
        for (int i = 1; i < frame.length - 1; i++) {
            check += frame[i];
        }
        frame[frame.length - 1] = check & 0xFF;
        commsPortWriteData(frame);
    }
}
