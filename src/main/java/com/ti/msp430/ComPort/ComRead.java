/*
 * Wraps serial-port access through the RXTX library: it copies the native library matching the OS
 * and CPU into the working directory, lists serial ports, and opens one at 9600 baud with 8 data
 * bits, 1 stop bit, no parity and no flow control. Once a port is open, the class registers itself
 * as the port's event listener, so incoming bytes flow from serialEvent through commsPortReadData
 * into processReadDataByte, which subclasses override. Writes accept bytes, ints or strings and
 * pass only while the open flag is set. The flag is static, so every instance shares it, and it
 * gates open, close, read delivery and writes. main shows the order of calls: setup, list ports,
 * open, write, wait, close.
 */
package com.ti.msp430.ComPort;

import com.ti.msp430.Common.StaticInfo;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses override processReadDataByte to consume received bytes; the rest of the class handles
 * the port lifecycle.
 */
public class ComRead implements SerialPortEventListener {

    /**
     * The two streams and the serial port are set by openComPort and used by the read, write and
     * close methods.
     */
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected SerialPort serialPort;
    static Enumeration portList;
    /**
     * Assigned during enumeration in getComPortFriendlyNameList and by openComPort; closeComPort
     * reads its name for the log message.
     */
    static CommPortIdentifier portId;
    protected static boolean comOpenStatus = false;

    protected boolean isComOpen() {
        return comOpenStatus;
    }

    protected void setComStatus(boolean status) {
        comOpenStatus = status;
    }

    /**
     * Overwrites out if it exists. Each read fills up to 1024 bytes, so a 2500-byte file is
     * written as 1024, 1024 and then 452 bytes before read returns -1.
     */
    public static void copyFile(File in, File out)
            throws IOException {
        // Both streams are closed whether or not the copy succeeds.
        try (FileInputStream fis = new FileInputStream(in);
                FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        }
        StaticInfo.debug("File copied from " + in + " to " + out, 1);
    }

    /**
     * A null parent makes the library sources resolve against the current directory ".".
     */
    public static void setup(final File parent) {
        loadLibrary(parent);
    }

    public static void cleanup() {
        removeLibrary();
    }

