package com.pelmevel.interop.util;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class using which performance of code blocks can be measured 
 *  
 */
public abstract class DebuggerStatement{
	/**
	 * id used if identifier is not passed
	 */
	private static Object NO_ID = new Object();

	/**
	 * Returns a LogResult when a report is due, otherwise null.
	 */
	public abstract LogResult registerCall(long timeTaken, Object identifier);
	public abstract LogResult registerCall(long timeTaken);
	
	
	/**
	 * This class is used instead of CountBasedDebugStatement if debugging in code happens in different threads or
	 * identifiers are used based on which counts are done
	 */
	public static class CountBasedDebugStatementPerThread extends DebuggerStatement{
		
		/**
		 * Logging data gatherer per Thread. 
		 */
        private static ThreadLocal<Map<DebuggerStatement, Map<Object,StatementData>>> _loggingdataForCurrentThread =
                new ThreadLocal<Map<DebuggerStatement, Map<Object,StatementData>>>() {
                // Each thread gets its own map keyed by statement instance, so counts are kept
                // apart per thread and need no locking.
                @Override protected Map<DebuggerStatement, Map<Object,StatementData>> initialValue() {
                    return new HashMap<DebuggerStatement, Map<Object,StatementData>>();
                }
        };

        public CountBasedDebugStatementPerThread(){
        	this(1);
        }
        
        
        public CountBasedDebugStatementPerThread(int threshold){
        	// A negative threshold is ignored and 1 is kept.
        	if(threshold >= 0) _threshold = threshold;
        	// This registers the statement only for the constructing thread. Other threads create
        	// their map lazily in registerCall.
        	_loggingdataForCurrentThread.get().put(this, new HashMap<Object,StatementData>());
        }
		
		private long _threshold = 1;
		
		public LogResult registerCall(long timeTaken){
			return registerCall(timeTaken, NO_ID);
		}
		
		public LogResult registerCall(long timeTaken, Object identifier){
			// A threshold of 1 reports each call's own time without counting. A threshold of 0
			// never reports.
			if(_threshold == 1){
				return new LogResult(timeTaken);
			}
			if(_threshold == 0){
				return null;
			}
			
			Map<Object, StatementData> m = _loggingdataForCurrentThread.get().get(this);
			if(m == null){
				m = new HashMap<Object, StatementData>();
				_loggingdataForCurrentThread.get().put(this, m);
			}
			// All void identifiers share the NO_ID bucket.
			if(YFCCommon.isVoid(identifier)){
				identifier = NO_ID;
			}
			
			StatementData statData = m.get(identifier);
			if(statData == null){
				statData = new StatementData();
				m.put(identifier, statData);
			}
			statData.addCall(timeTaken);
			// With threshold 5, calls taking 2, 3, 4, 1 and 5 ms return 15 on the fifth call, and
			// counting restarts at 0.
			if(statData._count.get() == _threshold){
				// this statement was hit N times. Will use this statement to debug now. Resetting the state
				long totalTimeTaken = statData.reset();
				
				return new LogResult(totalTimeTaken);
			}
			
			return null;
		}
		
		
	}
	
	/**
	 * Class using which performance of a code block can be measured, by doing sampling.
	 * This will report the total time for every threshold number of hits of the code block
	 *  
	 */
	public static class CountBasedDebugStatement extends  DebuggerStatement{
		
		/**
		 * used when multiple threads hit the same registration. Will use this to get a consolidated view of the 
		 * statement. 
		 */
		private final StatementData consolidatedStatData;

		public CountBasedDebugStatement(){this(1);}
		
		/**
		 * 
		 * @param threshold - Measures time for threshold number of calls to registerCall(). 
		 * if <code>threshold</code> is 0, no logging will be done
		 */
		public CountBasedDebugStatement(int threshold){
			if(threshold >= 0) _threshold = threshold;
			
			consolidatedStatData = new StatementData();
		}
		
		private long _threshold = 1;
		
		public LogResult registerCall(long timeTaken, Object identifier){
			// This class keeps one consolidated count, so identifiers always throw.
			throw new RuntimeException("identifier not supported for " + this.getClass().getName());
		}

		/**
		 * 
		 * @param timeTaken
		 * @return a LogResult with the total time collected for <code>threshold</code> number of 
		 * calls to registerCall. If the call count has not reached threshold, returns null
		 */
		public LogResult registerCall(long timeTaken){
			if(_threshold == 1){
				return new LogResult(timeTaken);
			}
			if(_threshold == 0){
				return null;
			}
			
			Long totalTimeTakenAfterReset = null;
			
			
			// Adding and checking must be done together. Otherwise concurrent calls could push the
			// count past the threshold, and the equality check would never match again.
			synchronized(consolidatedStatData){
				consolidatedStatData.addCall(timeTaken);
				if(consolidatedStatData._count.get() == _threshold){
					// this statement was hit N times. Will use this statement to debug now. Resetting the state
					totalTimeTakenAfterReset = new Long(consolidatedStatData.reset());
				}
			}
			return totalTimeTakenAfterReset != null ? new LogResult(totalTimeTakenAfterReset) : null;
		}
		
	}
	
	public static class LogResult{
		private Long totalTimeTaken;
		private LogResult(Long totalTimeTaken){
			this.totalTimeTaken = totalTimeTaken;
		}
		public Long getTotalTime(){
			return totalTimeTaken;
		}
	}
	
	static class StatementData{
		/**
		 * -1 means the data has never been reset.
		 */
		AtomicLong _timeofLastReset = new AtomicLong(-1);
		
		/**
		 * number of times the statement hit after last reset
		 */
		AtomicLong _count = new AtomicLong(0);
		
		/**
		 * total time taken when the statement was hit
		 */
		AtomicLong _totalTimeTaken = new AtomicLong(0);

		void addCall(long timeTaken){
			_count.incrementAndGet();
			_totalTimeTaken.addAndGet(timeTaken);
		}
		
		
		/**
		 * 
		 * @return the total time taken before the reset.
		 */
		long reset(){
			_count.set(0);
			long totalTime = _totalTimeTaken.getAndSet(0);
			_timeofLastReset.set(System.currentTimeMillis());
			return totalTime;
		}
	}
}
