/*
 * Enriches the printer preference list data during init, after super.init has loaded it. It walks
 * the list root's children and stores a UserPrinterPreference element in the map. For each Device
 * under MasterData/Devices that has a Printer, it copies PrinterKey from printer to device and
 * DeviceId from device to printer. It then stamps that DeviceId onto every UserPrinterPreference
 * with the same PrinterKey. The form model is set only once the document has been enriched.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPGenericListBehavior;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Iterator;

public class PLTUserPrinterPreferenceBehavior extends YCPGenericListBehavior{
	
	private HashMap mapInitRefs = null;
	private YFCDocument outDoc = null;
	private YFCDocument inDoc = null;
	
	public void init(Object obj) throws YFCException {
		super.init(obj);
		mapInitRefs = new HashMap();
		YFCDocument initDoc = (YFCDocument) getListData();
		YFCElement listRootElem = initDoc.getDocumentElement();
		
		//Iterate the document and set the elements to the maps
		if(listRootElem != null) {
			Iterator iterListChildren = listRootElem.getChildren();
			
			YFCElement tempElem = null;
			while(iterListChildren.hasNext()) {
				tempElem = (YFCElement) iterListChildren.next();
				
				if(tempElem.getNodeName().equals("UserPrinterPreference")) {
					
					// The map holds a single entry under this key, so with several preferences the
					// last one seen replaces the earlier ones.
					mapInitRefs.put("UserPrinterPreference",tempElem);
				}
				else if (tempElem.getNodeName().equals("MasterData"))
				{
					YFCElement elemDevices = tempElem.getChildElement("Devices");
					if (elemDevices != null)
					{
						Iterator iterator = elemDevices.getChildren();
						while (iterator.hasNext())
						{
							YFCElement elemDevice = (YFCElement) iterator.next();
							if (elemDevice.getNodeName().equals("Device"))
							{
								YFCElement elemPrinter = elemDevice.getChildElement("Printer");
								if (elemPrinter != null)
								{
									elemDevice.setAttribute("PrinterKey", elemPrinter.getAttribute("PrinterKey"));
									elemPrinter.setAttribute("DeviceId", elemDevice.getAttribute("DeviceId"));
									// The preferences are rescanned for each device that has a
									// printer, so the work grows with devices times preferences.
									Iterator iteratorUPR = listRootElem.getChildren();
									while (iteratorUPR.hasNext())
									{
										YFCElement elemUserPR = (YFCElement) iteratorUPR.next();
										if (elemUserPR.getNodeName().equals("UserPrinterPreference"))
										{
											if (elemUserPR.getAttribute("PrinterKey").equals(elemDevice.getAttribute("PrinterKey")))
												elemUserPR.setAttribute("DeviceId", elemDevice.getAttribute("DeviceId"));
										}
									}
								}										
							}
						}
					}
				}
			}
		}
		setModel(this.getForm().getModel());
	}
}
