package fr.fenvavio.nhds.views;

import fr.fenvavio.common.BuildInfo;
import fr.fenvavio.common.FileUtils;
import fr.fenvavio.ui.SpringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class SettingsAboutPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor: launch the create function and set the layout
	 */
    public SettingsAboutPanel()
    {
    	this.setOpaque(true);
    	this.setBackground(Color.DARK_GRAY);

    	SpringLayout layout = new SpringLayout();
        this.setLayout(layout);

        // The title row is added first and the licence row second, matching the two-row,
        // one-column grid built at the end of this constructor.
        add(createJLabel("NDS Player Version " + BuildInfo.getInstance().getVersionFormatted()));
        String copyright = "";
        try
        {
            // Any failure to read the bundled licence resource, including a missing resource,
            // falls back to the inline HTML text, so the second grid row always exists.
            copyright = FileUtils.getFileStringContent(this.getClass().getResourceAsStream("/licence.txt"));
        }
        catch (Exception e)
        {
            System.out.println(e);
            copyright = "<html>Copyright © 2019 NDS<br/><br/>Northwind Studio</html>";
        }
    	add(createScrollJLabel(copyright));

        //Lay out the panel - Arrange the components in columns
        SpringUtilities.makeCompactGrid(this,
        		2, 1, 		// rows, columns
                6, 6,   	// initX, initY
                6, 6); 		//xPad, yPad
    }

    /**
     * Function: create a JLabel for display of the title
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
     * Function: create a scrollable JLabel for display of the licence text
     * @param text
     * @return a JScrollPane
     */
	private JScrollPane createScrollJLabel(String text)
    {
    	JLabel description = new JLabel();
    	description.setForeground(Color.white);
    	description.setText(text);
    	description.setFont(Font.decode("Arial-" + "Bold" + "-" + 20));
	    description.setOpaque(false);
	    description.setBackground(Color.red);

	    // Both scroll bars appear only when the label's preferred size exceeds the 530 x 200
	    // viewport set below.
	    JScrollPane scroller = new JScrollPane(description, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    scroller.getViewport().setBackground(Color.DARK_GRAY);
	    scroller.setPreferredSize(new Dimension(530, 200));
	    scroller.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	    return scroller;
    }
}
