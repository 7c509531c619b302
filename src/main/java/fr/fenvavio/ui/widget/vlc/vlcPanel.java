package fr.fenvavio.ui.widget.vlc;

import java.awt.Dimension;
import java.awt.event.HierarchyEvent;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fr.fenvavio.ui.widget.Widget;
import uk.co.caprica.vlcj.component.EmbeddedMediaPlayerComponent;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;

/**
 * Video region played by libvlc (any VLC address). The parts of the panel lying off screen
 * (crop "left:top:right:bottom" in screen pixels) are cut from the picture, so the video is
 * drawn only on the visible part. The caption is kept but not drawn: nothing lightweight can
 * be drawn over the native video.
 */
public class vlcPanel extends Widget {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = LoggerFactory.getLogger(vlcPanel.class);

	private final String m_address;
	private final int[] m_crop;
	private final Dimension m_originalSize;
	private final EmbeddedMediaPlayerComponent m_player;
	private boolean m_played = false;
	private volatile boolean m_released = false;

	public vlcPanel(String address, String crop, Dimension originalSize) {
		m_address = address;
		m_crop = parseCrop(crop);
		m_originalSize = originalSize;
		setLayout(null);
		m_player = new EmbeddedMediaPlayerComponent();
		add(m_player);
		m_player.getMediaPlayer().setRepeat(true);
		m_player.getMediaPlayer().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
			@Override
			public void videoOutput(MediaPlayer mediaPlayer, int newCount) {
				SwingUtilities.invokeLater(() -> applyCrop(mediaPlayer));
			}
		});
		// the video surface must be displayable before playing
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && isDisplayable() && !m_played
					&& !m_released) {
				m_played = true;
				SwingUtilities.invokeLater(() -> {
					if (!m_released) {
						m_player.getMediaPlayer().playMedia(m_address);
					}
				});
			}
		});
	}

	@Override
	public int getWidgetType() {
		return 4;
	}

	/**
	 * The player covers only the uncropped part of the panel.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (m_player != null) {
			m_player.setBounds(m_crop[0], m_crop[1], Math.max(0, width - m_crop[0] - m_crop[2]),
					Math.max(0, height - m_crop[1] - m_crop[3]));
		}
	}

	/**
	 * Stops the video and frees the native player; the panel is dead afterwards.
	 */
	public void release() {
		m_released = true;
		m_player.release();
	}

	private void applyCrop(MediaPlayer mediaPlayer) {
		if (m_released || (m_crop[0] == 0 && m_crop[1] == 0)) {
			return;
		}
		Dimension video = mediaPlayer.getVideoDimension();
		if (video == null || video.width == 0 || video.height == 0) {
			return;
		}
		String geometry = cropGeometry(m_crop, video, m_originalSize);
		_log.info("Crop {} ({}) for {}", geometry, video, m_address);
		mediaPlayer.setCropGeometry(geometry);
		mediaPlayer.setAspectRatio(m_player.getWidth() + ":" + m_player.getHeight());
	}

	/**
	 * @return left, top, right and bottom of "L:T:R:B" (0 when missing or not a number)
	 */
	static int[] parseCrop(String crop) {
		int[] retour = new int[4];
		String[] parts = crop == null ? new String[0] : crop.split(":");
		for (int i = 0; i < 4 && i < parts.length; i++) {
			try {
				retour[i] = Math.max(0, Integer.parseInt(parts[i].trim()));
			} catch (NumberFormatException e) {
				retour[i] = 0;
			}
		}
		return retour;
	}

	/**
	 * The screen crop taken as the same share of the picture, in VLC's "left+top+right+bottom" form.
	 */
	static String cropGeometry(int[] crop, Dimension video, Dimension originalSize) {
		double sx = (double) video.width / originalSize.width;
		double sy = (double) video.height / originalSize.height;
		return Math.round(crop[0] * sx) + "+" + Math.round(crop[1] * sy) + "+" + Math.round(crop[2] * sx) + "+"
				+ Math.round(crop[3] * sy);
	}
}
