/*
 * Reads and writes cross-reference mappings for XML API calls. Each public method casts the
 * environment to a YFSContext and checks its mandatory attributes through required. Lookups reach
 * YFS_XREF through find, or through a where clause built in the method itself. The transform and
 * mapping calls annotate the caller's document and return that same document, while the value
 * rename builds a new XrefList. A missing attribute or a duplicate mapping fails with a YCP0046
 * YFCException.
 */
package com.pelmevel.interop.services.xref;

import com.pelmevel.shared.dbclasses.YFS_XrefDBHome;
import com.pelmevel.shared.dbi.YFS_Xref;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Cross references (table YFS_XREF): per cross reference name, a value of one system and the value
 * another system has for it.
 * <ul>
 * <li>executeXReferenceTransform: &lt;X XrefName FromSystem ToSystem&gt;&lt;Xref FromValue/&gt;...
 * sets ToValue on each Xref child whose value has a mapping (either way round); the others get
 * none.</li>
 * <li>modifyXReferenceMapping: each Xref (the root or its children) with XrefName, FromSystem,
 * FromValue, ToSystem, ToValue: Action Create (the default) adds the mapping and sets its XrefKey,
 * Delete removes it.</li>
 * <li>modifyXReferenceValue: &lt;Xref XrefName System Value NewValue/&gt; renames a value of the
 * system in every mapping of the name; returns the mappings changed.</li>
 * </ul>
 */
public class YIFXrefEngine {

    public Document executeXReferenceTransform(YFSEnvironment env, Document doc) {
        YFSContext ctx = (YFSContext) env;
        YFCElement root = YFCDocument.getDocumentFor(doc).getDocumentElement();
        String name = required(root, "XrefName");
        String from = required(root, "FromSystem");
        String to = required(root, "ToSystem");
        for (Iterator i = root.getChildren("Xref").iterator(); i.hasNext();) {
            YFCElement x = (YFCElement) i.next();
            String value = x.getAttribute("FromValue");
            // First looks for a mapping stored in the requested direction; on a hit, its TO_VALUE
            // is used and the loop moves on to the next child.
            YFS_Xref m = find(ctx, name, from, "FROM_VALUE", value, to);
            if (m != null) {
                x.setAttribute("ToValue", m.getTo_Value());
                continue;
            }
            // Otherwise tries the mapping stored the other way round and takes its FROM_VALUE.
            // Example: with FromSystem A, ToSystem B and value 7, a row from B to A mapping 3 to 7
            // yields ToValue 3.
            m = find(ctx, name, to, "TO_VALUE", value, from);
            if (m != null)
                x.setAttribute("ToValue", m.getFrom_Value());
        }
        return doc;
    }

    public Document modifyXReferenceMapping(YFSEnvironment env, Document doc) {
        YFSContext ctx = (YFSContext) env;
        YFCElement root = YFCDocument.getDocumentFor(doc).getDocumentElement();
        // A root named Xref is itself the single mapping; any other root is treated as a list, and
        // its Xref children are handled one by one in document order.
        if ("Xref".equals(root.getNodeName())) {
            modifyMapping(ctx, root);
        } else {
            for (Iterator i = root.getChildren("Xref").iterator(); i.hasNext();)
                modifyMapping(ctx, (YFCElement) i.next());
        }
        return doc;
    }

