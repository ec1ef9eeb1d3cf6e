package com.pelmevel.ycp.hm.ui.screens.renderers;

import com.pelmevel.ycp.hm.ui.screens.util.YHMMonitorable;
import com.pelmevel.ycp.hm.ui.screens.util.YHMStateChangeEvent;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows the state bar with a percentage label placed on one of four sides, chosen by the position
 * string given at construction.
 */
public class YHMBarCacheRenderer extends YHMStateRenderer {
	
	public static final String TOP = "Top";
	public static final String BOTTOM = "Bottom";
	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	
	private String textPosition;
	
	JLabel percent;

	/**
	 * This constructor allows a YHMBarCacheRenderer to be built
	 * 
	 * @param labelPosition The name of a position relative to the progress bar 
	 * at which the text label should be displayed.  This position argument must 
	 * be one of the four constants defined by this class -- TOP,BOTTOM, 
	 * LEFT, or RIGHT.
	 */
	public YHMBarCacheRenderer(String labelPosition){
		// The position is matched with equals against the four constants. Any other value,
		// including null, leaves the panel empty after prepareLayout clears it.
		textPosition = labelPosition;
	}
	
	/* (non-Javadoc)
	 * @see com.pelmevel.ycp.hm.ui.screens.renderers.YHMStateRenderer#decoratePanel()
	 */
	protected void decoratePanel() {
		
		// The panel is created only if none is set, but its layout is reset on every call.
		if (getStatePanel() == null){
			setStatePanel(new JPanel());
		}
		
		getStatePanel().setLayout(new GridBagLayout());
		getStatePanel().setOpaque(false);
	}
	
	protected void buildPanel() {
	
		// The label must exist before prepareLayout adds it, so its text is filled in first.
		updatePercentLabel(getStateBar().getValue());
		
		prepareLayout(percent);
		setMustBuildPanel(false);
	}
	
	/**
	 * One JLabel is reused so the laid-out component keeps showing new text. Only the text changes
	 * here.
	 */
	private void updatePercentLabel(int value){
		String formattedText = YCPScreenUtils.getFormatedString("Cache_Level_arg0_k", Integer.toString(value));
		
		if (percent == null){
			percent =new JLabel();
		}
		
		percent.setText(formattedText);
	}

	private void prepareLayout(JLabel label){
		
		JPanel p = getStatePanel();
		JProgressBar bar = getStateBar();
		// Clears the panel so a rebuild does not stack a second copy of each component.
		p.removeAll();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel oneFill = new JPanel();
		JPanel twoFill = new JPanel();
		JPanel barPanel = new JPanel(new GridBagLayout());
		GridBagConstraints barPanelConstraints = new GridBagConstraints();
		barPanelConstraints.fill = GridBagConstraints.BOTH;
		barPanelConstraints.weighty =1;
		barPanelConstraints.weightx = 1;
		JPanel labelPanel = new JPanel(new GridBagLayout());	
		
		barPanel.add(bar,barPanelConstraints);
		GridBagConstraints labelConstraints = new GridBagConstraints();
		JPanel labelFiller = new JPanel();
		
		// The label gets a 5px left inset. The filler after it takes all extra width (weightx 1),
		// which keeps the label at the left.
		labelConstraints.insets = new Insets(0,5,0,0);
		labelPanel.add(label,labelConstraints);
		labelConstraints.fill = GridBagConstraints.BOTH;
		labelConstraints.weightx = 1;
		labelPanel.add(labelFiller,labelConstraints);
	
		
		// Row 0 holds the label across three columns. Row 1 puts the bar between two fillers and
		// gets all extra height (weighty 1).
		if (TOP.equals(textPosition)) {
			
			gbc.gridwidth=3;
			gbc.weightx = 1;
			p.add(labelPanel,gbc);
			gbc.gridwidth=1;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.gridy=1;
			p.add(oneFill,gbc);
			gbc.gridx=1;
			p.add(barPanel,gbc);
			gbc.gridx = 2;
			p.add(twoFill,gbc);		
			
		} else if (BOTTOM.equals(textPosition)) {
			
			// This mirrors TOP, with the bar row first and the label row below it.
			gbc.weighty = 1; 
			p.add(oneFill,gbc);
			gbc.gridx=1;
			p.add(barPanel,gbc);
			gbc.gridx = 2;
			p.add(twoFill,gbc);
			gbc.weighty = 0;
			gbc.gridy = 1;
			gbc.gridwidth=3;
			gbc.weightx = 1;
			p.add(labelPanel,gbc);
			
		} else if (LEFT.equals(textPosition)){
			
			// Column 0 stacks filler, label and filler with weightx 1. The bar goes in column 1
			// from row 0 and spans three rows.
			gbc.weightx = 1; 
			p.add(oneFill,gbc);
			
			gbc.gridy=1;
			p.add(labelPanel,gbc);
			gbc.gridy = 2;
			p.add(twoFill,gbc);
			gbc.gridx=1;
			gbc.gridy = 0;
			gbc.gridheight= 3;
			gbc.weightx = 0;
			gbc.weighty = 1;
			p.add(barPanel,gbc);
			
		} else if (RIGHT.equals(textPosition)){
			
			// Starts from fresh constraints with fill BOTH. The bar fills column 0 across three
			// rows. The label sits in the middle row of column 1, between fillers that split the
			// extra height.
			gbc = new GridBagConstraints();
			
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.weighty = 1;
			gbc.gridheight=3;
			gbc.fill = GridBagConstraints.BOTH;
			p.add(barPanel,gbc);
			gbc.weightx=1;
			gbc.gridx = 1;	
			gbc.gridy=0;
			gbc.gridheight=1;
			p.add(oneFill,gbc);
			
			gbc.gridy=1;
			gbc.weighty=0;
			p.add(labelPanel,gbc);
			gbc.weighty=1;
			gbc.gridy =2;
			p.add(twoFill,gbc);
			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelmevel.ycp.hm.ui.screens.renderers.YHMStateRenderer#handleStateChange(com.pelmevel.ycp.hm.ui.screens.util.YHMStateChangeEvent)
	 */
	//unless something has changed about the Monitorable
	//  the percent label will not update
	public void handleStateChange(YHMStateChangeEvent n){
		// The event source must be a YHMMonitorable or the cast throws. The text comes from
		// getPercentage, not from the bar's value.
		updatePercentLabel(((YHMMonitorable)n.getSource()).getPercentage());
		
		super.handleStateChange(n);
	}
}
