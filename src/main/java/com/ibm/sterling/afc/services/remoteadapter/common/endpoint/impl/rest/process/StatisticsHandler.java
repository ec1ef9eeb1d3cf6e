/*
 * Forwards timing and outcome figures for remote calls to a statistics receiver held in a
 * Property, which is read again on each call, so an absent receiver turns reporting into a no-op.
 * The instance method reports one HTTP invocation and derives its success flag from the status
 * code through the inherited check. The static method reports completion of a Document-based call
 * with a flag supplied by the caller. Each method wraps its work in a named log timer that is
 * ended in a finally block.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.CallStageStatistics;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.w3c.dom.Document;

public class StatisticsHandler extends SuccessfulRestStatusValidator
{
	private static final YFCLogCategory _cat = YFCLogCategory.instance(StatisticsHandler.class);
	
	private final Property<? extends StatisticsReceiver<Document>, RuntimeException> statsReceiver;

	public StatisticsHandler(final Property<? extends StatisticsReceiver<Document>, RuntimeException> statsReceiver)
	{
		super(null);
		this.statsReceiver = statsReceiver;
	}

	/**
	 * Reports the remote invocation statistics to the receiver, if there is one.
	 */
	public void executeAfterInvocation(final TimedResponse input)
	{
		_cat.beginTimer("executeAfterInvocation");
		try
		{
			// A missing Property, a Property with no value, or a null input ends the call without
			// reporting.
			if(this.statsReceiver==null || this.statsReceiver.getValue()==null || input==null)
			{
				return;
			}

			// The caller does not supply a success flag; it is derived from the status code by the
			// inherited isSuccessStatus.
			this.statsReceiver.getValue().afterRemoteInvocationStage(new CallStageStatistics.DefaultCallStageStatistics<>(input.getOriginalRequestUri(), 
					input.invocationTimeMilliSec(), isSuccessStatus(input.getStatus()), input.getStatus(), input.getOriginalRequestMethod()));
		}
		finally
		{
			_cat.endTimer("executeAfterInvocation");
		}
	}

	/**
	 * Call on completion stat.
	 *
	 * @param statRecProp  the stat rec prop
	 * @param input        the input
	 * @param timeTakenMillis the time taken in millisecond
	 * @param isSuccess isSuccess
	 */
	public static void callOnCompletionStat( Property<? extends StatisticsReceiver<Document>,RuntimeException> statRecProp, Document input , 
			long timeTakenMillis , boolean isSuccess)
	{
		_cat.beginTimer("callOnCompletionStat");
		try
		{
			if(statRecProp==null || statRecProp.getValue()==null || input==null)
			{
				return;
			}

			// No status or method exists at this stage, so both are passed as null, and the
			// Document takes the place that the URI holds in per-invocation reports.
			statRecProp.getValue().afterCompletion(new CallStageStatistics.DefaultCallStageStatistics<Document>(input, timeTakenMillis , isSuccess, null,  null));
		}
		finally
		{
			_cat.endTimer("callOnCompletionStat");
		}
	}
}
