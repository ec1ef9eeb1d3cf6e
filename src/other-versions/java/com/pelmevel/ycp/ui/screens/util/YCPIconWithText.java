package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.laf.YFCLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class YCPIconWithText extends ImageIcon {

    private String appName = "About_Configurator_Title";


    public YCPIconWithText() {}

    public YCPIconWithText( ImageIcon x, String application ) {

        super( x.getImage() );
        appName = application;
    }

    public YCPIconWithText( ImageIcon x ) {

        super( x.getImage() );
    }

    public void paintIcon( Component c, Graphics g, int x, int y ) {

        super.paintIcon( c, g, x, y );

        YFCLookAndFeel laf = (YFCLookAndFeel) UIManager.getLookAndFeel();
        //Display the application description, version and copyright.
        g.setColor( (Color) UIManager.getLookAndFeelDefaults().getColor("About.foreground") );
        Font thisFont = new Font( g.getFont().getName(), Font.BOLD, 16 );

        g.setFont( thisFont );

        int xAppNameLocation = 190;
        // appName is a resource key resolved through the shared frame, so YCPUISystem.setFrame
        // must have been called before this icon is painted.
        String sAbout = YCPUISystem.getFrame().getString( appName );
        // Get the length thereby determining where to position.
        xAppNameLocation = xAppNameLocation - ( sAbout.length() * 5 );


        g.drawString( sAbout, x + xAppNameLocation, y + 170 );

        thisFont = new Font( g.getFont().getName(), Font.BOLD, 11 );
        g.setFont( thisFont );
        String sVersions = VersionManager.getVersionDescriptions();
        int versionX = x + 190;
        int versionY = y + 200;

        // There could be more than one version description.
        // Parse as many as are found using $ as the delimiter.
    	StringTokenizer st = new StringTokenizer( sVersions, "$" );
    	while(st.hasMoreTokens()) {
            String sNextVersion = st.nextToken();
            // Determine where the version name should be placed.  Subtract 3 for each character in the string.
            int newVersionX = versionX - 3*sNextVersion.length();
            g.drawString(sNextVersion, newVersionX, versionY);
            versionY=versionY+20;
    	}

        g.setColor(Color.black);
        thisFont = new Font( g.getFont().getName(), Font.PLAIN, 11 );
        g.setFont( thisFont );
        sAbout = YCPUISystem.getFrame().getString( "About_Copyright" ) + " " + YCPUISystem.getFrame().getString( "All_rights_reserved" );

        g.drawString(sAbout, x + 15, y + 325);
    }
}