    private void modifyMapping(YFSContext ctx, YFCElement x) {
        String name = required(x, "XrefName");
        String from = required(x, "FromSystem");
        String fromValue = required(x, "FromValue");
        String to = required(x, "ToSystem");
        // The lookup runs before the Action check, so both branches share it. Delete removes only
        // a mapping stored in this exact direction, and it returns quietly when there is none.
        YFS_Xref m = find(ctx, name, from, "FROM_VALUE", fromValue, to);
        if ("Delete".equals(x.getAttribute("Action"))) {
            if (m != null)
                YFS_XrefDBHome.getInstance().delete(ctx, m);
            return;
        }
        // ToValue is required only when creating, so a Delete request may leave it out.
        String toValue = required(x, "ToValue");
        // Duplicates are matched on name, both systems and FromValue, so a different ToValue does
        // not make a new mapping.
        if (m != null) {
            YFCException ex = new YFCException("YCP0046");
            ex.setAttribute("Reason", "The mapping exists already");
            ex.setAttribute("XrefName", name);
            ex.setAttribute("FromValue", fromValue);
            throw ex;
        }
        m = YFS_Xref.newInstance(ctx);
        m.setXref_Name(name);
        m.setFrom_System(from);
        m.setFrom_Value(fromValue);
        m.setTo_System(to);
        m.setTo_Value(toValue);
        YFS_XrefDBHome.getInstance().insert(ctx, m);
        // The key is read after the insert and written back onto the input element, so the caller
        // gets it in the returned document.
        x.setAttribute("XrefKey", m.getXref_Key());
    }

    public Document modifyXReferenceValue(YFSEnvironment env, Document doc) {
        YFSContext ctx = (YFSContext) env;
        YFCElement in = YFCDocument.getDocumentFor(doc).getDocumentElement();
        String name = required(in, "XrefName");
        String system = required(in, "System");
        String value = required(in, "Value");
        String newValue = required(in, "NewValue");
        YFCDocument out = YFCDocument.createDocument("XrefList");
        // Both sides are searched because a value of the system can sit in either column: FROM
        // finds rows where the system is the source, TO finds rows where it is the target.
        for (String side : new String[] { "FROM", "TO" }) {
            PLTQueryBuilder qb = new PLTQueryBuilder();
            qb.appendString("XREF_NAME", "=", name).appendAND().appendString(side + "_SYSTEM", "=", system)
                    .appendAND().appendString(side + "_VALUE", "=", value);
            // No row limit is set here, unlike in find, so every matching mapping is renamed.
            List list = YFS_XrefDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
            for (Iterator i = list.iterator(); i.hasNext();) {
                YFS_Xref m = (YFS_Xref) i.next();
                if ("FROM".equals(side))
                    m.setFrom_Value(newValue);
                else
                    m.setTo_Value(newValue);
                YFS_XrefDBHome.getInstance().update(ctx, m);
                // Each updated row is reported with its values after the change.
                YFCElement x = out.getDocumentElement().createChild("Xref");
                x.setAttribute("XrefKey", m.getXref_Key());
                x.setAttribute("XrefName", name);
                x.setAttribute("FromSystem", m.getFrom_System());
                x.setAttribute("FromValue", m.getFrom_Value());
                x.setAttribute("ToSystem", m.getTo_System());
                x.setAttribute("ToValue", m.getTo_Value());
            }
        }
        return out.getDocument();
    }

    /** The mapping of the name between the two systems whose value column (FROM_VALUE or TO_VALUE) is the value. */
    private static YFS_Xref find(YFSContext ctx, String name, String from, String valueColumn, String value, String to) {
        PLTQueryBuilder qb = new PLTQueryBuilder();
        qb.appendString("XREF_NAME", "=", name).appendAND().appendString("FROM_SYSTEM", "=", from).appendAND()
                .appendString("TO_SYSTEM", "=", to).appendAND().appendString(valueColumn, "=", value);
        // Asks for a single row; when several rows match, the first one the query returns is used.
        List list = YFS_XrefDBHome.getInstance().listWithWhere(ctx, qb, 1);
        return list == null || list.isEmpty() ? null : (YFS_Xref) list.get(0);
    }

    private static String required(YFCElement e, String attr) {
        String v = e.getAttribute(attr);
        // isVoid rejects absent as well as empty values. The exception carries the attribute name,
        // so the caller can see which field was missing.
        if (YFCCommon.isVoid(v)) {
            YFCException ex = new YFCException("YCP0046");
            ex.setAttribute(attr, v);
            throw ex;
        }
        return v;
    }
}
