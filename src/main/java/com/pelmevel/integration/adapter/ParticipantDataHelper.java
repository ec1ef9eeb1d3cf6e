package com.pelmevel.integration.adapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Marks a routed copy of a message with the participant it goes to: a ParticipantData element
 * under the root with the document id, role key and organization key.
 */
public class ParticipantDataHelper {
	private final String documentId;
	private final String roleKey;
	private final String organizationKey;
	private final Document doc;

	public ParticipantDataHelper(String documentId, String roleKey, String organizationKey, Document doc) {
		this.documentId = documentId;
		this.roleKey = roleKey;
		this.organizationKey = organizationKey;
		this.doc = doc;
	}

	public void appendParticipantData() throws AdapterException {
		if (doc == null || doc.getDocumentElement() == null) {
			throw new AdapterException("No document to append participant data to");
		}
		Element e = doc.createElement("ParticipantData");
		e.setAttribute("DocumentId", documentId);
		e.setAttribute("RoleKey", roleKey);
		e.setAttribute("OrganizationKey", organizationKey);
		doc.getDocumentElement().appendChild(e);
	}
}
