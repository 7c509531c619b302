package fr.fenvavio.nhds.views;

import fr.fenvavio.common.BuildInfo;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.controllers.NHDSController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Surface plein écran d'un écran du player : la vue affichée, le splash (version, étape de connexion,
 * progression, barre d'état), les messages, le bandeau (popup), les notifications et les fenêtres
 * internes (réglages).
 * Appelable depuis tout thread : les changements Swing sont faits sur l'EDT.
 */
public class ScreenSurface extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(ScreenSurface.class);

	/// Nombre d'étapes de connexion affichées par le splash
	private static final int STEPS = 3;

	private final NHDSController m_controller;
	private final String m_displayUid;
	private final boolean m_splash;
	private volatile boolean m_forceHidden = false;

	/// Panneau de fond (fenêtres internes) et calques plein écran
	private final JDesktopPane m_desktop;
	private final JPanel m_viewPanel;
	private final JPanel m_splashPanel;
	private final JPanel m_overlay;
	private NHDSView m_view = null;

	private final JLabel m_step = new JLabel();
	private final JLabel m_state = new JLabel(" ");
	private final JProgressBar m_progressBar = new JProgressBar(0, 100);
	private final JLabel m_message;
	private final JLabel m_popup = new JLabel("", SwingConstants.CENTER);
	private final JLabel m_switchingIcon = new JLabel();

	/// Barre d'état en bas du splash
	public final StatusBar statusBar = new StatusBar();

	/**
	 * Barre d'état du splash : une ligne de texte (jamais null).
	 */
	public static class StatusBar extends JPanel {

		private static final long serialVersionUID = 1L;
		private final JLabel m_subtitle = new JLabel("");
		private volatile String m_text = "";

		public StatusBar() {
			super(new FlowLayout(FlowLayout.LEFT, 8, 2));
			setBackground(Color.DARK_GRAY);
			m_subtitle.setForeground(Color.LIGHT_GRAY);
			add(m_subtitle);
		}

		public String getSubtitle() {
			return m_text;
		}

		public void setSubtitle(String subtitle) {
			m_text = subtitle == null ? "" : subtitle;
			final String text = m_text;
			onEdt(() -> m_subtitle.setText(text));
		}
	}

	/**
	 * Crée et affiche la surface.
	 *
	 * @param controller le contrôleur (état du défilement des vues)
	 * @param bounds les limites de l'écran
	 * @param splash vrai pour afficher le contenu du splash, sinon le splash reste noir
	 * @param displayUid l'identifiant de l'écran (DisplayN)
	 * @param displayIndex l'index de l'écran (Device.getDisplayDeviceList)
	 */
	public ScreenSurface(NHDSController controller, Rectangle bounds, boolean splash, String displayUid, int displayIndex) {
		// Sur l'écran de son index : avec des écrans X séparés, toutes les bornes partent de (0,0)
		super("NDS " + displayUid, java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[displayIndex].getDefaultConfiguration());
		m_controller = controller;
		m_displayUid = displayUid;
		m_splash = splash;

		setUndecorated(true);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBackground(Color.black);
		setFocusable(true);

		m_desktop = new JDesktopPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public void doLayout() {
				super.doLayout();
				// Les calques couvrent toute la surface ; les fenêtres internes gardent leur place
				m_viewPanel.setBounds(0, 0, getWidth(), getHeight());
				m_splashPanel.setBounds(0, 0, getWidth(), getHeight());
				m_overlay.setBounds(0, 0, getWidth(), getHeight());
			}
		};
		m_desktop.setBackground(Color.black);
		m_desktop.setFocusable(false);

		m_viewPanel = new JPanel(null);
		m_viewPanel.setBackground(Color.black);

		m_splashPanel = createSplash();

		m_message = new JLabel("", SwingConstants.CENTER) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(getBackground());
				g.fillRoundRect(0, 0, getWidth(), getHeight(), 20, 20);
				super.paintComponent(g);
			}
		};
		m_overlay = createOverlay();

		m_desktop.add(m_viewPanel, JLayeredPane.DEFAULT_LAYER);
		m_desktop.add(m_splashPanel, JLayeredPane.PALETTE_LAYER);
		m_desktop.add(m_overlay, JLayeredPane.MODAL_LAYER);
		setContentPane(m_desktop);

		setBounds(bounds);
		updateViewSwitchingIcon();
		onEdtAndWait(() -> setVisible(true));
	}

	private JPanel createSplash() {
		JPanel retour = new JPanel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				// Noir sans vue ; au-dessus d'une vue, voile qui laisse voir la vue (grisée si expirée)
				if (m_view == null) {
					g.setColor(Color.black);
					g.fillRect(0, 0, getWidth(), getHeight());
				} else if (m_splash) {
					g.setColor(new Color(0, 0, 0, 160));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		};
		retour.setOpaque(false);

		JLabel title = new JLabel("NDS Player " + BuildInfo.getInstance().getVersionFormatted());
		title.setForeground(Color.white);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 36f));
		m_step.setForeground(Color.white);
		m_step.setFont(m_step.getFont().deriveFont(Font.PLAIN, 24f));
		m_state.setForeground(Color.LIGHT_GRAY);
		m_state.setFont(m_state.getFont().deriveFont(Font.PLAIN, 20f));
		m_progressBar.setStringPainted(true);
		m_progressBar.setVisible(false);
		m_progressBar.setMaximumSize(new Dimension(400, 24));

		JPanel content = new JPanel();
		content.setOpaque(false);
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		for (javax.swing.JComponent c : new javax.swing.JComponent[] { title, m_step, m_state, m_progressBar }) {
			c.setAlignmentX(Component.CENTER_ALIGNMENT);
			content.add(c);
			content.add(Box.createVerticalStrut(12));
		}

		JPanel center = new JPanel(new GridBagLayout());
		center.setOpaque(false);
		center.add(content);
		retour.add(center, BorderLayout.CENTER);
		retour.add(statusBar, BorderLayout.SOUTH);

		// Splash désactivé : le calque reste vide
		center.setVisible(m_splash);
		statusBar.setVisible(m_splash);
		return retour;
	}

	private JPanel createOverlay() {
		JPanel retour = new JPanel(new BorderLayout());
		retour.setOpaque(false);

		m_popup.setOpaque(true);
		m_popup.setForeground(Color.black);
		m_popup.setFont(m_popup.getFont().deriveFont(Font.BOLD, 20f));
		m_popup.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		m_popup.setVisible(false);

		m_switchingIcon.setForeground(Color.GRAY);
		m_switchingIcon.setFont(m_switchingIcon.getFont().deriveFont(Font.PLAIN, 14f));
		m_switchingIcon.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(m_popup, BorderLayout.CENTER);
		top.add(m_switchingIcon, BorderLayout.EAST);

		m_message.setOpaque(false);
		m_message.setBackground(new Color(0, 0, 0, 180));
		m_message.setForeground(Color.white);
		m_message.setFont(m_message.getFont().deriveFont(Font.BOLD, 32f));
		m_message.setBorder(BorderFactory.createEmptyBorder(16, 32, 16, 32));
		m_message.setVisible(false);
		// Message aux deux tiers de la hauteur, sous le contenu du splash
		JPanel center = new JPanel(new GridBagLayout());
		center.setOpaque(false);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.weighty = 2;
		center.add(Box.createVerticalGlue(), gbc);
		gbc.gridy = 1;
		gbc.weighty = 0;
		center.add(m_message, gbc);
		gbc.gridy = 2;
		gbc.weighty = 1;
		center.add(Box.createVerticalGlue(), gbc);

		retour.add(top, BorderLayout.NORTH);
		retour.add(center, BorderLayout.CENTER);
		return retour;
	}

	/**
	 * Affiche une fenêtre interne (réglages, notification) au-dessus de tout le reste.
	 */
	public void showInternalFrame(final JInternalFrame frame) {
		onEdt(() -> {
			frame.addInternalFrameListener(new InternalFrameAdapter() {
				@Override
				public void internalFrameClosed(InternalFrameEvent e) {
					// Rend le clavier (vue suivante/précédente, pause) à la surface
					requestFocus();
				}
			});
			m_desktop.add(frame, JLayeredPane.POPUP_LAYER);
			frame.setVisible(true);
			frame.toFront();
		});
	}

	/**
	 * Affiche une vue sur toute la surface (la précédente est retirée) et cache le splash et son message.
	 * La vue se met elle-même à l'échelle de son parent.
	 */
	public void setView(final NHDSView view) {
		onEdt(() -> {
			if (m_view != null) {
				m_viewPanel.remove(m_view);
			}
			m_view = view;
			m_viewPanel.add(view);
			m_viewPanel.revalidate();
			m_viewPanel.repaint();
			hideSplash();
		});
	}

	/**
	 * Retire la vue affichée et remontre le splash.
	 */
	public void removeView() {
		onEdt(() -> {
			if (m_view != null) {
				m_viewPanel.remove(m_view);
				m_view = null;
				m_viewPanel.repaint();
			}
			m_splashPanel.setVisible(true);
			m_splashPanel.repaint();
		});
	}

	/**
	 * Affiche un message au centre jusqu'à hideMessage, au message suivant ou, s'il est affiché
	 * pendant le splash, jusqu'à ce que le splash soit caché.
	 */
	public void showMessage(final String text) {
		onEdt(() -> {
			m_message.setText(text);
			m_message.setVisible(true);
			m_overlay.revalidate();
			m_overlay.repaint();
		});
	}

	/**
	 * Affiche un message pendant une durée, puis le cache (bloque l'appelant pendant la durée).
	 *
	 * @param duration durée en secondes
	 */
	public void showMessage(String text, int duration) {
		showMessage(text);
		try {
			Thread.sleep(duration * 1000L);
		} catch (InterruptedException e) {
			_log.debug("Message {}", text, e);
			Thread.currentThread().interrupt();
		} finally {
			hideMessage();
		}
	}

	public void hideMessage() {
		onEdt(() -> {
			m_message.setVisible(false);
			m_overlay.repaint();
		});
	}

	/**
	 * Notification en bas à droite, avec l'icône de son type (ERROR, WARNING, INFO...).
	 */
	public void showNotification(String title, String message, String type) {
		Icon icon;
		if ("ERROR".equals(type)) {
			icon = UIManager.getIcon("OptionPane.errorIcon");
		} else if ("WARNING".equals(type)) {
			icon = UIManager.getIcon("OptionPane.warningIcon");
		} else if ("YESNO".equals(type)) {
			icon = UIManager.getIcon("OptionPane.questionIcon");
		} else {
			icon = UIManager.getIcon("OptionPane.informationIcon");
		}

		onEdt(() -> {
			JLabel text = new JLabel(message, icon, SwingConstants.LEFT);
			text.setIconTextGap(12);
			text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			_InternalFrame notification = new _InternalFrame(_InternalFrame.BOTTOM_RIGHT) {
				private static final long serialVersionUID = 1L;
			};
			notification.setTitle(title);
			notification.setClosable(true);
			// Sélectionnée à l'affichage, elle ne prend pas le clavier (vue suivante/précédente, pause) à la surface
			((javax.swing.JComponent) notification.getContentPane()).setFocusable(false);
			notification.add(text, BorderLayout.CENTER);
			notification.pack();
			showInternalFrame(notification);
		});
	}

	/**
	 * Notification avec un son du répertoire global.soundPath ; un son absent ou illisible est
	 * seulement signalé dans le journal.
	 */
	public void showNotification(String title, String message, String type, String sound) {
		showNotification(title, message, type);
		if (sound == null || sound.isEmpty()) {
			return;
		}
		// Le clip charge tout le son à l'ouverture : le flux peut être fermé aussitôt
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(global.soundPath + sound))) {
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.open(in);
			clip.start();
		} catch (Exception e) {
			_log.error("Sound {}", global.soundPath + sound, e);
		}
	}

	/**
	 * Bandeau en haut de la surface, au-dessus de la vue, jusqu'à hidePopup.
	 */
	public void showPopup(final String message, final Color background) {
		onEdt(() -> {
			m_popup.setText(message);
			m_popup.setBackground(background);
			m_popup.setVisible(true);
			m_overlay.revalidate();
			m_overlay.repaint();
		});
	}

	public void hidePopup() {
		onEdt(() -> {
			m_popup.setVisible(false);
			m_overlay.revalidate();
			m_overlay.repaint();
		});
	}

	/**
	 * Étape de connexion (1 connexion, 2 connecté, 3 initialisation) et son texte sur le splash.
	 * Une connexion réussie efface l'heure de la dernière perte de connexion de la barre d'état.
	 */
	public void setState(final int step, final String text) {
		if (step == 2) {
			statusBar.setSubtitle("");
		}
		StringBuilder steps = new StringBuilder();
		for (int i = 1; i <= STEPS; i++) {
			steps.append(i <= step ? "\u25CF" : "\u25CB");
			if (i < STEPS) {
				steps.append("  ");
			}
		}
		final String indicator = steps.toString();
		onEdt(() -> {
			m_step.setText(indicator);
			m_state.setText(text);
		});
	}

	/**
	 * Montre ou cache le splash (et son message) et ne rend la main qu'une fois fait.
	 */
	public void setSplashVisibleBlocking(final boolean visible) {
		onEdtAndWait(() -> {
			if (visible) {
				m_splashPanel.setVisible(true);
				m_splashPanel.repaint();
			} else {
				hideSplash();
			}
		});
	}

	/**
	 * Cache le splash avec le message affiché pendant le splash (bienvenue, détection TV, rechargement).
	 * Un message affiché ensuite, au-dessus d'une vue, reste jusqu'à hideMessage.
	 */
	private void hideSplash() {
		m_splashPanel.setVisible(false);
		m_message.setVisible(false);
	}

	public void setProgressBarText(final String text) {
		onEdt(() -> {
			m_progressBar.setString(text);
			m_progressBar.setVisible(true);
		});
	}

	/**
	 * @param value avancement 0-100
	 */
	public void setProgressBarValue(final int value) {
		onEdt(() -> {
			m_progressBar.setValue(value);
			m_progressBar.setVisible(true);
		});
	}

	public void setProgressBarFinished() {
		onEdt(() -> {
			m_progressBar.setVisible(false);
			m_progressBar.setValue(0);
			m_progressBar.setString(null);
		});
	}

	/**
	 * Indicateur en coin : lecture quand les vues défilent, pause sinon.
	 */
	public void updateViewSwitchingIcon() {
		final String icon = m_controller != null && m_controller.isViewSwitching() ? "\u25B6" : "\u275A\u275A";
		onEdt(() -> m_switchingIcon.setText(icon));
	}

	public void setForceHidden(boolean forceHidden) {
		m_forceHidden = forceHidden;
	}

	/**
	 * @return vrai si l'utilisateur a caché la surface (menu) : la surveillance la laisse cachée
	 */
	public boolean isForceHidden() {
		return m_forceHidden;
	}

	public String get_displayId() {
		return m_displayUid;
	}

	/**
	 * Ramène au premier plan les surfaces visibles du player.
	 */
	public static void requestForeground() {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ScreenSurface && w.isVisible()) {
					w.toFront();
				}
			}
		});
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private static void onEdtAndWait(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				_log.error("Surface", e.getCause());
			}
		}
	}
}
