/*
 * Routes one input message to several configured service flows. For each role entry, in the order
 * they were added, execute finds the role's document record by document id and role key, then
 * reads an organization key out of the input at the role's path. It uses that key to find the
 * organization's document record and its flow. That flow runs through the local API on a private
 * copy of the input that carries participant data. The message itself goes back unchanged, apart
 * from parsing, and send then passes it to the next component if one is set.
 */
package com.pelmevel.interop.services.flowcomponents;

import com.pelmevel.integration.adapter.AdapterException;
import com.pelmevel.integration.adapter.ParticipantDataHelper;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.shared.dbclasses.YFS_Org_DocumentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Role_DocumentDBHome;
import com.pelmevel.shared.dbi.YFS_Org_Document;
import com.pelmevel.shared.dbi.YFS_Role_Document;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

public class RouterFlowComponent implements FlowComponent {

	/**
	 * Component that send forwards the result to; when null, send returns the result itself.
	 */
	private FlowComponent _next;
	private String _documentId;
	/**
	 * Routing targets, kept in the order addRole was called; execute walks them in that order.
	 */
	private List _roleList = new Vector();
	private static YFCLogCategory cat =
		YFCLogCategory.instance(RouterFlowComponent.class);

	/**
	 * No duplicate check is made, so adding the same role name twice routes to it twice.
	 */
	public void addRole(String name, String value) {
		Roles r = new Roles(name, value);
		_roleList.add(r);
	}

	public String getDocumentId() {
		return _documentId;
	}

	public void setDocumentId(String docId) {
		_documentId = docId;
	}

	public FlowComponent getNextComponent() {
		return _next;
	}

