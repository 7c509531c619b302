/*
 * Gathers facts about the host machine and its runtime: hostname, a hardware identifier, model,
 * network interfaces, screens, serial ports, disks, memory and CPU load. Hardware identity comes
 * from external commands chosen by the OS flags computed once from os.name, with MAC addresses as
 * the fallback when a command fails. Screen helpers all index devices by their position in
 * GraphicsEnvironment.getScreenDevices(), so an id returned by one can be passed to another.
 * getAllDeviceInfo assembles most of the other builders into one JDOM tree, and logUsage dumps
 * MXBean getters through reflection.
 */
package fr.fenvavio.common;

import com.sun.management.OperatingSystemMXBean;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import jssc.SerialPortList;

import org.apache.commons.net.util.SubnetUtils;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; the one piece of mutable shared state is the cached serial port list.
 */
public final class Device {
    private static final Logger _log = LoggerFactory.getLogger(Device.class);

    private static final String OS_NAME = System.getProperty("os.name");
    private static final String OS_VERSION = System.getProperty("os.version");

    /**
     * Each flag is a case-insensitive substring test on os.name, evaluated once at class load; the
     * UUID and model methods test them as separate ifs rather than an else chain.
     */
    public static final boolean is_OS_LINUX = OS_NAME.toLowerCase().contains("linux");
    public static final boolean is_OS_MAC = OS_NAME.toLowerCase().contains("mac");
    public static final boolean is_OS_WINDOWS = OS_NAME.toLowerCase().contains("windows");


    public static String getOsVersion() {
        return OS_VERSION;
    }

    /**
     * Retourner un nom d'hôte connu de la machine cliente
     *
     * @return une chaine de caractéres représentant un nom d'hôte ou Unknown en cas d'echec
     */
    public static String getHostname() {
        // Stays "Unknown" only if both the local host lookup and the loopback fallback throw.
        String retour = "Unknown";
        try {
            InetAddress address = InetAddress.getLocalHost();
            retour = address.getHostName();
        } catch (UnknownHostException e) {
            // Fall back: try to get the loopback address
            byte[] ipAddr = new byte[]{127, 0, 0, 1};
            try {
                InetAddress address = InetAddress.getByAddress(ipAddr);
                retour = address.getHostName();
            } catch (UnknownHostException e1) {
            }
        }
        return retour;
    }

    /**
     * Retourner l'uuid de la machine cliente
     *
     * @return une chaine de caractéres représentant un uuid ou l'adresse MAC en cas d'echec
     */
    public static String getUUID() {
        // Starting from the empty string matters: if no OS flag matches, or the Windows command
        // prints nothing, "" is returned instead of null, so the MAC fallback at the end is not
        // taken.
        String retour = "";

        if (is_OS_MAC) {
            Process p;
            try {
                p = Runtime.getRuntime().exec("ioreg -rd1 -c IOPlatformExpertDevice");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    if (line.contains("IOPlatformUUID")) {
                        // Every line containing the key is concatenated, so the split below works
                        // on their joined text.
                        retour += line;
                    }
                }
                input.close();
                // extraction de la valeur après le signe égal et nettoyage
                String[] values = retour.split("=");
                // For a line like "IOPlatformUUID" = "ABCD-12", element 1 is ' "ABCD-12"', and the
                // two replacements reduce it to ABCD-12. If no line matched, values has one
                // element, this index throws, and the catch sets null so getMac is used.
                retour = values[1];
                retour = retour.replaceAll("\"", "");
                retour = retour.replaceAll(" ", "");
            } catch (Exception e) {
                retour = null;
                e.printStackTrace();
            }
        }