    /**
     * A 64-bit system is detected when os.arch contains "64", and any OS name that is neither
     * Linux nor Mac OS is treated as Windows. The copy lands in the working directory under the
     * library's plain file name. An IOException is only logged, so setup returns normally even
     * when the source file is absent.
     */
    private static void loadLibrary(final File parent) {
        final boolean x64 = System.getProperty("os.arch").indexOf("64") != -1;
        final boolean linux = System.getProperty("os.name").indexOf("Linux") != -1;
        final boolean macos = System.getProperty("os.name").indexOf("Mac OS") != -1;
        String pwd = ".";
        if (parent != null) {
            pwd = parent.getAbsolutePath();
        }
        try {
            if (linux) {
                if (x64) {
                    StaticInfo.debug("Loading 64 bit Linux rxtx", 1);
                    copyFile(new File(pwd + "/RXTX/linux/linux-x86_64/librxtxSerial.so"), new File("librxtxSerial.so"));
                } else {
                    StaticInfo.debug("Loading 32 bit Linux rxtx", 1);
                    copyFile(new File(pwd + "/RXTX/linux/linux-i386/librxtxSerial.so"), new File("librxtxSerial.so"));
                }
            } else if (macos) {
                if (x64) {
                    StaticInfo.debug("Loading 64 bit Apple OS X rxtx", 1);
                    copyFile(new File(pwd + "/RXTX/mac_os/mac_os_x/librxtxSerial.jnilib"), new File("librxtxSerial.jnilib"));
                } else {
                    // On 32-bit Mac OS nothing is copied.
                    StaticInfo.debug("32 bit Apple OS X not supported");
                }
            } else if (x64) {
                StaticInfo.debug("Loading 64 bit Windows rxtx", 1);
                copyFile(new File(pwd + "/RXTX/windows/win-x64/rxtxSerial.dll"), new File("rxtxSerial.dll"));
            } else {
                StaticInfo.debug("Loading 32 bit Windows rxtx", 1);
                copyFile(new File(pwd + "/RXTX/windows/win-x86/rxtxSerial.dll"), new File("rxtxSerial.dll"));
            }
        } catch (IOException ex) {
            Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uses the same OS tests as loadLibrary, so it targets the file name that loadLibrary wrote.
     * File.delete returns false rather than throwing when the file is missing, which lands in the
     * failure message.
     */
    private static void removeLibrary() {
        final boolean x64 = System.getProperty("os.arch").indexOf("64") != -1;
        final boolean linux = System.getProperty("os.name").indexOf("Linux") != -1;
        final boolean macos = System.getProperty("os.name").indexOf("Mac OS") != -1;
        File library = new File("rxtxSerial.dll");
        if (linux) {
            library = new File("librxtxSerial.so");
        } else if (macos) {
            library = new File("librxtxSerial.jnilib");
        }
        StaticInfo.debug("Deleting temporary " + library.getAbsolutePath(), 1);
        try {
            if (library.delete()) {
                StaticInfo.debug(library.getName() + " is deleted!", 1);
            } else {
                StaticInfo.debug("Delete operation failed.", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty key throws IllegalArgumentException. Any failure while reading the
     * "FriendlyName" value is logged and yields null.
     */
    public static String getFriendlyName(String registryKey) {
        if (registryKey != null && !registryKey.isEmpty()) {
            try {
                return WinRegistry.readString(-2147483646, registryKey, "FriendlyName");
            } catch (Exception ex) {
                Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            throw new IllegalArgumentException("'registryKey' null or empty");
        }
        return null;
    }

    /**
     * Returns null on failure; callers check for null before iterating.
     */
    protected List<String> getSubKeys(String registryKey) {
        try {
            return WinRegistry.readStringSubKeys(-2147483646, registryKey);
        } catch (Exception ex) {
            Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Walks two levels below each root, root\device\instance, and reads each instance's
     * FriendlyName. A name such as "USB Serial Port (COM5)" has "(COM" at index 16, which is
     * advanced to 17, and ")" at 21, so substring(17, 21) gives the key "COM5". When two devices
     * report the same port name, the later one overwrites the earlier entry in the TreeMap.
     */
    protected List<String> getComPortFriendlyNameList() {
        TreeMap<String, String> comPortFriendlyNameList = new TreeMap<>();
        String[] registries = new String[]{"SYSTEM\\CurrentControlSet\\Enum\\USB", "SYSTEM\\CurrentControlSet\\Enum\\FTDIBUS"};
        List<String> regList = new ArrayList<>(Arrays.asList(registries));
        // Visit the USB & FTDIBUS registry, find all USB-Serial convertor devices, and list COM port names with their respective FriendlyName
        for (String s : regList) {
            List<String> subKeysL1 = getSubKeys(s);
            if (subKeysL1 != null) {
                for (String sl1 : subKeysL1) {
                    // visiting VID_xXXX registry
                    String regKeyL2 = s + "\\" + sl1;
                    List<String> subKeysL2 = getSubKeys(regKeyL2);
                    if (subKeysL2 != null) {
                        for (String sl2 : subKeysL2) {
                            String regKeyL3 = regKeyL2 + "\\" + sl2;
                            String friendlyName = getFriendlyName(regKeyL3);
                            if (friendlyName != null && friendlyName.contains("(COM")) {
                                int comIdx1 = friendlyName.indexOf("(COM");
                                // A friendly name that begins with "(COM" gives index 0 and is
                                // skipped.
                                if (comIdx1 > 0) {
                                    comIdx1++;
                                    int comIdx2 = friendlyName.indexOf(")", comIdx1);
                                    // The search starts at index 1 or later, so any match is
                                    // positive and a missing ")" gives -1.
                                    if (comIdx2 > 0) {
                                        comPortFriendlyNameList.put(friendlyName.substring(comIdx1, comIdx2), friendlyName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        ArrayList<String> comPortList = new ArrayList<>();
        // The result follows RXTX's enumeration order, not the TreeMap's order. A matched port is
        // listed under its full friendly name instead of its bare name.
        portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                if (comPortFriendlyNameList.containsKey(portId.getName())) {
                    comPortList.add(comPortFriendlyNameList.get(portId.getName()));
                } else {
                    comPortList.add(portId.getName());
                }
            }
        }
        return comPortList;
    }

    /**
     * Only serial-type ports are kept, and they are listed by bare name.
     */
    protected List<String> getAllPortList() {
        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        ArrayList<String> portList = new ArrayList<>();
        while (ports.hasMoreElements()) {
            CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
            if (port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                portList.add(port.getName());
            }
        }
        return portList;
    }

    /**
     * Every OS other than Linux and Mac OS takes the registry-based path.
     */
    public List<String> getPortList() {
        boolean linux = System.getProperty("os.name").indexOf("Linux") != -1;
        boolean macos = System.getProperty("os.name").contains("Mac OS");
        if (linux || macos) {
            return getAllPortList();
        } else {
            return getComPortFriendlyNameList();
        }
    }

    @Override
    public void serialEvent(SerialPortEvent spe) {
        // Other event types are ignored; this runs on the thread that RXTX uses for events.
        if (spe.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
            commsPortReadData();
        }
    }

    /**
     * Does nothing when the flag is clear. If closing a stream throws, the flag stays set, but the
     * listener removal and port close below still run.
     */
    protected void closeComPort() {
        if (isComOpen()) {
            try {
                inputStream.close();
                outputStream.close();
                setComStatus(false);
                StaticInfo.debug("Closed input stream", 1);
            } catch (IOException ex) {
                Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Listener removal and port close run on a separate thread so the caller does not wait
            // for them; the streams are already closed and the flag cleared before this starts.
            // The thread keeps this port, so an open that follows at once keeps its own.
            final SerialPort port = serialPort;
            final String portName = portId.getName();
            new Thread() {
                @Override
                public void run() {
                    port.removeEventListener();
                    port.close();
                    StaticInfo.debug("Closed COM port " + portName, 1);
                }
            }.start();
        }
    }

    /**
     * The call is ignored while the flag is set, even for a different port name. "SimpleReadApp"
     * is the owner name recorded by RXTX, and 2000 is the open timeout in milliseconds.
     */
    protected void openComPort(String comName) {
        if (isComOpen() == false) {
            try {
                portId = CommPortIdentifier.getPortIdentifier(comName);
            } catch (NoSuchPortException ex) {
                // An unknown port name reports an error and leaves the flag clear.
                StaticInfo.error("ERROR: Cannot Detect Device");
                return;
            }
            try {
                serialPort = (SerialPort) portId.open("SimpleReadApp", 2000);
                if (serialPort != null) {
                    try {
                        inputStream = serialPort.getInputStream();
                        outputStream = serialPort.getOutputStream();
                    } catch (IOException ex) {
                        StaticInfo.error("ERROR: Cannot read COM Port");
                        Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
                        // If the streams cannot be obtained, the port is closed again and the flag
                        // is never set.
                        serialPort.close();
                        return;
                    }
                    try {
                        // The flag is set before the listener is added because commsPortReadData
                        // passes bytes on only while the flag is set. Data arriving at once would
                        // otherwise be dropped.
                        setComStatus(true);
                        serialPort.addEventListener(this);
                    } catch (TooManyListenersException ex) {
                        Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    serialPort.notifyOnDataAvailable(true);

                    try {
                        serialPort.setSerialPortParams(9600,
                                SerialPort.DATABITS_8,
                                SerialPort.STOPBITS_1,
                                SerialPort.PARITY_NONE);
                        serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

                    } catch (UnsupportedCommOperationException ex) {
                        StaticInfo.error("ERROR: Re-check protocol");
                        Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (PortInUseException ex) {
                StaticInfo.error("ERROR: COM port in use");
                Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Default hook that discards the byte; c is the unsigned value 0 to 255 returned by
     * InputStream.read.
     */
    public void processReadDataByte(int c) {
    }

    /**
     * Drains the stream until read returns -1 or throws. Bytes read while the flag is clear are
     * consumed but not delivered.
     */
    public void commsPortReadData() {
        int c;
        try {
            while ((c = inputStream.read()) > -1) {
                if (isComOpen()) {
                    processReadDataByte(c);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does nothing when the port is closed or data is null. Each call flushes, so the bytes are
     * handed off right away.
     */
    public void commsPortWriteData(byte[] data) {
        try {
            if (isComOpen() && data != null) {
                outputStream.write(data);
                outputStream.flush();
            }
        } catch (IOException ex) {
            Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the low 8 bits of each int are kept: 0x1FF and -1 both become the byte 0xFF.
     */
    public void commsPortWriteData(int[] iTxData) {
        byte[] txData = new byte[iTxData.length];
        int i = 0;
        for (int x : iTxData) {
            txData[i++] = (byte) (x & 0xFF);
        }
        commsPortWriteData(txData);
    }

    public void commsPortWriteData(String data) {
        // String.getBytes uses the platform's default charset.
        commsPortWriteData(data.getBytes());
    }

    /**
     * Demo: an anonymous subclass prints every received byte, then the code lists the ports, opens
     * one fixed port name, sends a string and closes the port after a pause.
     */
    public static void main(String[] args) {
        setup(new File("C:/msp430_designCenter/DesignCenter/src/com/ti/msp430/ComPort"));
        ComRead comRead;
        comRead = new ComRead() {

            @Override
            public void processReadDataByte(int c) {
                // For example, byte 0x41 prints as RX---> 0x41 'A'.
                System.out.println(String.format("RX---> 0x%02X '%c'", c, (char) c));

            }
        };
        System.out.println("Found COM ports: ");
        List<String> comList = comRead.getPortList();

        for (String s : comList) {
            System.out.println("    " + s);
        }
        String COM_PORT = "COM38";

        comRead.openComPort(COM_PORT);
        if (comRead.isComOpen()) {
            String data = "Hello World";
            System.out.println("TX string--> " + data);
            comRead.commsPortWriteData(data);

        }

        try {
            // The pause lets replies arrive through the event thread before the port is closed.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Logger.getLogger(ComRead.class.getName()).log(Level.SEVERE, null, ex);
        }
        comRead.closeComPort();
    }
}
