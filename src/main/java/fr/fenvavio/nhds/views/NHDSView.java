/*
 * Displays a Swing panel that holds five transparent layers in a JLayeredPane, plus a loading
 * label, and keeps them scaled to fit its container. The ancestor and resize callbacks only set
 * the volatile markToBeRescaled flag. A java.util.Timer task runs every second: it resizes every
 * layer to the parent's size (or to the view's own size when headless), derives a zoom from
 * originalSize in updateScale, and shows the layers once setValidated(true) has been called. An
 * optional second timer renders getScreenshot at three sizes every ten seconds and saves each as a
 * PNG. Most public mutators hand their Swing work to the event dispatch thread.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.common.FileUtils;
import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.languages.NHDSViewText;
import fr.fenvavio.nhds.models.NHDSModel;
import fr.fenvavio.ui.Components.Arrows.ArrowLinkPanel;
import fr.fenvavio.ui.stack.controller.MoveElementAnimation;
import fr.fenvavio.ui.stack.controller.UpdateProgressValueOfElementAnimation;
import fr.fenvavio.ui.stack.view.ElementPanel;
import fr.fenvavio.ui.stack.view.StackPanel;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NHDSView extends JPanel implements AncestorListener, ComponentListener, ContainerListener {
	private static final long serialVersionUID = -1072580033878633402L;
	private static final Logger _log = LoggerFactory.getLogger(NHDSView.class);
	private static ResourceBundle lang = ResourceBundle.getBundle(NHDSViewText.class.getName(), Locale.getDefault());
	
	/**
	 * Zoom last applied by updateScale. It stays 1 until both dimensions change, and getScreenshot
	 * and componentAdded rely on that value.
	 */
	private double currentFactor = 1;
	/**
	 * Indexed by the NDS_* constants. Entries are replaced only by setLayerLink, so they are
	 * non-null once initGUI has run.
	 */
	private JComponent[] _layers;
	private JLayeredPane layers = new JLayeredPane();
	private JLabel _loading = new JLabel();
	/**
	 * Design size that all zoom factors are measured against. While it is null, updateScale does
	 * nothing and getScreenshot returns null.
	 */
	private Dimension originalSize = null;
	/**
	 * Bounds applied by the last scaling pass. Listeners compare the ancestor's bounds with it to
	 * decide whether a rescale is needed.
	 */
	private Rectangle currentBounds = null;
	/**
	 * Volatile because listener callbacks write it and the scaling Timer thread reads and clears
	 * it.
	 */
	private volatile boolean markToBeRescaled = false;
	/**
	 * Set through setValidated. The scaling pass shows the layers only when it is true.
	 */
	private Boolean validated = false;
	private Timer scalingTimer = null;
	/**
	 * One permit, so a scaling pass that starts while another still holds it is skipped rather
	 * than queued.
	 */
	private Semaphore scalingMutex = new Semaphore(1);

	private final NHDSModel model;

	/**
	 * invokeAndWait blocks until initGUI has built the layers on the event dispatch thread, so
	 * they exist before the screenshot timer can read them. It throws if the wait is interrupted
	 * or initGUI fails.
	 */
	public NHDSView(NHDSModel model, boolean launchScreenshotTimer) throws InvocationTargetException, InterruptedException {
		addAncestorListener(this);
		addComponentListener(this);
		this.model = model;
		// Runs before initGUI, which then replaces this HTML text with the plain loading text
		// until the next setName call.
		setName("View start");

		OperatingSystem.loadFontResource(NHDS.class.getResourceAsStream("/resources/LCD2U___.TTF"));
		OperatingSystem.loadFontResource(NHDS.class.getResourceAsStream("/resources/TRANA___.TTF"));
		OperatingSystem.loadFontResource(NHDS.class.getResourceAsStream("/resources/TRANGA__.TTF"));
		OperatingSystem.loadFontResource(NHDS.class.getResourceAsStream("/resources/ALPNSCND.TTF"));
		OperatingSystem.loadFontResource(NHDS.class.getResourceAsStream("/resources/ELEKTRA_.ttf"));
		OperatingSystem.loadFontResource(NHDS.class.getResourceAsStream("/resources/ZEROTHRE.TTF"));

		SwingUtilities.invokeAndWait(this::initGUI);

		if (launchScreenshotTimer) {
			startScreenshotTimer();
		}
	}

	/**
	 * Stops both timers and detaches all three listener registrations. A cancelled Timer accepts
	 * no new tasks, but setScaleTimer would build a new one if scalingTimer were still null.
	 */
	public void cleanBeforDestroy() {
		if (scalingTimer != null) {
			scalingTimer.cancel();
			scalingTimer.purge();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		removeAncestorListener(this);
		removeComponentListener(this);
		removeContainerListener(this);
	}
	// ################################################
	// Graphic part
	// ################################################
	private void initGUI() {
		// The null layout means every child is positioned by explicit setBounds calls, done later
		// by the scaling pass.
		setLayout(null);
		// With a display, the view paints an opaque black backdrop. Headless rendering leaves it
		// transparent, so screenshots keep an alpha channel.
		if (!GraphicsEnvironment.isHeadless()) {
			setOpaque(true);
			setBackground(Color.black);
		} else {
			setOpaque(false);
		}

		_loading.setOpaque(true);
		_loading.setVisible(true);
		_loading.setBackground(Color.black);
		_loading.setForeground(Color.darkGray);
		_loading.setHorizontalAlignment(SwingConstants.CENTER);
		_loading.setVerticalAlignment(SwingConstants.CENTER);
		_loading.setText(lang.getString("text_view_loading") + " " + lang.getString("text_inprogress") + " ...");
		// The label is attached only when the splash is enabled, although its visibility is still
		// toggled either way.
		if (NHDS._conf._splashEnabled) {
			add(_loading);
		}

		// The array is indexed by the NDS_* constants, whose values run 0..4.
		_layers = new JComponent[LAYERNUMBER];

		_layers[NDS_BACKGROUND] = new ViewPanel();
		_layers[NDS_BACKGROUND].setLayout(null);
		_layers[NDS_BACKGROUND].setOpaque(false);
		layers.add(_layers[NDS_BACKGROUND], new Integer(LAYER_BACKGROUND));

		_layers[NDS_MIDDLE] = new ViewPanel();
		_layers[NDS_MIDDLE].setLayout(null);
		_layers[NDS_MIDDLE].setOpaque(false);
		layers.add(_layers[NDS_MIDDLE], new Integer(LAYER_MIDDLE));

		_layers[NDS_LINK] = new ViewPanel();
		_layers[NDS_LINK].setLayout(null);
		_layers[NDS_LINK].setOpaque(false);
		layers.add(_layers[NDS_LINK], new Integer(LAYER_LINK));

		_layers[NDS_FRONT] = new ViewPanel();
		_layers[NDS_FRONT].setLayout(null);
		_layers[NDS_FRONT].setOpaque(false);
		layers.add(_layers[NDS_FRONT], new Integer(LAYER_FRONT));

		// Top overlay, shown by setExpired. It fills its area with dark gray at 50% alpha, so
		// underlying layers stay half visible. It is non-opaque so that Swing does not paint the
		// background a second time at full strength. It is not a ViewPanel, so applyZoom never
		// scales it.
		_layers[NDS_FRONTFRONT] = new JPanel() {
			private static final long serialVersionUID = -3029573179649213713L;

			@Override
			public void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setColor(getBackground());
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// transparence
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				g2d.fillRect(0, 0, getWidth(), getHeight());
				super.paintComponent(g2d);
			}
		};
		_layers[NDS_FRONTFRONT].setLayout(null);
		_layers[NDS_FRONTFRONT].setOpaque(false);
		_layers[NDS_FRONTFRONT].setBackground(Color.DARK_GRAY);
		_layers[NDS_FRONTFRONT].setVisible(false);
		layers.add(_layers[NDS_FRONTFRONT], new Integer(LAYER_FRONTFRONT));

		layers.setOpaque(false);
		
		add(layers);
		// Starts with the loading label showing and the layers hidden. Only setValidated or a
		// scaling pass reveals the layers.
		setLayersVisible(false);
	}

	/**
	 * The swap runs on the event dispatch thread at the same depth, so the new arrow panel
	 * replaces the old one in the stacking order. applyZoom scales it on the next rescale.
	 */
	public void setLayerLink(ArrowLinkPanel panel) {
		SwingUtilities.invokeLater(() -> {
			layers.remove(_layers[NDS_LINK]);
			_layers[NDS_LINK] = panel;
			layers.add(_layers[NDS_LINK], new Integer(LAYER_LINK));
		});
	}

	/**
	 * Pushes the same factor on both axes to each ArrowLinkPanel and ViewPanel layer. Any other
	 * layer type is skipped.
	 */
	public void applyZoom(double zoomFactor) {
		for (JComponent panel : _layers) {
			if (panel instanceof ArrowLinkPanel) {
				((ArrowLinkPanel) panel).setScale(zoomFactor, zoomFactor);
				((ArrowLinkPanel) panel).repaint();
			}
			if (panel instanceof ViewPanel) {
				((ViewPanel) panel).setScale(zoomFactor, zoomFactor);
			}
		}
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		// The name is shown in bold inside HTML. The screenshot timer also uses it as the file
		// name.
		_loading.setText("<html>" + lang.getString("text_view_loading") + " \"<b>" + name + "</b>\" " + lang.getString("text_inprogress") + " ...</html>");
	}

	/**
	 * The size is copied from this view at call time on the EDT, so the label covers the whole
	 * view.
	 */
	public void setLoadingVisible(boolean visible) {
		// Both branches do the same work; off the event dispatch thread the update is queued
		// instead of run inline.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				_loading.setBounds(0, 0, getWidth(), getHeight());
				_loading.setVisible(visible);
			});
		} else {
			_loading.setBounds(0, 0, getWidth(), getHeight());
			_loading.setVisible(visible);
		}
	}

	/**
	 * The loading label and the layer stack are always toggled in opposite directions.
	 */
	public void setLayersVisible(boolean visible) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				_log.info("AWT Set visible {}", visible);
				setLoadingVisible(!visible);
				layers.setVisible(visible);
				_log.info("AWT Set visible {} End", visible);
			});
		} else {
			_log.info("Set visible {}", visible);
			setLoadingVisible(!visible);
			layers.setVisible(visible);
			_log.info("Set visible {} End", visible);
		}
	}

	/**
	 * Layers outside the array are silently ignored. Index 0 puts the component in front of the
	 * layer's existing children.
	 */
	public void addComponentToLayer(JComponent comp, int layer) {
		if (layer < _layers.length) {
			SwingUtilities.invokeLater(() -> {
				_layers[layer].add(comp, 0);
			});
		}
	}

	public void addComponentToLayer(Canvas comp, int layer) {
		if (layer < _layers.length) {
			SwingUtilities.invokeLater(() -> {
				_layers[layer].add(comp, 0);
			});
		}
	}

	public static final int LAYERNUMBER = 5;

	/**
	 * These array indexes differ from the stacking depths below. For example, NDS_FRONT is slot 0
	 * but sits at depth 3, and NDS_BACKGROUND is slot 2 at depth 0.
	 */
	public static final int NDS_FRONTFRONT = LAYERNUMBER - 1;
	public static final int NDS_LINK = LAYERNUMBER - 2; // arrow
	public static final int NDS_BACKGROUND = LAYERNUMBER - 3;
	public static final int NDS_MIDDLE = LAYERNUMBER - 4;
	public static final int NDS_FRONT = LAYERNUMBER - 5;

	// Stacking depth of each layer inside the layered pane
	private static final int LAYER_FRONTFRONT = 4;
	private static final int LAYER_LINK = 2;
	private static final int LAYER_BACKGROUND = 0;
	private static final int LAYER_MIDDLE = 1;
	private static final int LAYER_FRONT = 3;
	
	private Timer timer = null;

	/**
	 * Saves snapshots every 10000 ms, starting immediately, as name.png at full size, name_moy.png
	 * at half size and name_mini.png at quarter size.
	 */
	private void startScreenshotTimer() {
		timer = new Timer("Screenshot");
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The catch-all logs failures so that an exception does not end the Timer thread
				// and stop the following snapshots.
				try {
					Image img = getScaledScreenshot(getWidth(), getHeight());
					if (img != null) {
						FileUtils.saveImage(img, NHDS._conf._imageOutputPath + File.separatorChar + getName() + ".png");
						_log.info("Save image {}", NHDS._conf._imageOutputPath + File.separatorChar + getName() + ".png");
					}
					img = getScaledScreenshot(getWidth() / 2, getHeight() / 2);
					if (img != null) {
						FileUtils.saveImage(img, NHDS._conf._imageOutputPath + File.separatorChar + getName() + "_moy.png");
						_log.info("Save image {}", NHDS._conf._imageOutputPath + File.separatorChar + getName() + "_moy.png");
					}
					img = getScaledScreenshot(getWidth() / 4, getHeight() / 4);
					if (img != null) {
						FileUtils.saveImage(img, NHDS._conf._imageOutputPath + File.separatorChar + getName() + "_mini.png");
						_log.info("Save image {}", NHDS._conf._imageOutputPath + File.separatorChar + getName() + "_mini.png");
					}
				} catch (Exception e) {
					_log.error("Save screenshot", e);
				}
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 10000);
	}

	/**
	 * The unscaled snapshot is resampled to the requested size, so the aspect ratio follows the
	 * width and height passed in.
	 */
	public Image getScaledScreenshot(int width, int height) {
		BufferedImage img = getScreenshot();
		if (img != null) {
			return img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		}
		return null;
	}

	/**
	 * Returns null until setOriginalSize is called. The image always has the design size, whatever
	 * the current bounds, and the view is painted back at the design scale, so the snapshot is
	 * unscaled.
	 */
	public BufferedImage getScreenshot() {
		if (originalSize == null) {
			return null;
		}
		BufferedImage img = new BufferedImage(originalSize.width, originalSize.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		// Headless, no window validates the view: lay out the children that have a layout (widgets)
		if (GraphicsEnvironment.isHeadless()) {
			synchronized (getTreeLock()) {
				validateTree();
			}
		}
		// The inverse zoom undoes the current scale. At currentFactor 0.5 the drawing is doubled,
		// so a 960x540 view fills a 1920x1080 design-size image.
		g2.scale(1 / currentFactor, 1 / currentFactor);
		paint(g2);
		g2.dispose();
		return img;
	}

	public Dimension getOriginalSize() {
		return originalSize;
	}

	public void setOriginalSize(Dimension originalSize) {
		this.originalSize = originalSize;
	}

	/**
	 * Every stack panel holding the id as an ElementPanel gets its animation, run synchronously on
	 * the caller's thread.
	 */
	public void updateProgressValueInElement(HashMap<String, StackPanel> stackPanelsMap, String elementId) {
		for (String stackPanelKey : stackPanelsMap.keySet()) {
			if (stackPanelsMap.get(stackPanelKey).getElementComponentsMap().containsKey(elementId)
				&& stackPanelsMap.get(stackPanelKey).getElementComponentsMap().get(elementId) instanceof ElementPanel) {
				UpdateProgressValueOfElementAnimation updateProgressValueOfElementAnimation =
					new UpdateProgressValueOfElementAnimation((ElementPanel) stackPanelsMap.get(stackPanelKey).getElementComponentsMap().get(elementId));
				updateProgressValueOfElementAnimation.run();
			}
		}
	}

	public void moveElement(HashMap<String, StackPanel> stackPanelsMap, String elementId) {
		for (String stackPanelKey : stackPanelsMap.keySet()) {
			if (stackPanelsMap.get(stackPanelKey).getElementComponentsMap().containsKey(elementId)
				&& stackPanelsMap.get(stackPanelKey).getElementComponentsMap().get(elementId) instanceof ElementPanel) {
				ElementPanel elementPanel = (ElementPanel) stackPanelsMap.get(stackPanelKey).getElementComponentsMap().get(elementId);
				// The source and target stacks are looked up by the element's previous and current
				// parent ids. A missing id gives null.
				MoveElementAnimation moveElementAnimation = new MoveElementAnimation(elementPanel,
					stackPanelsMap.get(elementPanel.getElementModel().getPrevParentStackId()),
					stackPanelsMap.get(elementPanel.getElementModel().getParentStackId()),
					this);
				moveElementAnimation.run();
			}
		}
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		_log.debug("Ancestor added");
		// Called on every add. It creates the timer only if none exists, then schedules a task on
		// it.
		setScaleTimer();
		if (event.getAncestorParent() != null) {
			if (!isMarkToBeRescaled()) {
				// The rescale is requested only when the ancestor's bounds differ from the last
				// applied bounds.
				if (!event.getAncestorParent().getBounds().equals(currentBounds)) {
					setMarkToBeRescaled(true);
				}
			}
		}
	}

	private void setScaleTimer() {
		if (scalingTimer == null) {
			scalingTimer = new Timer("Scaling Timer ");
		}
		if (scalingTimer != null) {
			scalingTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// tryAcquire skips this tick instead of waiting when a previous pass still
					// holds the permit.
					if (scalingMutex.tryAcquire()) {
						try {
							if (GraphicsEnvironment.isHeadless() && isMarkToBeRescaled()) {
								// cleared before the size is read: a resize during this pass marks it again
								setMarkToBeRescaled(false);
								Rectangle bounds = new Rectangle(getSize());
								_log.info("Start resize view from {} to {}", currentBounds, bounds);
								for (JComponent layer: _layers) {
									layer.setBounds(bounds);
								}
								layers.setBounds(bounds);
								_loading.setBounds(bounds);
								// Called before currentBounds is updated, because updateScale
								// compares the old bounds with the target.
								updateScale(bounds);
								currentBounds = bounds;
								setBounds(bounds);
								repaint();
								// The layers appear only after validation, so unvalidated content
								// stays behind the loading label.
								if (isValidated()) {
									setLayersVisible(true);
								}
							} else if (isMarkToBeRescaled() || !getBounds().equals(currentBounds)) {
								// Without a parent there is no target size, so the mark is kept
								// and the next tick tries again.
								if (getParent() != null) {
									setMarkToBeRescaled(false);
									// the parent's size: its position is in its own parent's coordinates
									Rectangle bounds = new Rectangle(getParent().getSize());
									_log.info("Start resize view from {} to {}", currentBounds, bounds);
									for (JComponent layer: _layers) {
										layer.setBounds(bounds);
									}
									layers.setBounds(bounds);
									_loading.setBounds(bounds);
									updateScale(bounds);
									currentBounds = bounds;
									setBounds(bounds);
									repaint();
									if (isValidated()) {
										setLayersVisible(true);
									}
								}
							}
						} finally {
							scalingMutex.release();
						}
					}
				}
			}, 0, 1000L);
		}
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
		_log.debug("Ancestor moved");
		if (event.getAncestorParent() != null) {
			if (!isMarkToBeRescaled() && !event.getAncestorParent().getBounds().equals(currentBounds)) {
				setMarkToBeRescaled(true);
			}
		}
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		_log.debug("Ancestor removed");
		if (scalingTimer != null) {
			scalingTimer.cancel();
			scalingTimer.purge();
		}
		// Nulling the field lets a later ancestorAdded build a fresh timer, because a cancelled
		// Timer cannot schedule tasks.
		scalingTimer = null;
	}

	private void updateScale(Rectangle targetBounds) {
		if (targetBounds == null || getOriginalSize() == null) {
			return;
		}
		// On the first pass there is no previous size, so the view's current bounds serve as the
		// baseline.
		if (currentBounds == null) {
			currentBounds = getBounds();
		}
		_log.info("Resize view from {} to {}", currentBounds, targetBounds);
		Dimension size = getOriginalSize();
		double zoomFactor = 1;

		// The zoom is recomputed only when both width and height change. A change of one dimension
		// keeps the old factor.
		if (currentBounds.height != targetBounds.height && currentBounds.width != targetBounds.width) {
			double zoomW = targetBounds.width / size.getWidth();
			double zoomH = targetBounds.height / size.getHeight();
			// The view grows by the larger ratio only when both ratios are at least 1, and
			// otherwise shrinks by the smaller one. With a 1920x1080 design, 2000x1200 gives
			// max(1.04, 1.11) = 1.11, while 960x1200 gives min(0.5, 1.11) = 0.5.
			if (zoomW >= 1 && zoomH >= 1) {
				zoomFactor = Math.max(zoomW, zoomH);
			} else {
				zoomFactor = Math.min(zoomW, zoomH);
			}
			_log.info("Actual  zoom {}", currentFactor);
			_log.info("Applied zoom {}", zoomFactor);
			currentFactor = zoomFactor;
			applyZoom(zoomFactor);
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The first resize registers the container listener exactly once. In headless mode it also
		// starts the scaling timer.
		if (getContainerListeners().length == 0) {
			addContainerListener(this);
			_log.info("Listener added {}", e.getComponent().getBounds());
			if (GraphicsEnvironment.isHeadless()) {
				setScaleTimer();
			}
		}
		_log.info("AWT View Resized to {}", e.getComponent().getBounds());
		setMarkToBeRescaled(true);
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentAdded(ContainerEvent e) {
		// At factor 1 no scaling is needed. Otherwise, at 1.5 a child at (10,20,100,40) with a
		// 12pt font becomes (15,30,150,60) with 18pt, and the int casts truncate fractions.
		if (currentFactor == 1) {
			return;
		}
		Component c = e.getChild();
		c.setBounds((int) (c.getBounds().x * currentFactor),
		            (int) (c.getBounds().y * currentFactor),
		            (int) (c.getBounds().width * currentFactor),
		            (int) (c.getBounds().height * currentFactor));
		c.setFont(c.getFont().deriveFont((float) (c.getFont().getSize() * currentFactor)));
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
		for (JComponent panel : _layers) {
			panel.remove(e.getComponent());
		}
	}

	public Boolean isValidated() {
		return validated;
	}

	/**
	 * An unvalidated view shows the overlay. When a rescale is pending, the layers are left for
	 * the scaling pass to reveal.
	 */
	public void setValidated(Boolean validated) {
		this.validated = validated;
		setExpired(!validated);
		if (validated && !isMarkToBeRescaled()) {
			setLayersVisible(true);
		}
	}

	public void setExpired(boolean expired) {
		// With the splash disabled, the overlay stays hidden whatever the flag.
		if (NHDS._conf._splashEnabled) {
			_layers[NDS_FRONTFRONT].setVisible(expired);
		}
	}

	public boolean isMarkToBeRescaled() {
		return markToBeRescaled;
	}

	public void setMarkToBeRescaled(boolean markToBeRescaled) {
		_log.info("Mark to rescale {}", markToBeRescaled);
		this.markToBeRescaled = markToBeRescaled;
	}

	public NHDSModel getModel() {
		return model;
	}
}
