/*
 * Runs a display client that shows server-driven views on one window per enabled screen and keeps
 * a server session alive. The constructor builds the ScreenSurface windows and starts the timers.
 * run() then loops: it picks the primary or secondary server, connects through a new
 * NetworkController, waits for the session to end, and counts down before reconnecting, until
 * stopController clears the active flag. Frames arriving through manageComponentPdu create an
 * NHDSModel/NHDSView pair per CONFID and are handled on a thread pool. validView waits for those
 * handlers to finish, and setView puts a view on a screen. Keyboard input and operator actions go
 * back to the server through the current NetworkController.
 */
package fr.fenvavio.nhds.controllers;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import fr.fenvavio.common.Device;
import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.common.Tools;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.languages.NHDSControllerText;
import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.nhds.objects.DetailsNhdsLabel;
import fr.fenvavio.nhds.objects.NDSObject;
import fr.fenvavio.nhds.objects.NDSObjectInterface;
import fr.fenvavio.nhds.objects.RectNhdsLabel;
import fr.fenvavio.nhds.views.NHDSView;
import fr.fenvavio.nhds.views.ScreenSurface;
import fr.fenvavio.ui.ProgressBarLabel;
import fr.fenvavio.ui.stack.model.ElementModel;
import fr.fenvavio.ui.stack.view.DottedLine;
import fr.fenvavio.ui.stack.view.ElementPanel;
import fr.fenvavio.ui.stack.view.RemanentElementPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.jdom2.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Must be started as a thread after construction: the constructor only builds windows and timers,
 * while the connection loop lives in run().
 */
public class NHDSController extends Thread {
	/**
	 * Unbounded pool that runs each frame handler and each view validation, so frames for the same
	 * view can be processed concurrently.
	 */
	private final ExecutorService _executor = Executors.newCachedThreadPool();
	private final static Logger _log = LoggerFactory.getLogger(NHDSController.class);

	/**
	 * Holds every user-facing string shown on the surfaces and in the password dialog, resolved
	 * for the default locale.
	 */
	private static ResourceBundle lang = ResourceBundle.getBundle(NHDSControllerText.class.getName(), Locale.getDefault());

	/**
	 * Passed with keyStorePath to NetworkController.connect on every connection attempt; only its
	 * length is ever logged.
	 */
	private static final String	_keystorepass = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String _keypass = "KEY_PASSWORD_PLACEHOLDER";

	/**
	 * Maps a display key to the configuration id currently set on it; filled by setView and
	 * serialized by getPreviousViewsStates.
	 */
	private final ConcurrentMap<Integer, Integer> currentViews = new ConcurrentHashMap<>();
	/**
	 * Views and models share configuration ids as keys, and the two maps are filled and cleared
	 * together.
	 */
	private final ConcurrentMap<Integer, NHDSView> views = new ConcurrentHashMap<>();
	private final ConcurrentMap<Integer, NHDSModel> models = new ConcurrentHashMap<>();
	/**
	 * Keyed by display index from Device.getDisplayDeviceList; stays empty when no display is
	 * usable, which switches on headless mode.
	 */
	private final ConcurrentMap<Integer, ScreenSurface> surfaces = new ConcurrentHashMap<>();

	/**
	 * A fresh instance is made for each loop pass in run() and set to null between sessions, which
	 * is why the view-control methods test it first.
	 */
	private NetworkController networkController = null;

	/**
	 * Forwarded to each new NHDSView and to manageDetail so components can be built without a
	 * screen.
	 */
	private boolean graphicHeadLessMode = false;

	/**
	 * Networking configuration
	 */
	private String	ip		= "";
	/**
	 * With an empty ip or a port of zero or less, run() skips connecting and only logs a failure,
	 * so initializeSocket must be given real values first.
	 */
	private int		port	= 443;
	private String	keyStorePath = "/player.keystore.jks";
	/**
	 * Key of the surface that gets the keyboard listener and parents the password dialog; stays 0
	 * if no surface is created.
	 */
	private int mainSurface = 0;

	/**
	 * Flipped on each connection or I/O failure so attempts alternate between servers; keepPrimary
	 * forces the primary once.
	 */
	private boolean useSecondary = false;
	private boolean connected = false;
	private boolean userAuthenticated = false;

	/**
	 * Seconds shown in the countdown between sessions; restart() sets reconnectionDelay to 0 for
	 * an immediate retry and run() restores this value after each countdown.
	 */
	private static final int RECONNECTION_DELAY = 3;

	public int reconnectionDelay = RECONNECTION_DELAY;
	public boolean keepPrimary = false;

	/**
	 * Play/pause state mirrored in each surface's icon; active is the run() loop condition.
	 */
	private boolean viewSwitching = false;
	private boolean active = true;

