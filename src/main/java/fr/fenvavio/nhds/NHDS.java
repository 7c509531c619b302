/*
 * Starts the display client, keeps it running, and restarts it in place when asked. main prepares
 * platform paths and system properties, loads or creates the XML configuration and writes a PID
 * file. It then loops: each pass builds a new NHDSController and an NHDS instance, which installs
 * the tray icon and the Mac dock menu, and calls run. run asks for the server if needed, loads
 * VLC, detects serial TVs into _sdc, connects the controller and waits. The static flags active
 * and reload steer the loop: closeApp clears active to end it, and reload sets reload and clears
 * active to start another pass.
 */
package fr.fenvavio.nhds;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.sun.jna.Native;

import fr.fenvavio.common.BuildInfo;
import fr.fenvavio.common.Device;
import fr.fenvavio.common.FileUtils;
import fr.fenvavio.common.NHDSConfiguration;
import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.nhds.common.Tools;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.data.InactiveSerialDisplayControllerException;
import fr.fenvavio.nhds.data.SerialDisplayControl;
import fr.fenvavio.nhds.languages.NHDSControllerText;
import fr.fenvavio.nhds.views.ScreenSurface;
import fr.fenvavio.nhds.views.SettingsInternalFrame;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jfree.util.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.runtime.RuntimeUtil;
import uk.co.caprica.vlcj.version.LibVlcVersion;

/**
 * L'application de base qui rassemble les parts.
 */
public class NHDS implements ApplicationListener {

