/*
 * Builds a dark settings form with a primary and a secondary server block, each holding an IP
 * field and a port field, and pre-fills them from NHDS._conf. The constructor must build both
 * blocks before filling the fields, because ip1, port1, ip2 and port2 are assigned only inside
 * createAddressBlock1 and createAddressBlock2. A caller should run check(), which recolours each
 * field and reports whether every non-empty entry passes, and then read the raw text through the
 * four getters. Empty fields are accepted and shown in grey.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.common.Tools;
import fr.fenvavio.nhds.languages.SettingsServerPanelText;
import fr.fenvavio.ui.SpringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class SettingsServerPanel extends JPanel
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Loaded once per class load using the default locale, so labels keep the language that was
	 * active when the class was first used.
	 */
	private static ResourceBundle	lang				= ResourceBundle.getBundle(SettingsServerPanelText.class.getName(), Locale.getDefault());

	/**
	 * The primary pair is ip1 and port1, the secondary pair is ip2 and port2; they stay null until
	 * the block builders run.
	 */
	private JTextField			ip1;
	private JTextField			port1;
	private JTextField			ip2;
	private JTextField			port2;
	
	public SettingsServerPanel()
	{
		setOpaque(true);
		setBackground(Color.DARK_GRAY);

		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		// The four children (title, block, title, block) are added in this order so they fill the
		// one-column grid set up at the end of the constructor.
		add(createJLabel(lang.getString("text_primary_server")));
		add(createAddressBlock1());

		add(createJLabel(lang.getString("text_secondary_server")));
		add(createAddressBlock2());
		
		// Valeurs précédentes du NHDS
		ip1.setText(NHDS._conf._server_ip);
		port1.setText(NHDS._conf._server_port);
		ip2.setText(NHDS._conf._secondary_ip);
		port2.setText(NHDS._conf._secondary_port);
		
		// The 4 rows by 1 column must match the four children added above, and the call has to
		// come after the last add.
		SpringUtilities.makeCompactGrid(this, 4, 1, 6, 6, 6, 6);
	}

	/**
	 * Lays out a label and field pair for the IP and another for the port; the 500x16 maximum size
	 * keeps each field to a single-line height.
	 */
	private JPanel createAddressBlock1()
	{
		JPanel p = new JPanel(new SpringLayout());
		p.setOpaque(false);

		JLabel l = new JLabel(lang.getString("text_ip_adress") + " : ", JLabel.TRAILING);
		l.setForeground(Color.white);
		p.add(l);
		ip1 = new JTextField();
		// Associates the label with its field, so assistive tools read the label for that field.
		l.setLabelFor(ip1);
		ip1.setCaretColor(Color.white);
		ip1.setBackground(Color.GRAY);
		ip1.setForeground(Color.white);
		ip1.setMaximumSize(new Dimension(500, 16));
		p.add(ip1);

		JLabel l2 = new JLabel(lang.getString("text_port") + " : ", JLabel.TRAILING);
		l2.setForeground(Color.white);
		p.add(l2);
		port1 = new JTextField();
		l2.setLabelFor(port1);
		port1.setCaretColor(Color.white);
		port1.setBackground(Color.GRAY);
		port1.setForeground(Color.white);
		port1.setMaximumSize(new Dimension(500, 16));
		p.add(port1);

		// A 2 by 2 grid, matching the two label and field pairs added above.
		SpringUtilities.makeCompactGrid(p, 2, 2, 6, 6, 6, 6);

		return p;
	}

	/**
	 * Identical to createAddressBlock1 but assigns ip2 and port2, so a styling change must be made
	 * in both builders.
	 */
	private JPanel createAddressBlock2()
	{
		JPanel p = new JPanel(new SpringLayout());
		p.setOpaque(false);

		JLabel l = new JLabel(lang.getString("text_ip_adress") + " : ", JLabel.TRAILING);
		l.setForeground(Color.white);
		p.add(l);
		ip2 = new JTextField();
		l.setLabelFor(ip2);
		ip2.setCaretColor(Color.white);
		ip2.setBackground(Color.GRAY);
		ip2.setForeground(Color.white);
		ip2.setMaximumSize(new Dimension(500, 16));
		p.add(ip2);

		JLabel l2 = new JLabel(lang.getString("text_port") + " : ", JLabel.TRAILING);
		l2.setForeground(Color.white);
		p.add(l2);
		port2 = new JTextField();
		l2.setLabelFor(port2);
		port2.setCaretColor(Color.white);
		port2.setBackground(Color.GRAY);
		port2.setForeground(Color.white);
		port2.setMaximumSize(new Dimension(500, 16));
		p.add(port2);

		SpringUtilities.makeCompactGrid(p, 2, 2, 6, 6, 6, 6);

		return p;
	}
	
	private JLabel createJLabel(String text)
	{
		JLabel description = new JLabel();
		description.setForeground(Color.white);
		description.setText(text);
		// The decoded spec gives the Arial family, bold style and 20 point size.
		description.setFont(Font.decode("Arial-Bold-20"));
		return description;
	}

	/**
	 * Vérifie les valeurs saisies par l'utilisateur
	 * @return true si les valeurs peuvent être sauvegardées.
	 */
	public boolean check()
	{
		// retour starts true and can only turn false, and every field is checked even after a
		// failure, so all invalid fields turn red in one pass.
		boolean retour = true;
		if(!getPrimaryIp().isEmpty())
		{
			// A non-empty IP passes only when OperatingSystem.checkDnsReverse accepts it; a
			// passing field is shown in dark green.
			if(OperatingSystem.checkDnsReverse(getPrimaryIp()))
				ip1.setBackground(Color.GREEN.darker().darker());
			else
			{
				ip1.setBackground(Color.red);
				retour = false;
			}
		}
		else ip1.setBackground(Color.gray.darker());
		
		if(!getPrimaryPort().isEmpty())
		{
			// A port passes when Tools.isAnInteger accepts its text; for example, an empty primary
			// IP and a port of "abc" give a grey ip1, a red port1 and a false result.
			if(Tools.isAnInteger(getPrimaryPort()))
				port1.setBackground(Color.GREEN.darker().darker());
			else
			{
				port1.setBackground(Color.red);
				retour = false;
			}
		}
		else port1.setBackground(Color.gray.darker());
		
		if(!getSecondaryIp().isEmpty())
		{
			if(OperatingSystem.checkDnsReverse(getSecondaryIp()))
				ip2.setBackground(Color.GREEN.darker().darker());
			else
			{
				ip2.setBackground(Color.red);
				retour = false;
			}
		}
		else ip2.setBackground(Color.gray.darker());
		
		if(!getSecondaryPort().isEmpty())
		{
			if(Tools.isAnInteger(getSecondaryPort()))
				port2.setBackground(Color.GREEN.darker().darker());
			else
			{
				port2.setBackground(Color.red);
				retour = false;
			}
		}
		else port2.setBackground(Color.gray.darker());
		
		// true when no non-empty field failed, including when all four fields are empty.
		return retour;
	}
	
	/**
	 * These return the text unvalidated, so check() should be called before the values are saved.
	 */
	public String getPrimaryIp(){return ip1.getText();}
	public String getPrimaryPort(){return port1.getText();}
	public String getSecondaryIp(){return ip2.getText();}
	public String getSecondaryPort(){return port2.getText();}

}