	/**
	 * Creates one window per enabled display and, when no display exists, leaves the controller in
	 * headless mode.
	 */
	public NHDSController() {
		this.setName("Controller");

		try {
			HashMap<Integer, String> screenIds = Device.getDisplayDeviceList();

			boolean first = true;


			// The first enabled display in the map's iteration order becomes the main surface.
			// That choice is consumed even if building its window throws, so in that case no
			// surface receives the key listener.
			for (int i : screenIds.keySet()) {
				if (NHDS._conf.isEnableDisplay(i)) {
					boolean isMainSurface = first;
					first = false;

					try {
						Rectangle r = Device.getGraphicsDeviceBounds(i);
						_log.info("UI - Create surface {}, Bounds {}", i, r);
						_log.info("   - UID {}", screenIds.get(i));
						surfaces.put(i, new ScreenSurface(this, r, NHDS._conf.isSplashEnabled(), screenIds.get(i), i));
						// Always-on-top is applied here only outside macOS; there the watchdog
						// calls requestForeground instead.
						if (!OperatingSystem.is_OS_MAC && NHDS._conf.isAlwaysOnTop()) {
							_log.info("Set always on top");
							OperatingSystem.setAlwaysOnTop(surfaces.get(i));
						}

						if (isMainSurface) {
							mainSurface = i;
							// Only key releases act: right arrow asks the server for the next
							// view, left for the previous one, and space toggles play/pause.
							surfaces.get(i).addKeyListener(new KeyListener() {
								@Override
								public void keyPressed(KeyEvent event) {
									_log.debug("keyPressed : {}", event.getKeyCode());

								}

								@Override
								public void keyReleased(KeyEvent event) {
									_log.debug("keyReleased : {}", event.getKeyCode());

									if (event.getKeyCode() == KeyEvent.VK_RIGHT)
										nextView();

									else if (event.getKeyCode() == KeyEvent.VK_LEFT)
										previousView();

									else if (event.getKeyCode() == KeyEvent.VK_SPACE)
										switchPlayPause();
								}

								@Override
								public void keyTyped(KeyEvent event) {
									_log.debug("keyTyped : {}", event.getKeyCode());
								}

							});
						}

					} catch (Exception e) {
						_log.error("UI", e);

					}

					_log.info("ScreenSurface {} ready !", screenIds.get(i));
				}
			}

			_log.info("Screeen ready");

			// Returns at once except on macOS; the timer field it uses is already initialized
			// because field initializers run before the constructor body, whatever their position
			// in the class.
			startWatchDogTimer();

			if (NHDS._conf._shareWiFiList) {
				startWiFiSharing();
			}

		} catch (HeadlessException e) {
			_log.info("No display has been detected", e);

		}

		// Also covers the case where displays were found but every surface failed to build.
		if (surfaces.isEmpty()) {
			graphicHeadLessMode = true;
		}

	}

	/**
	 * Decides which server the next attempt uses. Secondary is picked when a failure set
	 * useSecondary and keepPrimary is off, or when the primary config is invalid, but only if the
	 * secondary config checks out; otherwise it falls back to primary and clears useSecondary.
	 * Example: a ConnectException sets useSecondary, so the next pass uses the secondary; another
	 * failure flips it back to primary. A non-numeric port makes parseInt throw, and that
	 * exception reaches run()'s outer catch.
	 */
	private void serverDecision() {
		if ((useSecondary && !keepPrimary) || !NHDS._conf.checkPrimary()) {
			if (NHDS._conf.checkSecondary()) {
				ip = NHDS._conf._secondary_ip;
				port = Integer.parseInt(NHDS._conf._secondary_port);
			} else {
				ip = NHDS._conf._server_ip;
				port = Integer.parseInt(NHDS._conf._server_port);
				useSecondary = false;
			}
		} else {
			keepPrimary = false;
			ip = NHDS._conf._server_ip;
			port = Integer.parseInt(NHDS._conf._server_port);
		}
	}

	/**
	 * True only when the primary config is valid and the current target matches it, comparing the
	 * host case-insensitively and the port numerically.
	 */
	private boolean isConnectedOnPrimary() {
		return (NHDS._conf.checkPrimary() && ip.equalsIgnoreCase(NHDS._conf._server_ip) && port==Integer.parseInt(NHDS._conf._server_port));
	}

	public ScreenSurface getFirstScreenSurface() {
		// Null when no surface was created.
		return surfaces.get(mainSurface);
	}

	/**
	 * Carries "connected" and "userAuthenticated" events; PropertyChangeSupport skips the event
	 * when the old and new values are equal.
	 */
	private final PropertyChangeSupport statusChangeSupport = new PropertyChangeSupport(this);
	
	public void addStatusChangeListener(PropertyChangeListener listener) {
		statusChangeSupport.addPropertyChangeListener(listener);
	}

