package com.pelmevel.ycp.ui.screens.util;

import com.ibm.icu.util.StringTokenizer;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.yfc.ui.laf.YFCLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Special Icon support class that bolds text on the About screen
 */
public class YCPIconWithText extends ImageIcon {

	/**
	 * Key passed to the frame's getString in paintIcon; only the two-argument constructor replaces
	 * this default.
	 */
	private String appName = "About_Configurator_Title";
    private static int X_PIXELS = 420 ; //width
    private static int Y_PIXELS = 512 ; //height

    public YCPIconWithText() {
    	super();
    }

    public YCPIconWithText(ImageIcon x, String application) {
        // Only this constructor scales the image to the fixed size that paintIcon later gives the
        // component as its bounds.
        super(x.getImage().getScaledInstance(X_PIXELS, Y_PIXELS, Image.SCALE_SMOOTH));
        appName = application;
    }

    public YCPIconWithText(ImageIcon x) {
        super(x.getImage());
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        String sAbout, sVersions, sNextVersion;
        Font thisFont;
        // The host component is resized to the fixed icon size on every paint, whatever size the
        // kept image has.
        c.setBounds(x, y, X_PIXELS, Y_PIXELS);
        super.paintIcon(c,g,x,y);

        YFCLookAndFeel laf = (YFCLookAndFeel)UIManager.getLookAndFeel();

        // title For About Configurator
        g.setColor(UIManager.getLookAndFeelDefaults().getColor("About.foreground"));
        thisFont = new Font(g.getFont().getName(), Font.BOLD, 16);
        g.setFont(thisFont);

        int xAppNameLocation = 200;
        sAbout = YCPUISystem.getFrame().getString(appName);
        // Rough centring around x 200 at five pixels per character, so a 20-character title starts
        // at x+100.
        xAppNameLocation -= sAbout.length()*5;
        g.drawString(sAbout, x+xAppNameLocation, y+170);

        thisFont = new Font(g.getFont().getName(), Font.BOLD, 11);
        g.setFont(thisFont);

        // VERSIONS written to About
        sVersions = VersionManager.getVersionDescriptions();
       
        // Each token is drawn on its own row, 20 pixels apart, starting at y+200.
        StringTokenizer st = new StringTokenizer(sVersions.toString(), "$");
     	int versionX=x+190;
     	int versionY=y+200;
     	while (st.hasMoreTokens()) {
     		sNextVersion = st.nextToken();
     		
     		FontMetrics fm = g.getFontMetrics(); 
     		
     		// Too wide versions are split over two lines
     		if(fm.stringWidth(sNextVersion) > (X_PIXELS-40))
     		{
     			// Splits before the last "(" so the bracketed part starts the second line; the
     			// other branch splits at the last space instead.
     			int delimiter = sNextVersion.lastIndexOf("(");
     			if(delimiter != -1){
     				int firstlineVersionX = setXCoordinate(versionX, sNextVersion.substring(0,delimiter));
     				g.drawString(sNextVersion.substring(0,delimiter), firstlineVersionX, versionY);
     				int secondlineVersionX = setXCoordinate(versionX, sNextVersion.substring(delimiter));
     				// The second half goes 20 pixels lower, and the step after the if adds 20
     				// more, so a split version fills two rows.
     				versionY+=20;
     				g.drawString(sNextVersion.substring(delimiter), secondlineVersionX, versionY);
     			}
     			else{
     				delimiter = sNextVersion.lastIndexOf(" ");
     				int firstlineVersionX = setXCoordinate(versionX, sNextVersion.substring(0,delimiter));
         			g.drawString(sNextVersion.substring(0,delimiter), firstlineVersionX, versionY);
         			
         			int secondlineVersionX = setXCoordinate(versionX, sNextVersion.substring(delimiter));
         			versionY+=20;
         			g.drawString(sNextVersion.substring(delimiter), secondlineVersionX, versionY);
     			}
     		}
     		else 
     		{
     			int newVersionX = setXCoordinate(versionX, sNextVersion);
     			g.drawString(sNextVersion, newVersionX, versionY);
     		}
     		versionY+=20;
     	}

		g.setColor(Color.black);

		thisFont = new Font(g.getFont().getName(), Font.PLAIN, 11);
		g.setFont(thisFont);

        sAbout = YCPUISystem.getFrame().getString("Copyright_Title")+ " " + YCPUISystem.getFrame().getString("All_rights_reserved");

	    g.drawString(sAbout, x+15, y+423);

	}
    
    public int setXCoordinate( int inputX , String text )
    {
    	int outputX=0;
    	// Three pixels per character, e.g. 190 with a 30-character string gives 100; results below
    	// zero become 1.
    	outputX=inputX-( text.length()*3 );
    	if( outputX < 0 )
    		outputX=1;
		return outputX;
    }
    
    public void paintVersion() {
	
	}
    
}