        if (is_OS_LINUX) {
            Process p;
            try {
                p = Runtime.getRuntime().exec("hal-get-property --udi /org/freedesktop/Hal/devices/computer --key system.hardware.uuid");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    // Keeps only the last line printed by the command.
                    retour = line;
                }
                input.close();
                // Empty output becomes null here but does not trigger method 2, which runs only
                // when the block above throws, for example when the command cannot be started.
                if (retour.isEmpty()) retour = null;
                _log.debug("UUID = {}", retour);
            } catch (Exception e) {
                retour = null;
                _log.warn("UUID Generation method 1 fail, try method 2");
                try {
                    p = Runtime.getRuntime().exec("sudo lshw -xml");
                    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = input.readLine()) != null) {
                        sb.append(line);
                    }
                    input.close();
                    if (sb.length() == 0) {
                        retour = null;
                    } else {
                        // Expects the lshw XML to have a node child holding a configuration child;
                        // any missing level throws and lands in the catch below. Among the
                        // settings, the last one with id uuid wins.
                        Element root = Xml2Utils.getRootElement(sb.toString());
                        for (Element setting : root.getChild("node").getChild("configuration").getChildren()) {
                            if (setting.getAttributeValue("id").equals("uuid")) retour = setting.getAttributeValue("value");
                        }
                    }
                    _log.debug("UUID = {}", retour);
                } catch (Exception e2) {
                    retour = null;
                    _log.warn("UUID Generation method 2 fail");
                }
            }
        }

        if (is_OS_WINDOWS) {
            Process p;
            try {
                p = Runtime.getRuntime().exec("dmidecode.exe -s system-uuid");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    // As on Linux, the last printed line is kept; unlike the Linux branch, empty
                    // output is not turned into null.
                    retour = line;
                }
                input.close();
                _log.debug("UUID = {}", retour);
            } catch (Exception e) {
                retour = null;
                e.printStackTrace();
            }
        }

        // Reached with null only after a failing command, so the result is then the
        // space-separated MAC list from getAllMac.
        if (retour == null) retour = getMac();
        return retour;
    }

    /**
     * Extracts the value from one ioreg line. For "manufacturer" = <"Vendor X">, element 1 after
     * the split is ' <"Vendor X">'; removing quotes and angle brackets gives ' Vendor X', and
     * dropping the first space gives 'Vendor X'. A line without '=' throws here.
     */
    private static String getIoRegValue(String ioregResult) {
        String retour = ioregResult;
        String[] values = retour.split("=");
        retour = values[1];
        retour = retour.replaceAll("\"", "");
        retour = retour.replaceAll("<", "");
        retour = retour.replaceAll(">", "");
        if (retour.startsWith(" ")) retour = retour.replaceFirst(" ", "");
        return retour;
    }

    /**
     * Retourner le modele de la machine cliente
     *
     * @return une chaine de caractéres représentant un nom du modele de la machine ou "other" en cas d'echec
     */
    public static String getModel() {
        // When no OS branch runs, or the macOS output has neither key, "" is returned, since only
        // null and "Not Specified" become "other".
        String retour = "";

        if (is_OS_MAC) {
            Process p;
            try {
                p = Runtime.getRuntime().exec("ioreg -rd1 -c IOPlatformExpertDevice");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null;
                String manufacturer = null;
                String model = null;
                // For each key the last matching line wins; a line containing both words is taken
                // for both.
                while ((line = input.readLine()) != null) {
                    if (line.contains("manufacturer")) {
                        manufacturer = line;
                    }
                    if (line.contains("model")) {
                        model = line;
                    }
                }
                input.close();
                if (manufacturer != null) {
                    retour += getIoRegValue(manufacturer);
                }
                if (model != null) {
                    // The model is appended after " - " even when no manufacturer was found,
                    // giving " - model" in that case.
                    retour += " - " + getIoRegValue(model);
                }
            } catch (Exception e) {
                retour = null;
                e.printStackTrace();
            }
        }

        if (is_OS_LINUX) {
            Process p;
            try {
                p = Runtime.getRuntime().exec("hal-get-property --udi /org/freedesktop/Hal/devices/computer --key system.hardware.vendor");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    // The vendor is the last line printed; each product line is then appended with
                    // " - ", e.g. vendor V and product P give "V - P".
                    retour = line;
                }
                input.close();
                p = Runtime.getRuntime().exec("hal-get-property --udi /org/freedesktop/Hal/devices/computer --key system.hardware.product");
                input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                while ((line = input.readLine()) != null) {
                    retour += " - " + line;
                }
                input.close();
            } catch (Exception e) {
                retour = null;
                e.printStackTrace();
            }
        }

        if (is_OS_WINDOWS) {
            Process p;
            try {
                // Same pattern as Linux: the last manufacturer line, then " - " and each
                // product-name line.
                p = Runtime.getRuntime().exec("dmidecode.exe -s system-manufacturer");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    retour = line;
                }
                input.close();

                p = Runtime.getRuntime().exec("dmidecode.exe -s system-product-name");
                input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                while ((line = input.readLine()) != null) {
                    retour += " - " + line;
                }
                input.close();

            } catch (Exception e) {
                retour = null;
                e.printStackTrace();
            }
        }
        // The comparison is exact, so only a whole result of "Not Specified" is replaced, not one
        // with a product appended.
        if (retour == null || retour.equals("Not Specified")) retour = "other";
        return retour;
    }

    /**
     * Retourner l'uuid (ou les uuids) de la machine cliente, à appeler à la place de getUUID()
     *
     * @return une chaine de caractéres représentant un uuid ou l'adresse MAC en cas d'echec
     */
    public static String getAllUUID() {
        String retour = null;

        // On macOS getUUID already falls back to the MAC list; the second test repeats getAllMac
        // only if that still produced null.
        if (is_OS_MAC) retour = getUUID();
        if (!is_OS_MAC || retour == null) retour = getAllMac();

        return retour;
    }

    private static String getMac() {
        return getAllMac();
    }

    /**
     * Builds a space-separated list of colon-separated hex hardware addresses, e.g. bytes 0x00,
     * 0x1A, 0xFF become "00:1A:FF". Returns null when enumerating the interfaces throws.
     */
    private static String getAllMac() {
        String retour = "";
        byte[] mac = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();

            while (nis.hasMoreElements()) {
                String sMac = "";

                NetworkInterface ni = nis.nextElement();
                mac = ni.getHardwareAddress();
                // Interfaces with no hardware address leave sMac empty and add nothing to the
                // result.
                if (mac != null) {
                    for (int i = 0; i < mac.length; i++) {
                        sMac += String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : "");
                    }
                }

                if (sMac.compareTo("") != 0 && sMac.compareTo(" ") != 0) {
                    retour += sMac;
                    // The separator is added whenever further interfaces remain, whether or not
                    // they contribute an address.
                    if (nis.hasMoreElements()) retour += " ";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            retour = null;
        }
        return retour;
    }

    /**
     * Retourner le nombre de device d'affichage (moins les virtuels)
     */
    public static int getNumberOfScreenDevice() {
        // Counts only raster screens; other device types in the array are ignored.
        int retour = 0;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (int i = 0; i < gs.length; i++) {
            GraphicsDevice gd = gs[i];
            switch (gd.getType()) {
                case GraphicsDevice.TYPE_RASTER_SCREEN:
                    retour++;
                    break;

            }
        }
        return retour;
    }

    /**
     * Retourner les numéros des GraphicsDevice qui sont des écrans dans l'environement graphique de la station
     */
    @Deprecated
    public static ArrayList<Integer> getScreenDeviceIds() {
        ArrayList<Integer> retour = new ArrayList<>();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (int i = 0; i < gs.length; i++) {
            GraphicsDevice gd = gs[i];
            switch (gd.getType()) {
                case GraphicsDevice.TYPE_RASTER_SCREEN:
                    retour.add(i);
                    break;

            }
        }
        return retour;
    }

    /**
     * Retourner les numéros des GraphicsDevice qui sont des écrans dans l'environement graphique de la station
     */
    public static HashMap<Integer, String> getDisplayDeviceList() {
        // Keys are array positions and values a running name counted only over raster screens, so
        // devices [screen, other, screen] give {0=Display0, 2=Display1}.
        HashMap<Integer, String> retour = new HashMap<>();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        int sequence = 0;
        for (int i = 0; i < gs.length; i++) {
            GraphicsDevice gd = gs[i];
            switch (gd.getType()) {
                case GraphicsDevice.TYPE_RASTER_SCREEN:
                    retour.put(i, "Display" + sequence++);
                    break;
            }
        }
        return retour;
    }

    /**
     * Retourner les dimmensions des GraphicsDevice de l'environement graphique de la station
     */
    public static Rectangle getGraphicsDeviceBounds(int deviceId) throws Exception {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        // Only the upper bound is checked; a negative id reaches the array access and throws
        // there.
        if (gs.length > deviceId) {
            GraphicsDevice gd = gs[deviceId];
            return gd.getDefaultConfiguration().getBounds();
        }
        throw new Exception("Device id not exist");
    }

    public static Rectangle getGraphicsDeviceBounds() throws Exception {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        // The starting 1x1 rectangle at the origin is part of the union, so the result always
        // covers the point (0,0).
        Rectangle retour = new Rectangle(1,1);

        for( GraphicsDevice g : gs ) {
            Rectangle deviceBounds = g.getDefaultConfiguration().getBounds();
            // union of bounds: with screens at -1920..0 and 0..1920 the result is x=-1920,
            // width=3840.
            retour = retour.union( deviceBounds );
        }

        return retour;
    }

    /**
     * Cached after the first lookup that completes without error; while it stays null, each call
     * retries the native lookup.
     */
    private static String[] portNames = null;

    /*
     * @return : comPorts as an elements
     */
    public static Element getCommPorts(String nodeName) {
        Element retour = new Element(nodeName);

        try {
            if (portNames == null) {
                // On Linux and macOS only /dev entries matching the listed name prefixes are
                // returned; on Windows any name starting with COM.
                if (is_OS_LINUX || is_OS_MAC) portNames = SerialPortList.getPortNames("/dev/", Pattern.compile("(^cu.UC-232)|(^cu.PL2303)|(^cu.usbserial)"));
                if (is_OS_WINDOWS) portNames = SerialPortList.getPortNames(Pattern.compile("^COM"));
            }
        } catch (UnsatisfiedLinkError e) {
            _log.error("Serial", e);
        }
        if (portNames != null) {
            for (String portName : portNames) {
                _log.debug("Find port {}", portName);
                Element port = new Element("Port").setAttribute("type", "serial").setAttribute("name", portName);
                port.setAttribute("ready", "true");
                retour.addContent(port);
            }
        }
        return retour;
    }

    public static Element getSystemPerfInfo(String nodeName) {
        Element retour = new Element(nodeName);

        // The cast to the com.sun.management interface is what exposes the CPU load and memory
        // getters used below.
        OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Every value goes through Double.toString, so whole numbers appear with a decimal part,
        // e.g. 8 processors become "8.0"; load values can be negative when the platform does not
        // provide them.
        retour.setAttribute("systemLoadAverage", Double.toString(osmxb.getSystemLoadAverage()));
        retour.setAttribute("systemCpuLoad", Double.toString(osmxb.getSystemCpuLoad()));
        retour.setAttribute("processCpuLoad", Double.toString(osmxb.getProcessCpuLoad()));
        retour.setAttribute("availableProcessors", Double.toString(osmxb.getAvailableProcessors()));
        retour.setAttribute("freePhysicalMemorySize", Double.toString(osmxb.getFreePhysicalMemorySize()));
        retour.setAttribute("freeSwapSpaceSize", Double.toString(osmxb.getFreeSwapSpaceSize()));
        retour.setAttribute("totalPhysicalMemorySize", Double.toString(osmxb.getTotalPhysicalMemorySize()));
        retour.setAttribute("totalSwapSpaceSize", Double.toString(osmxb.getTotalSwapSpaceSize()));

        return retour;
    }

    /**
     * @return network interfaces as an elements
     */
    private static Element getNetworkInterfaces(String nodeName) {
        // Produces one Interface child per network interface, with its display name, hardware
        // address (empty string when there is none) and one IpAddress child per address
        // SubnetUtils accepts.
        Element retour = new Element(nodeName);
        byte[] mac = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                Element ne = new Element("Interface");
                String sMac = "";
                NetworkInterface ni = nis.nextElement();
                ne.setAttribute("label", ni.getDisplayName());

                mac = ni.getHardwareAddress();
                if (mac != null) {
                    for (int i = 0; i < mac.length; i++) {
                        sMac += String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : "");
                    }
                }
                ne.setAttribute("hwAddress", sMac);
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    String cidrNotation = ia.getAddress().getHostAddress() + "/" + Short.toString(ia.getNetworkPrefixLength());
                    try {
                        // addresses SubnetUtils cannot parse are skipped
                        SubnetUtils su = new SubnetUtils(cidrNotation);
                        // SubnetUtils handles IPv4 notation only, so IPv6 addresses fall into the
                        // catch below.
                        ne.addContent(new Element("IpAddress").setText(su.getInfo().getAddress()).setAttribute("loopback", String.valueOf(ia.getAddress().isLoopbackAddress())).setAttribute("mask", su.getInfo().getNetmask()).setAttribute("cidrNotation", cidrNotation));
                    } catch (IllegalArgumentException e) {
                    }
                }

                retour.addContent(ne);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retour;
    }

    /**
     * @return graphics devices as an elements
     */
    private static Element getGraphicsDevice(String nodeName) {
        // Emits a GraphicsDevice child only for raster screens, with id equal to the array
        // position and the bounds of its default configuration; in a headless environment the
        // catch returns the element with no children.
        Element retour = new Element(nodeName);
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try {
            GraphicsDevice[] gs = ge.getScreenDevices();
            for (int i = 0; i < gs.length; i++) {
                GraphicsDevice gd = gs[i];
                GraphicsConfiguration gc = gd.getDefaultConfiguration();

                String type = "";
                switch (gd.getType()) {
                    case GraphicsDevice.TYPE_RASTER_SCREEN:
                        type = "screen";
                        Element device = new Element("GraphicsDevice").setAttribute("id", Integer.toString(i)).setAttribute("type", type).setAttribute("x", String.valueOf(gc.getBounds().x)).setAttribute("y", String.valueOf(gc.getBounds().y)).setAttribute("width", String.valueOf(gc.getBounds().width)).setAttribute("height", String.valueOf(gc.getBounds().height));
                        device.addContent(new Element("FullScreenSupported").setText(String.valueOf(gd.isFullScreenSupported())));
                        retour.addContent(device);
                        break;
                    // Printer and image-buffer devices only set the local type and add nothing to
                    // the result.
                    case GraphicsDevice.TYPE_PRINTER:
                        type = "printer";
                        break;
                    case GraphicsDevice.TYPE_IMAGE_BUFFER:
                        type = "imageBuffer";
                        break;

                }
            }
        } catch (HeadlessException e) {
        }
        return retour;
    }

    /**
     * @return filesystem as an elements
     */
    public static Element getFilesystemInfo(String nodeName) {
        // One Filesystem child per root, with sizes in bytes; a root that throws while being read
        // is logged and left out.
        Element retour = new Element(nodeName);
        File[] roots = File.listRoots();
        for (File root : roots) {
            try {
                Element er = new Element("Filesystem").setAttribute("label", root.getName()).setAttribute("path", root.getAbsolutePath());
                er.addContent(new Element("TotalSpace").setAttribute("unit", "B").setText(String.valueOf(root.getTotalSpace())));
                er.addContent(new Element("FreeSpace").setAttribute("unit", "B").setText(String.valueOf(root.getUsableSpace())));
                // A zero total, as reported for an unavailable root, would divide by zero in the
                // percentage below.
                if (root.getTotalSpace() == 0) {
                    er.addContent(new Element("used").setAttribute("unit", "%").setText("0"));
                } else {
                    // Integer arithmetic: total 1000 and usable 250 give 250*100/1000 = 25, so
                    // used is 75; fractions are truncated.
                    er.addContent(new Element("used").setAttribute("unit", "%").setText(String.valueOf(100 - root.getUsableSpace() * 100 / root.getTotalSpace())));
                }

                retour.addContent(er);
            } catch (Exception e) {
                _log.error("FileSystemInfo", e);
            }
        }

        return retour;
    }

    /**
     * @return all device info as an elements
     */
    public static Element getAllDeviceInfo(String nodeName) {
        // Builds the full report in a fixed child order; getModel runs external commands, so this
        // call can take as long as those processes need to finish writing.
        Element retour = new Element(nodeName);
        retour.addContent(new Element("Hostname").setText(getHostname()));
        retour.addContent(new Element("Model").setText(getModel()));

        retour.addContent(new Element("OperatingSystem").setAttribute("label", "OperatingSystem").setAttribute("arch", System.getProperty("os.arch")).setAttribute("version", OS_VERSION).setText(OS_NAME));
        retour.addContent(new Element("Java").setAttribute("home", System.getProperty("java.home")).setAttribute("vendor", System.getProperty("java.vendor")).setAttribute("vendor.url", System.getProperty("java.vendor.url")).setText(System.getProperty("java.version")));
        retour.addContent(new Element("User").setAttribute("dir", System.getProperty("user.dir")).setAttribute("home", System.getProperty("user.home")).setText(System.getProperty("user.name")));
        Element processors = new Element("Porcessors");
        // One placeholder Processor element per available processor, with no per-processor data.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            processors.addContent(new Element("Processor").setAttribute("name", "unkonwn"));
        }
        retour.addContent(processors);
        retour.addContent(new Element("FreeMemory").setAttribute("unit", "B").setText(String.valueOf(Runtime.getRuntime().freeMemory())));
        long maxMemory = Runtime.getRuntime().maxMemory();
        // maxMemory reports Long.MAX_VALUE when the heap has no limit, which is written as the
        // text "no limit".
        retour.addContent(new Element("TotalMemory").setAttribute("unit", "B").setText(String.valueOf((maxMemory == Long.MAX_VALUE ? "no limit" : maxMemory))));
        retour.addContent(new Element("TimeZone").setText(Calendar.getInstance().getTimeZone().getID()));
        retour.addContent(getFilesystemInfo("Filesystems"));
        retour.addContent(getNetworkInterfaces("Interfaces"));
        retour.addContent(getGraphicsDevice("GraphicsDevices"));
        retour.addContent(getCommPorts("Ports"));
        retour.addContent(getSystemPerfInfo("SystemPerformances"));

        return retour;
    }

    /**
     * An id at or above the number of devices makes this return without doing anything; a
     * supported device still requires the frame's width and height to equal its bounds exactly,
     * e.g. a 1920x1050 frame on a 1920x1080 screen throws.
     */
    public static void setFullScreenJFrame(int deviceId, JFrame frame) throws Exception {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        if (gs.length > deviceId) {
            GraphicsDevice gd = gs[deviceId];
            if (!gd.isFullScreenSupported()) throw new Exception("Screen " + deviceId + " not support fullScreen");
            if (gd.getDefaultConfiguration().getBounds().width != frame.getBounds().width || gd.getDefaultConfiguration().getBounds().height != frame.getBounds().height) throw new Exception("Screen " + deviceId + "size differ from JFrame size");
            gd.setFullScreenWindow(frame);
        }
    }

    /**
     * Reset Java library path so a new java.library.path system property will be used to load native library.
     */
    public static void resetJavaLibraryPath() {

        // Locks on the Runtime instance while the two cached path arrays are cleared.
        synchronized (Runtime.getRuntime()) {
            try {
                // These private ClassLoader fields exist only on some JDKs; when absent (Java 15
                // and later), there is nothing to reset.
                Field field = ClassLoader.class.getDeclaredField("usr_paths");
                field.setAccessible(true);
                // Setting the cached arrays to null makes the class loader rebuild them from the
                // current java.library.path on the next native library load.
                field.set(null, null);

                field = ClassLoader.class.getDeclaredField("sys_paths");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
                _log.debug("No library path cache to reset");
            } catch (IllegalAccessException e) {
                // Access problems are rethrown unchecked; only a missing field is treated as
                // nothing to do.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Log system information
     */
    public static void logUsage() {
        _log.debug("############################ JVM Usages #");
        java.lang.management.OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        // Walks the declared methods of the runtime implementation class, not the interface, and
        // calls every public one whose name starts with "get" with no arguments.
        for (Method method : operatingSystemMXBean.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers())) {
                Object value;
                try {
                    value = method.invoke(operatingSystemMXBean);
                } catch (Exception e) {
                    // A failing getter, including one that needs arguments, is logged with the
                    // exception in place of its value.
                    value = e;
                } // try
                _log.debug(method.getName() + " = " + value);
            } // if
        } // for

        // Same getter dump for the runtime bean.
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        for (Method method : runtimeMXBean.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers())) {
                Object value;
                try {
                    value = method.invoke(runtimeMXBean);
                } catch (Exception e) {
                    value = e;
                } // try
                _log.debug(method.getName() + " = " + value);
            } // if
        } // for

        // Same getter dump for the thread bean.
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        for (Method method : threadMXBean.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers())) {
                Object value;
                try {
                    value = method.invoke(threadMXBean);
                } catch (Exception e) {
                    value = e;
                } // try
                _log.debug(method.getName() + " = " + value);
            } // if
        } // for
        _log.debug("#########################################");

    }
    /**
     * Same reflective dump as logUsage, written to standard output instead of the logger.
     */
    private static void printUsage() {

        java.lang.management.OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        for (Method method : operatingSystemMXBean.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers())) {
                Object value;
                try {
                    value = method.invoke(operatingSystemMXBean);
                } catch (Exception e) {
                    value = e;
                } // try
                System.out.println(method.getName() + " = " + value);
            } // if
        } // for

        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        for (Method method : runtimeMXBean.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers())) {
                Object value;
                try {
                    value = method.invoke(runtimeMXBean);
                } catch (Exception e) {
                    value = e;
                } // try
                System.out.println(method.getName() + " = " + value);
            } // if
        } // for

        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        for (Method method : threadMXBean.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            if (method.getName().startsWith("get") && Modifier.isPublic(method.getModifiers())) {
                Object value;
                try {
                    value = method.invoke(threadMXBean);
                } catch (Exception e) {
                    value = e;
                } // try
                System.out.println(method.getName() + " = " + value);
            } // if
        } // for

    }

    public static void main (String[] args) throws IOException {
        // Prints the performance element under a root named tes.
        Xml2Utils.print(getSystemPerfInfo("tes"));
    }
}
