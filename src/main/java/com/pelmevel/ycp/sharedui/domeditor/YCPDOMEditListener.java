/*
 * Callback contract for reporting added, removed and changed nodes and a replaced whole document,
 * each call carrying a tabID string.
 */
package com.pelmevel.ycp.sharedui.domeditor;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface YCPDOMEditListener
{
  void onNodeAddition(String tabID,Node xmlNode);
  void onNodeRemoval(String tabID,Node xmlNode);
  void onNodeChange(String tabID,Node xmlNode);
  void onDocumentChange(String tabID,Document xmlRoot);
}
