/*
 * Combines four record filters into one composite filter: initComparison, preComparison and
 * validate rebuild the member list, then forward the call to each member. A record passes only
 * when every enabled member accepts it. The first rejection switches off complete synch and the
 * abandoned-record check in the shared runtime parameters. initComparison must run before either
 * processRecord method, since it stores the parameters they write to. promptForValue saves dialog
 * answers by message text so a prompt is shown once per set of runtime parameters.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.api.YDKCompareValueFilter;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class YDKFilterSet implements YDKCompareValueFilter
{
	private final List<YDKCompareValueFilter> filterList = new ArrayList<YDKCompareValueFilter>(5);

	private ConfigRuntimeParameters runParams;

	private final Exception ex = new Exception();
	
	@Override
    public void initComparison(ConfigRuntimeParameters runParams, YFCElement filterElem, String driverFieldOrig)
    {
		// Stored so that a rejection in processRecord can update these parameters; preComparison
		// receives parameters too but does not store them.
		this.runParams = runParams;
		addFilters(filterElem);
		for(YDKCompareValueFilter filter : filterList)
	        filter.initComparison(runParams, filterElem, driverFieldOrig);
    }

	
	@Override
    public boolean isEnabled()
	{
		// The set counts as enabled if at least one member is; before any setup call the list is
		// empty and this gives false.
		for(YDKCompareValueFilter filter : filterList)
		{
	        if(filter.isEnabled())
	        	return true;
		}
	    return false;
	}


	@Override
    public boolean processRecord(YFSContext activeContext, String entityName, YFCEntity rec)
    {
	    for(YDKCompareValueFilter filter : filterList)
	    {
	    	// Disabled members are skipped, so they can never reject a record.
	    	if(filter.isEnabled())
	    	{
	    		if(!filter.processRecord(activeContext, entityName, rec))
	    		{
	    			// A rejection turns off complete synch and the abandoned-record check; nothing
	    			// here turns them back on, so they stay off for later records.
	    			runParams.setCompleteSynch(false);
	    			runParams.setAbandonedRecordCheckEnabled(false);
	    			return false;
	    		}
	    	}
	    }
	    return true;
    }
	
	@Override
    public boolean processRecord(String key)
	{
		for(YDKCompareValueFilter filter : filterList)
		{
	        // Key-only variant with the same short-circuit and the same side effects as the record
	        // variant.
	        if(filter.isEnabled() && !filter.processRecord(key))
	        {
	            runParams.setCompleteSynch(false);
	            runParams.setAbandonedRecordCheckEnabled(false);
	            return false;
	        }
		}
	    return true;
	}


	@Override
    public boolean preComparison(ConfigRuntimeParameters runParams, YFCPanel panel, YFCElement filterElem)
    {
		addFilters(filterElem);
	    for(YDKCompareValueFilter filter : filterList)
	    {
		    // Stops at the first member that returns false, so later members are not asked.
		    if(!filter.preComparison(runParams, panel, filterElem))
		    	return false;
	    }
	    return true;
    }
	
	private void addFilters(YFCElement filterElem)
	{
	    // Clearing first keeps repeated setup calls from doubling the members; the add order is
	    // the order in which members are consulted, and only the last member receives the filter
	    // element.
	    this.filterList.clear();
		this.filterList.add(new ColonyIdFilter());
		this.filterList.add(new PrimaryKeyFilter());
		this.filterList.add(new FilterElemFilter());
		this.filterList.add(new CustomFilter(filterElem));
	}


	@Override
    public void validate(YFCElement filterElem)
    {
		addFilters(filterElem);
	    for(YDKCompareValueFilter filter : filterList)
	    {
	    	filter.validate(filterElem);
	    }
    }

	
	public static String promptForValue(ConfigRuntimeParameters runParams, YFCPanel panel, String message)
	{
		// Answers are keyed by the message text, so the same prompt reuses its first answer; a
		// cancelled dialog returns null and saves nothing, so the next call asks again.
		String value = runParams.getSavedResponse(message);
		if(value==null)
		{
			value = JOptionPane.showInputDialog(panel, message);
			if (value == null)
			{
			   return null;
			}
			runParams.setSavedResponse(message, value);
		}
		return value;
	}	
}
