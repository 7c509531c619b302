package fr.fenvavio.common;

import com.thoughtworks.xstream.XStream;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.xml.bind.JAXBException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * @brief Cette classe regroupe des outils (généralement appelable en static) pour obtenir les informations du système
 *        (et l'interagir) du système/OS sur lequel la JVM s'executent.
 */
public final class OperatingSystem
{
	
	/// Récupération de l'OS sur lequel tourne la JVM
	private static final String OS_NAME = System.getProperty("os.name");

	/// Flag à positionner pour savoir si l'on est sous Linux
	public static final boolean is_OS_LINUX = OS_NAME.toLowerCase().contains("linux");

	/// Flag à positionner pour savoir si l'on est sous Mac OS X
	public static final boolean is_OS_MAC = OS_NAME.toLowerCase().contains("mac");

	/// Flag à positionner pour savoir si l'on est sous Windows
	public static final boolean is_OS_WINDOWS = OS_NAME.toLowerCase().contains("windows");

	/**
	 * Cette méthode permet de purger les chemins de librairies mémorisés par la JVM, pour qu'ils soient recalculés au prochain chargement de librairie.
	 */
	public static void resetJavaLibraryPath(){
		// Clearing these cached fields makes the next native library load rebuild its search paths
		// from java.library.path, so a value set at runtime takes effect. The lock on the Runtime
		// object keeps two callers from interleaving the two resets.
		synchronized(Runtime.getRuntime()){
			try
			{
				// The field names are private to the JDK's ClassLoader; when they are absent (Java 15
				// and later) there is nothing to reset.
				Field fieldSysPath = ClassLoader.class.getDeclaredField("usr_paths");
				fieldSysPath.setAccessible(true);
				fieldSysPath.set(null, null);

				fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
				fieldSysPath.setAccessible(true);
				fieldSysPath.set(null, null);
			} catch (NoSuchFieldException e){
	            // Nothing cached on this runtime.
	        } catch (IllegalAccessException e){
	            throw new RuntimeException(e);
	        }
		}
	}

	/**
	 * Cette méthode mesure le temps (en ms) nécessaire pour résoudre une adresse IP par un nom DNS
	 * @param ip
	 * @return
	 */
	public static long checkDnsReverseLatency(String ip){
		// The elapsed time is returned even when resolution fails, so a failed lookup still yields
		// a duration rather than an error value.
		long debut = System.currentTimeMillis();
		try
		{
		    InetAddress address = InetAddress.getByName(ip);
		    // The result is discarded; the call is made only to force the reverse lookup whose
		    // duration is being measured.
		    address.getCanonicalHostName();

		} catch (UnknownHostException e1)
		{
		    e1.printStackTrace();
		}
	    return System.currentTimeMillis()-debut;
	}

	/**
	 * Cette méthode permet de vérifier qu'une adresse IP ou un nom peut être résolu
	 * @param ip
	 * @return
	 */
	public static boolean checkDnsReverse(String ip){
		try
		{
		    InetAddress address = InetAddress.getByName(ip);
		    // Success is decided by getByName alone; a literal IP address is not looked up, so it
		    // always yields true.
		    address.getAddress();

		    return true;

		} catch (UnknownHostException e1)
		{
		    return false;
		}
	}

	/**
	 * Cette méthode permet de résoudre un nom DNS à partir d'une adresse IP
	 * @param ip
	 * @return
	 */
	public static String getDnsReverse(String ip){
		try
		{
		    InetAddress address = InetAddress.getByName(ip);
		    // Returns null on any failure. When no name is found, getHostName gives back the
		    // address text instead of failing.
		    return address.getHostName();

		} catch (Exception e1)
		{
		    e1.printStackTrace();
		}
	    return null;
	}

	/**
	 * cette méthode permet de vérifier si le fichier existe à partir de son nom et de sa taille
	 * @param file
	 * @param size
	 * @return
	 */
	public static boolean checkFileExistAndSize(String file, long size){
		File f = new File(file);
		// The file must exist and match the size exactly; a directory or a file of a different
		// length gives false.
		if (f.exists() && (f.length() == size)){
			return true;
		}
		return false;
	}

	/**
	 * cette méthode charge une ressource qui contient une police.
	 * @param filename
	 * @return
	 */
    public static boolean loadFontResource(String filename){
    	boolean retour = false;
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	try (InputStream font = OperatingSystem.class.getResourceAsStream(filename)) {
    		// A missing resource gives a null stream to createFont; only FontFormatException and
    		// IOException are caught here, leaving the result false.
    		retour = ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, font));
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retour;
    } // loadFontResource

    /**
	 * cette méthode charge un flux qui contient une police.
	 * @param file
	 * @return
	 */
    public static boolean loadFontResource(InputStream file){
    	boolean retour = false;
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	try {
    		retour = ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, file));
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retour;
    } // loadFontResource

    /**
     * Cette méthode retourne la liste des polices disponibles sur la plateforme
     * @param file
     * @return
     */
    public static Font [] getAvailableFonts(InputStream file){
    	// An empty array, never null, is returned if the font query fails. The stream parameter is
    	// not read.
    	Font [] retour = new Font [0];
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	try {
    		retour = ge.getAllFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retour;
    }

    /**
     * Cette methode permet de fixer une fenetre au premier plan.
     * @param view
     * @throws Exception
     */
    public static void setAlwaysOnTop(JFrame view) throws Exception {
    		view.setAlwaysOnTop(true);
    }

    /**
     * Cette méthode retourne la liste des familles de polices disponibles sur la plateforme
     * @param nodeName
     * @return
     */
    public static Element getFontResource(String nodeName){
    	Element retour = new Element(nodeName);
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	String [] fontFamilies = ge.getAvailableFontFamilyNames();
    	for (int i=0; i<fontFamilies.length; i++){
    		// Each family name becomes one "font" child, in the order the platform reports them.
    		retour.addContent(new Element("font").setText(fontFamilies[i]));
    	}
		return retour;
    }

    /**
     * Cette méthode permet de retourner la liste de fichier à partir d'un répertoire fourni.
     * @param path
     * @param fileToIgnore
     * @return
     * @throws FileNotFoundException
     */
    public static Element getDirectoryFilesList(String nodeName, String path, List<String> fileToIgnore) throws FileNotFoundException{
    	Element retour = new Element(nodeName);
    	File startingPath = new File(path);
    	List<File> files = FileUtils.getFileListing(startingPath);
    	for (File file : files){
    		if (file.isFile() && (!fileToIgnore.contains(file.getName()) && !file.isHidden())){
    			try
				{
	    			// The path is made relative by removing the start directory prefix plus
	    			// separator. For example, /data/a/b.txt under /data becomes a/b.txt.
	    			Element xmlFile = new Element("file").setText(file.getAbsolutePath().replace(startingPath.getAbsolutePath()+File.separator, ""));
	    			xmlFile.setAttribute("size", Long.toString(Files.size(file.toPath())));
	    			int index = -1;
	    			// Only the text after the last dot is kept, so archive.tar.gz gets the
	    			// extension gz. A file with no dot gets no extension attribute.
	    			if ((index = file.getName().lastIndexOf(".")) >= 0){
	    				xmlFile.setAttribute("extension", file.getName().substring(index+1));
	    			}
	    			retour.addContent(xmlFile);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
    		}
    	}

    	return retour;
    }

    /**
     * cette methode retourne les informations sur l'OS en cours d'execution. C'est lui qui contient également le numero de la JVM en cours.
     * @return
     */
    public static Element getOsDetails(String nodeName){
    	Element retour = new Element(nodeName);
        Properties p = System.getProperties();
        Enumeration<?> keys = p.keys();
        while (keys.hasMoreElements()) {
        	
          String key = (String)keys.nextElement();
          String value = (String)p.get(key);
          // Each system property name is used directly as an element name. The cast assumes every
          // key and value is a String.
          Element er = new Element(key).setText(value);
          retour.addContent(er);
        }
    	return retour;
    } // getOsDetails

    /**
     * Cette méthode construit un élément xml résumant les caractéristiques du logiciel hebergé.
     * @return
     */
    public static Element getAllSystemInfo(String nodeName){
    	Element retour = new Element(nodeName);
    	retour.addContent(getOsDetails("OSDetails"));
    	retour.addContent(getFontResource("Fonts"));
    	return retour;
    } // getAllSystemInfo

    /**
     * Cette méthode permet de cacher le curseur de la souris sur la fenetre w en question
     * @param w
     */
    public static void hideMouse(Window w){
        //cache la souris
        w.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB_PRE),new Point(0,0),"curseurInvisble"));
        try {
        	//bouge la souris au coin de l'écran
			setMousePosition(Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height);
		} catch (HeadlessException e) {
			e.printStackTrace();
		} catch (AWTException e) {
			e.printStackTrace();
		}
    }

    /**
     * cette méthode permet de placer la souris à l'écart de la fenetre
     */
    public static void setMouseLeftBottom(){
        //bouge la souris au coin de l'écran
        try {
			// Uses the graphics device bounds rather than the toolkit screen size, which can
			// differ on multi-screen setups.
			setMousePosition(Device.getGraphicsDeviceBounds().width, Device.getGraphicsDeviceBounds().height);
		} catch (HeadlessException e) {
			e.printStackTrace();
		} catch (AWTException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * cette methode permet de bouger de virutellement la souris pour cacher le curseur
     * @param x
     * @param y
     * @throws AWTException
     */
    public static void setMousePosition(int x, int y) throws AWTException{
    	// A new Robot is created on each call; it throws AWTException when the platform does not
    	// allow pointer control, and HeadlessException without a display.
    	Robot robot = new Robot();
    	robot.mouseMove(x, y);
    }

    /**
     * Cette méthode permet de récuperer le numero de process de ce même programme
     * @return numero de processus
     */
    public static long getMyPID(){
        final String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        // Assumes the runtime name has the form "pid@host"; any other form throws
        // NumberFormatException.
        return Long.parseLong(jvmName.split("@")[0]);
    }

    /**
     * cette méthode permet de identifier si un processus de numero pid sur la system est en cours d'execution.
     * @param pid numérode la tâche
     * @return true si le processus est en cours d'execution, false sinon.
     */
    public static boolean getProgramStatus(int pid){
    	try {
    		// kill -0 sends no signal and only checks that the process exists and may be
    		// signalled. sudo -n fails instead of prompting when a password would be needed, which
    		// also yields false.
    		Process p = Runtime.getRuntime().exec("sudo -n kill -0 "+pid);
    		p.waitFor();
    		if (p.exitValue() !=0){
    			return false;
    		}
    	} catch (IOException e1) {
    		e1.printStackTrace();
    		return false;
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    		return false;
    	}
        return true;
    }

    /**
     * cette méthode permet d'executer une commande système et de retourner le résultat obtenu.
     * @param command
     * @return résultat de la commande
     */
    public static String execCommand(String command){
    	StringBuilder retour = new StringBuilder();
    	try {
    		// The command string is split on whitespace, so arguments cannot contain spaces. Only
    		// standard output is read.
    		Process p = Runtime.getRuntime().exec(command);
    		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		String line;
    		while ((line = input.readLine()) != null) {
    			// Lines are joined with no separator, so "a" and "b" come back as "ab".
    			retour.append(line);
    		} // while
    		input.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} // try
    	return retour.toString();
    }

    /**
     * cette méthode permet d'executer une commande système et de retourner uniquement le code retour de la commande exéutée.
     * @param command
     * @return résultat de la commande
     */
    public static int execCommandReturnCode(String command){
    	try {
    		Process p = Runtime.getRuntime().exec(command);
    		// Standard output is read to its end and dropped, so a command that writes more than the
    		// pipe holds does not block.
    		p.getInputStream().transferTo(OutputStream.nullOutputStream());
    		p.waitFor();
    		// -1 is returned on any failure to start or wait, so it cannot be told apart from a
    		// command that exits with 255 on some systems.
    		return p.exitValue();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} // try
    	return -1;
    }

    /**
     * Cette méthode ping la machine identifiée à partir de son nom ou IP et indique si elle a répondu.
     * @param host
     * @return
     */
    public static boolean isReachableByPing(String host)
    {
        try
        {
            // A host starting with a dash would be read by ping as an option, so it is refused up
            // front.
            if (host.trim().startsWith("-"))
            {
                return false;
            }
            String[] cmd;
            if (System.getProperty("os.name").startsWith("Windows"))
            {   
                // For Windows
                cmd = new String[] {"ping", "-n", "1", host};
            } else if (System.getProperty("os.name").startsWith("Mac")) {
            	// On Mac, -t sets a one second timeout; on Linux, -w does the same. Windows uses
            	// -n for the count and its default timeout.
            	cmd = new String[] {"ping", "-c", "1", "-t", "1", host};
            } else {
                // For Linux
                cmd = new String[] {"ping", "-c", "1", "-w", "1", host};
            }

            Process myProcess = Runtime.getRuntime().exec(cmd);
            myProcess.waitFor();
            
            // Ping runs twice and only the exit code of the second run decides the result.
            myProcess = Runtime.getRuntime().exec(cmd);
            myProcess.waitFor();

            if(myProcess.exitValue() == 0)
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        catch( Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * cette méthode permet de compter le nombre de processus qui tournent avec un nom donné
     * @param processName
     * @return
     */
    public static int getNumberProcess(String processName){
    	int retour = 0;
    	try {
    		Process p = Runtime.getRuntime().exec("ps -e");
    		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		String line;
    		while ((line = input.readLine()) != null) {
    			// Matches substrings anywhere in the line, so a name such as "java" also counts
    			// "javaw" and any line containing it.
    			if (line.contains(processName)){
    				retour++;
    			}
    		}

    		input.close();
    	} catch (Exception err) {
    		err.printStackTrace();
    	}

    	return retour;
    }

    /**
     * Cette méthode liste les réseaux Wi-Fi visibles à partir de la sortie xml de l'outil airport (Mac OS X).
     * @return
     * @throws IOException
     * @throws JDOMException
     */
    @SuppressWarnings("unchecked")
	public static List<WirelessLANModel> getAvailableWirelessLAN() throws IOException, JDOMException{
    	List<WirelessLANModel> retour = new ArrayList<WirelessLANModel>();
    	StringBuffer sb = new StringBuffer();
    	try {
    		Process p = Runtime.getRuntime().exec("/System/Library/PrivateFrameworks/Apple80211.framework/Versions/A/Resources/airport -s -x");
    		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		String line;
    		while ((line = input.readLine()) != null) {
    			sb.append(line);
    		}

    		input.close();
    	} catch (Exception err) {
    		err.printStackTrace();
    	}
    	
    	// Empty output means the tool is missing or found nothing; an empty list is returned
    	// rather than parsing.
    	if (sb.length() == 0){
    		return retour;
    	}
    	
        Document doc = Xml2Utils.getDocument(sb.toString());
        // Expects a plist whose root holds an array of dict elements; each dict alternates key
        // elements and value elements.
        for (Element dicts : doc.getRootElement().getChild("array").getChildren()){
        	boolean key = false;
        	String keyname = "";
        	String ssid = "";
        	String rssi = "";
        	String bssid = "";
        	String channel = "";
        	String noise = "";
        	for (Element keyval : dicts.getChildren()){
        		if (keyval.getName().equals("key")){
        			keyname = keyval.getValue();
        			key = true;
        		} else {
        			// The value is assigned to the field named by the key element just before it;
        			// unknown keys are ignored.
        			switch (keyname){
        			case "SSID_STR" : ssid = keyval.getValue(); break;
        			case "RSSI" : rssi = keyval.getValue(); break;
        			case "BSSID" : bssid = keyval.getValue(); break;
        			case "CHANNEL" : channel = keyval.getValue(); break;
        			case "NOISE" : noise = keyval.getValue(); break;
        			}
        			key = false;
        		}
        	}
        	WirelessLANModel wlanm = new WirelessLANModel();
        	wlanm.setSSID(ssid);
        	wlanm.setBSSID(bssid);
        	// RSSI and CHANNEL must be present and numeric; otherwise parseInt throws
        	// NumberFormatException out of this method.
        	wlanm.setRSSI(Integer.parseInt(rssi));
        	wlanm.setChannel(Integer.parseInt(channel));
        	wlanm.setNoise(noise);
        	
        	retour.add(wlanm);
        }
    	
    	return retour;
    } // getAvailableWirelessLAN
    
    /**
     * Cette méthode permet de rechercher les équipements BLE en ecoutant les annonces.
     * @param bleExec
     * @param timeout
     * @return
     * @throws IOException
     * @throws JDOMException
     */
    @SuppressWarnings("unchecked")
	public static List<BleDeviceModel> getAvailableBLEDevices(String bleExec, int timeout) throws IOException, JDOMException{
    	// Keyed by uuid, so repeated advertisements from one device update a single entry.
    	HashMap<String, BleDeviceModel> retour = new HashMap<String, BleDeviceModel>();
    	StringBuffer sb = new StringBuffer();
    	try {
    		Process p = Runtime.getRuntime().exec(bleExec+" "+timeout);
    		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		String line;
    		while ((line = input.readLine()) != null) {
    			sb.append(line);
    			// Each line must be uuid="...";state="...";name="...";rssi="...". A line with
    			// fewer fields or a non-numeric state or rssi stops reading, and the devices
    			// gathered so far are returned.
    			String data [] = line.split(";");
    			String uuid = data[0].replace("uuid=\"", "").replace("\"", "");
    			String state = data[1].replace("state=\"", "").replace("\"", "");
    			String name = data[2].replace("name=\"", "").replace("\"", "");
    			String rssi = data[3].replace("rssi=\"", "").replace("\"", "");
    			
    			BleDeviceModel bdm = retour.get(uuid);
    			if (bdm == null){
    				bdm = new BleDeviceModel();
    				retour.put(uuid, bdm);
    				bdm.setUuid(uuid);
    				bdm.setFirstSeen(new Date());
    				bdm.setAdvertisments(0);
    			}
    			// Counts every line seen for this uuid; a new entry starts at 0 and reaches 1
    			// here.
    			bdm.setAdvertisments(bdm.getAdvertisments()+1);
    			bdm.setLastSeen(new Date());
    			bdm.setRssi(Integer.parseInt(rssi));
    			// A name is only taken while none is known or the known one is just the uuid, so a
    			// later empty name does not overwrite a real one.
    			if (bdm.getName() == null || bdm.getName().isEmpty() || bdm.getName().equals(bdm.getUuid())){
    				bdm.setName(name);
    			}
    			bdm.setState(Integer.parseInt(state));
    		}
    		input.close();
    	} catch (Exception e) {
    	}
    	return new ArrayList<BleDeviceModel>(retour.values());
    }

    public static void main(String [] args) throws IOException, JAXBException, JDOMException{
    	List<WirelessLANModel>  test = getAvailableWirelessLAN();
    	// Prints the scan result as XStream XML to standard output.
    	new XStream().toXML(test, System.out);
    }
}
