/*
 * Builds the design model from a project XML file in the constructor, and main then shows the
 * window with its menus and a status line. A connected board is represented by boardLink and
 * tuningMode together: HidConnect sets both only after a port opens, HidDisconnect clears both,
 * and each posts mode events (1 entered, 2 left) to the element, sensor and trackpad queues.
 * writeParam forwards to the board only while a link exists. setStatus is static and reaches the
 * label through instance(), so it can be called from anywhere.
 */
package com.ti.msp430.captivate.Cdc;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.DesignCenter.DesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.CdcBeans.TrackPadSensor;
import com.ti.msp430.captivate.CdcBeans.UserDataOscilloscopePlotter;
import com.ti.msp430.captivate.CodeGen.CodeProjectGenDialog;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.DataView.Electrode;
import com.ti.msp430.captivate.DataView.Port;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.HidEvents.SensorDataEvent;
import com.ti.msp430.captivate.HidEvents.SensorDataQueue;
import com.ti.msp430.captivate.HidEvents.TrackpadDataEvent;
import com.ti.msp430.captivate.HidEvents.TrackpadDataQueue;
import com.ti.msp430.captivate.HidEvents.UserDataQueue;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The program: loads a project file into the controller and its sensors, shows them in the main
 * window and joins them to the board.
 */
public class CdcDesignCenter extends DesignCenter {

    /**
     * A single space rather than empty text gives the label a text height before the first status
     * arrives.
     */
    private final JLabel statusLine = new JLabel(" ");
    /**
     * Non-null exactly while a board is connected; isHidConnected and writeParam test this.
     */
    private BoardLink boardLink;
    /**
     * Changed only together with boardLink, so it always equals boardLink != null.
     */
    private boolean tuningMode = false;

    // ***************************************
    // Reads the project: its device, each sensor with its elements, and each electrode-to-port
    // connection.
    public CdcDesignCenter(File projectFile) throws Exception {
        // Marks the JavaBeans environment as design time before any bean below is created.
        Beans.setDesignTime(true);
        File project = projectFile.getAbsoluteFile();
        projectPath = project.getParent();
        // Strips the last extension, so "board.proj" gives "board" and "a.b.xml" gives "a.b"; a
        // name without a dot stays whole.
        projectName = project.getName().replaceFirst("\\.[^.]*$", "");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(project)
                .getDocumentElement();
        // The device attribute names a folder under the device directory that must hold
        // device.xml.
        File deviceFile = new File(getDeviceDir(), root.getAttribute("device") + "/device.xml");
        if (!deviceFile.exists()) {
            throw new IOException("No device " + deviceFile);
        }
        Controller controller = Controller.instance();
        // Cleared first so the map holds only this project's sensors before the device file and
        // sensor list load.
        controller.getSensors().clear();
        controller.processInitialStateFile(deviceFile.getPath());
        beans.add(controller);

        NodeList sensors = root.getElementsByTagName("sensor");
        for (int i = 0; i < sensors.getLength(); i++) {
            Element s = (Element) sensors.item(i);
            // A sensor with maxTouches becomes a TrackPadSensor; otherwise its class attribute
            // names a class in the CdcBeans package, built through its no-argument constructor,
            // and any failure propagates out to main.
            Sensor sensor = s.hasAttribute("maxTouches")
                    ? new TrackPadSensor(Integer.parseInt(s.getAttribute("maxTouches")))
                    : (Sensor) Class.forName("com.ti.msp430.captivate.CdcBeans." + s.getAttribute("class"))
                            .getDeclaredConstructor().newInstance();
            sensor.setName(s.getAttribute("name"));
            // Keyed by name, so a later sensor with a duplicate name replaces the earlier one in
            // the map.
            controller.getSensors().put(sensor.getName(), sensor);
            // The mode must match a Sensor.CapMode constant exactly and the numbers must parse as
            // ints; otherwise the exception ends the load.
            sensor.configureSensorElements(Sensor.CapMode.valueOf(s.getAttribute("mode")),
                    Integer.parseInt(s.getAttribute("rx")), Integer.parseInt(s.getAttribute("tx")),
                    Integer.parseInt(s.getAttribute("elements")));
        }
        // Added after the loop, so beans gets each sensor left in the map once.
        beans.addAll(controller.getSensors().values());

        NodeList connections = root.getElementsByTagName("connection");
        for (int i = 0; i < connections.getLength(); i++) {
            Element c = (Element) connections.item(i);
            // The sensor attribute must name a sensor loaded above.
            Sensor sensor = controller.getSensors().get(c.getAttribute("sensor"));
            Port port = controller.getPort(c.getAttribute("port"));
            // Every electrode with a matching name is connected; if none matches, the connection
            // is skipped without notice.
            for (Electrode electrode : sensor.getElectrodes()) {
                if (electrode.getName().equals(c.getAttribute("electrode"))) {
                    controller.connect(port, sensor, electrode);
                }
            }
        }
        // A timing error is shown on the status line instead of failing the load.
        try {
            controller.calcTimeCycles();
        } catch (CaptivateException ex) {
            setStatus(ex.getMessage());
        }
    }

    public static CdcDesignCenter cdcinstance() {
        return (CdcDesignCenter) instance();
    }

