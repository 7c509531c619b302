/*
 * Builds the display settings tab: a title, a column of option checkboxes, two screen-mode radio
 * buttons and a panel with one clickable box per detected display. Each checkbox writes its option
 * into NHDS._conf as soon as it is toggled, and the macOS options also run system commands and
 * record the new value only when the command returns exit code 0. The per-display on/off map comes
 * from the configuration; clicking a display box flips its entry and recolours it.
 * SettingsInternalFrame reads the map and two checkbox states back through the getters when the
 * user saves.
 */
package fr.fenvavio.nhds.views;

import fr.fenvavio.common.Device;
import fr.fenvavio.common.FileUtils;
import fr.fenvavio.common.OperatingSystem;
import fr.fenvavio.nhds.NHDS;
import fr.fenvavio.nhds.common.global;
import fr.fenvavio.nhds.languages.SettingsDisplayPanelText;
import fr.fenvavio.ui.SpringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class SettingsDisplayPanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Loaded once per class with the default locale; every visible string in this panel comes from
     * this bundle.
     */
    private static ResourceBundle lang = ResourceBundle.getBundle(SettingsDisplayPanelText.class.getName(), Locale.getDefault());

    // Store JPanel of displays and if display is in use
    private HashMap<Integer, Boolean> useDisplay = NHDS._conf.getEnableDisplay();
    /**
     * Holds one scaled label per display; the action handler enables it only for the
     * "SeparatedScreen" command.
     */
    private JPanel displayPanel;

    // JCheckBox
    private JCheckBox useSplashScreen, alwaysOnTop, keepAlive;
    /**
     * The checkbox fields feed actionPerformed and the getters, so they must exist before any
     * listener fires.
     */
    private JCheckBox hideMacMenuBar, hideMacNotifications, autostartViewSwitching, shareWiFiList;
    private JCheckBox resetMouseEnable, serialDisplayControlEnable;

    /**
     * Constructor
     */
    public SettingsDisplayPanel()
    {
        this.setOpaque(true);
        this.setBackground(Color.DARK_GRAY);

        SpringLayout layout = new SpringLayout();
        this.setLayout(layout);

        // We will put all displays in this panel
        displayPanel = createDisplayPanel();
        // Starts at zero size; the display loop below replaces this preferred size once per
        // display.
        displayPanel.setPreferredSize(new Dimension(0,0));

        add(createJLabel(lang.getString("text_title")));
        // Get the bounds of the whole graphics area
        Rectangle resMax = new Rectangle(0, 0);
        // If the bounds lookup throws, resMax stays the empty rectangle and the unified-screen
        // label reads "0 x 0".
        try { resMax = Device.getGraphicsDeviceBounds(); } catch (Exception e) { e.printStackTrace(); }

        // Splash screen
        useSplashScreen = new JCheckBox(lang.getString("text_option_splashScreen"));
        useSplashScreen.setActionCommand("useSplashScreen");
        // Each checkbox starts from the value currently held in the shared configuration.
        useSplashScreen.setSelected(NHDS._conf._splashEnabled);
        useSplashScreen.setForeground(Color.white);
        useSplashScreen.setBackground(Color.DARK_GRAY);
        useSplashScreen.addActionListener(this);

        // Always on top
        alwaysOnTop = new JCheckBox(lang.getString("text_option_alwaysOnTop"));
        alwaysOnTop.setActionCommand("alwaysOnTop");
        alwaysOnTop.setSelected(NHDS._conf._alwaysOnTop);
        alwaysOnTop.setForeground(Color.white);
        alwaysOnTop.setBackground(Color.DARK_GRAY);
        alwaysOnTop.addActionListener(this);

        // keepAlive
        keepAlive = new JCheckBox(lang.getString("text_option_keepAlive"));
        keepAlive.setActionCommand("keepAlive");
        keepAlive.setSelected(NHDS._conf._keepAlive);
        keepAlive.setForeground(Color.white);
        keepAlive.setBackground(Color.DARK_GRAY);
        keepAlive.addActionListener(this);

        // Hide macOS menu bar
        hideMacMenuBar = new JCheckBox(lang.getString("text_option_hideMacMenuBar"));
        hideMacMenuBar.setActionCommand("hideMacMenuBar");
        // Unchecked and disabled by default, so on other versions the saved value is not shown and
        // the box cannot be toggled.
        hideMacMenuBar.setSelected(false);
        hideMacMenuBar.setForeground(Color.white);
        hideMacMenuBar.setBackground(Color.DARK_GRAY);
        hideMacMenuBar.addActionListener(this);
        hideMacMenuBar.setEnabled(false);
        // Enable CheckBox only on supported macOS version
        if (global.OS_VERSION.startsWith("10.11"))
        {
            // Only OS versions whose string starts with "10.11" get an active box showing the
            // stored setting.
            hideMacMenuBar.setEnabled(true);
            hideMacMenuBar.setSelected(NHDS._conf._hideMacMenuBar);
        }

        // Hide macOS notifications
        hideMacNotifications = new JCheckBox(lang.getString("text_option_hideMacNotifications"));
        hideMacNotifications.setActionCommand("hideMacNotifications");
        hideMacNotifications.setSelected(NHDS._conf._hideMacNotifications);
        hideMacNotifications.setForeground(Color.white);
        hideMacNotifications.setBackground(Color.DARK_GRAY);
        hideMacNotifications.addActionListener(this);

        // autostartViewSwitching
        autostartViewSwitching = new JCheckBox(lang.getString("text_option_autostartViewSwitching"));
        autostartViewSwitching.setActionCommand("autostartViewSwitching");
        autostartViewSwitching.setSelected(NHDS._conf._autostartViewSwitching);
        autostartViewSwitching.setForeground(Color.white);
        autostartViewSwitching.setBackground(Color.DARK_GRAY);
        autostartViewSwitching.addActionListener(this);

        // shareWiFiList
        shareWiFiList = new JCheckBox(lang.getString("text_option_shareWiFiList"));
        shareWiFiList.setActionCommand("shareWiFiList");
        shareWiFiList.setSelected(NHDS._conf._shareWiFiList);
        shareWiFiList.setForeground(Color.white);
        shareWiFiList.setBackground(Color.DARK_GRAY);
        shareWiFiList.addActionListener(this);

        resetMouseEnable = new JCheckBox(lang.getString("text_option_resetMouseEnable"));
        resetMouseEnable.setActionCommand("resetMouseEnable");
        resetMouseEnable.setSelected(NHDS._conf.isResetMouseEnable());
        resetMouseEnable.setForeground(Color.white);
        resetMouseEnable.setBackground(Color.DARK_GRAY);
        resetMouseEnable.addActionListener(this);

        serialDisplayControlEnable = new JCheckBox(lang.getString("text_option_serialDisplayControlEnable"));
        serialDisplayControlEnable.setActionCommand("serialDisplayControlEnable");
        serialDisplayControlEnable.setSelected(NHDS._conf.isSerialDisplayControlEnable());
        serialDisplayControlEnable.setForeground(Color.white);
        serialDisplayControlEnable.setBackground(Color.DARK_GRAY);
        serialDisplayControlEnable.addActionListener(this);

        // Radio Button
        JRadioButton unifiedScreen = new JRadioButton(lang.getString("text_option_unifiedScreen") + " : " + resMax.width + " x " + resMax.height + ")");
        // Both radio buttons are disabled, so their commands only reach actionPerformed if they
        // are re-enabled elsewhere.
        unifiedScreen.setActionCommand("UnifiedScreen");
        unifiedScreen.setSelected(true);
        unifiedScreen.setForeground(Color.white);
        unifiedScreen.addActionListener(this);
        unifiedScreen.setEnabled(false);
        JRadioButton separateScreen = new JRadioButton(lang.getString("text_option_separatedScreen"));
        separateScreen.setActionCommand("SeparatedScreen");
        separateScreen.setSelected(true);
        separateScreen.setForeground(Color.white);
        separateScreen.addActionListener(this);
        separateScreen.setEnabled(false);
        // Put in the group
        ButtonGroup group = new ButtonGroup();
        // The group makes the two radio buttons mutually exclusive.
        group.add(unifiedScreen);
        group.add(separateScreen);

        // Components are added in grid order, one per row, and the row count passed to
        // makeCompactGrid must match what is added here.
        add(useSplashScreen);

        add(alwaysOnTop);

        // only for OSX
        if (global.is_OS_MAC_OSX)
            add(keepAlive);

        // Only on Mac
        if (global.is_OS_MAC_OSX)
            add(hideMacMenuBar);

        // Only on Mac
        if (global.is_OS_MAC_OSX)
            add(hideMacNotifications);

        // Only on Mac
        if (global.is_OS_MAC_OSX)
            add(shareWiFiList);

        add(resetMouseEnable);
        add(serialDisplayControlEnable);

        add(autostartViewSwitching);
        add(unifiedScreen); // Disable for the moment
        add(separateScreen);

        // Add Display panel
        add(displayPanel);

        // We generate all displays on screen
        HashMap<Integer, String> displayDeviceList = Device.getDisplayDeviceList();
        // Each display id gets a label positioned and sized at one tenth of its real bounds.
        for (final Integer id: displayDeviceList.keySet())
        {
            // A failure for one display is printed and that display is skipped; the others are
            // still drawn.
            try
            {
                // Get the resolution of the screen
                Rectangle r = Device.getGraphicsDeviceBounds(id);
                // Create a reference visual only
                String text = r.width + "x" + r.height;
                // Create the bound
                Rectangle bounds = new Rectangle(0, 0, 100, 100);
                // We scale the w & h by a ratio of 10
                bounds.x = Math.abs(r.x) / 10;
                // Negative offsets become positive, so a screen at x = -1920, y = 0, 1920 x 1080
                // maps to x = 192, y = 0, width 192, height 108.
                bounds.y = Math.abs(r.y) / 10;
                bounds.width = r.width / 10;
                bounds.height = r.height / 10;
                // Create the JLabel for display positioning
                JLabel l = null;
                // Only an explicit false entry shows the display as unused (grey); a missing entry
                // counts as in use.
                if (useDisplay.get(id) != null && useDisplay.get(id) == false)
                    l = createDisplay(text, bounds, Color.LIGHT_GRAY);
                else
                {
                    // Writing true for unknown ids guarantees every drawn display has an entry,
                    // which the click handler relies on when it negates the stored value.
                    useDisplay.put(id, true);
                    l = createDisplay(text, bounds, Color.green);
                }
                // We add a mouseListener by screen
                l.addMouseListener(new MouseListener()
                {
					// Only clicks matter; the other mouse callbacks are required by the interface
					// and do nothing.
					@Override
					public void mouseReleased(MouseEvent event) {}
					@Override
					public void mousePressed(MouseEvent event) {}
					@Override
					public void mouseExited(MouseEvent event) {}
					@Override
					public void mouseEntered(MouseEvent event) {}

					// Flips the display's entry in the map and repaints the clicked label green
					// (in use) or light grey (unused); nothing is saved until the frame's Save
					// button copies the map into the configuration.
					@Override
					public void mouseClicked(MouseEvent event)
					{
						// Change the state
						useDisplay.put(id, !useDisplay.get(id));
						// If displays are displayed, change the color
						if (useDisplay.get(id))
							((JLabel)event.getSource()).setBackground(Color.green);
						else
							((JLabel)event.getSource()).setBackground(Color.LIGHT_GRAY);
					}
				});
                // add the JLabel to screens
                displayPanel.add(l);
                // The panel keeps zero preferred width and takes the larger of its current height
                // and this label's height.
                displayPanel.setPreferredSize(new Dimension(0, Math.max(displayPanel.getHeight(), l.getHeight())));
            }
            catch(Exception e)
            {
            	// The stack trace is printed and the loop moves on to the next display id.
            	e.printStackTrace();
            }
        }

        //Lay out the panel - Arrange the components in columns
        SpringUtilities.makeCompactGrid(this,
                global.is_OS_MAC_OSX ? 13 : 9, 1,  //rows, cols (Dynamic because some jCheckbox are only for OS X)
                6, 6,	//initX, initY
                6, 6); 	//xPad, yPad
    }

    /**
     * Function: create a JPanel
     * @return a JPanel
     */
    private JPanel createDisplayPanel()
    {
        // Transparent so the dark panel background shows around the display boxes.
        JPanel p = new JPanel();
        p.setOpaque(false);
        return p;
    }

    /**
     * Function: create a JLabel
     * @param text
     * @param bounds
     * @param bgColor
     * @return a JLabel
     */
    private JLabel createDisplay(String text, Rectangle bounds, Color bgColor)
    {
        // Opaque is needed for the background colour, which encodes the in-use state, to be
        // painted.
        JLabel l = new JLabel();
        l.setOpaque(true);
        l.setBackground(bgColor);
        l.setText(text);
        l.setBounds(bounds);
        // The preferred size repeats the scaled bounds so layout managers that ignore setBounds
        // still get the same size.
        l.setPreferredSize(new Dimension(bounds.width, bounds.height));
        l.setBorder(BorderFactory.createLineBorder(Color.black));
        l.setHorizontalAlignment(SwingConstants.CENTER);
        return l;
    }

    /**
     * Function: create a JLabel for JPanel
     * @param text
     * @return a JLabel
     */
    private JLabel createJLabel(String text)
    {
        JLabel description = new JLabel();
        description.setForeground(Color.white);
        description.setText(text);
        description.setFont(Font.decode("Arial-" + "Bold" + "-" + 20));
        return description;
    }

    /**
     * Action Listener
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Dispatches on the action command set in the constructor; each checkbox branch casts the
        // source to JCheckBox, so the commands must stay unique to their components.
        if (event.getActionCommand().equals("SeparatedScreen"))
        {
            // Only the separated-screen mode makes the display selection panel active.
            displayPanel.setEnabled(true);
        }
        else if (event.getActionCommand().equals("useSplashScreen"))
        {
            // Simple options go straight into the configuration without waiting for Save.
            NHDS._conf._splashEnabled = ((JCheckBox)event.getSource()).isSelected();
        }
        else if (event.getActionCommand().equals("shareWiFiList"))
        {
            NHDS._conf._shareWiFiList = ((JCheckBox)event.getSource()).isSelected();
        }
        else if (event.getActionCommand().equals("alwaysOnTop"))
        {
            NHDS._conf._alwaysOnTop = ((JCheckBox)event.getSource()).isSelected();
        }
        else if (event.getActionCommand().equals("resetMouseEnable"))
        {
            NHDS._conf.setResetMouseEnable(((JCheckBox)event.getSource()).isSelected());
        }
        else if (event.getActionCommand().equals("serialDisplayControlEnable"))
        {
            NHDS._conf.setSerialDisplayControlEnable(((JCheckBox)event.getSource()).isSelected());
        }
        else if (event.getActionCommand().equals("keepAlive"))
        {
            // The per-user LaunchAgents folder under the home directory holds the plist that
            // launchctl loads.
            String dir = System.getProperty("user.home") + "/Library/LaunchAgents/";
            String filename = dir + "fr.fenvavio.nds.plist";

            // First create the LaunchAgents folder if needed
            FileUtils.createFolderIfNotExist(dir);

            // Save previous to reset if we received an error
            boolean old = NHDS._conf._keepAlive;

            // Disable: save the configuration, remove the plist and unload it
            if (((JCheckBox)event.getSource()).isSelected() == false)
            {
                // The configuration is written to disk before the agent is removed; save errors
                // are only printed.
                try { NHDS._conf.save(); } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
                if (FileUtils.fileExist(filename))
                    FileUtils.fileDelete(filename);
                String command = "launchctl unload " + filename;
                // After launchctl unload, the stored value follows the checkbox on exit code 0 and
                // reverts to the previous value otherwise, then the next line sets it to the
                // checkbox state.
                if (OperatingSystem.execCommandReturnCode(command) == 0)
                    NHDS._conf._keepAlive = ((JCheckBox)event.getSource()).isSelected();
                else
                    NHDS._conf._keepAlive = old;
                // Update
                NHDS._conf._keepAlive = ((JCheckBox)event.getSource()).isSelected();
            }
            else
            {
                // The plist is copied from a classpath resource only when it is not already on
                // disk; if copying fails the handler returns before loading, leaving the stored
                // value unchanged.
                if (FileUtils.fileExist(filename) == false)
                {
                    // Create the plist file
                    try { FileUtils.writeFileStringContent(filename, FileUtils.getFileStringContent(this.getClass().getResourceAsStream("/fr.fenvavio.nds.plist"))); } catch (IOException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
                // Enable it
                String command = "launchctl load " + filename;
                // The stored value changes to checked only if launchctl load succeeds; otherwise
                // the previous value is kept.
                if (OperatingSystem.execCommandReturnCode(command) == 0)
                    NHDS._conf._keepAlive = ((JCheckBox)event.getSource()).isSelected();
                else
                    NHDS._conf._keepAlive = old;
            }
        }
        else if (event.getActionCommand().equals("hideMacMenuBar"))
        {
            // The checked state selects "-bool true" and unchecked selects "-bool false" for the
            // global menu-bar setting.
            String command = "defaults write NSGlobalDomain _HIHideMenuBar -bool true";
            if (((JCheckBox)event.getSource()).isSelected() == false)
                command = "defaults write NSGlobalDomain _HIHideMenuBar -bool false";
            // On a non-zero exit code the configuration keeps its previous value while the
            // checkbox shows the new state.
            if (OperatingSystem.execCommandReturnCode(command) == 0)
                NHDS._conf._hideMacMenuBar = ((JCheckBox)event.getSource()).isSelected();
        }
        else if (event.getActionCommand().equals("hideMacNotifications"))
        {
            // Checked loads the notification centre agent with -w and unchecked unloads it; the
            // setting is stored only on exit code 0.
            String command = "launchctl load -w /System/Library/LaunchAgents/com.apple.notificationcenterui.plist";
            if (((JCheckBox)event.getSource()).isSelected() == false)
                command = "launchctl unload -w /System/Library/LaunchAgents/com.apple.notificationcenterui.plist";
            if (OperatingSystem.execCommandReturnCode(command) == 0)
            {
                NHDS._conf._hideMacNotifications = ((JCheckBox)event.getSource()).isSelected();
            }
        }
        else if (event.getActionCommand().equals("autostartViewSwitching"))
        {
            // Stored immediately, like the other plain options.
            NHDS._conf._autostartViewSwitching = ((JCheckBox)event.getSource()).isSelected();
        }
        else
        {
            // Every command not matched above, including "UnifiedScreen", disables the display
            // panel.
            displayPanel.setEnabled(false);
        }
    }

    /**
     * Return, for each display id, whether the display is in use by Nds Player
     * @return the map of display id to enabled state
     */
    public HashMap<Integer, Boolean> getEnableDisplay()
    {
        // Returns the same map the display labels toggle, so it holds every click made since
        // construction.
        return useDisplay;
    }

    public boolean getUseSplashScreen()
    {
        // Reads the live checkbox state rather than the configuration field.
        return useSplashScreen.isSelected();
    }

    public boolean getAlwaysOnTop()
    {
        return alwaysOnTop.isSelected();
    }
}
