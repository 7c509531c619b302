/*
 * Queues property updates for Swing components onto the event dispatch thread, so callers on any
 * thread can use them. In most helpers a null argument leaves the matching property unchanged,
 * while int alignments and booleans are always applied.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.nhds.objects.RectNhdsLabel;
import fr.fenvavio.ui.TrafficLights;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class NHDSViewSwingUpdates {

	/**
	 * The mode is applied even when every other argument is null. A hidden component is made
	 * visible afterwards.
	 */
	public static void updateNLA(TrafficLights component, Font font, String text, Color foreground, Rectangle bounds, String tooltips, TrafficLights.Mode state) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (font != null) {
					component.setFont(font);
				}
				if (text != null) {
					component.setText(text);
				}
				if (foreground != null) {
					component.setForeground(foreground);
				}
				if (bounds != null) {
					component.setBounds(bounds);
				}
				if (tooltips != null) {
					component.setToolTipText(tooltips);
				}
				component.setState(state);
				if (!component.isVisible()) {
					component.setVisible(true);
				}
			}
		});
	}

	public static void updateDetailsPage(JComponent component, Font font, Rectangle bounds, int ha, int ht, int va, int vt, Color bg, Color fg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (bounds != null) {
					component.setBounds(bounds);
				}
				if (font != null) {
					component.setFont(font);
				}
				// Alignment and text positions apply only to JLabel components. Other components
				// ignore these four ints.
				if (component instanceof JLabel) {
					((JLabel) component).setHorizontalAlignment(ha);
					((JLabel) component).setHorizontalTextPosition(ht);
					((JLabel) component).setVerticalAlignment(va);
					((JLabel) component).setVerticalTextPosition(vt);
				}
				if (fg != null) {
					component.setForeground(fg);
				}
				if (bg != null) {
					component.setBackground(bg);
				}
			}
		});
	}

	public static void updateDetail(JComponent component, Rectangle bounds) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (bounds != null) {
					component.setBounds(bounds);
				}
			}
		});
	}

	/**
	 * Only RectNhdsLabel components are changed; any other component is left as it is. Null colors
	 * are passed through, not skipped.
	 */
	public static void updateNHDSRect(JComponent component, Color bg1, Color bg2, Color fg1, Color fg2) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (component instanceof RectNhdsLabel) {
					((RectNhdsLabel) component).setBackground(bg1);
					((RectNhdsLabel) component).setBackground(bg1, bg2);
					((RectNhdsLabel) component).setForeground(fg1, fg2);

					((RectNhdsLabel) component).repaint();
				}
			}
		});
	}

	public static void updateNHDSRect(JComponent component, Font font, Rectangle bounds, int ha, int ht, int va, int vt, Color bg, Color fg, boolean opaque) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Alignments and opacity apply only to RectNhdsLabel. The font, bounds and colors
				// apply to any component, and it always ends visible.
				if (component instanceof RectNhdsLabel) {
					((RectNhdsLabel) component).setHorizontalAlignment(ha);
					((RectNhdsLabel) component).setHorizontalTextPosition(ht);
					((RectNhdsLabel) component).setVerticalAlignment(va);
					((RectNhdsLabel) component).setVerticalTextPosition(vt);
					((RectNhdsLabel) component).setOpaque(opaque);
				}
				if (font != null) {
					component.setFont(font);
				}
				if (bounds != null) {
					component.setBounds(bounds);
				}
				if (fg != null) {
					component.setForeground(fg);
				}
				if (bg != null) {
					component.setBackground(bg);
				}
				component.setVisible(true);
			}
		});
	}
}