    // ***************************************
    public static void setStatus(final String status) {
        StaticInfo.debug(status);
        final CdcDesignCenter dc = cdcinstance();
        if (dc != null) {
            // The label is updated on the event dispatch thread, so callers may be on any thread;
            // with no instance, the status is only logged.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dc.statusLine.setText(status);
                }
            });
        }
    }

    public String getDeviceDir() {
        return System.getProperty("user.dir") + "/data/devices";
    }

    public String getSensorDir() {
        return System.getProperty("user.dir") + "/data/sensors";
    }

    public boolean isTuningMode() {
        return tuningMode;
    }

    public boolean isHidConnected() {
        return boardLink != null;
    }

    // ***************************************
    // Opens the board's serial port (the only one, or the one the user picks) and enters tuning
    // mode; when it cannot, it tells the listeners that tuning mode is off.
    public void HidConnect() {
        // A second Connect while connected does nothing.
        if (boardLink != null) {
            return;
        }
        BoardLink link = new BoardLink();
        List<String> ports = link.getPortList();
        if (ports.isEmpty()) {
            setStatus("No board found: there is no serial port");
            putModeEvents(2);
            return;
        }
        // The first port is the default; the user picks only when there are several ports and a
        // frame exists, and cancelling the dialog gives null.
        Object port = ports.get(0);
        if (ports.size() > 1 && getFrame() != null) {
            port = JOptionPane.showInputDialog(getFrame(), "Serial port of the board", "Connect",
                    JOptionPane.QUESTION_MESSAGE, null, ports.toArray(), port);
        }
        // On failure the link is dropped, and the mode 2 events still tell listeners that tuning
        // is off.
        if (port == null || !link.open(port.toString())) {
            setStatus("No board found on " + port);
            putModeEvents(2);
            return;
        }
        // The state is set before the events go out, so a listener that queries isTuningMode or
        // isHidConnected on receiving them sees the new state.
        boardLink = link;
        tuningMode = true;
        putModeEvents(1);
        setStatus("Connected to " + port);
    }

    // ***************************************
    public void HidDisconnect() {
        if (boardLink == null) {
            return;
        }
        // BoardLink.close releases the port only if that link opened it.
        boardLink.close();
        boardLink = null;
        tuningMode = false;
        putModeEvents(2);
        setStatus("Disconnected");
    }

    // Tells every listener that tuning mode was entered (1) or left (2).
    private void putModeEvents(int eventType) {
        // The readings here are zero placeholders; only the event type matters, and the user data
        // queue gets no mode event.
        ElementDataQueue.put(new ElementDataEvent(eventType, 0, 0, 0, 0, 0, false, false));
        SensorDataQueue.put(new SensorDataEvent(eventType, 0, new int[4]));
        TrackpadDataQueue.put(new TrackpadDataEvent(eventType, 0, new int[2]));
    }

    /**
     * Ignored while disconnected; BoardLink sends value as low byte then high byte, so 0x1234 goes
     * out as 0x34, 0x12.
     */
    public void writeParam(int owner, int id, int value) {
        if (boardLink != null) {
            boardLink.writeParam(owner, id, value);
        }
    }

    // ***************************************
    private void showUserDataPlot() {
        final JFrame window = new JFrame("User Data - " + projectName);
        JPanel panel = new JPanel();
        final UserDataOscilloscopePlotter plotter = UserDataOscilloscopePlotter.displayPlot(panel,
                projectPath + "/.plotProps/UserData.props");
        // The plotter listens only while its window lives; windowClosed removes it and saves its
        // settings to the props file.
        UserDataQueue.addListener(plotter);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                UserDataQueue.removeListener(plotter);
                plotter.saveProperties();
            }
        });
        window.getContentPane().add(panel);
        window.pack();
        window.setVisible(true);
    }

    private static JMenuItem item(JMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        // The action runs on the event dispatch thread, where Swing delivers menu actions.
        item.addActionListener(e -> action.run());
        menu.add(item);
        return item;
    }

    // ***************************************
    // Menus only for what nothing else starts.
    private JMenuBar buildMenus() {
        JMenuBar menuBar = new JMenuBar();
        JMenu board = new JMenu("Board");
        item(board, "Connect", this::HidConnect);
        item(board, "Disconnect", this::HidDisconnect);
        // Four CSV files in the project directory, in the element, sensor, user, trackpad order
        // that startRecording takes.
        item(board, "Start Recording", () -> HidDataLogger.startRecording(
                new File(projectPath, "elementData.csv"), new File(projectPath, "sensorData.csv"),
                new File(projectPath, "userData.csv"), new File(projectPath, "trackpadData.csv")));
        item(board, "Stop Recording", HidDataLogger::stopRecording);
        item(board, "User Data Plot", this::showUserDataPlot);
        menuBar.add(board);
        JMenu project = new JMenu("Project");
        // Each click constructs a new dialog through the constructor reference.
        item(project, "Generate Source", CodeProjectGenDialog::new);
        menuBar.add(project);
        return menuBar;
    }

    public static void main(String[] args) {
        final CdcDesignCenter dc;
        try {
            // With no arguments, args[0] throws, and the catch then prints the usage text because
            // args.length is 0.
            dc = new CdcDesignCenter(new File(args[0]));
        } catch (Exception ex) {
            String message = args.length == 0 ? "Usage: CdcDesignCenter <project file>"
                    : "Cannot open project " + args[0] + ": " + ex.getMessage();
            StaticInfo.error(message);
            // The dialog appears only when a display exists; the log message is written either
            // way.
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(null, message, "Design Center",
                        JOptionPane.ERROR_MESSAGE);
            }
            System.exit(1);
            // System.exit does not return, but this return lets the compiler see that dc is
            // assigned wherever it is used below.
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The window and its menus are built on the event dispatch thread.
                dc.showWindow(dc.buildMenus(), dc.statusLine);
            }
        });
    }
}