	/**
	 * Guards _sdc; run holds it for the whole serial scan and again while closing and clearing the
	 * controls at the end of a pass.
	 */
	public final static ReentrantLock _sdcMutex = new ReentrantLock();
	/**
	 * Holds the serial display controls whose initialize returned true during the current pass; it
	 * is emptied when the pass ends.
	 */
	public static final List<SerialDisplayControl> _sdc = new ArrayList<SerialDisplayControl>();
	private static final String PIDFILE = "nds.pid";
	/**
	 * Replaced on every pass of the main loop; menu actions and the Mac handlers check it for null
	 * before using it.
	 */
	public static NHDSController _controller = null;
	public static boolean _enableVlc = false;
	public static long _confTimeOut = 1800;
	public static NHDSConfiguration _conf;
	public static String _bleExec = "";
	private static ResourceBundle lang = ResourceBundle.getBundle(fr.fenvavio.nhds.languages.NHDSControllerText.class.getName(), Locale.getDefault());
	/**
	 * Built from global.path until main resets it to global.confPath + "nhds.xml" once the
	 * platform folders are known.
	 */
	private static String configurationFile = global.path + "nhds.xml";
	private static Logger _log = LoggerFactory.getLogger(NHDS.class);
	/**
	 * Volatile because menu actions, the Mac quit handler and the shutdown hook write it while the
	 * waiting loop in run reads it.
	 */
	private static volatile boolean active = true;
	/**
	 * Starts true so main's loop runs at least one pass.
	 */
	private static boolean reload = true;
	/// Vrai quand main n'a trouvé ni fichier de configuration ni arguments sur un écran : run demande alors le serveur
	private static boolean askServer = false;
	/**
	 * Read once when the class loads; an empty value makes run stop with -1.
	 */
	private static final String UUID = Device.getUUID();
	private static SystemTray tray;
	private static TrayIcon tray_icon;
	/**
	 * Kept static so the next pass can unregister the previous instance's listener before adding
	 * its own.
	 */
	private static ApplicationListener appListener;

	
	/*************************************************
	 * SystemTray Mac et Win
	 *************************************************/
	public NHDS() {
        
		// On Mac the dock icon and dock menu are set, and the Preferences item is enabled so
		// handlePreferences receives its events; the About item is removed.
		if (global.is_OS_MAC_OSX) {
            Application app = Application.getApplication();
            // The listener of the previous pass (reload) is replaced by this one.
            if (appListener != null)
            	app.removeApplicationListener(appListener);
            appListener = this;
            app.addApplicationListener(this);
            app.setDockIconImage(new ImageIcon(NHDS.class.getResource("/resources/NDSx48.png")).getImage());
            app.setDockMenu(createPopupMenu());
            app.setEnabledPreferencesMenu(true);
            app.removeAboutMenuItem();
		}
		if (SystemTray.isSupported()) {
			tray = SystemTray.getSystemTray();
			// The icon of the previous pass (reload) is removed; remove(null) does nothing.
			tray.remove(tray_icon);
			// createPopupMenu iterates _controller's surfaces, so main must set _controller before
			// building an NHDS. Each call builds a fresh menu, so the dock and tray menus hold
			// separate items and labels.
			tray_icon = new TrayIcon(new ImageIcon(NHDS.class.getResource("/resources/nds.png")).getImage(), "Open documents...", createPopupMenu());
			tray_icon.setImageAutoSize(true);
			try {
				// A failure to add the icon is ignored, and the application runs without one.
				tray.add(tray_icon);
			} catch (AWTException e) { }
		}
	}
	

	
	/**
	 * Builds one Hide/Show item per screen surface, then a separator, Minimize, Maximize, Settings
	 * and Exit. Each action pairs setForceHidden with setVisible so the flag and the visibility
	 * change together.
	 */
	private PopupMenu createPopupMenu() {
		
		PopupMenu pm = new PopupMenu();

		MenuItem settings = new MenuItem("Settings");
		settings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_controller != null) {
					SettingsInternalFrame s = new SettingsInternalFrame(_controller);
					_controller.getFirstScreenSurface().showInternalFrame(s);
				}
			}
		});

		MenuItem minimize = new MenuItem("Minimize");
		minimize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_controller != null) {
					for (ScreenSurface s : _controller.getSurfaces().values()) {
						s.setForceHidden(true);
						s.setVisible(false);			
					}
				}				
			}
		});

		MenuItem maximize = new MenuItem("Maximize");
		maximize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_controller != null) {
					for (ScreenSurface s : _controller.getSurfaces().values()) {
						s.setForceHidden(false);
						s.setVisible(true);			
					}
				}				
			}
		});

		// Removes the tray icon and calls closeApp, which ends the current pass; it acts only when
		// a system tray was obtained.
		MenuItem exit = new MenuItem("Exit");	
		exit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
	        if (tray != null) {
	            tray.remove(tray_icon);
	            closeApp();
	        }}});
		
		// Declared final so the listener can capture the surface. The label starts as "Hide <id>"
		// and flips between Hide and Show on each click, following isForceHidden.
		for (final ScreenSurface s : _controller.getSurfaces().values()) {
			MenuItem displays = new MenuItem("Hide " + s.get_displayId());
			displays.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (s.isForceHidden()) {
						s.setForceHidden(false);
						s.setVisible(true);
						((MenuItem)e.getSource()).setLabel("Hide " + s.get_displayId());					
					}
					else {
						s.setForceHidden(true);
						s.setVisible(false);
						((MenuItem)e.getSource()).setLabel("Show " + s.get_displayId());					
					}				
				}
			});
			pm.add(displays);
		}
		pm.addSeparator();
		pm.add(minimize);
		pm.add(maximize);
		pm.add(settings);
		pm.add(exit);

		return pm;
	}
	
	
	/**
	 * Registered by main as a shutdown hook: it clears active so a waiting run loop ends, then
	 * calls Device.logUsage.
	 */
	private static Thread hook = new Thread() {
		public void run() {
			_log.error("Application exit");
			setActive(false);
			Device.logUsage();
		}
	};

	
	
	public static void main(String[] args) 
				throws Exception {
		
		
	    /* Si le system de fichier n'est pas accessible en lecture/écriture/execution
	     * le programme se termine immédiatement.
	     */
	    if(!OperatingSystem.is_OS_MAC && !FileUtils.checkFileSystemPermissions()) {
	    	JOptionPane.showConfirmDialog(null, "L'application n'a pas pu démarrée. (FileSystem permissions)", "Erreur", JOptionPane.DEFAULT_OPTION);
	    	System.exit(-1);	    		
	    }

	    // The hook is registered before every later exit path; only the permission check above can
	    // exit before it.
	    Runtime.getRuntime().addShutdownHook(hook);		
		
		System.setProperty("file.encoding", "UTF-8");
		System.setProperty("client.encoding.override", "UTF-8");
		System.setProperty("apple.awt.fullscreencapturealldisplays", "true");
		System.setProperty("apple.awt.graphics.EnableQ2DX", "true");
		System.setProperty("apple.laf.useScreenMenuBar", "true"); // main menu mac
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "NHDS"); // permet de placer le premier menu en NHDS

		
		
		if (global.is_OS_MAC_OSX) {
			// Désactive le reporter d'erreur d'apple
	        String command = "defaults write com.apple.CrashReporter DialogType none";
	        OperatingSystem.execCommandReturnCode(command);
		}
				    		
		// On Mac, global.path becomes the jar's folder. Inside a bundle it is cut at ".app/" and
		// pointed at Contents/Resources, so "/Applications/NDS.app/Contents/Java/" becomes
		// "/Applications/NDS.app/Contents/Resources/". Configuration, images, sounds and resources
		// move under ~/Library/Nds.
		if (global.is_OS_MAC_OSX) {
			global.path = getJarContainingFolder(NHDS.class);
			if (global.path.contains(".app")) {
				global.path = global.path.substring(0, global.path.indexOf(".app/") + ".app/".length());
				global.path = global.path + "Contents/Resources/";
			}
			String userHome = System.getProperty("user.home");
			if (FileUtils.createFolderIfNotExist(userHome + "/Library/Nds")) {
				_log.info("Create configuration directory");
			}
			global.confPath = userHome + "/Library/Nds" + java.io.File.separator;
			global.imagePath = userHome + "/Library/Nds/images" + java.io.File.separator;
			global.soundPath = userHome + "/Library/Nds/sounds" + java.io.File.separator;
			global.resourcesPath = userHome + "/Library/Nds/resources" + java.io.File.separator;
			FileUtils.createFolderIfNotExist(global.resourcesPath);

			_bleExec = global.resourcesPath + File.separator + "NDSBleScanner";

			/* Copie en dur */
			Path path = new File(_bleExec).toPath();
			// The scanner executable is copied from the classpath on every start, overwriting any
			// earlier copy.
			try (InputStream scanner = NHDS.class.getResourceAsStream("/NDSBleScanner")) {
				Files.copy(
						scanner, 
						path,
						StandardCopyOption.REPLACE_EXISTING);
			}
			
			/* Donne les droits d'execution BLE Scanner */
		
			Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
			// Grants read and execute to owner, group and others; no write bit is set.
			perms.add(PosixFilePermission.OWNER_READ);
			perms.add(PosixFilePermission.OWNER_EXECUTE);    
			perms.add(PosixFilePermission.GROUP_READ);
			perms.add(PosixFilePermission.GROUP_EXECUTE);    
			perms.add(PosixFilePermission.OTHERS_READ);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);    			
			
			Files.setPosixFilePermissions(path, perms);
		}
		
		// Turns forward slashes into the platform separator, so on Windows "conf/" becomes
		// "conf\".
		global.path = global.path.replace("/", java.io.File.separator);
		global.imagePath = global.imagePath.replace("/", java.io.File.separator);
		global.soundPath = global.soundPath.replace("/", java.io.File.separator);		

		_log = LoggerFactory.getLogger(NHDS.class);		
		_log.info("Version {}", BuildInfo.getInstance().getVersionFormatted());
		_log.info("Java System Java = {}", System.getProperty("java.version"));
		_log.info("Path = {}", global.path);
		_log.info("Config path = {}", new File(global.confPath).getAbsolutePath());
		_log.info("Images path = {}", new File(global.imagePath).getAbsolutePath());
		_log.info("Sounds path = {}", new File(global.soundPath).getAbsolutePath());
		_log.info("Locale = {}", Locale.getDefault());
		_log.info("Device ID  = {}", UUID);			
		
		configurationFile = global.confPath + "nhds.xml";
		_conf = new NHDSConfiguration(configurationFile);
		// A missing file is not fatal: defaults are saved, and askServer is set only when no
		// server was given on the command line and a screen is available. A corrupt file shows a
		// dialog and exits with -1.
		try {
			_conf.load();

		} catch (FileNotFoundException e) {
			askServer = args.length != 2 && !GraphicsEnvironment.isHeadless();
			_conf.save(new FileOutputStream(configurationFile));		
			_log.error("Configuration file not found, install default", e);
		} catch (JDOMException e) {
			JOptionPane.showConfirmDialog(null, "L'application n'a pas pu démarrée. (Configuration corrompue)", "Erreur", JOptionPane.DEFAULT_OPTION);
			_log.error("Configuration file problem",e);
			System.exit(-1);
		}
		
		// Holds the result of the last pass, which becomes the process exit code.
		int returnCode = 0;
		try {
			
			// Écriture du fichier PID
			writePidFile();

			// Exactly two arguments, the server address and then the port, override the
			// configuration and are saved before the first pass.
			if (args.length == 2) {
				_log.info("Use program args {}:{}", args[0], args[1]);
				_conf._server_ip = args[0];
				_conf._server_port = args[1];
				_conf.save(new FileOutputStream(configurationFile));				
			}
			
			
	        // Each pass clears reload, sets active, builds a controller and the tray/dock UI, runs
	        // until active drops, then stops the controller. Only a call to reload() during a pass
	        // causes another pass.
	        while (isReload()) {
	        	
	    		setReload(false);
	        	setActive(true);
	        	_controller = new NHDSController();

	        	_controller.showMessage(lang.getString("text_welcome"));
	        	
			    NHDS app = new NHDS();	
	        	
				returnCode = app.run();
				_controller.stopController();
	        }     
	        
	    	// Suppression du fichier PID
	    	removePidFile();
					
		} catch (IOException e) {
	        _log.error("Main",e);
	        System.exit(-1);
		} 

		// Reached after the last pass; an IOException exits with -1 instead and skips removing the
		// PID file.
		_log.info("Normal exit : {}", returnCode);		
		System.exit(returnCode);
	}
	
	/**
	 * Returns 0 after the controller stops, -1 when the UUID is empty or the configuration cannot
	 * be saved, and -2 when a server prompt is cancelled or gets four bad answers. The mouse timer
	 * starts first, so it runs even while the dialogs wait.
	 */
	private int run()
			  throws InterruptedException {
		
		ndsAppMainTimer();
		
		// arrêt si l'uuid n'est pas disponible
		if (getUUID().compareTo("") == 0) {
	    	JOptionPane.showConfirmDialog(null, "L'application n'a pas pu démarrée. (UUID not find)", "Erreur", JOptionPane.DEFAULT_OPTION);
			return -1;			
		}
			
		try  {

			int i = 0;

			/* Si le fichier de configuration n'existait pas au démarrage (sans arguments),
			 * on demande l'IP du serveur et le numéro de port 
			 */
			if (askServer) {	
				_log.info("File not found {}", configurationFile);				
				// Allows up to four prompts. Each address failing the reverse DNS check advances i
				// through i++ < 3, so after the fourth bad answer i is 4 and the loop stops.
				// Cancel returns null and also ends it.
				do {
					_conf._server_ip = JOptionPane.showInputDialog(_controller.getFirstScreenSurface(), "NDS Server address : ", "NDS - Network Display Suite", JOptionPane.INFORMATION_MESSAGE);
				} while (_conf._server_ip != null && !OperatingSystem.checkDnsReverse(_conf._server_ip) && i++ < 3);
			
				// i reaches 4 only after four invalid answers; a valid answer on any try leaves i
				// at 3 or less.
				if (i == 4 || _conf._server_ip == null)
					return -2;
				
				i = 0;
				String port = "";
				// Uses the same four-try scheme, with Tools.isAnInteger as the check.
				do {
					port = JOptionPane.showInputDialog(_controller.getFirstScreenSurface(), "Port : ", "NDS - Network Display Suite", JOptionPane.INFORMATION_MESSAGE);
				} while (port != null && !Tools.isAnInteger(port) && i++ < 3);
			
				if (i == 4 || port == null)
					return -2;
				
				_conf._server_port = port;
				_conf.save(new FileOutputStream(configurationFile));				
				// The configuration is saved before the flag is cleared, so a reload pass does not
				// prompt again.
				askServer = false;
			}
		} catch (IOException e) {
			_log.info("Le fichier de configuration n'a pas pu être chargé", e);
			return -1;
		}
		
		// Appends the resources folder, where the scanner was copied on Mac, to the native library
		// search path before Device.resetJavaLibraryPath and the VLC setup.
		System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparatorChar + global.resourcesPath);
		
		Device.resetJavaLibraryPath();
		_log.info("Library Path = {}", System.getProperty("java.library.path"));		
		_log.info("JNA Library Path = {}", System.getProperty("jna.library.path"));
		_log.info("JNA Platform Library Path = {}", System.getProperty("jna.platform.library.path"));

		// Set before setupLibVLC so it is in place when vlcj is first used.
		System.setProperty("vlcj.log", "NONE");
		
		// False when headless or when VLC cannot be loaded; the pass carries on without it.
		_enableVlc = setupLibVLC();
		
		if (_conf.isSerialDisplayControlEnable()) {
			_sdcMutex.lock();
			int i = 1;
			try {
				// Each Port element carries "name" and "ready" attributes. Progress reads
				// "Detection TV (2/3)" for the second of three ports, because i is shown before
				// its increment.
				List<?> ports = Device.getCommPorts("Ports").getChildren("Port");
		        Iterator<?> it = ports.iterator(); 
			    _log.info("Founds " + ports.size() + " serial ports");
			        
			    while (it.hasNext()) {
			    	Element courant = (Element) it.next();
			    	String ready = courant.getAttributeValue("ready");
			    	String name = courant.getAttributeValue("name");
			
			    	_controller.showMessage("Detection TV (" + (i++) + "/" + ports.size() + ")");
			    	
			    	// Logs and skips a port missing either attribute; ready values other than
			    	// "true" are skipped silently.
			    	if (ready == null || name == null) {
			    		_log.error("Serial {} state : {}", name, ready);
			    	} else if ("true".equals(ready)) {
			    		_log.info("Test " + name + " serial ports");
			    		/* Si l'initialisation n'a pas pu se faire
						 * on l'initalise pas les pilote de communication
				    	 */
			    		SerialDisplayControl sd = new SerialDisplayControl(name);
			    		try {
			    			_log.info("{} - Initialize", name);
				    		// Only controls whose initialize returns true are kept in _sdc. The
				    		// 500 ms pauses leave each detection message on screen before the next
				    		// one.
				    		if (sd.initialize()) {
				    			_log.info("{} - TV detected", name);
				    			_controller.showMessage("TV " + sd.getManufacturer());				    			
				    			Thread.sleep(500);
				    			_sdc.add(sd);
				    		} else {
				    			_log.info("{} - Could not determine TV type", name);
				    			_controller.showMessage("Unknown TV");
				    			Thread.sleep(500);
				    		}
				    		
			    		} catch (InactiveSerialDisplayControllerException e) { 
			    			// An inactive controller only skips this port; any other exception
			    			// reaches the outer catch and ends the scan of all remaining ports.
			    			_log.error("{} - Not initialized", name);
			    			_log.debug("Serial Init", e);
			    		} 
			    	}    	
			    }
			} catch (Exception e){
				_log.error("Serial", e);
			} finally {
				_sdcMutex.unlock();
			}
		}   

		// The port is read as a decimal number, as Tools.isAnInteger checks it: "0808" is 808.
		_controller.initializeSocket(_conf._server_ip, java.lang.Integer.parseInt(_conf._server_port));
		// start follows initializeSocket, so the controller thread begins with its connection
		// settings already given.
		_controller.start();
		
		try {
			// Polls every 500 ms. The pass ends when closeApp, reload or the shutdown hook clears
			// active, or when the controller thread finishes or is interrupted.
			while (active && _controller.isAlive() && !_controller.isInterrupted()) {
				Thread.sleep(500);				
			}
		} catch (InterruptedException e) {
			_log.error("Controller", e);
			throw e;
		} finally {
			// This cleanup runs on every exit from the waiting loop, including an interruption,
			// which is rethrown afterwards.
			_log.info("Initiate end of run");
		    // The closed controls are dropped, so the next pass (reload) keeps only those it detects.
		    _sdcMutex.lock();
		    try {
			    for (SerialDisplayControl sdc : _sdc)
			    	sdc.close();
			    _sdc.clear();
		    } finally {
		    	_sdcMutex.unlock();
		    }
		    
		    _controller.stopController();
		    // Cancelling this instance's timer stops the mouse checks; the next pass creates a new
		    // NHDS with its own timer.
		    timer.cancel();
		    
		    _log.info("End of run");
		}
		return 0;
	}
	
	/**
	 * Hides every surface and clears active; with reload still false, main's loop then ends and
	 * the process exits with the last return code.
	 */
	public static void closeApp() {
		
		if (_controller != null) {
			for (ScreenSurface s : _controller.getSurfaces().values()) {
				s.setVisible(false);		
			}
		}
		
		setActive(false);
	}		

	/**
	 * Fichier PID de l'application
	 * 
	 * @throws IOException
	 */
	private static void writePidFile() 
			throws IOException {
		FileWriter fw = null;
		
		try {
			// Opens in overwrite mode, so the file holds only this process id as decimal text.
			fw = new FileWriter(global.confPath + NHDS.PIDFILE, false);
			fw.write(Long.toString(OperatingSystem.getMyPID()));
		} finally {
			if (fw != null) {
				fw.close();
			}
		}		
	}	
	
	private static boolean removePidFile() {
		File f = new File(global.confPath + NHDS.PIDFILE);
		// Returns false when the file is absent or cannot be deleted; main ignores the result.
		return f.delete();
	}
	
	/**
	 * Tries native discovery first; on Linux, if discovery fails, libvlc is loaded by name through
	 * JNA. UnsatisfiedLinkError is caught along with Exception because a missing native library is
	 * reported as an Error.
	 */
	private static boolean setupLibVLC() {
		
		boolean retour = false;

		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		
		try {
			if (new NativeDiscovery().discover()) {
				_log.info("VLC found : {}", LibVlcVersion.getVersion());
				retour = true;
			} else if (OperatingSystem.is_OS_LINUX) {
				_log.info("VLC discovery fail, try manual");
				Native.loadLibrary(RuntimeUtil.getLibVlcLibraryName(), LibVlc.class);
				_log.info("VLC found : {}", LibVlcVersion.getVersion());
				retour = true;
			}
		}
		catch (Exception | UnsatisfiedLinkError e) { 
            _log.error("VLC not found", e);
		}			

		return retour;
	}
	
	
	/**
	 * Recherche le chemin du fichier JAR 
	 * 
	 *
	 * @return  Le chemin du jarfile
	 */
	public static String getJarContainingFolder(Class aclass) throws Exception {
	  // Uses the class's code source location when there is one. Otherwise the class resource path
	  // is cut between the first ':' and the '!' and URL-decoded:
	  // "file:/opt/nds/nhds.jar!/fr/fenvavio/nhds/NHDS.class" gives "/opt/nds/nhds.jar". The
	  // result is the parent folder with a trailing separator, here "/opt/nds/".
	  CodeSource codeSource = aclass.getProtectionDomain().getCodeSource();
	  java.io.File jarFile;
	  if (codeSource.getLocation() != null) {
	    jarFile = new java.io.File(codeSource.getLocation().toURI());
	  } else {
	    String path = aclass.getResource(aclass.getSimpleName() + ".class").getPath();
	    String jarFilePath = path.substring(path.indexOf(':')+1, path.indexOf('!'));
	    jarFilePath = URLDecoder.decode(jarFilePath, "UTF-8");    
	    jarFile = new java.io.File(jarFilePath);
	  }
	  return jarFile.getParentFile().getAbsolutePath() + File.separator;
	}
	
	/**
	 * One timer per NHDS instance; run cancels it at the end of its pass.
	 */
	Timer timer = new Timer("NHDS-Timer");
	/**
	 * Starts at (0,0), so the first tick resets the pointer only if it sits at the origin.
	 */
	private Point lastMousePosition = new Point(0,0);
	
	/**
	 * Moves the pointer to the configured position once now, then every 30 s checks whether it has
	 * stayed still since the previous check and, if so, moves it there again. The first tick runs
	 * immediately, since the delay is 0.
	 */
	private void ndsAppMainTimer() {
		
		try {
            resetMousePosition();
		} catch (Exception e1) {
        	_log.error("reset mouse position", e1);
		}
		
		/* Vérifie toutes les 30s si la souris à bougé */
		TimerTask timerTask = new TimerTask() {
			public void run() {
				try {
					Point mousePosition = MouseInfo.getPointerInfo().getLocation();
					if (lastMousePosition.x == mousePosition.x && 
						lastMousePosition.y == mousePosition.y) {
						try {
							resetMousePosition();
						} catch (AWTException e) {
							Log.error(e);
						}
					}
					lastMousePosition = mousePosition;
				} catch (Exception e) {
					// Exceptions are logged at debug level inside the task, because an exception
					// escaping a TimerTask would end the timer thread and stop all later checks.
					_log.debug("Mouse get info", e);
				}
			}
		};

		timer.scheduleAtFixedRate(timerTask, 0, (long) 30 * 1000);
	}
	
	
	private void resetMousePosition() throws Exception {
		// Does nothing unless enabled in the configuration; each call creates a new Robot.
		if (_conf.isResetMouseEnable()) {
            new Robot().mouseMove(_conf.getResetMousePosition().x, _conf.getResetMousePosition().y);
        }
	}


	public static boolean isActive() {
		return active;
	}


	public static void setActive(boolean active) {
		NHDS.active = active;
	}	
	
	
	/**
	 * Sets reload before clearing active, so when run's waiting loop sees active false, main's
	 * loop finds reload true and starts a new pass.
	 */
	public static void reload() {
		
		setReload(true);
		setActive(false);
	}


	private static boolean isReload() {
		return reload;
	}

	private static void setReload(boolean reload) {
		NHDS.reload = reload;
	}

	
	/**
	 * Opens the settings frame on the first screen surface, the same as the Settings menu item.
	 */
	@Override
	public void handleAbout(ApplicationEvent event) {
		_log.info("handleAbout");
		if (_controller != null) {
			SettingsInternalFrame s = new SettingsInternalFrame(_controller);
			_controller.getFirstScreenSurface().showInternalFrame(s);					
		}
	}


	@Override
	public void handleOpenApplication(ApplicationEvent event) {
		_log.info("handleOpenApplication");		
	}


	@Override
	public void handleOpenFile(ApplicationEvent event) {
		_log.info("handleOpenFile");			
	}


	/**
	 * Does the same as handleAbout; the constructor enables the Preferences item so this handler
	 * receives its events.
	 */
	@Override
	public void handlePreferences(ApplicationEvent event) {
		_log.info("handlePreferences");					
		if (_controller != null) {
			SettingsInternalFrame s = new SettingsInternalFrame(_controller);
			_controller.getFirstScreenSurface().showInternalFrame(s);					
		}
	}


	@Override
	public void handlePrintFile(ApplicationEvent event) {
		_log.info("handlePrintFile");			
	}


	/**
	 * Quitting from the Mac menu goes through closeApp, the same path as the Exit item.
	 */
	@Override
	public void handleQuit(ApplicationEvent event) {
		_log.info("handleQuit");	
		closeApp();
	}


	@Override
	public void handleReOpenApplication(ApplicationEvent event) {
		_log.info("handleReOpenApplication");	
	}
	
	
	public static String getUUID() {
		return UUID;
	}
}
