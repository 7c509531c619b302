/*
 * Hosts the settings window: four tabs (server, user, display, about) above a Cancel/Save button
 * row, all built once in the constructor. On Save, the server panel's check must pass; then user,
 * server and display values are copied into NHDS._conf, the configuration is saved, the frame is
 * disposed and the controller restarts. A save error shows a dialog and leaves the frame open
 * without restarting. Cancel only disposes the frame.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.controllers.NHDSController;
import fr.fenvavio.nhds.languages.GenericText;
import fr.fenvavio.nhds.languages.SettingsAboutPanelText;
import fr.fenvavio.nhds.languages.SettingsDisplayPanelText;
import fr.fenvavio.nhds.languages.SettingsServerPanelText;
import fr.fenvavio.nhds.languages.SettingsUserPanelText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SettingsInternalFrame extends _InternalFrame implements ActionListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Each tab's title comes from that tab's own resource bundle, loaded once per class with the
     * default locale.
     */
    private static ResourceBundle glang = ResourceBundle.getBundle(GenericText.class.getName(), Locale.getDefault());
    private static ResourceBundle displayLang = ResourceBundle.getBundle(SettingsDisplayPanelText.class.getName(), Locale.getDefault());
    private static ResourceBundle aboutLang = ResourceBundle.getBundle(SettingsAboutPanelText.class.getName(), Locale.getDefault());
    private static ResourceBundle serverLang = ResourceBundle.getBundle(SettingsServerPanelText.class.getName(), Locale.getDefault());
    private static ResourceBundle userLang = ResourceBundle.getBundle(SettingsUserPanelText.class.getName(), Locale.getDefault());

    private JButton submit = new JButton(glang.getString("text_save"));
    private JButton cancel = new JButton(glang.getString("text_cancel"));

    private SettingsUserPanel user;
    private SettingsServerPanel server;
    private SettingsDisplayPanel display;
    private SettingsAboutPanel about;

    /**
     * Needed only to restart after a successful save.
     */
    private NHDSController _controller;

    /**
     * Constructor
     * @param controller
     */
    public SettingsInternalFrame(NHDSController controller)
    {
        _controller = controller;
        user = new SettingsUserPanel();
        server = new SettingsServerPanel();
        display = new SettingsDisplayPanel();
        // The display panel reads the configuration in its constructor, so each opening of this
        // frame starts from the current stored values.
        about = new SettingsAboutPanel();

        // Panel
        setBackground(Color.DARK_GRAY);

        // Create tab
        JTabbedPane onglet = new JTabbedPane(JTabbedPane.TOP);
        // The tabs fill the centre and the button row is added to the south edge at the end of the
        // constructor.
        add(onglet, BorderLayout.CENTER);

        // Add tab
        onglet.add(serverLang.getString("text_title"), server);
        onglet.add(userLang.getString("text_title"), user);
        onglet.add(displayLang.getString("text_title"), display);
        onglet.add(aboutLang.getString("text_title"), about);

        // Infos for the frame
        setTitle("NDS");
        setClosable(true);
        setResizable(true);
        setSize(550, 400);
        // Setting both the size and the preferred size gives 550 x 400 whether or not the frame is
        // later packed.
        setPreferredSize(new Dimension(550, 400));
        setVisible(true);

        // Panel for bottom Button : save - cancel
        JPanel bottom = new JPanel();
        bottom.setOpaque(false);
        bottom.add(cancel);
        bottom.add(submit);
        // Save - Cancel buttons
        submit.setActionCommand("submit");
        submit.addActionListener(this);
        cancel.setActionCommand("cancel");
        cancel.addActionListener(this);
        add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Action Listener
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("submit"))
        {
            // When the server check fails nothing is copied or saved and the frame stays open.
            if (server.check())
            {
                NHDS._conf._username = user.getUsername();
                try
                {
                    // If getPassword throws, the stack trace is printed and the stored password
                    // keeps its previous value.
                    NHDS._conf._password = user.getPassword();
                } catch (NoSuchAlgorithmException e1)
                {
                    e1.printStackTrace();
                }
                NHDS._conf._server_ip = server.getPrimaryIp();
                NHDS._conf._server_port = server.getPrimaryPort();
                NHDS._conf._secondary_ip = server.getSecondaryIp();
                NHDS._conf._secondary_port = server.getSecondaryPort();
                // Copies the display map and the two checkbox states into the configuration, which
                // the display tab has already partly written while its boxes were toggled.
                NHDS._conf.setEnableDisplay(display.getEnableDisplay());
                NHDS._conf._splashEnabled = display.getUseSplashScreen();
                NHDS._conf._alwaysOnTop = display.getAlwaysOnTop();

                // Save settings
                try
                {
                    // The save runs only after all fields are copied, so the file holds the whole
                    // set of values at once.
                    NHDS._conf.save();
                } catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(this, e1.getMessage(), "NDS", JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(this, e1.getMessage(), "NDS", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Restart view
                dispose();
                try
                {
                    // Runs after the frame is disposed; an interruption is only printed.
                    _controller.restart();
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        else if (e.getActionCommand().equals("cancel"))
        {
            // Closes without saving, but options the display tab already wrote into the
            // configuration stay changed in memory.
            dispose();
        }
    }
}
