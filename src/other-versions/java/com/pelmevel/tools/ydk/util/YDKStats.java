/*
 * Keeps named running totals when the cdt.printstats flag, read once at class load, is true, and
 * prints them to standard output. addToStat adds a value to a type's total and increments a
 * companion "type.count" entry. clean, on the instance registered with CleaningHelper, prints the
 * totals and then clears them.
 */
package com.pelmevel.tools.ydk.util;

import com.pelmevel.tools.ydk.config.Cleanable;
import com.pelmevel.tools.ydk.config.CleaningHelper;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.HashMap;
import java.util.Map;

public class YDKStats implements Cleanable {
	
	private static YDKStats cleaningInstance = new YDKStats();
	static
	{
	    CleaningHelper.register(cleaningInstance);
	}
	
	private static final boolean enabled = YFCConfigurator.getInstance().getBooleanProperty("cdt.printstats",false);
	
	
	private static class LongRef {
		long val;
		LongRef(long v){
			this.val = v;
		}
	}
	private static Map<String,LongRef> stats;
	
	static {
		stats = new HashMap<String,LongRef>();
	}
	
	public static void addToStat(String type,long val) {
		if(!enabled)
			return;
		LongRef oldVal = stats.get(type);
		if(oldVal == null) {
			stats.put(type,new LongRef(val));
		}
		else {
			oldVal.val += val;
		}
		// Example: addToStat("parse", 5) then addToStat("parse", 3) gives parse: 8 and
		// parse.count: 2.
		type+= ".count";
		oldVal = stats.get(type);
		if(oldVal == null) {
			stats.put(type,new LongRef(1));
		}
		else {
			oldVal.val++;
		}
	}
	
	public static void printStats() {
		if(!enabled)
			return;
		System.out.println("===STATS===");
		for(Map.Entry<String,LongRef> e : stats.entrySet()) {
			System.out.println(e.getKey() + ": " + e.getValue().val);
		}
		System.out.println("===========");
	}

	public void clean() {
		printStats();
		stats.clear();
	}
}