	public ServiceMessage execute(YFSEnvironment env, ServiceMessage msg)
		throws YFSException {
		// The input can arrive as a DOM or as raw XML text; the DOM is preferred when both are
		// present.
		Document doc = msg.getXMLDoc();
		YFCDocument inDoc = null;
		if (doc != null) {
			inDoc = YFCDocument.getDocumentFor(msg.getXMLDoc());
		} else {
			String xmlData = msg.getXMLData();
			if (YFCCommon.isVoid(xmlData)) {
				throw new YFSException(
					(new YFCException("Input XMLData for XslFlowComponent is Null"))
						.getXMLErrorBuf());
			}
			try {
				inDoc = YFCDocument.parse(xmlData);
				// The parsed DOM is stored back on the message, so the returned message and later
				// components reuse it instead of parsing again.
				msg.setXMLDoc(inDoc.getDocument());
			} catch (Exception e) {
				throw new YFSException(new YFCException(e).getXMLErrorBuf());
			}
		}
		if (YFCLogUtil.isVerboseEnabled())
			cat.verbose(
				"Input XML to RouterFlowComponent is: " + inDoc.getString());

		try {
			String flowName = null;
			// With no roles added the loop does nothing and the message is returned as it came in.
			Iterator it = _roleList.iterator();
			while (it.hasNext()) {
				Roles r = (Roles) it.next();
				String roleKey = r.getName();
				String xmlPath = r.getValue();

				PLTQueryBuilder pltQueryBuilder = null;
				pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
				// First lookup: the role document row for this component's document id and the
				// current role key.
				pltQueryBuilder.appendString(
					"DOCUMENT_ID",
					"=",
					_documentId);
				pltQueryBuilder.appendAND();
				pltQueryBuilder.appendString(
					"ROLE_KEY",
					"=",
					roleKey);
				PLTQueryBuilderHelper.log(
					"OLD where clause ="
						+ "WHERE "
						+ "DOCUMENT_ID"
						+ " = '"
						+ YFCEntityDBHome.fixDBString(_documentId)
						+ "' AND "
						+ "ROLE_KEY"
						+ " = '"
						+ YFCEntityDBHome.fixDBString(roleKey)
						+ "'");

				YFS_Role_Document roleDocument =
					YFS_Role_DocumentDBHome
						.getInstance()
						.selectWithWhere((YFSContext) env, pltQueryBuilder);

				// A missing row stops routing for this and all later roles. Flows already started
				// for earlier roles have still been run.
				if (roleDocument == null) {
					throw new YFSException(
						(new YFCException(
							"Could not route Message: "
								+ " YFS_Role_Document record not found for DOCUMENT_ID: "
								+ _documentId
								+ " AND ROLE_KEY: "
								+ roleKey))
							.getXMLErrorBuf());
				}
				// This key links the role document to the organization document rows queried
				// below.
				String roleDocKey = roleDocument.getRole_Document_Key();
				XMLPeon xmlPeon = new XMLPeon(xmlPath);
				xmlPeon.setCreateNodes(false);
				// The role's value is a path into the input that yields the organization key. Node
				// creation is switched off, and a null result ends routing with an error.
				String orgKey = xmlPeon.getValue(inDoc.getDocumentElement());
				if (orgKey == null) {
					throw new YFSException(
						(new YFCException(
							"Could not route Message: "
								+ " ORGANIZATION_KEY not found at: "
								+ xmlPath
								+ " in the input document"
								+ " for RouterFlowComponent"))
							.getXMLErrorBuf());
				}
				PLTQueryBuilder pltQryBuilder = null;
				pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
				pltQryBuilder.appendString(
					"ROLE_DOCUMENT_KEY", "=", roleDocKey);
				pltQryBuilder.appendAND();
				pltQryBuilder.appendString(
					"ORGANIZATION_KEY", "=", orgKey);

				PLTQueryBuilderHelper.log(
					"OLD where clause ="
						+ "Where "
						+ "ROLE_DOCUMENT_KEY"
						+ " = '"
						+ YFCEntityDBHome.fixDBString(roleDocKey)
						+ "'"
						+ "  AND "
						+ "ORGANIZATION_KEY"
						+ " = '"
						+ YFCEntityDBHome.fixDBString(orgKey)
						+ "'");

				// Second lookup: the organization document row for this role document and
				// organization key. It must exist and must have a flow configured.
				YFS_Org_Document orgDocument =
					YFS_Org_DocumentDBHome
						.getInstance()
						.selectWithWhere((YFSContext) env, pltQryBuilder);
				if (orgDocument == null) {
					throw new YFSException(
						(new YFCException(
							"Could not route Message:"
								+ " YFS_ORG_Document record not found for Document Name: "
								+ roleDocument.getDocument_Name()
								+ " AND ORGANIZATION_KEY: "
								+ orgKey))
							.getXMLErrorBuf());
				}
				if (orgDocument.getFlow() == null) {
					throw new YFSException(
						(new YFCException(
							"Could not route Message:"
								+ " Service is not configured for Document Name: "
								+ roleDocument.getDocument_Name()
								+ " AND Organization Name: "
								+ orgKey))
							.getXMLErrorBuf());
				}
				flowName = orgDocument.getFlow().getFlowName();

				// The input is copied by serializing it to a string and parsing that string again.
				// The participant data added below goes only into this copy, so neither the shared
				// input nor the copies made for other roles get it.
				YFCDocument inDocClone =
					YFCDocument.getDocumentFor(inDoc.getString());

				ParticipantDataHelper participant =
					new ParticipantDataHelper(
						_documentId,
						roleKey,
						orgKey,
						inDocClone.getDocument());
				participant.appendParticipantData();

				YIFApi api = YIFClientFactory.getInstance().getLocalApi();
				// Each role's flow gets its own copy and runs in turn. Their outputs are not
				// collected.
				api.executeFlow(env, flowName, inDocClone.getDocument());

			}
			return msg;

		} catch (YIFClientCreationException e) {
			throw new YFSException((new YFCException(e)).getXMLErrorBuf());
		} catch (RemoteException e) {
			throw new YFSException((new YFCException(e)).getXMLErrorBuf());
		} catch (AdapterException e) {
			throw new YFSException((new YFCException(e)).getXMLErrorBuf());
		}
	}
	public void addNextComponent(FlowComponent nComp) {
		_next = nComp;
	}

	public ServiceMessage send(YFSEnvironment env, ServiceMessage inMsg)
		throws YFSException {
		// The next component receives the same message object that execute returned.
		ServiceMessage outMsg = execute(env, inMsg);
		if (_next != null)
			return _next.send(env, outMsg);
		return outMsg;
	}

	public String toString() {
		return "RouterFlowComponent";
	}

	/**
	 * One routing entry: the name is the role key used in the role document lookup, and the value
	 * is the path used to read the organization key from the input.
	 */
	public class Roles {
		String _name;
		String _value;

		public Roles(String name, String value) {
			_name = name;
			_value = value;
		}

		public String getName() {
			return _name;
		}
		public void setName(String n) {
			_name = n;
		}

		public String getValue() {
			return _value;
		}

		public void setValue(String v) {
			_value = v;
		}
	}

}
