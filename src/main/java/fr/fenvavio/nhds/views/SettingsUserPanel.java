/*
 * Shows a connection status line together with username and password fields, pre-filled from
 * NHDS._conf, and a connect button. The button calls NHDS._controller.openSession and disables
 * itself. It is enabled again either three seconds later by a background thread or when the
 * controller reports a status change, which also refreshes the status text through updateStatus.
 * The password field starts with a placeholder, and getPassword turns that placeholder back into
 * the stored configuration password; any other text is returned as its MD5 hash.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.common.Tools;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.languages.GenericText;
import fr.fenvavio.nhds.languages.SettingsUserPanelText;
import fr.fenvavio.ui.SpringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class SettingsUserPanel extends JPanel implements ActionListener, PropertyChangeListener
{
	private static final long		serialVersionUID	= 1L;
	/**
	 * glang supplies the shared username and password captions, and lang supplies the texts
	 * specific to this panel.
	 */
	private static ResourceBundle	glang				= ResourceBundle.getBundle(GenericText.class.getName(), Locale.getDefault());
	private static ResourceBundle	lang				= ResourceBundle.getBundle(SettingsUserPanelText.class.getName(), Locale.getDefault());

	private JLabel					status;
	private JTextField				username;
	private JPasswordField			password;

	private JButton					test;
	
	public SettingsUserPanel()
	{
		setOpaque(true);
		setBackground(Color.DARK_GRAY);

		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		add(createJLabel(lang.getString("text_title")));

		add(createAuthenticationBlock());

		test = new JButton(lang.getString("text_connect"));
		test.addActionListener(this);
		add(test);
		
		// Valeurs précédentes du NHDS
		username.setText(NHDS._conf._username);
		// The stored password is never shown; the "@UNCHANGED" placeholder lets getPassword tell
		// an untouched field apart from a newly typed password.
		password.setText("@UNCHANGED");
		
		// Requires the status label that createAuthenticationBlock created; registering afterwards
		// makes later controller changes call propertyChange.
		updateStatus();
		NHDS._controller.addStatusChangeListener(this);

		SpringUtilities.makeCompactGrid(this, 3, 1, 6, 6, 6, 6);
	}

	/**
	 * Returns true only when the controller is both connected and authenticated; for example,
	 * connected but not authenticated gives the red failure text and false.
	 */
	private boolean updateStatus()
	{
		if(NHDS._controller.isConnected())
		{
			if(NHDS._controller.isUserAuthenticated())
				status.setText("<html><font color=green>" + lang.getString("text_authentication_success") + "</font></html>");
			else
				status.setText("<html><font color=red>" + lang.getString("text_authentication_fail") + "</font></html>");
			
			return NHDS._controller.isUserAuthenticated();
		}
		else
			status.setText("<html><font color=red>" + lang.getString("text_not_connected") + "</font></html>");
		// Reached only when not connected, so it re-queries the controller's connection state.
		return NHDS._controller.isConnected();
	}

	private JPanel createAuthenticationBlock()
	{
		JPanel p = new JPanel(new SpringLayout());
		p.setOpaque(false);

		// Three rows are built, in this order: status, username, password.
		JLabel ls = new JLabel("Status : ", JLabel.TRAILING);
		ls.setForeground(Color.white);
		p.add(ls);
		status = new JLabel();
		ls.setLabelFor(password);
		status.setBackground(Color.GRAY);
		status.setForeground(Color.white);
		status.setMaximumSize(new Dimension(500, 16));
		p.add(status);

		JLabel l = new JLabel(glang.getString("text_username") + " : ", JLabel.TRAILING);
		l.setForeground(Color.white);
		p.add(l);
		username = new JTextField();
		l.setLabelFor(username);
		username.setCaretColor(Color.white);
		username.setBackground(Color.GRAY);
		username.setForeground(Color.white);
		username.setMaximumSize(new Dimension(500, 16));
		p.add(username);

		JLabel l2 = new JLabel(glang.getString("text_password") + " : ", JLabel.TRAILING);
		l2.setForeground(Color.white);
		p.add(l2);
		password = new JPasswordField();
		l2.setLabelFor(password);
		password.setCaretColor(Color.white);
		password.setBackground(Color.GRAY);
		password.setForeground(Color.white);
		password.setMaximumSize(new Dimension(500, 16));
		p.add(password);

		// A 3 by 2 grid, for the three label and component rows.
		SpringUtilities.makeCompactGrid(p, 3, 2, 6, 6, 6, 6);

		return p;
	}
	
	private JLabel createJLabel(String text)
	{
		JLabel description = new JLabel();
		description.setForeground(Color.white);
		description.setText(text);
		description.setFont(Font.decode("Arial-Bold-20"));
		return description;
	}

	public String getUsername(){return username.getText();}
	/**
	 * Typing the placeholder text itself also returns the stored password rather than a hash; the
	 * exception comes from the MD5 computation.
	 */
	public String getPassword() throws NoSuchAlgorithmException
	{
		String temp = new String(password.getPassword());
		if(temp.equals("@UNCHANGED"))
			return NHDS._conf._password;
		return Tools.getMd5(temp);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Disabled before the session request so that repeated clicks cannot start overlapping
			// sessions.
			test.setEnabled(false);
			NHDS._controller.openSession(getUsername(), getPassword());
			// Re-enables the button after 3000 ms, so it recovers even when no status event
			// arrives; invokeLater performs the change on the Swing event thread.
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					try{Thread.sleep(3000);}catch (InterruptedException e){}
					SwingUtilities.invokeLater(() -> SettingsUserPanel.this.test.setEnabled(true));
				}
			}).start();
		}
		catch (NoSuchAlgorithmException e1){status.setText(e1.getMessage());}
		catch (IOException e1){status.setText(e1.getMessage());}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Refreshes the status text and enables the button as soon as the controller reports a
		// change, without waiting for the timer.
		updateStatus();
		test.setEnabled(true);
	}
}
