package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.ui.screens.forms.YCPSubscriptionPanel;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;

/**
 * Moves elements between two tables. The left table shows the children of fullListElement and the
 * right table shows the children of subscribedListElement. Both lists are edited in place, so each
 * move changes the documents the tables are bound to.
 */
public class YCPSubscriptionPanelBehavior extends YFCBehavior {

    private YCPSubscriptionPanel myForm = null;
    private YFCElement subscribedListElement = null;
    private YFCElement fullListElement = null;
    private YCPUIScreenManager screenMngr = null;
    /**
     * True only until the first setData call completes. The frame's form count is therefore
     * decremented at most once per behavior.
     */
    private boolean setDataCount = true;

    public YCPSubscriptionPanelBehavior() {
        super();
    }

    @Override
    public void init(Object args) {
        // Set member variables, so they don't have to be explicitly passed
        // everywhere
        myForm = (YCPSubscriptionPanel) getForm();
        screenMngr = new YCPUIScreenManager(getForm());

        // Extract the elements passed in
        Map inMap = (HashMap) args;

        subscribedListElement = (YFCElement) inMap.get("subscribedListElement");
        YFCElement masterFullListElement = (YFCElement) inMap.get("fullListElement");

        // Insure that the temporary SubscriptionFullList element doesn't
        // already exist.
        fullListElement = (YFCElement) masterFullListElement.getChildElement("SubscriptionFullList");
        // Removing any earlier SubscriptionFullList means exactly one exists after init, holding
        // only this run's copies.
        if (!YFCObject.isNull(fullListElement)) {
            masterFullListElement.removeChild(fullListElement);
        }

        // Re-create the element, full list element
        fullListElement = (YFCElement) masterFullListElement.createChild("SubscriptionFullList");

        // Process the full list elements, and grab only the specific children
        // nodes that we need (based off the screen scenario).
        Iterator childNodesIterator = masterFullListElement.getChildren();
        // The SubscriptionFullList created above is itself a child of masterFullListElement. It is
        // skipped only because its name differs from the full list child tag.
        while (childNodesIterator.hasNext()) {
        	YFCNode tempNode = (YFCNode) childNodesIterator.next();
        	// Another quick check to make sure we are just getting the specific node we want.
            if (YFCObject.equals(screenMngr.getSubscriptionFullListChildTag(), tempNode.getNodeName())) {
                // Deep clones are used, so removing entries from the working list later leaves the
                // originals under masterFullListElement untouched.
                YFCNode newNode = tempNode.cloneNode(true);
                YFCElement newElement = (YFCElement) newNode;
                fullListElement.appendChild(newElement);
            }
        }

        // The extra column is to check for the performReset of the Scenario
        subscribedListElement.setAttribute("Reset", resetList());

        // Writes all of the fully refreshed lists to the GUI
        try {
            // invokeAndWait blocks, so init returns only after setData has run on the Swing
            // thread. It must not be called on that thread, where invokeAndWait throws an Error.
            // Any failure, including interruption, is rethrown as a YFCException.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    setData();
                }
            });
        } catch (Exception ex) {
            throw new YFCException(ex);
        }
    }

    /**
     * Allows the subscription screen to dictate if the "SyncSubscriptions" API
     * should replace all of the users with the newly subscribed items
     * 
     * @return boolean. TRUE: all users will be replaced. FALSE: The caculation
     *         of difference will be done to determine which users need to be
     *         removed
     */
    protected boolean resetList() {
        return true;
    }

    /**
     * Finalizes and send user back to the screen enclosing the Subscription
     * Panel.
     */
    public void setData() {

        // Remove the subscribed elements from the full user list, and list to
        // display to the user.
        removeSubscribedElementsFromFullList();

        // Set my listener and look and feel
        setTableProperties();

        // Binds the form to the respective tables.
        bindTables();

        // Re-binds the form, so that the subscribed List is readded
        myForm.setModel(subscribedListElement.getOwnerDocument().getDocumentElement());
                
        // in All forms loaded for every loaded action, decrement form count by one and print message in StatusBar of each form
        // if the count is "0" that means all forms loaded
        checkAllFormsLoaded(setDataCount);
        // Later setData calls can still show the all-loaded message, but they never decrement the
        // count again.
        setDataCount = false;
    }

    /**
     * Removes all of the UserList elements from the FullList, if it is
     * subscribed. Otherwise, these elements are added to the subscription list
     * so all of the elements with SubscribedTo='N' are in the fullList
     */
    private void removeSubscribedElementsFromFullList() {

        // Process through the full user list
        Iterator fullUserElemIter = fullListElement.getChildren();

        // First pass: each full-list element whose primary key appears in the subscribed list
        // gives its attributes to that subscribed element. It is then dropped from the full list,
        // and the subscribed element is marked SubscriptionFound=Y. Cost grows as full size times
        // subscribed size.
        while (fullUserElemIter.hasNext()) {
            YFCNode node = (YFCNode) fullUserElemIter.next();
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            YFCElement userElem = (YFCElement) node;

            // Lockid is stripped before the copy below, so subscribed elements never receive it
            // from the full list.
            userElem.removeAttribute("Lockid");

            // For each user in the full user list, try to locate the user in
            // the subscribed list.
            Iterator subUserElemIter = subscribedListElement.getChildren();

            while (subUserElemIter.hasNext()) {

                Object o = subUserElemIter.next();
                YFCNode tempNode = (YFCNode) o;
                if (tempNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                YFCElement subElem = (YFCElement) tempNode;

                // The user is located in the subList, so that User is
                // subscribed
                if (isElementSubscribed(subElem, userElem)) {

                    // Copy the attributes of the full list element onto the
                    // subscribed element.
                    subElem.setAttributes(userElem.getAttributes());

                    // Remove the user from the full List
                    fullListElement.removeChild(userElem);

                    // Indicate that this subscription was found.
                    subElem.setAttribute("SubscriptionFound", "Y");
                    // Only the first subscribed element with a matching key is updated. Later
                    // duplicates stay unmarked.
                    break;
                }
            }
        }

        // Second pass handles subscribed elements with no full-list match. If the tag is not the
        // subscribed child tag, the element is removed only when the full list child tag is
        // UserGroupList and is kept otherwise. If the tag matches, the element takes its
        // attributes from a nested UserGroup child, without Lockid.
        Iterator subUserElemIter = subscribedListElement.getChildren();
        while (subUserElemIter.hasNext()) {

            YFCElement subElem = (YFCElement) subUserElemIter.next();
            if (!YFCObject.equals(subElem.getAttribute("SubscriptionFound"), "Y")) {
                if (!YFCObject.equals(subElem.getNodeName(), screenMngr.getSubscriptionSubscribedChildTag())) {
                    if (YFCObject.equals(screenMngr.getSubscriptionFullListChildTag(), "UserGroupList")) {
                        // Removing the forms that were part of the old
                        // "SubscriptionSubscribedTo" list. Almost like a reset
                        subscribedListElement.removeChild(subElem);
                    }
                    continue;
                }

                YFCElement childElem = subElem.getChildElement("UserGroup");
                if (!YFCObject.isVoid(childElem)) {
                    childElem.removeAttribute("Lockid");
                    // copy all the attributes from actual child element to the elements of SubscriptionSubscribedTo list
                    subElem.setAttributes(childElem.getAttributes());
                }
            }
        }
    }

    /**
     * Method checks to see if the user is a subscribed user
     */
    public boolean isElementSubscribed(YFCElement subElem, YFCElement userElem) {

        // Only the attribute named by getPrimaryKeyAttribute is compared; all other attributes are
        // ignored.
        return YFCObject.equals(subElem.getAttribute(screenMngr.getPrimaryKeyAttribute()), userElem.getAttribute(screenMngr.getPrimaryKeyAttribute()));
    }

    /**
     * Binds the respective tables (subscribed and full lists) with custom
     * columns that are defined in the Scenario class.
     */
    private void bindTables() {

        // For a subscribed prefix "A" and child tag "B" this yields "A;ChildTag=B". For a full
        // list prefix "P" and child tag "U" it yields "P/SubscriptionFullList;ChildTag=U", which
        // points at the element built in init.
        String subscribedNamePrefix =
                screenMngr.getSubscriptionSubscribedNamePrefix() + ";" + "ChildTag=" + screenMngr.getSubscriptionSubscribedChildTag();

        myForm.tblRight.setName(subscribedNamePrefix);
        // reapplyFilter and getTableSelectedElements cast this model to YFCXMLTableModel, so the
        // returned model must be one.
        myForm.tblRight.setModel(screenMngr.getSubscriptionTableModel());

        String fullListNamePrefix =
                screenMngr.getSubscriptionFullListNamePrefix() + "/" + "SubscriptionFullList;" + "ChildTag="
                        + screenMngr.getSubscriptionFullListChildTag();

        myForm.tblLeft.setName(fullListNamePrefix);
        myForm.tblLeft.setModel(screenMngr.getSubscriptionTableModel());
    }

    /**
     * True if we intend to append all child nodes of the user when
     * subscribing.
     * 
     * @return
     */
    protected boolean importChildNodes() {

        return false;
    }

    /**
     * Method called to move the object to the right table (left to right).
     * 
     * @param inElement
     */
    protected void subscribeElement(YFCElement inElement) {

        // The copy is created with the subscribed child tag, so a moved element changes from the
        // full-list tag to the subscribed tag. Attributes are read from inElement before it is
        // removed. Children are copied only when importChildNodes returns true.
        YFCElement newElement = subscribedListElement.createChild(screenMngr.getSubscriptionSubscribedChildTag());
        newElement.setAttributes(inElement.getAttributes());

        if (importChildNodes()) {
            Iterator iterChildren = inElement.getChildren();
            while (iterChildren.hasNext()) {
                YFCElement childElement = (YFCElement) iterChildren.next();
                newElement.importNode(childElement.cloneNode(true));
            }
        }

        // Remove the user from the full user list
        fullListElement.removeChild(inElement);

        // If there is a filter being used, reapply so that the element being
        // added
        // will be displayed with the sorting order of the table.
        reapplyFilter();
    }

    /**
     * Method called to move the object back to the left table (right to left).
     * This is the opposite of the subscribeElement method.
     * 
     * @param inElement
     */
    protected void unsubscribeElement(YFCElement inElement) {

        // Adds a new user to the end of the full user list.
        YFCElement newElement = fullListElement.createChild(screenMngr.getSubscriptionFullListChildTag());
        // Only attributes are copied back, never child elements. The element is appended at the
        // end of the full list under the full-list tag.
        newElement.setAttributes(inElement.getAttributes());

        // Remove the user from the subscribed element list
        subscribedListElement.removeChild(inElement);

        // If a filter exists, it will be reapplied so that the newly added user
        // will be placed into its proper sorting order.
        reapplyFilter();
    }

    /**
     * If there is a filter being applied, it will be reapplied so that the
     * element being added will be displayed with the sorting order of the
     * table.
     */
    private void reapplyFilter() {

        YFCXMLTableModel xmlTableModelLeft = (YFCXMLTableModel) myForm.tblLeft.getModel();
        // Setting each filter to its current value is what makes the model re-evaluate its rows.
        // Both tables changed, so both are refreshed.
        xmlTableModelLeft.setXMLFilter(xmlTableModelLeft.getXMLFilter());

        YFCXMLTableModel xmlTableModelRight = (YFCXMLTableModel) myForm.tblRight.getModel();
        xmlTableModelRight.setXMLFilter(xmlTableModelRight.getXMLFilter());
    }

    /**
     * For the passed table, the selected rows are returned in an ArrayList
     * 
     * @param tableObject
     * @return
     */
    private ArrayList getTableSelectedElements(JTable tableObject) {

        // which rows did the user select?
        int[] tableRows = tableObject.getSelectedRows();

        // we're going to walk the selected rows and put the associated elements in a list
        ArrayList selectedElements = new ArrayList();

        // get each of the selected rows
        for (int i = 0; i < tableRows.length; i++) {

            // Negative indexes are skipped rather than passed to getRow.
            if (tableRows[i] < 0) {
                continue;
            }

            // add the associated element to the list
            YFCElement usertosubscribeElement = ((YFCXMLTableModel) tableObject.getModel()).getRow(tableRows[i]);
            selectedElements.add(usertosubscribeElement);
        }

        return selectedElements;
    }

    /** Event Handlers */
    @Override
    public EventHandler[] getEventHandlers() {
        return new EventHandler[] {
                new EventHandler("btnMoveLeft", "btnMoveLeftActionPerformed", "action", "actionPerformed"),
                new EventHandler("btnMoveRight", "btnMoveRightActionPerformed", "action", "actionPerformed") };
    }

    public void btnMoveLeftActionPerformed(ActionEvent ev) {

        // which rows did the user select?
        ArrayList elementsToUnsubscribe = getTableSelectedElements(myForm.tblRight);

        // get each of the selected rows
        Iterator elementsToUnsubscribeIter = elementsToUnsubscribe.iterator();
        // All selected elements are gathered before the first move, because each move removes an
        // element from the list that backs this table.
        while (elementsToUnsubscribeIter.hasNext()) {

            YFCElement singleSelectedElement = (YFCElement) elementsToUnsubscribeIter.next();

            // unsubscribe the respective element
            unsubscribeElement(singleSelectedElement);
        }
    }

    public void btnMoveRightActionPerformed(ActionEvent ev) {

        // which rows did the user select?
        ArrayList elementsToSubscribe = getTableSelectedElements(myForm.tblLeft);

        // get each of the selected rows
        Iterator elementsToSubscribeIter = elementsToSubscribe.iterator();
        while (elementsToSubscribeIter.hasNext()) {

            YFCElement singleSelectedElement = (YFCElement) elementsToSubscribeIter.next();

            // subscribe the respective element
            subscribeElement(singleSelectedElement);
        }
    }

    /**
     * This sets the initial properties of the Subscription screen and creates
     * the table selection listeners
     *
     */
    private void setTableProperties() {

        // Both buttons start disabled and are enabled only by the selection listeners below.
        myForm.btnMoveRight.setEnabled(false);
        myForm.btnMoveLeft.setEnabled(false);

        // Left table listener
        ListSelectionModel rowSM = myForm.tblLeft.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                // Ignore extra messages.
                if (e.getValueIsAdjusting()) {
                    // Events sent while the selection is still changing are ignored; only the
                    // final selection updates the button.
                    return;
                }

                ListSelectionModel lsm =(ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    myForm.btnMoveRight.setEnabled(false);
                } else {
                    myForm.btnMoveRight.setEnabled(true);
                }
            }
        });

        // Right table listener
        rowSM = myForm.tblRight.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                // Ignore extra messages.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm =(ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    myForm.btnMoveLeft.setEnabled(false);
                }
                else {
                    ArrayList usersToUnsubscribe = getTableSelectedElements(myForm.tblRight);
                    // If any selected element is permanent, per isRecordPermanent, moving left is
                    // disabled for the whole selection.
                    if ( canBeUnsubscribed(usersToUnsubscribe) ) {
                        myForm.btnMoveLeft.setEnabled(true);
                    } else {
                        myForm.btnMoveLeft.setEnabled(false);
                    }
                }
            }
        });

    }

    /**
     * Returns true for an empty list.
     */
    private boolean canBeUnsubscribed(ArrayList usersToUnsubscribe) {

        Iterator userListIter = usersToUnsubscribe.iterator();
        while (userListIter.hasNext()) {

            YFCElement singleElement = (YFCElement) userListIter.next();
            if ( screenMngr.isRecordPermanent(singleElement) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Executed function will check to see if all forms are loaded or not
     */
    public void checkAllFormsLoaded(boolean setCount) {

        // Both the decrement and the message apply only when yfs.configautomation.enabled is
        // exactly "Y". An unset or void property skips everything.
        if (!YFCObject.isVoid(YFCConfigurator.getInstance().getProperty("yfs.configautomation.enabled")))
            if (YFCConfigurator.getInstance().getProperty("yfs.configautomation.enabled").equals("Y")) {
                // The count is decremented only when setCount is true and the count is above zero,
                // so it never goes negative here.
                if (( setCount ) && (YCPUISystem.getFrame().getFormCount() > 0)) {
                    YCPUISystem.getFrame().decrementFormCount();
                    YCPUISystem.trace("YFCFrame.decrementFormCount(): " + YCPUISystem.getFrame().getFormCount());
                }

                // The message is shown whenever the count is zero, including on calls where
                // setCount is false.
                if (YCPUISystem.getFrame().getFormCount() == 0) {
                    YCPUISystem.getFrame().setMessage(YCPUISystem.getFrame().getString("All_Forms_Loaded"));
                    YCPUISystem.trace("All_Forms_Loaded" + YCPUISystem.getFrame().getString("All_Forms_Loaded"));
                }
            }
    }
}
