/*
 * Provides list, get, create, modify and delete operations over nine kinds of workflow
 * configuration records: Action, Condition, Condition_Variables, Event, Pipeline, Process_Type,
 * Queue, Status and Transaction. Each kind has two overloads of each operation, one taking DOM
 * documents and one taking XML strings. Each String overload parses its text into documents, calls
 * the Document overload, and turns the result back into text. Each Document overload casts the
 * environment to a YFSContext through getContext, works through that kind's singleton DB home, and
 * converts records to and from XML, using the output template's root element to shape returned
 * elements. The only shared state is the static log category, and exceptions raised while working
 * reach the caller as a YFSException whose message is an XML error string.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_ActionDBHome;
import com.pelmevel.shared.dbclasses.YFS_ConditionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Condition_VariablesDBHome;
import com.pelmevel.shared.dbclasses.YFS_EventDBHome;
import com.pelmevel.shared.dbclasses.YFS_PipelineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_QueueDBHome;
import com.pelmevel.shared.dbclasses.YFS_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Action;
import com.pelmevel.shared.dbi.YFS_Condition;
import com.pelmevel.shared.dbi.YFS_Condition_Variables;
import com.pelmevel.shared.dbi.YFS_Event;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Queue;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YCPWorkFlowConfig
{
    /**
     * Static logger shared by every method. The Document overloads begin and end a named timer on
     * it around their work, and each method checks verbose logging before building a parameter
     * string.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPWorkFlowConfig.class);
    
    /**
     * Casts the environment to YFSContext, which the DB homes and the record factories take. The
     * caller must pass an object that is a YFSContext at runtime. Otherwise a ClassCastException
     * is raised inside the calling method's try block and rethrown as a YFSException. Callers
     * invoke this once per DB call, so with verbose logging on, one request logs the environment
     * several times.
     */
    private YFSContext getContext(YFSEnvironment env)
    {
        cat.beginTimer("getContext");
        if (cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env));
        }
        return (YFSContext)env;
    }
    
	/**
	 * Lists the Action records that match the criteria in the input document's root element. Each
	 * record is rendered with the output template's root element, and all are placed under a new
	 * ActionList root. If the query yields three actions, the result is ActionList with three
	 * child elements in the order the list returns them. If none match, an empty ActionList is
	 * returned and no error is raised.
	 */
	public Document getActionList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getActionList");
		// The parameter string converts the environment and both documents to text, so it is built
		// only when verbose logging is enabled, which keeps that cost off normal calls.
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_ActionDBHome oHome = YFS_ActionDBHome.getInstance();
		  	// The Action home builds the where-clause node from the input root element, so the
		  	// home decides which attributes become filter terms. The next line turns that node
		  	// into a where clause with a fresh YFCQueryBuilder.
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // Integer.MAX_VALUE (2147483647) is passed as the row cap, so this method does not
            // limit how many actions come back.
            List oActionList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            // The ActionList element is appended straight to the empty document, so it becomes the
            // document element, and every rendered action is appended beneath it.
            YFCElement oXML = outDoc.createElement ("ActionList");
            outDoc.appendChild (oXML);
            YFCElement oActionXML;
			for(Iterator i = oActionList.iterator(); i.hasNext(); )
			{
				YFS_Action oAction  = (YFS_Action) i.next();
				// Each action renders itself into outDoc, so the element belongs to the output
				// document and can be appended to it. The template root element is passed to
				// getXML on every pass of the loop.
				oActionXML = oAction.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oActionXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			// Any exception from parsing, querying or rendering is wrapped, including a
			// YFSException. YFCException builds an XML description of it, and that XML string
			// becomes the message of the new YFSException.
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			// Ends the timer begun on entry, on both the return path and the exception path.
			cat.endTimer("getActionList");
        }
	}
	
	/**
	 * Text form of getActionList. It parses the criteria and the template from XML strings, calls
	 * the Document overload, and serializes the whole returned document, so the text contains the
	 * ActionList root and all its children.
	 */
	public String getActionList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getActionList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getActionList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			// The catch just above rethrows a YFSException from the delegate unchanged, so its XML
			// message is not wrapped twice. Only other exceptions reach this wrap, such as a
			// failure to parse either string.
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches one Action by the key in the input root element and renders it with the template
	 * root element into a fresh document. If no row matches, nothing is appended, and the returned
	 * document has no root element instead of raising an error.
	 */
	public Document getAction(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getAction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			// The template element is resolved before the lookup, so it is ready for the single
			// getXML call below.
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			// selectWithKey reads the key values from the input root element. The null check below
			// handles the case where no stored row matches.
			YFS_Action oAction = YFS_ActionDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			if(oAction != null)
			{
				YFCElement oOutActionElement = oAction.getXML(oOutDoc, oOutTemplateDocElement);
				// The rendered element becomes the document element, so the output holds at most
				// one Action.
				oOutDoc.appendChild((oOutActionElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getAction");
        }
	}
	
	/**
	 * Text form of getAction. Unlike the list form, it serializes the document element rather than
	 * the whole document, so the returned text is just the rendered Action element.
	 */
	public String getAction(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getAction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutActionDoc = getAction(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutActionDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Builds a new Action bound to the context, fills it from the input root element, and persists
	 * it with updateRecursive. Persisting must come after readXML, because before that step the
	 * instance holds none of the input values.
	 */
	public void createAction(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createAction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Action oAction = YFS_Action.newInstance (getContext(env));
            oAction.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            // modifyAction uses the same updateRecursive call. The two differ only in the object
            // they start from: a new instance here, and the stored row there.
            YFS_ActionDBHome.getInstance().updateRecursive (getContext(env),oAction);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createAction");
        }
	}
	
	/**
	 * Text form of createAction. It parses the XML string, delegates, and returns nothing on
	 * success.
	 */
	public void createAction(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createAction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createAction(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Updates an existing Action. It loads the stored row by the key in the input root element,
	 * applies the same element to it with readXML, and writes it back with updateRecursive.
	 * Because it starts from the stored row, any value that readXML does not overwrite keeps its
	 * stored value.
	 */
	public void modifyAction(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyAction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			// The input root element is used twice: here as the key for the lookup, and on the
			// next line as the source of new values.
			YFS_Action oAction = YFS_ActionDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oAction.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_ActionDBHome.getInstance().updateRecursive(getContext(env), oAction);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyAction");
        }
	}
	
	/**
	 * Text form of modifyAction. It parses and delegates, and failures arrive as YFSException
	 * either from the delegate or from the wrap below.
	 */
	public void modifyAction(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyAction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyAction(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes an Action in two steps: it loads the stored row by the key in the input root
	 * element, then hands that loaded object to the home's delete.
	 */
	public void deleteAction(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteAction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Action oAction = YFS_ActionDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_ActionDBHome.getInstance().delete(getContext(env), oAction);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteAction");
        }
	}
	
	/**
	 * Text form of deleteAction, which parses the XML string and delegates.
	 */
	public void deleteAction(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteAction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteAction(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Follows the same listing flow as actions, but through YFS_ConditionDBHome. Criteria from the
	 * input root element become a where clause, each matching condition is rendered with the
	 * template root element, and the results sit under a ConditionList root. A filter that matches
	 * two conditions gives ConditionList with two children, and a filter that matches none gives
	 * an empty ConditionList.
	 */
	public Document getConditionList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getConditionList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_ConditionDBHome oHome = YFS_ConditionDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // With a row cap of Integer.MAX_VALUE, only the where clause limits the result size.
            List oConditionList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            YFCElement oXML = outDoc.createElement ("ConditionList");
            outDoc.appendChild (oXML);
            YFCElement oConditionXML;
			// Uses a raw Iterator with a cast on each element, so every list entry must be a
			// YFS_Condition. Any other type would raise a ClassCastException, which is reported as
			// a YFSException.
			for(Iterator i = oConditionList.iterator(); i.hasNext(); )
			{
				YFS_Condition oCondition  = (YFS_Condition) i.next();
				oConditionXML = oCondition.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oConditionXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			// Wraps every failure in this method into a YFSException carrying YFCException's XML
			// rendering of the cause.
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getConditionList");
        }
	}
	
	/**
	 * Text form of getConditionList. It returns the full serialized document, root ConditionList
	 * included.
	 */
	public String getConditionList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getConditionList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getConditionList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches a single Condition by the key in the input root element. When no row matches, the
	 * returned document stays empty and has no root element.
	 */
	public Document getCondition(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getCondition");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_Condition oCondition = YFS_ConditionDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			if(oCondition != null)
			{
				// Renders the condition into oOutDoc with the template root element, so the
				// element can be attached to that document on the next line.
				YFCElement oOutConditionElement = oCondition.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutConditionElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getCondition");
        }
	}
	
	/**
	 * Text form of getCondition. It serializes only the document element of the result, not the
	 * whole document.
	 */
	public String getCondition(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getCondition");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutConditionDoc = getCondition(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutConditionDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates a Condition from a new instance: readXML copies the input root element's values onto
	 * it, then updateRecursive stores it.
	 */
	public void createCondition(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createCondition");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			// newInstance binds the record to this request's context before any values are read
			// into it.
			YFS_Condition oCondition = YFS_Condition.newInstance (getContext(env));
            oCondition.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_ConditionDBHome.getInstance().updateRecursive (getContext(env),oCondition);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createCondition");
        }
	}
	
	/**
	 * Text form of createCondition. A YFSException from the delegate passes through unchanged.
	 */
	public void createCondition(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createCondition");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createCondition(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Loads the stored Condition by key, applies the input root element with readXML, and saves it
	 * with updateRecursive. The lookup must come first so that the update starts from the stored
	 * state.
	 */
	public void modifyCondition(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyCondition");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Condition oCondition = YFS_ConditionDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oCondition.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_ConditionDBHome.getInstance().updateRecursive(getContext(env), oCondition);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyCondition");
        }
	}
	
	/**
	 * Text form of modifyCondition, which parses the XML string and delegates.
	 */
	public void modifyCondition(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyCondition");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyCondition(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Removes a Condition by loading it with the key in the input root element and passing the
	 * loaded record to the home's delete.
	 */
	public void deleteCondition(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteCondition");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			// The home receives the record as loaded, not one built from the input document.
			YFS_Condition oCondition = YFS_ConditionDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_ConditionDBHome.getInstance().delete(getContext(env), oCondition);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteCondition");
        }
	}
	
	/**
	 * Text form of deleteCondition; only errors outside the delegate, such as a parse failure, get
	 * a fresh wrap here.
	 */
	public void deleteCondition(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteCondition");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteCondition(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists YFS_Condition_Variables records through the same query-then-render flow and places
	 * them under a ConditionVariablesList root. Criteria come from the input root element, and
	 * each record's shape comes from the template root element.
	 */
	public Document getConditionVariablesList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getConditionVariablesList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_Condition_VariablesDBHome oHome = YFS_Condition_VariablesDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // This list query is bounded only by Integer.MAX_VALUE, so every match is loaded into
            // memory before rendering begins.
            List oConditionVariablesList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            // The root element name is fixed here, independent of anything in the input or
            // template documents.
            YFCElement oXML = outDoc.createElement ("ConditionVariablesList");
            outDoc.appendChild (oXML);
            YFCElement oConditionVariablesXML;
			for(Iterator i = oConditionVariablesList.iterator(); i.hasNext(); )
			{
				YFS_Condition_Variables oConditionVariables  = (YFS_Condition_Variables) i.next();
				// The template document is passed through YFCDocument.getDocumentFor again for
				// each record, then its root element is handed to getXML.
				oConditionVariablesXML = oConditionVariables.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oConditionVariablesXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getConditionVariablesList");
        }
	}
	
	/**
	 * Text form of getConditionVariablesList. It returns the whole serialized document with the
	 * ConditionVariablesList root.
	 */
	public String getConditionVariablesList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getConditionVariablesList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getConditionVariablesList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Looks up one YFS_Condition_Variables record by the key in the input root element and renders
	 * it with the template root element. If there is no match, the result is a document with no
	 * root element.
	 */
	public Document getConditionVariables(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getConditionVariables");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_Condition_Variables oConditionVariables = YFS_Condition_VariablesDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			// Only a found record is rendered and attached, so a miss produces an empty document
			// rather than an exception.
			if(oConditionVariables != null)
			{
				YFCElement oOutConditionVariablesElement = oConditionVariables.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutConditionVariablesElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getConditionVariables");
        }
	}
	
	/**
	 * Text form of getConditionVariables. It serializes the document element alone.
	 */
	public String getConditionVariables(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getConditionVariables");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutConditionVariablesDoc = getConditionVariables(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutConditionVariablesDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates a YFS_Condition_Variables record. newInstance binds it to the context, readXML
	 * copies in the input values, and updateRecursive stores it.
	 */
	public void createConditionVariables(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createConditionVariables");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Condition_Variables oConditionVariables = YFS_Condition_Variables.newInstance (getContext(env));
            oConditionVariables.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_Condition_VariablesDBHome.getInstance().updateRecursive (getContext(env),oConditionVariables);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createConditionVariables");
        }
	}
	
	/**
	 * Text form of createConditionVariables, which parses the XML string and delegates.
	 */
	public void createConditionVariables(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createConditionVariables");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createConditionVariables(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies a stored YFS_Condition_Variables record. The input root element supplies both the
	 * lookup key and the new values, which are applied to the loaded record before it is saved.
	 */
	public void modifyConditionVariables(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyConditionVariables");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Condition_Variables oConditionVariables = YFS_Condition_VariablesDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			// readXML is applied to the loaded record, not to a new instance, so stored values
			// that the input does not set are carried into the save.
			oConditionVariables.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_Condition_VariablesDBHome.getInstance().updateRecursive(getContext(env), oConditionVariables);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyConditionVariables");
        }
	}
	
	/**
	 * Text form of modifyConditionVariables, which parses the XML string and delegates.
	 */
	public void modifyConditionVariables(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyConditionVariables");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyConditionVariables(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes a YFS_Condition_Variables record by loading it with the key from the input and then
	 * passing that object to delete.
	 */
	public void deleteConditionVariables(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteConditionVariables");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Condition_Variables oConditionVariables = YFS_Condition_VariablesDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_Condition_VariablesDBHome.getInstance().delete(getContext(env), oConditionVariables);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteConditionVariables");
        }
	}
	
	/**
	 * Text form of deleteConditionVariables; failures from the delegate keep their original
	 * message.
	 */
	public void deleteConditionVariables(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteConditionVariables");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteConditionVariables(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists Event records that match the input root element's criteria, rendered with the template
	 * root element under an EventList root. If five events match, EventList holds five children.
	 * With no matches, EventList is still present but empty.
	 */
	public Document getEventList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getEventList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_EventDBHome oHome = YFS_EventDBHome.getInstance();
		  	// The Event home maps the input element to a query node, and the query builder on the
		  	// following line produces the where clause from it.
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            List oEventList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            // The EventList element is created from outDoc and appended to it as the document
            // element before any children are added.
            YFCElement oXML = outDoc.createElement ("EventList");
            outDoc.appendChild (oXML);
            YFCElement oEventXML;
			for(Iterator i = oEventList.iterator(); i.hasNext(); )
			{
				YFS_Event oEvent  = (YFS_Event) i.next();
				oEventXML = oEvent.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oEventXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			// Every exception, including a YFSException from the DB layer, is rewrapped with
			// YFCException's XML as the message.
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getEventList");
        }
	}
	
	/**
	 * Text form of getEventList. It parses both strings, delegates, and serializes the complete
	 * result document.
	 */
	public String getEventList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getEventList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getEventList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches one Event by the key in the input root element. The rendered element becomes the
	 * document element, and if nothing matches, the document is returned with no root.
	 */
	public Document getEvent(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getEvent");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			// The Event home reads the key values from the input root element, and a missing row
			// comes back as null, which is handled just below.
			YFS_Event oEvent = YFS_EventDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			if(oEvent != null)
			{
				YFCElement oOutEventElement = oEvent.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutEventElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getEvent");
        }
	}
	
	/**
	 * Text form of getEvent. It returns the string of the document element only.
	 */
	public String getEvent(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getEvent");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutEventDoc = getEvent(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutEventDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates an Event: a new context-bound instance is filled from the input root element and
	 * then persisted with updateRecursive.
	 */
	public void createEvent(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createEvent");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Event oEvent = YFS_Event.newInstance (getContext(env));
            oEvent.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_EventDBHome.getInstance().updateRecursive (getContext(env),oEvent);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createEvent");
        }
	}
	
	/**
	 * Text form of createEvent, which parses the XML string and delegates.
	 */
	public void createEvent(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createEvent");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createEvent(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies an Event by loading the stored row with the input root element as key, applying
	 * that element with readXML, and saving with updateRecursive. All three steps go through the
	 * same Event home and context.
	 */
	public void modifyEvent(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyEvent");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Event oEvent = YFS_EventDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oEvent.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_EventDBHome.getInstance().updateRecursive(getContext(env), oEvent);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyEvent");
        }
	}
	
	/**
	 * Text form of modifyEvent, which parses the XML string and delegates.
	 */
	public void modifyEvent(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyEvent");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyEvent(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes an Event: the stored row is loaded by key first, and the loaded object is what
	 * delete receives.
	 */
	public void deleteEvent(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteEvent");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Event oEvent = YFS_EventDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_EventDBHome.getInstance().delete(getContext(env), oEvent);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteEvent");
        }
	}
	
	/**
	 * Text form of deleteEvent, which parses the XML string and delegates.
	 */
	public void deleteEvent(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteEvent");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteEvent(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists Pipeline records matching the input root element's criteria and renders each with the
	 * template root element under a PipelineList root. Zero matches give an empty PipelineList,
	 * not an error.
	 */
	public Document getPipelineList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getPipelineList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_PipelineDBHome oHome = YFS_PipelineDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // The row cap of Integer.MAX_VALUE means every matching pipeline is fetched in one
            // call.
            List oPipelineList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            YFCElement oXML = outDoc.createElement ("PipelineList");
            outDoc.appendChild (oXML);
            YFCElement oPipelineXML;
			for(Iterator i = oPipelineList.iterator(); i.hasNext(); )
			{
				YFS_Pipeline oPipeline  = (YFS_Pipeline) i.next();
				// Rendering uses outDoc as the owner document, which lets the next line append the
				// element under PipelineList.
				oPipelineXML = oPipeline.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oPipelineXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getPipelineList");
        }
	}
	
	/**
	 * Text form of getPipelineList. Unlike most text forms here, it also ends its timer in a
	 * finally block, after the Document overload has begun and ended its own timer of the same
	 * name.
	 */
	public String getPipelineList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getPipelineList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
				
        try
        {
            Document outDoc =
            getPipelineList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
		finally
        {
			// Ends the getPipelineList timer begun on entry to this text overload, on both the
			// success path and the failure path.
			cat.endTimer("getPipelineList");
        }
    }
	

	/**
	 * Fetches one Pipeline by the key in the input root element and renders it with the template
	 * root element. With no matching row, the returned document has no root element.
	 */
	public Document getPipeline(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getPipeline");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			// The null check keeps a missing pipeline from reaching getXML, so a miss produces an
			// empty document.
			if(oPipeline != null)
			{
				YFCElement oOutPipelineElement = oPipeline.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutPipelineElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getPipeline");
        }
	}
	
	/**
	 * Text form of getPipeline. It serializes the document element and, like getPipelineList's
	 * text form, ends its timer in a finally block.
	 */
	public String getPipeline(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getPipeline");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutPipelineDoc = getPipeline(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutPipelineDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			// Ends the getPipeline timer of this text overload, whichever way the try block exits.
			cat.endTimer("getPipeline");
        }
    }

	/**
	 * Creates a Pipeline: newInstance binds it to the context, readXML copies the input root
	 * element's values, and updateRecursive persists the result.
	 */
	public void createPipeline(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createPipeline");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Pipeline oPipeline = YFS_Pipeline.newInstance (getContext(env));
            oPipeline.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_PipelineDBHome.getInstance().updateRecursive (getContext(env),oPipeline);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createPipeline");
        }
	}
	
	/**
	 * Text form of createPipeline, which parses the XML string and delegates.
	 */
	public void createPipeline(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createPipeline");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
        
	
        try { createPipeline(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies a Pipeline: it is loaded by the key in the input root element, updated from that
	 * element, and saved with updateRecursive.
	 */
	public void modifyPipeline(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyPipeline");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oPipeline.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_PipelineDBHome.getInstance().updateRecursive(getContext(env), oPipeline);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyPipeline");
        }
	}
	
	/**
	 * Text form of modifyPipeline, which parses the XML string and delegates.
	 */
	public void modifyPipeline(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyPipeline");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyPipeline(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes a Pipeline by loading it with the input key and passing the loaded object to the
	 * home's delete.
	 */
	public void deletePipeline(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deletePipeline");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_PipelineDBHome.getInstance().delete(getContext(env), oPipeline);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deletePipeline");
        }
	}
	
	/**
	 * Text form of deletePipeline, which parses the XML string and delegates.
	 */
	public void deletePipeline(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deletePipeline");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deletePipeline(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists YFS_Process_Type records through the Process_Type home and places them under a
	 * ProcessTypeList root. The input root element supplies the criteria, and the template root
	 * element shapes each record.
	 */
	public Document getProcessTypeList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getProcessTypeList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_Process_TypeDBHome oHome = YFS_Process_TypeDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // No practical cap on rows: Integer.MAX_VALUE is passed as the limit.
            List oProcessTypeList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            // The root element's name is ProcessTypeList, without the underscore used in the
            // record class name.
            YFCElement oXML = outDoc.createElement ("ProcessTypeList");
            outDoc.appendChild (oXML);
            YFCElement oProcessTypeXML;
			for(Iterator i = oProcessTypeList.iterator(); i.hasNext(); )
			{
				YFS_Process_Type oProcessType  = (YFS_Process_Type) i.next();
				oProcessTypeXML = oProcessType.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oProcessTypeXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getProcessTypeList");
        }
	}
	
	/**
	 * Text form of getProcessTypeList. It returns the whole serialized document.
	 */
	public String getProcessTypeList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getProcessTypeList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getProcessTypeList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches one YFS_Process_Type record by the key in the input root element. If the record is
	 * missing, the document is returned with no root element.
	 */
	public Document getProcessType(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getProcessType");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			if(oProcessType != null)
			{
				// The found record renders itself with the template root element into oOutDoc, and
				// that element becomes the document element.
				YFCElement oOutProcessTypeElement = oProcessType.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutProcessTypeElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getProcessType");
        }
	}
	
	/**
	 * Text form of getProcessType. It returns the document element's string only.
	 */
	public String getProcessType(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getProcessType");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutProcessTypeDoc = getProcessType(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutProcessTypeDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates a YFS_Process_Type record from the input root element and persists it with
	 * updateRecursive, the same call modifyProcessType uses.
	 */
	public void createProcessType(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createProcessType");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Process_Type oProcessType = YFS_Process_Type.newInstance (getContext(env));
            oProcessType.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_Process_TypeDBHome.getInstance().updateRecursive (getContext(env),oProcessType);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createProcessType");
        }
	}
	
	/**
	 * Text form of createProcessType, which parses the XML string and delegates.
	 */
	public void createProcessType(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createProcessType");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createProcessType(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies a YFS_Process_Type record. It is loaded by key, overlaid with the input root
	 * element's values, and saved, so the save starts from what is stored.
	 */
	public void modifyProcessType(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyProcessType");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oProcessType.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_Process_TypeDBHome.getInstance().updateRecursive(getContext(env), oProcessType);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyProcessType");
        }
	}
	
	/**
	 * Text form of modifyProcessType, which parses the XML string and delegates.
	 */
	public void modifyProcessType(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyProcessType");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyProcessType(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes a YFS_Process_Type record by first selecting it with the input key and then passing
	 * that record to delete.
	 */
	public void deleteProcessType(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteProcessType");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_Process_TypeDBHome.getInstance().delete(getContext(env), oProcessType);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteProcessType");
        }
	}
	
	/**
	 * Text form of deleteProcessType, which parses the XML string and delegates.
	 */
	public void deleteProcessType(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteProcessType");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteProcessType(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists Queue records matching the input root element's criteria, rendered with the template
	 * root element under a QueueList root. If four queues match, QueueList has four children in
	 * query order.
	 */
	public Document getQueueList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getQueueList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_QueueDBHome oHome = YFS_QueueDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // The row cap of Integer.MAX_VALUE leaves the number of queues returned up to the
            // where clause.
            List oQueueList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            YFCElement oXML = outDoc.createElement ("QueueList");
            outDoc.appendChild (oXML);
            YFCElement oQueueXML;
			for(Iterator i = oQueueList.iterator(); i.hasNext(); )
			{
				YFS_Queue oQueue  = (YFS_Queue) i.next();
				oQueueXML = oQueue.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oQueueXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			// Failures are reported as a YFSException whose message is the XML produced by
			// YFCException for the cause.
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getQueueList");
        }
	}
	
	/**
	 * Text form of getQueueList. It serializes the complete result document, QueueList root
	 * included.
	 */
	public String getQueueList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getQueueList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getQueueList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches one Queue by the key in the input root element. A miss returns a document with no
	 * root element.
	 */
	public Document getQueue(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getQueue");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			// The Queue home performs the keyed lookup, and the null check below separates found
			// from not found.
			YFS_Queue oQueue = YFS_QueueDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			if(oQueue != null)
			{
				YFCElement oOutQueueElement = oQueue.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutQueueElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getQueue");
        }
	}
	
	/**
	 * Text form of getQueue. It serializes only the document element.
	 */
	public String getQueue(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getQueue");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutQueueDoc = getQueue(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutQueueDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates a Queue: a new context-bound instance is filled from the input root element and
	 * stored with updateRecursive.
	 */
	public void createQueue(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createQueue");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Queue oQueue = YFS_Queue.newInstance (getContext(env));
            oQueue.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_QueueDBHome.getInstance().updateRecursive (getContext(env),oQueue);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createQueue");
        }
	}
	
	/**
	 * Text form of createQueue, which parses the XML string and delegates.
	 */
	public void createQueue(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createQueue");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
        
	
        try { createQueue(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies a Queue by loading it with the key from the input root element, applying that same
	 * element, and saving with updateRecursive.
	 */
	public void modifyQueue(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyQueue");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Queue oQueue = YFS_QueueDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oQueue.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_QueueDBHome.getInstance().updateRecursive(getContext(env), oQueue);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyQueue");
        }
	}
	
	/**
	 * Text form of modifyQueue, which parses the XML string and delegates.
	 */
	public void modifyQueue(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyQueue");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyQueue(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes a Queue, loading the stored record by key first so that delete receives the record
	 * as stored.
	 */
	public void deleteQueue(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteQueue");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Queue oQueue = YFS_QueueDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_QueueDBHome.getInstance().delete(getContext(env), oQueue);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteQueue");
        }
	}
	
	/**
	 * Text form of deleteQueue, which parses the XML string and delegates.
	 */
	public void deleteQueue(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteQueue");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteQueue(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists Status records matching the input criteria under a StatusList root, each rendered with
	 * the template root element. An empty match set gives an empty StatusList.
	 */
	public Document getStatusList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getStatusList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_StatusDBHome oHome = YFS_StatusDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // Integer.MAX_VALUE as the row cap means all matching statuses are loaded before any
            // is rendered.
            List oStatusList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            YFCElement oXML = outDoc.createElement ("StatusList");
            outDoc.appendChild (oXML);
            YFCElement oStatusXML;
			for(Iterator i = oStatusList.iterator(); i.hasNext(); )
			{
				YFS_Status oStatus  = (YFS_Status) i.next();
				// Each status is rendered into outDoc with the template root element and then
				// appended under StatusList.
				oStatusXML = oStatus.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oStatusXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getStatusList");
        }
	}
	
	/**
	 * Text form of getStatusList. It returns the full serialized document.
	 */
	public String getStatusList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getStatusList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getStatusList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches one Status by the key in the input root element. With no match, the document has no
	 * root element.
	 */
	public Document getStatus(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getStatus");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_Status oStatus = YFS_StatusDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			// Rendering happens only when a status was found, so an unmatched key gives back an
			// empty document.
			if(oStatus != null)
			{
				YFCElement oOutStatusElement = oStatus.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutStatusElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getStatus");
        }
	}
	
	/**
	 * Text form of getStatus. It returns the document element's string.
	 */
	public String getStatus(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getStatus");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutStatusDoc = getStatus(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutStatusDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates a Status: newInstance with the context, readXML from the input root element, then
	 * updateRecursive to persist.
	 */
	public void createStatus(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createStatus");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Status oStatus = YFS_Status.newInstance (getContext(env));
            oStatus.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_StatusDBHome.getInstance().updateRecursive (getContext(env),oStatus);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createStatus");
        }
	}
	
	/**
	 * Text form of createStatus, which parses the XML string and delegates.
	 */
	public void createStatus(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createStatus");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createStatus(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies a Status: the stored row is loaded by the input key, overlaid with the input
	 * values, and written back.
	 */
	public void modifyStatus(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyStatus");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Status oStatus = YFS_StatusDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oStatus.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_StatusDBHome.getInstance().updateRecursive(getContext(env), oStatus);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyStatus");
        }
	}
	
	/**
	 * Text form of modifyStatus, which parses the XML string and delegates.
	 */
	public void modifyStatus(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyStatus");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyStatus(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes a Status by loading it with the key in the input root element and passing the loaded
	 * object to delete.
	 */
	public void deleteStatus(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteStatus");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Status oStatus = YFS_StatusDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_StatusDBHome.getInstance().delete(getContext(env), oStatus);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteStatus");
        }
	}
	
	/**
	 * Text form of deleteStatus, which parses the XML string and delegates.
	 */
	public void deleteStatus(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteStatus");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteStatus(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	
	/**
	 * Lists Transaction records through the Transaction home and places them under a
	 * TransactionList root. Criteria come from the input root element, and each element is shaped
	 * by the template root element. If two transactions match, TransactionList holds two children.
	 */
	public Document getTransactionList(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getTransactionList");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+
                        YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFS_TransactionDBHome oHome = YFS_TransactionDBHome.getInstance();
		  	YFCQueryBuilder.EntityNode oQueryNode =
            oHome.getWhereClauseNode (getContext(oEnv),YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
            // Integer.MAX_VALUE as the limit leaves the row count to the query's where clause.
            List oTransactionList = oHome.listWithWhere (getContext(oEnv),new YFCQueryBuilder().getWhereClause (oQueryNode),Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument ();
            YFCElement oXML = outDoc.createElement ("TransactionList");
            outDoc.appendChild (oXML);
            YFCElement oTransactionXML;
			for(Iterator i = oTransactionList.iterator(); i.hasNext(); )
			{
				YFS_Transaction oTransaction  = (YFS_Transaction) i.next();
				oTransactionXML = oTransaction.getXML (outDoc, YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement());
                oXML.appendChild (oTransactionXML);
			}
			return (outDoc.getDocument());
		}
		catch(Exception ex)
		{
			// Like every Document overload here, this one wraps the cause's YFCException XML into
			// a new YFSException.
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getTransactionList");
        }
	}
	
	/**
	 * Text form of getTransactionList. It returns the complete serialized document.
	 */
	public String getTransactionList(YFSEnvironment oEnv,String inXML, String oOutputTemplateXML) throws YFSException
    {
		cat.beginTimer("getTransactionList");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+inXML+":"+oOutputTemplateXML);
        }
		
        try
        {
            Document outDoc =
            getTransactionList(oEnv,YFCDocument.getDocumentFor(inXML).getDocument(), YFCDocument.getDocumentFor(oOutputTemplateXML).getDocument());
            return (YFCDocument.getDocumentFor (outDoc).getString());
        }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
	

	/**
	 * Fetches one Transaction by the key in the input root element and renders it with the
	 * template root element. A miss yields a document with no root element.
	 */
	public Document getTransaction(YFSEnvironment oEnv,Document oInDoc, Document oOutTemplateDoc) throws YFSException
	{
		cat.beginTimer("getTransaction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+YFCLogUtil.toString(oInDoc)+":"+YFCLogUtil.toString(oOutTemplateDoc));
		}
		
		try
		{
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithKey(getContext(oEnv), YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			// Only a found transaction is rendered and made the document element.
			if(oTransaction != null)
			{
				YFCElement oOutTransactionElement = oTransaction.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild((oOutTransactionElement));
			}
			return (oOutDoc.getDocument());
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("getTransaction");
        }
	}
	
	/**
	 * Text form of getTransaction. It returns just the document element as text.
	 */
	public String getTransaction(YFSEnvironment oEnv,String oInXML, String oOutTemplateXML) throws YFSException
    {
		cat.beginTimer("getTransaction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+oInXML+":"+oOutTemplateXML);
        }
       
		try
		{
			Document oOutTransactionDoc = getTransaction(oEnv,YFCDocument.getDocumentFor(oInXML).getDocument(), YFCDocument.getDocumentFor(oOutTemplateXML).getDocument());
			return (YFCDocument.getDocumentFor (oOutTransactionDoc).getDocumentElement().getString());
		}
        catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Creates a Transaction: a new context-bound instance takes its values from the input root
	 * element and is then persisted with updateRecursive.
	 */
	public void createTransaction(YFSEnvironment env,Document inDoc)throws YFSException
	{
		cat.beginTimer("createTransaction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Transaction oTransaction = YFS_Transaction.newInstance (getContext(env));
            oTransaction.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
            YFS_TransactionDBHome.getInstance().updateRecursive (getContext(env),oTransaction);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("createTransaction");
        }
	}
	
	/**
	 * Text form of createTransaction, which parses the XML string and delegates.
	 */
	public void createTransaction(YFSEnvironment env,String inXML)throws YFSException
    {
		cat.beginTimer("createTransaction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+inXML);
		}
		
        try { createTransaction(env, YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Modifies a Transaction by loading it with the key in the input root element, applying that
	 * element with readXML, and saving it through updateRecursive, in that order.
	 */
	public void modifyTransaction(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("modifyTransaction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			oTransaction.readXML (YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_TransactionDBHome.getInstance().updateRecursive(getContext(env), oTransaction);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("modifyTransaction");
        }
	}
	
	/**
	 * Text form of modifyTransaction, which parses the XML string and delegates.
	 */
	public void modifyTransaction(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("modifyTransaction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { modifyTransaction(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }

	/**
	 * Deletes a Transaction: the stored record is selected by key, and that loaded object is
	 * passed to the home's delete.
	 */
	public void deleteTransaction(YFSEnvironment env,Document inDoc) throws YFSException
	{
		cat.beginTimer("deleteTransaction");
		if(cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		
		try
		{
			YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithKey(getContext(env), YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_TransactionDBHome.getInstance().delete(getContext(env), oTransaction);
		}
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
        finally
        {
			cat.endTimer("deleteTransaction");
        }
	}
	
	/**
	 * Text form of deleteTransaction. It parses and delegates, rethrowing the delegate's
	 * YFSException as is.
	 */
	public void deleteTransaction(YFSEnvironment env,String inXML) throws YFSException
    {
		cat.beginTimer("deleteTransaction");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+
                        inXML);
        }
	
        try { deleteTransaction(env,YFCDocument.getDocumentFor(inXML).getDocument()); }
	    catch(YFSException yex) { throw yex; }
		catch(Exception ex)
		{
			throw new YFSException(new YFCException(ex).getXML().getString());
		}
    }
}