	public void removeStatusChangeListener(PropertyChangeListener listener)
	{
		statusChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Initialize Connector configuration with server IP and port
	 * 
	 * @param ip
	 * @param port
	 */
	public void initializeSocket(String ip, int port) {
		// These values only gate whether run() tries to connect; serverDecision replaces them from
		// configuration on every attempt.
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Request reset of the controller
	 * @throws InterruptedException
	 */
	public void restart() throws InterruptedException {
		restart(false, 0);
	}

	/**
	 * Resets to the primary server with no countdown, then ends the current session so run()
	 * starts a new one.
	 */
	public void restart(boolean waitServerCloseConnection, int waitTime) throws InterruptedException {
		_log.debug("Restart");

		// Sleeping on the event dispatch thread would freeze painting, so the reload message and
		// the wait happen only off that thread. The message is hidden in finally, even when the
		// sleep is interrupted.
		if (!SwingUtilities.isEventDispatchThread()) {
			for (ScreenSurface surface : surfaces.values()) {
				surface.removeView();
				surface.showMessage(lang.getString("text_reload"));
			}
		
			try {
				// waitTime is in seconds: 5 gives a 5000 ms pause here and a join of up to 5000 ms
				// below.
				Thread.sleep(waitTime*1000);
			} catch (InterruptedException e) {
				throw e;
			} finally {
				for (ScreenSurface surface : surfaces.values())
					surface.hideMessage();
			}
		}

		useSecondary = false;
		reconnectionDelay = 0;
		
		// Lets the network thread end on its own first; with a waitTime of 0, join waits without a
		// time limit.
		if (waitServerCloseConnection) {
			try {
				if (networkController!=null)
					networkController.join(waitTime*1000);
	
			} catch (InterruptedException e) {
				_log.info("Waiting network controller", e);
			}
		}

		if (networkController!=null)
			networkController.stopSession();
	}

	/**
	 * Main loop of the controller
	 */
	@Override
	public void run() {

		// Loops until active is false. Each pass builds a NetworkController, connects, waits for
		// the session to end, cleans up, then either tears down views or counts down before the
		// next pass.
		try {
			
			for (ScreenSurface surface : surfaces.values()) {
				// Each surface shows its splash, and the call blocks until it is shown, before any
				// connection attempt.
				surface.setSplashVisibleBlocking(true);
			}

			if (networkController!=null)
				networkController.stopSession();
			networkController = null;

			_log.info("Entering in main curl");

			while (active) {
				networkController = new NetworkController(this);
				setUserAuthenticated(false);
				setViewSwitching(NHDS._conf._autostartViewSwitching);

				if (networkController == null) {
					_log.error("Can't create network controller");
					Thread.sleep(2000);
					continue;
				}

				// Maps the network thread's transfer events onto every surface's progress bar:
				// start sets the file text, progress sets the Integer value, and end finishes the
				// bar.
				networkController.addTransfertListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						if (!(event.getSource() instanceof NetworkController))
							return;

						if (event.getPropertyName().equals("transfertStart")) {
							for (ScreenSurface surface : surfaces.values())
								surface.setProgressBarText(MessageFormat.format("Downloading {0}", event.getNewValue()));
						}
						else if (event.getPropertyName().equals("transfertProgress")) {
							for (ScreenSurface surface : surfaces.values())
								surface.setProgressBarValue((Integer)event.getNewValue());
						}	
						else if (event.getPropertyName().equals("transfertEnded")) {
							for (ScreenSurface surface : surfaces.values())
								surface.setProgressBarFinished();
						}
					}
				});

				if ((networkController != null)&&(!ip.equals(""))&&(port>0)) {

					// State 1 means connecting, 2 connected, and 3 initializing, as the following
					// calls show.
					for (ScreenSurface surface : surfaces.values())
						surface.setState(1, MessageFormat.format("{0} ({1,number,#})", ip, port));

					// Must run before the log line and the primary check, because it sets the ip
					// and port actually used.
					serverDecision();
					_log.info("Initialize connection to {}:{}", ip, port);

					if (!isConnectedOnPrimary()) {
						_log.info("show popup");
						showPopup(lang.getString("text_secondary_server"), Color.orange);
					}
						
					try {

						if (networkController.connect(keyStorePath, _keystorepass, _keypass, ip, port)) {

							_log.info("Network - Connection successfull" );
							setConnected(true);

							for (ScreenSurface surface : surfaces.values())
								surface.setState(2, lang.getString("text_connection_success"));
							Thread.sleep(250);
							// The data-transfer thread starts only after a successful connect, and
							// the surfaces have had 250 ms to show the success state.
							networkController.start(); // Start the thread for datas transfert

							for (ScreenSurface surface : surfaces.values())
								surface.setState(3, lang.getString("text_initialization"));

							// On the secondary, the primary is polled every 2 s while the session
							// lives. Once it answers, useSecondary is cleared and the session is
							// stopped below, so the next pass reconnects to the primary. On the
							// primary, the loop blocks until the network thread ends.
							if(!isConnectedOnPrimary()) {
								_log.info("Connected on secondary, check primary");
								while (!NetworkController.checkServerAvailability(NHDS._conf._server_ip, Integer.parseInt(NHDS._conf._server_port), 2000, NHDS.getUUID()) && networkController.isAlive() )
									Thread.sleep(2000);

								_log.info("Primary available, reconnect");
								useSecondary = false;
							} else {
								networkController.join();
							}

						} else {
							_log.error("Network - Connection fail !");
							for (ScreenSurface surface : surfaces.values())
								surface.setState(1, lang.getString("text_connection_fail"));
							Thread.sleep(500);
						}

					} catch (ConnectException e) {
						_log.error("Connection fail, use secondary ? {}", useSecondary);
						useSecondary = !useSecondary;

					} catch (IOException e) {
						_log.error("Network", e);
						useSecondary = !useSecondary;

					} catch (UnrecoverableKeyException e) {
						_log.error("Network", e);

					} catch (KeyManagementException e) {
						_log.error("Network", e);

					} catch (KeyStoreException e) {
						_log.error("Network", e);

					} catch (NoSuchAlgorithmException e) {
						_log.error("Network", e);

					} catch (CertificateException e) {
						_log.error("Network", e);

					} catch (InterruptedException e) {
						_log.debug("Network Controller", e);

					} finally {
						setConnected(false);
						hidePopup();
					}

					_log.info("Network controller stop");

				} else {
					_log.error("Network controller initialization fail");
					_log.error("|> IP : {}:{}", ip, port);
					_log.error("|> Certificate : {} (Pwd length : {})", keyStorePath, _keystorepass.length());
				}

				if (networkController!=null) 
					networkController.stopSession();
				networkController = null;


				for (ScreenSurface surface : surfaces.values()) {

					surface.setSplashVisibleBlocking(true);

					// The prefix check keeps the time of the first loss across repeated failed
					// reconnections instead of overwriting it every pass.
					if (!surface.statusBar.getSubtitle().startsWith("Connexion lost on ")) {						
						Date dNow = new Date();
						SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss zzz");
						surface.statusBar.setSubtitle("Connexion lost on "+ft.format(dNow));
					}
				}

				// Views are marked expired but kept, so they can be refreshed on the next session
				// unless the controller is stopping.
				for (NHDSView nv : views.values()) {
					nv.setExpired(true);
				}

				// On shutdown, each view is detached from its surface, then cleaned and removed
				// along with its model.
				if (!active) {
					_log.info("UI - Remove Views and show splash on surfaces");

					for (ScreenSurface surface : surfaces.values()) {
						surface.removeView();
					}

					for (int viewId : views.keySet()) {
						cleanView(viewId, true);
					}

					models.clear();
					views.clear();


				} else {

					// Counts down reconnectionDelay seconds, one per second, with "s" only when
					// more than one remains: for example 3, 2, then 1 "seconde". An interrupt
					// during a sleep only shortens that second.
					for (int stby = reconnectionDelay; stby>0; stby--) {

						String add = stby>1 ? "s" : "";

						for (ScreenSurface surface : surfaces.values())
							surface.setState(1, MessageFormat.format("{0} seconde{1}", stby, add));

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}

					}

					reconnectionDelay = RECONNECTION_DELAY;
				}

			}
		} catch (Exception e) {
			_log.error("Thread", e);
		}

	}

	/**
	 * Does nothing unless both the display key and the configuration id are known. It records the
	 * choice and turns off the splash on every other surface.
	 */
	public void setView(int displayId, int confId) {
		if (surfaces.containsKey(displayId)) {
			if (views.containsKey(confId)) {
				_log.info("set view {} on display {}", confId, displayId);
				currentViews.put(displayId, confId);
				surfaces.get(displayId).setView(views.get(confId));
				
				for (int i : surfaces.keySet())
					if (i != displayId)
						surfaces.get(i).setSplashVisibleBlocking(false);
				
			}
		}
	}

	/**
	 * Produces "display=config;" pairs, for example "0=12;1=15;", or an empty string when no view
	 * has been set.
	 */
	public String getPreviousViewsStates() {
		StringBuilder retour = new StringBuilder();

		for(int key : currentViews.keySet()) {
			retour.append(""+key).append('=').append(currentViews.get(key));
			retour.append(';');
		}

		return retour.toString();
	}

	public NHDSView getView(int id) {
		return views.get(id);
	}

	/**
	 * Control the view and validate it when no data is being processed
	 * @param viewId
	 */
	public void validView(int viewId) {
		// Marks the model so that frames arriving from now on are not counted as pending; see the
		// counted flag in manageComponentPduForModelAndView.
		if (models.containsKey(viewId)) {
			models.get(viewId).setValidIsReceived(true);
		}

		// Polls the model's pending-frame count every 250 ms, at most 40 times, so it waits up to
		// about 10 s. It then marks the view validated in any case and resets the count to 0. The
		// timing totals are logged afterwards.
		_executor.execute(()-> {
			if (!views.containsKey(viewId) || !models.containsKey(viewId))
				return;

			try {

				_log.info("Validating view : Start");

				for (int i = 0; i < 40; i++) {
					if (models.get(viewId).getCurrentProcess()<=0) {
						_log.warn("Validating view : No more tasks, fast exit");
						break;
					}

					Thread.sleep(250);
				}

				_log.warn("Validating view : End");

			} catch (InterruptedException e) {
				_log.warn("Valid view without end of processus", e);

			} finally {
				views.get(viewId).setValidated(true);
				models.get(viewId).setCurrentProcess(0);

				_log.info("Rects\t\t{}ms", models.get(viewId).getProcessingTimeRect());
				_log.info("Infos\t\t{}ms", models.get(viewId).getProcessingTimeInfos());
				_log.info("Details\t{}ms", models.get(viewId).getProcessingTimeDetails());
				_log.info("Graphs\t{}ms", models.get(viewId).getProcessingTimeGraphs());
				_log.info("Links\t\t{}ms", models.get(viewId).getProcessingTimeLinks());
				_log.info("Widgets\t{}ms", models.get(viewId).getProcessingTimeWidgets());
				_log.info("Nla\t\t{}ms", models.get(viewId).getProcessingTimeNla());
				_log.info("Draw\t\t{}ms", models.get(viewId).getProcessingTimeDraw());
				_log.info("Agenda\t{}ms", models.get(viewId).getProcessingTimeAgenda());
			}
		});
	}

	public void cleanView(int viewId) {
		cleanView(viewId, true);
	}

	/**
	 * Must not run on the event dispatch thread, because invokeAndWait throws there. With remove
	 * false, the view and model stay in their maps but the model is cleaned.
	 */
	public void cleanView(int viewId, boolean remove) {
		_log.info("clean view = {}, remove = {}", viewId, remove);

		if (!views.containsKey(viewId))
			return;

		NHDSView ns = views.get(viewId);

		ns.cleanBeforDestroy();
		
		ns.setLayersVisible(false);

		try {
			// The view's children are removed on the event dispatch thread, and this call waits
			// until that is done.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					if (ns != null)
						ns.removeAll();
				}
			});
		} catch (InterruptedException e) {
			_log.error("UI", e);
		} catch (InvocationTargetException e) {
			_log.error("UI", e);
		}


		
		if (remove)
			views.remove(viewId);

		models.get(viewId).clean();

		if (remove)
			models.remove(viewId);
	}

	/**
	 * Detaches the view from whatever container holds it; nothing happens if it has no parent or
	 * is unknown.
	 */
	public void removeViewFromContainer(int viewId) {
		if (!views.containsKey(viewId))
			return;

		Container c = views.get(viewId).getParent();
		
		if (c != null )
			c.remove(views.get(viewId));
	}

	public void nextView() 
	{
		_log.info("nextView");

		// Only sends a request; the view change itself comes back from the server. Without a
		// session the key press is ignored.
		try {
			if (networkController != null)
				networkController.requestNextView();

		} catch (IOException e) {
			_log.error("View control", e);
		}
	}

	public void switchPlayPause() 
	{
		_log.info("switchPlayPause");

		try {
			// The local play/pause flag flips only after the request is sent; an IOException
			// leaves it unchanged.
			if (networkController != null) {
				networkController.requestSwitchPlayPause();
				setViewSwitching(!isViewSwitching());
			}

		} catch (IOException e) {
			_log.error("View control", e);
		}
	}

	public void previousView() 
	{
		_log.info("previousView");

		try {
			if (networkController != null)
				networkController.requestPreviousView();

		} catch (IOException e) {
			_log.error("View control", e);
		}
	}

	/**
	 * Check if user is authenticated, asking for the password if not
	 * @return yes or no
	 */
	private boolean checkUserSession() throws IOException {
		// Shows a modal dialog parented on the main surface. The options array lists Cancel first,
		// so index 1 is OK; closing the dialog, cancelling or leaving the password empty all
		// return false.
		if (!isUserAuthenticated()) {
            JPanel	panel = new JPanel();
            JLabel	label = new JLabel(lang.getString("text_requestPassword")+NHDS._conf._username);
            JPasswordField pwd = new JPasswordField(20);

            label.setLabelFor(pwd);
            panel.add(label, BorderLayout.NORTH);
            panel.add(pwd, BorderLayout.CENTER);

            // Create an array specifying the number of dialog buttons
            // and their text.
            Object[] options = {lang.getString("text_cancel"), lang.getString("text_ok")};

            int action = JOptionPane.showOptionDialog(getFirstScreenSurface(), panel,
            		lang.getString("text_authentication"),
            		JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);

            // Index 1 is the OK button
            if ((action == 1)&&(pwd.getPassword().length>0)) {
            	try {
            		// Returns true as soon as the session request is sent, without waiting for the
            		// server's answer; the authenticated flag is set only through
            		// setUserAuthenticated.
            		openSession(NHDS._conf._username, Tools.getMd5(new String(pwd.getPassword())));
					return true;

				} catch (NoSuchAlgorithmException e) {
					_log.error("Password MD5", e);
					return false;
				}
            }

            return false;

		}

		return true;
	}

	public void sendAck(String uid, String author, String comment) throws IOException
	{
		_log.info("sendAck");
        // The acknowledgement is sent only when a session exists or the operator has just entered
        // a password.
        if (checkUserSession())
        	networkController.sendAcknownledgement(uid, author, comment);
	}

	public void sendDowntime(String uid, long start_time, long end_time, String author, String comment) throws IOException
	{
		_log.info("sendDowntime {}", uid);
		_log.info(" -> from {} to {}", start_time, end_time);

		if (checkUserSession()) {
			networkController.sendDowntime(uid, start_time, end_time, author, comment);		
		}
	}

	/**
	 * @param uid
	 * @throws IOException 
	 */
	public void sendDeleteDowntime(String uid) throws IOException
	{
		_log.info("sendDeleteDowntime {}", uid);

		if (checkUserSession()) {
			networkController.sendDeleteDowntime(uid);	
		}
	}
	
	/**
	 * Unlike the acknowledgement and downtime calls, this sends without asking for a session.
	 */
	public void sendAction(String uuid) throws IOException {
		
		_log.info("sendAction " + uuid);
		
		networkController.sendAction(uuid);		
	}

	public void openSession(String username, String password) throws IOException
	{
		networkController.openSession(username, password);
	}
	
	public void sendModifyZimbraApptRequest(String agendaId, String taskId, String startTimeFormatted, String endTimeFormatted, String taskObject, String taskDescription) throws IOException {
		_log.info("sendModifyZimbraApptRequest");
		networkController.sendModifyZimbraApptRequest(agendaId, taskId, startTimeFormatted, endTimeFormatted, taskObject, taskDescription);
	}

	public void manageComponentPdu(HashMap<String, String> trame) 
			throws InvocationTargetException, InterruptedException
	{
		// CONFID goes through Integer.decode, so "12" and "0xC" both name configuration 12; a
		// non-numeric value throws to the caller. A frame without CONFID is applied to every
		// existing model and its view.
		String idConf = trame.get("CONFID");
		String value = trame.get("TYPE");

		if (idConf != null) {

			int confId = Integer.decode(idConf);

			NHDSModel model = models.get(confId);

			if (model == null) {
				_log.info("Create new model for config {}", confId);
				model = new NHDSModel(this);
				model.set_id(confId);
				models.put(confId, model);
			}

			NHDSView view = views.get(confId);

			if (view == null) {
				_log.info("Create new view for config {}", confId);
				// A new view starts at 1920x1080 and keeps that size until an INIT frame supplies
				// the original size.
				view = new NHDSView(model, graphicHeadLessMode);
				view.setSize(1920, 1080);
				view.setLayerLink(model.getLinkPanel());
				views.put(confId, view);
			}

			manageComponentPduForModelAndView(trame, value, model, view);

		} else {
			for (int confId : models.keySet()) {
				manageComponentPduForModelAndView(trame, value, models.get(confId), views.get(confId));
			}
		}
	}

	/**
	 * Stamps the update time right away, then handles the frame asynchronously by its exact,
	 * case-sensitive TYPE; unknown types are ignored.
	 */
	private void manageComponentPduForModelAndView(HashMap<String, String> trame, String value, final NHDSModel model, final NHDSView view) {
		
		model.setUpdateTime(System.currentTimeMillis());

		_executor.execute(()-> {
			// a frame is counted only before VALIDCONFIG, and uncounted only if it was counted
			boolean counted = !model.isValidIsReceived();
			// Frames received before the valid flag raise the pending count under the model's lock
			// and lower it in finally, so validView sees how many are still in flight. Example:
			// three counted frames in flight give a count of 3, and validView waits until it drops
			// to 0.
			try {

				long start = System.currentTimeMillis();

				if (counted)
					synchronized (model) {
						model.setCurrentProcess(model.getCurrentProcess()+1);
					}

				try {
					// A null TYPE makes this call throw, and the inner catch logs the frame as
					// malformed.
					if (value.contentEquals("RECT")) {
						RectNhdsLabel component = model.manageRect(trame, this);

						if (component != null) {

							view.addComponentToLayer(component, component.m_iLayer);
							component.setVisible(true);

						}

						model.addToProcessingTimeRect(System.currentTimeMillis()-start);

					} else if (value.contentEquals("DETAILS")) {
						model.manageDetails(trame);

						model.addToProcessingTimeDetails(System.currentTimeMillis()-start);

					} else if (value.contentEquals("DETAILSPOSITION")) {
						// Of the components returned, only DetailsNhdsLabel and ProgressBarLabel
						// are placed, on layer 0.
						JComponent component = model.manageDetail(trame, !graphicHeadLessMode);

						if (component != null) {

							if (component instanceof DetailsNhdsLabel)
								view.addComponentToLayer(component, 0); 

							if (component instanceof ProgressBarLabel)
								view.addComponentToLayer(component, 0); 

						}

					} else if (value.contentEquals("INFOS")) {
						JComponent component = model.manageInfos(trame);

						if (component != null) {
							// The component must implement NDSObjectInterface to supply its layer;
							// any other type fails the cast and is logged as malformed.
							view.addComponentToLayer(component, ((NDSObjectInterface)component).getLayer());
							component.setVisible(true);
						}

						model.addToProcessingTimeInfos(System.currentTimeMillis()-start);

					} else if (value.contentEquals("NLA")) {
						JComponent component = model.manageNla(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
						}

					} else if (value.contentEquals("GRAPH")) {
						NDSObject component = model.manageGraph(trame);

						if (component != null) {
							view.addComponentToLayer(component, component.m_iLayer);
							component.setVisible(true);
						}

						model.addToProcessingTimeGraphs(System.currentTimeMillis()-start);

					} else if (value.contentEquals("LINK")) {
						model.manageLink(trame);

						model.addToProcessingTimeLinks(System.currentTimeMillis()-start);

					} else if (value.contentEquals("DRAW")) {
						JComponent component = model.manageDraw(trame);

						if (component != null) {
							view.addComponentToLayer(component, 1);
							component.setVisible(true);
						}

						model.addToProcessingTimeDraw(System.currentTimeMillis()-start);

					} else if (value.contentEquals("INIT")) {
						// Applies the name and original size to the view; the bounds change only
						// when both dimensions are non-zero.
						model.manageInitPDU(trame);
						view.setName(model.getName());
						view.setOriginalSize(model.originalSize);

						if (model.originalSize != null && model.originalSize.width != 0 && model.originalSize.height != 0) {
							view.setBounds(0, 0, model.originalSize.width, model.originalSize.height);
						}

					} else if (value.contentEquals("WIDGET")) {
						String type = trame.get("WIDGETTYPE");

						JComponent component = model.manageWidgetPDU(trame, type);

						if (component != null) {
							// The layer comes from the frame's LAYER field through Integer.decode,
							// so a missing field is logged as malformed.
							view.addComponentToLayer(component, Integer.decode(trame.get("LAYER")));
							component.setVisible(true);
						}

						model.addToProcessingTimeWidgets(System.currentTimeMillis()-start);

					} else if (value.contentEquals("STACK")) {
						JComponent component = model.manageStackPanel(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}

					} else if (value.contentEquals("STACKDATA")) {
						// Stacks are refreshed first, because the dotted lines below rely on the
						// refreshed element panels.
						model.manageStackElement(trame);

						for (String stackPanelKey : model.getStackPanelsMap().keySet()) {
							model.getStackPanelsMap().get(stackPanelKey).refreshStack();
						}

						/**
						 * Places dotted lines on the elements where there are special actions or progress bars. Must be done after refreshing the stacks.
						 */


						for (String stackPanelKey : model.getStackPanelsMap().keySet()) {
							HashMap<String, Component> elementComponentMap = model.getStackPanelsMap().get(stackPanelKey).getElementComponentsMap();


							for (String elementComponentKey : elementComponentMap.keySet()) {
								// For each remanent element whose parent stack also holds that
								// element, a single DottedLine sized to the whole view is created
								// once. It is shared by both panels and added to the remanent
								// panel's grandparent container, if there is one.
								if (model.getStackPanelsMap().get(stackPanelKey).getRemanentElementByModelId(elementComponentKey) != null) {
									RemanentElementPanel remanentElementPanel = model.getStackPanelsMap().get(stackPanelKey).getRemanentElementByModelId(elementComponentKey);

									if (model.getStackPanelsMap().containsKey(remanentElementPanel.getElementModel().getParentStackId())) {
										if (model.getStackPanelsMap().get(remanentElementPanel.getElementModel().getParentStackId()).getElementByModelId(elementComponentKey) != null) {
											ElementPanel elementPanel = model.getStackPanelsMap().get(remanentElementPanel.getElementModel().getParentStackId()).getElementByModelId(elementComponentKey);

											DottedLine dottedLine;
											if (remanentElementPanel.getDottedLine() == null) {
												dottedLine = new DottedLine(0, 0, 0, 0);

												dottedLine.setBounds(0,0, view.getWidth(), view.getHeight());
												remanentElementPanel.setDottedLine(dottedLine);
											} else {
												dottedLine = remanentElementPanel.getDottedLine();
											}

											elementPanel.setDottedLine(dottedLine);

											if (remanentElementPanel.getParent() != null && remanentElementPanel.getParent().getParent() != null)
												remanentElementPanel.getParent().getParent().add(dottedLine);
										}
									}
								}
							}
						}

						/** Animation management
						 * bottom of STACKDATA processing because we must wait that all components be always painted at their position to
						 * execute animations for moving elements, and also because in case we set a footer in a column
						 * we must wait that the column reaches the end of the panel
						 */
						HashMap<String, ElementModel> elementMap = model.getStackElementMap();
						// Moves are animated for elements flagged as moving, and progress is
						// redrawn only when the value differs from the previous one.
						for (String elementKey : elementMap.keySet()) {
							ElementModel elementModel = elementMap.get(elementKey);
							
							if (elementModel.isMoving()) {
								view.moveElement(model.getStackPanelsMap(), elementKey);
							}

							if (elementModel.getProgressValue() != elementModel.getPrevProgressValue()) {
								view.updateProgressValueInElement(model.getStackPanelsMap(), elementKey);
							}
						}


						// Runs two passes over every stack before the view is revalidated and
						// repainted.
						for (int i = 0; i < 2; i++)
							for (String stackPanelKey : model.getStackPanelsMap().keySet()) {
								model.getStackPanelsMap().get(stackPanelKey).updateDottedLinePoints();
							}
						
						view.revalidate();
						view.repaint();

					} else if (value.contentEquals("TIMELINE")) {
						JComponent component = model.manageTimelineContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}

					} else if (value.contentEquals("TIMELINEDATA")) {
						// Timeline data errors are logged on their own, so they don't reach the
						// malformed-data handler.
						try {
							model.manageTimelineData(trame);

						} catch (JDOMException e) {
							_log.error("TimeLine", e);

						} catch (IOException e) {
							_log.error("TimeLine", e);
						}

					} else if (value.contentEquals("workflow")) {
						JComponent component = model.manageTimelineAlertContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}

					} else if (value.contentEquals("workflowData")) {
						model.manageTimelineAlertData(trame);

					} else if (value.contentEquals("EVENTSLOG")) {
						JComponent component = model.manageEventLogZonePanel(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}

					} else if (value.contentEquals("EVENTSLOGDATA")) {
						model.manageEventLogZoneData(trame);

					} else if (value.contentEquals("DROPTV5")) {
						JComponent component = model.manageDropTV5(trame);

						if (component != null) {
							view.addComponentToLayer(component, 1);
							component.setVisible(true);
						}

					} else if (value.contentEquals("DRAGTV5")) {
						JComponent component = model.manageDragTV5(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}

					} else if (value.contentEquals("EVENTBOARD")) {
						JComponent component = model.manageEventBoardContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}						
					} else if (value.contentEquals("EVENTBOARDDATA")) {
						model.manageEventBoardData(trame);
					} else if (value.contentEquals("EVENTGROUPSUMMARIES")) {
						JComponent component = model.manageEventGroupSummariesContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}						
					} else if (value.contentEquals("EVENTGROUPSUMMARIESDATA")) {
						model.manageEventGroupSummariesData(trame);
					} else if (value.contentEquals("EVENTGROUPCOUNTERS")) {
						JComponent component = model.manageEventGroupCountersContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}						
					} else if (value.contentEquals("EVENTGROUPCOUNTERSDATA")) {
						model.manageEventGroupCountersData(trame);
					} else if (value.contentEquals("WORKFLOWSUBTITLEALERTS")) {
						JComponent component = model.manageWorkflowSubtitleAlertsContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}						
					} else if (value.contentEquals("WORKFLOWSUBTITLEALERTSDATA")) {
						model.manageWorkflowSubtitleAlertsData(trame);
					} else if (value.contentEquals("CONDUCTORTRAIN")) {
						JComponent component = model.manageConductorTrainContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}						
					} else if (value.contentEquals("NEWSCONDUCTORDATA")) {
						model.manageNewsConductorData(trame);
					} else if (value.contentEquals("NEWSCONDUCTORMESSAGE")) {
						model.manageNewsSignalMessage(trame);
					} else if (value.contentEquals("ASRUNMESSAGE")) {
						model.manageAsrunMessage(trame);
					} else if (value.contentEquals("AIRSPEEDMESSAGE")) {
						model.manageAirspeedFileSizeUpdateMessage(trame);
					} else if (value.contentEquals("CONDUCTORALERTS")) {
						JComponent component = model.manageConductorAlertsContainer(trame);

						if (component != null) {
							view.addComponentToLayer(component, 0);
							component.setVisible(true);
						}						
					} else if (value.contentEquals("CONDUCTORALERTDATA")) {
						model.manageConductorAlertsData(trame);
					}
				} catch (Exception e) {
					_log.error("Malformed data", e);
					_log.error(trame.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Decrements only when this task incremented, so the count stays balanced even
				// when the handler throws.
				if (counted)
					synchronized (model) {
						model.setCurrentProcess(model.getCurrentProcess()-1);
					}
			}
		});
	}

	public void showMessage(String text) {
		for (ScreenSurface surface : surfaces.values()) {
			surface.showMessage(text);
		}
	}

	/**
	 * Each surface gets its own thread, so the surfaces don't wait on one another and the caller
	 * returns at once.
	 */
	public void showMessage(final String text, final int duration) {
		for (final ScreenSurface surface : surfaces.values()) {
			new Thread() {
				@Override
				public void run() {
					surface.showMessage(text, duration);
				}
			}.start();
		}		
	}

	public void hideMessage() {
		for (final ScreenSurface surface : surfaces.values()) {
			surface.hideMessage();
		}
	}

	/**
	 * A null title, message or type is silently ignored; the four-argument form logs the request
	 * before the same check.
	 */
	public void showNotification(String title, String message, String type) {
		if (title == null || message == null || type == null)
			return;

		for (ScreenSurface surface : surfaces.values())
			surface.showNotification(title, message, type);
	}

	public void showNotification(String title, String message, String type, String sound) {
		_log.info("Show notification : {} - {}", title, message);
		_log.info("\tType {}, Sound {}", type, sound);

		if (title == null || message == null || type == null)
			return;

		for (ScreenSurface surface : surfaces.values())
			surface.showNotification(title, message, type, sound);
	}

	public void hidePopup() {
		for (ScreenSurface surface : surfaces.values()) {
			surface.hidePopup();
		}
	}

	/**
	 * Ignored when the message or color is null; run() uses this to flag a connection to the
	 * secondary server.
	 */
	public void showPopup(String message, Color color) {
		if ((message == null)||(color == null))
			return;

		for (ScreenSurface surface : surfaces.values()) {
			surface.showPopup(message, color);
		}
	}

	/**
	 * Returns the live map, so callers see surfaces as the controller holds them.
	 */
	public ConcurrentMap<Integer, ScreenSurface> getSurfaces() {
		return surfaces;
	}

	/**
	 * Share network WiFi list, BLE devices and system informations
	 */
	private void startWiFiSharing() {
		// Every 30 s, after a first delay of 60 s, serializes the nearby wireless networks and BLE
		// devices to XML with XStream and sends them, then sends system information. The system
		// information is sent even when collecting fails, and everything is skipped while there is
		// no session.
		TimerTask timerTask = new TimerTask() {
			public void run() {
				String data;

				try {
					data = new XStream(new StaxDriver()).toXML(OperatingSystem.getAvailableWirelessLAN());

					if (networkController != null)
						networkController.sendWiFiCollect(data);

					data = new XStream(new StaxDriver()).toXML(OperatingSystem.getAvailableBLEDevices(NHDS._bleExec, 20));

					if (networkController != null)
						networkController.sendBleCollect(data);

				} catch (IOException | JDOMException e) {
					_log.error("Infos Sharing", e);
				}

				if (networkController != null)				
					networkController.manageSystemInfoPDU();
			}
		};

		// each 30s, starting after 1min
		timer.scheduleAtFixedRate(timerTask, 60000, 30000);
	}

	/**
	 * Shared by the sharing task and the watchdog, so stopAllTimer cancels both.
	 */
	final Timer timer = new Timer("WatchDog-Timer");

	/**
	 * Management of freeze screen of MAC OS
	 */
	private void startWatchDogTimer() {
		// Runs only on macOS. Every 3 s, starting at once, it submits the check to its own pool
		// and waits up to 3 s. cancel(false) then leaves a check that is still running
		// uninterrupted.
		if (!global.is_OS_MAC_OSX)
			return;

		TimerTask timerTask = new TimerTask() {
			public void run()  {
				Future<Object> future = executor.submit(watchdogTask);

				try {
					// timeout of 3 seconds for the task
					future.get(3, TimeUnit.SECONDS);
				} catch (TimeoutException | InterruptedException | ExecutionException ex) {
					_log.error("Watchdog", ex);
				} finally {
					future.cancel(false);
				}
			}
		};

		timer.scheduleAtFixedRate(timerTask, 0, 3*1000);


	}

	ExecutorService executor = Executors.newCachedThreadPool();
	Callable<Object> watchdogTask = new Callable<Object>() {
		public Object call() {
			// Reloads when more displays are attached than surfaces exist, as long as the count
			// doesn't exceed the enabled displays. Example: 2 attached, 1 surface and 2 enabled
			// trigger a reload; 3 attached with 2 enabled do not.
			HashMap<Integer, String> displayIds = Device.getDisplayDeviceList();

			if (displayIds.size() > surfaces.size() && (displayIds.size() <= NHDS._conf.getNumberOfEnableDisplay())) {
				_log.warn("Number of display is greater than number of activated NDS Surfaces");
				NHDS.reload();
			}

			for (ScreenSurface s: surfaces.values()) {
				int id = -1;

				// Surfaces are matched to displays by their unique display string; id stays -1
				// when the screen is gone.
				for (Map.Entry<Integer, String> did : displayIds.entrySet()) {
					if (did.getValue().equals(s.get_displayId())) // Unique string for one screen
						id = did.getKey();
				}

				// Hidden surfaces are left alone when their screen is gone or they are
				// force-hidden.
				if (!s.isVisible() && (id == -1 || s.isForceHidden()))
					continue;

				if (id != -1) {

					try  {
						Rectangle r = Device.getGraphicsDeviceBounds(id);

						// Bounds are corrected on the event dispatch thread, and an all-zero
						// rectangle from the device is ignored. If reading the bounds fails, the
						// surface is hidden.
						if (!s.getBounds().equals(r)) {
							if (!r.equals(new Rectangle(0,0,0,0))) {
								_log.info("Bounds of screen {} \n => are {} \n => should be {}", s.get_displayId(), s.getBounds(), r);

								SwingUtilities.invokeLater(()->{
									_log.info("Update bounds of screen {} : {}", s.get_displayId(), r);
									s.setBounds(r);
								});
							}
						}

						if (!s.isVisible()) {
							s.setVisible(true);
						}

					} catch (Exception e) {
						_log.error("Error in bounds update", e);
						s.setVisible(false);
					}


				} else {
					// A visible surface whose screen disappeared is hidden on the event dispatch
					// thread.
					if (s.isVisible()) {
						
						SwingUtilities.invokeLater(()-> {
							_log.info("Disable display {}", s.get_displayId());
							s.setVisible(false);
						});
					}
				}

				if (NHDS._conf.isAlwaysOnTop()) {
					ScreenSurface.requestForeground();
				}
			}
			return null;
		}
	};

	public void stopAllTimer() {
		timer.cancel();
	}

	/**
	 * @return the userAuthenticated
	 */
	public boolean isUserAuthenticated() {
		return userAuthenticated;
	}

	/**
	 * @param userAuthenticated the userAuthenticated to set
	 */
	public void setUserAuthenticated(boolean userAuthenticated) {
		// The event fires only when the value changes, and its listeners run on the caller's
		// thread.
		boolean oldValue = this.userAuthenticated;
		this.userAuthenticated = userAuthenticated;
		statusChangeSupport.firePropertyChange("userAuthenticated", oldValue, userAuthenticated);
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @param connected the connected to set
	 */
	public void setConnected(boolean connected) {

		boolean oldValue = this.connected;
		this.connected = connected;
		statusChangeSupport.firePropertyChange("connected", oldValue, connected);
	}

	/**
	 * @return the viewSwitching
	 */
	public boolean isViewSwitching() {
		return viewSwitching;
	}

	/**
	 * @param viewSwitching the viewSwitching to set
	 */
	public void setViewSwitching(boolean viewSwitching) {
		// The icons are refreshed on the event dispatch thread, one task per surface.
		this.viewSwitching = viewSwitching;		

		for (final ScreenSurface surface : surfaces.values())
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					surface.updateViewSwitchingIcon();
				}
			});
	}

	public void stopController() {
		// Clearing active before the interrupt matters. The interrupt breaks run() out of a join
		// or sleep, and the loop then takes its shutdown path and exits instead of reconnecting.
		active = false;
		stopAllTimer();
		this.interrupt();
	}
}
