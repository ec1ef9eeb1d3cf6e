/*
 * Base class for database records: it holds a record's database context, new-record flag and
 * requested action, and it logs attribute changes through property-change events. init builds the
 * change support and registers the record as its own listener, so propertyChange fills oldValues
 * with the first old value of each property. Each checkpoint adds its own CheckPointListener with
 * a separate map, and reset detaches them all. Per-transaction attributes are kept under the
 * context's transaction id. Persistence, batch, purge and index methods either throw until a
 * subclass overrides them or delegate to the record's DB home or to YFCEntityUtils.
 */
package com.pelmevel.yfc.dblayer;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.dbi.IEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCAuditor;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import com.pelmevel.yfc.util.YFCKeyedObject;
import com.pelmevel.yfc.util.YFCPropertyChangeSupport;
import com.pelmevel.yfc.util.YFCVersionManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class YFCEntity<BASE extends YFCEntity<BASE>> extends YFCObject implements PropertyChangeListener, YFCKeyedObject{
	public static final String AUDIT_CHECKPOINT = "AuditCheckpoint";
	public static final int NO_LOCKID = -1;
	/**
	 * These four strings are the only actions setDBAction accepts, and validateYFCEntity checks
	 * them against the new-record flag.
	 */
	public static final String YFC_CREATE = "Create";
	public static final String YFC_MODIFY = "Modify";
	public static final String YFC_DELETE = "Delete";
	public static final String YFC_MANAGE = "Manage";
	/** Value of a long or double column that holds no value of its own (the column default 0). */
	public static final long NULL_LONG = 0;
	public static final double NULL_DOUBLE = 0;
	/**
	 * True unless the system property is set to something other than "Y"; the comparison is
	 * case-sensitive, so "y" gives false.
	 */
	protected static final boolean DEFAULT_SHADOW_COLUMNS = "Y"
			.equals(System.getProperty("DEFAULT_SHADOW_COLUMNS", "Y"));
	
	
	/**
	 * The three-argument form also takes a noSortList string, which is passed through to the
	 * subclass.
	 */
	public abstract YFCElement getXML(YFCDocument doc, YFCElement element);
	public abstract YFCElement getXML(YFCDocument doc, YFCElement element, String noSortList);
	
	/**
	 * readXML relies on this to copy the element's attributes onto the record.
	 */
	public abstract void setAttributes(YFCElement element);

	/** The attributes of the element and, in the generated classes, its child lists (written by updateRecursive). */
	public YFCEntity readXML(YFCElement element) {
		// Returning this lets a call chain straight on from reading the XML.
		setAttributes(element);
		return this;
	}

	/**
	 * Empty by default, so calling it on a class that does not override it has no effect.
	 */
	public void setFlags(boolean set) {
	}

	/**
	 * Returns null here; addToBatch, getTemplate, insertEntityFromMap and
	 * applyDataSecurityExtensions dereference the result, so they need a subclass that overrides
	 * this.
	 */
	public YFCEntityDBHome<BASE,? extends BASE> getDBHomeInstance() {
		return null;
	}

	public String getEntityClassName() {
		return null;
	}

	public String getEntityMetaName() {
		return null;
	}

	/**
	 * getValue delegates here, so it sees the same name-to-value mapping.
	 */
	public abstract Object getAttrForXMLName(String xmlName);
	/**
	 * getTemplate treats a blank group as an unknown column and uses the group to choose the
	 * element that gets the attribute.
	 */
	public abstract String getXMLGroup(String xmlName);
	public abstract YFCEntity getParentDataSecurityEntity(String entityName);

	public abstract void setAttrForXMLName(String xmlName, Object value);
	public abstract String getPrimaryKey();

	public abstract Object[] getCompoundPrimaryKey();

	public abstract String[] getCompoundPrimaryKeyType();

	public abstract boolean isHistory();
	public abstract BitSet getLoadedFlags();
	/**
	 * Define a listener class that will be used to track changes made on this
	 * object since a specified point
	 */
	public class CheckPointListener implements PropertyChangeListener {
		Map changedAttributes = new HashMap();
		/**
		 * Holds the first old value of each property changed since this checkpoint was created.
		 */
		Map old = new HashMap();

		/**
		 * Only the first change of a property is kept, so the map stays at the value the property
		 * had when the checkpoint was made. A null old value is stored as NULL_PLACEHOLDER, so
		 * that "changed from null" still appears as a key: setting A from null to "x" and then to
		 * "y" leaves A mapped to the placeholder.
		 */
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			String propName = propertyChangeEvent.getPropertyName();
			Object oldValue = propertyChangeEvent.getOldValue();
			if (!this.old.containsKey(propName)) {
				if (oldValue == null) {
					oldValue = NULL_PLACEHOLDER;
				}
				old.put(propName, oldValue);
			}
		}
	}
	protected static int internThreshold = 2;

	/**
	 * Satisfies YFCKeyedObject by using the primary key string as the key.
	 */
	public Object getKey() {
		return getPrimaryKey();
	}

	/**
	 * get XML of object currently loaded in this Java object.
	 */
	public abstract YFCElement basicGetXML(YFCDocument aDoc);

	/**
	 * get XML of object currently loaded in this Java object.
	 */
	public YFCElement basicGetLoadedXML(YFCDocument aDoc) {
		return basicGetXML(aDoc);
	}

	/**
	 * Created fresh by init; the listener methods below need init to have run, and both
	 * constructors ensure it has.
	 */
	protected YFCPropertyChangeSupport propertySupport;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}

	public boolean hasPropertyChangeListener(PropertyChangeListener listener) {
		return propertySupport.hasPropertyChangeListener(listener);
	}

	private boolean newRecord = false;
	/**
	 * Stays null until setDBAction receives one of the four accepted actions.
	 */
	private String dbAction = null;

	/**
	 * Delegates to the context constructor with a null context; a context must be set before any
	 * transaction attribute is used.
	 */
	protected YFCEntity() {
		this(null);
		setNewRecord(true);
	}

	/**
	 * The context is assigned before init, and every record starts out as new until
	 * setNewRecord(false) is called.
	 */
	public YFCEntity(YFCDBContext aContext) {
		context = aContext;
		setNewRecord(true);
		init();
	}

	/**
	 * Also run by clone, so a copy starts with an empty change log, no checkpoints, no transaction
	 * attributes and no action.
	 */
	public void init() {
		dbAction = null;
		validateDeleteCascade = true;
		checkPoints = new HashMap(1);
		dynamicTxnAttributes = new HashMap(1);
		oldValues = new HashMap();
		// The support must exist before the record can register itself as a listener on the next
		// line.
		propertySupport = new YFCPropertyChangeSupport(this);
		addPropertyChangeListener(this);

	}

	public boolean isNewRecord() {
		return newRecord;
	}

	public void setNewRecord(boolean newRecord) {
		this.newRecord = newRecord;
	}

	public void setDBContextRecursive(YFCDBContext newCtx) {
		throw new YFCException(
				"Subclass doesn't implement setDBContextRecursive method");
	}

	/**
	 * Maps a transaction id to that transaction's attribute map.
	 */
	Map dynamicTxnAttributes = null;

	/**
	 * Finds the current transaction's attribute map and creates it on first use. Without a context
	 * it throws.
	 */
	private Map getTxnAttributes() {
		YFCDBContext ctx = getDBContext();

		if (ctx != null) {
			// This writes a new transaction id into the shared context, so other records that use
			// the same context see the same id.
			if (YFCCommon.isVoid(ctx.getTxnID()))
				ctx.setTxnID(ctx.getNextTxnID());

			// Attributes are kept separately for each transaction: once the context's transaction
			// id changes, values stored under the earlier id are no longer returned.
			Map retVal = (Map) dynamicTxnAttributes.get(ctx.getTxnID());
			if (retVal == null) {
				retVal = new HashMap();
				dynamicTxnAttributes.put(ctx.getTxnID(), retVal);
			}

			return retVal;
		}
		throw new YFCException("DBContext not set in DBObject...");
	}

	/**
	 * Stores the value only for the current transaction, and only if a context is set.
	 */
	public void setAttribute(String key, Object value) {
		Map attributes = getTxnAttributes();
		attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		Map attributes = getTxnAttributes();
		return attributes.get(key);
	}

	/**
	 * The iterator is taken from the live key set of the current transaction's map.
	 */
	public Iterator getAttributeNames() {
		Map attributes = getTxnAttributes();
		return attributes.keySet().iterator();
	}

	YFCDBContext context = null;

	public void setDBContext(YFCDBContext DBContext) {
		context = DBContext;
	}

	public YFCDBContext getDBContext() {
		return context;
	}

	/**
	 * The copy keeps the context, new-record flag, lock flag and pool, but init gives it its own
	 * change support, listeners and empty logs.
	 */
	public Object clone() throws CloneNotSupportedException {
		YFCEntity obj = (YFCEntity) super.clone();
		obj.init();
		return obj;
	}

	protected YFCEntity getNewCopy() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Records the first old value of each property since construction or the last reset.
	 */
	Map oldValues = null;
	/**
	 * Stands in for a null old value, so that containsKey and get can be told apart.
	 */
	private static final Object NULL_PLACEHOLDER = new Object();

	/**
	 * Receives every event the record fires, because init registers the record as its own
	 * listener, and keeps only the first old value of each property.
	 */
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		String propName = propertyChangeEvent.getPropertyName();
		Object oldValue = propertyChangeEvent.getOldValue();

		if (!oldValues.containsKey(propName)) {
			if (oldValue == null)
				oldValue = NULL_PLACEHOLDER;
			oldValues.put(propName, oldValue);
		}
	}

	/**
	 * Returns null both for an unchanged property and for one whose old value was null; use
	 * hasAttributeChanged to tell the two apart.
	 */
	public Object getOldValue(String propName) {
		Object retVal = oldValues.get(propName);
		if (retVal == NULL_PLACEHOLDER)
			retVal = null;

		return retVal;
	}

	/**
	 * The names come back in HashMap iteration order, which is not the order in which they
	 * changed.
	 */
	public String[] getChangedAttributes() {
		String[] retVal = new String[oldValues.size()];
		oldValues.keySet().toArray(retVal);

		return retVal;
	}

	public Object getValue(String propName) {
		return getAttrForXMLName(propName);
	}

	/**
	 * Maps a checkpoint id to the listener that records changes since that checkpoint.
	 */
	Map checkPoints = null;

	public boolean hasCheckPoint(String checkPointID) {
		return checkPoints.containsKey(checkPointID);
	}

	/**
	 * Creating an id again detaches the earlier listener so it stops recording; the new listener
	 * sees only changes made from now on.
	 */
	public void createCheckPoint(String checkPointID) {
		if (checkPoints.containsKey(checkPointID))
			removePropertyChangeListener((CheckPointListener) checkPoints
					.get(checkPointID));

		CheckPointListener cpl = new CheckPointListener();
		checkPoints.put(checkPointID, cpl);
		addPropertyChangeListener(cpl);
	}

	/**
	 * An unknown checkpoint id falls back to the record-wide log.
	 */
	public Object getOldValue(String checkPointID, String propName) {
		CheckPointListener cpl = (CheckPointListener) checkPoints
				.get(checkPointID);

		if (cpl != null) {
			Object retVal = cpl.old.get(propName);
			if (retVal == NULL_PLACEHOLDER)
				retVal = null;
			return retVal;
		} else {
			return getOldValue(propName);
		}
	}

	/**
	 * Returns a set of elements whose values have changed. This is a read only
	 * set
	 */
	public Set getChangedAttributes(String checkPointID) {
		CheckPointListener cpl = (CheckPointListener) checkPoints
				.get(checkPointID);
		// Both branches return a read-only view of a live key set, so later changes to the record
		// still show up in the returned set.
		if (cpl != null)
			return Collections.unmodifiableSet(cpl.old.keySet());
		else
			return Collections.unmodifiableSet(oldValues.keySet());
	}

	/**
	 * Gets the full changed set for the checkpoint, lets the filter narrow it for this record, and
	 * wraps the result read-only.
	 */
	public Set getRelevantChangedAttributes(String checkPointID,
			RelevantFilter filter) {
		Set<String> fullSet = getChangedAttributes(checkPointID);
		return Collections.unmodifiableSet(filter.getRelevantChangedAttributes(
				fullSet, this));
	}

	/**
	 * Detaches the listener, but the entry stays in checkPoints, so hasCheckPoint stays true and
	 * the lookups here keep reading its frozen map.
	 */
	public void removeCheckPoint(String checkPointID) {
		CheckPointListener cpl = (CheckPointListener) checkPoints
				.get(checkPointID);
		if (cpl != null)
			removePropertyChangeListener(cpl);
	}

	/**
	 * Without that checkpoint, it answers from the record-wide log.
	 */
	public boolean hasAttributeChanged(String checkPointID, String propName) {
		CheckPointListener cpl = (CheckPointListener) checkPoints
				.get(checkPointID);
		if (cpl != null) {
			if (cpl.old.containsKey(propName))
				return true;
		} else if (oldValues.containsKey(propName))
			return true;

		return false;
	}

	/**
	 * True when at least one property was recorded since the checkpoint, or since the last reset
	 * if the id is unknown.
	 */
	public boolean hasAttributeSinceCheckPoint(String checkPointID) {
		CheckPointListener cpl = (CheckPointListener) checkPoints
				.get(checkPointID);
		if (cpl != null) {
			if (cpl.old.size() > 0)
				return true;
		} else if (oldValues.size() > 0)
			return true;

		return false;
	}

	protected boolean nullInstance = false;

	public void setNullInstance(boolean b) {
		nullInstance = b;
	}

	public boolean isNullInstance() {
		return nullInstance;
	}

	/**
	 * Reset the change log for this object...
	 */
	public void reset() {
		// Clears the record-wide log; the record stays registered as its own listener.
		oldValues.clear();

		// Now remove each checkpoint!
		for (Iterator i = checkPoints.values().iterator(); i.hasNext();) {
			CheckPointListener cpl = (CheckPointListener) i.next();
			removePropertyChangeListener(cpl);
		}

		// Cleared only after every listener is detached, so no checkpoint listener stays
		// registered once its entry is gone.
		checkPoints.clear();
	}

	/**
	 * Copies each changed property of the audit record into the buffers as strings; a null old or
	 * new value is left out of its buffer rather than stored.
	 */
	public void getAuditDetails(YFCAuditor.AuditRecord ar, Map oldBuf, Map newBuf) {
		Iterator i = ar.getChangedPropertyNames();

		while (i.hasNext()) {
			String propName = (String) i.next();
			Object oval = ar.getOldValue(propName);
			Object nval = ar.getNewValue(propName);

			if (oval != null)
				oldBuf.put(propName, oval.toString());

			if (nval != null)
				newBuf.put(propName, nval.toString());
		}
	}

	/**
	 * Calls the class's public newInstance(YFCDBContext) method by reflection with a null context;
	 * for a static method the receiver argument is ignored. Any failure, such as
	 * NoSuchMethodException when the class has no such method, is wrapped in a YFCException that
	 * carries the method and class names.
	 */
	public static YFCEntity getEntityObject(Class aBaseClass) {

		try {
			if (aBaseClass == null)
				return null;

			Method oMth = aBaseClass.getMethod("newInstance",
					new Class[] { YFCDBContext.class });
			if (oMth == null)
				return null;

			Object o = oMth
					.invoke(aBaseClass, new Object[] { (YFCDBContext) null });
			return (YFCEntity) o;
		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("Method", "newInstance");
			yex.setAttribute("Class", aBaseClass.getName());
			throw yex;
		}

	}

	/**
	 * Set only through setLockedEntity; init does not touch it, so a clone keeps it.
	 */
	private boolean bLocked;

	/**
	 * init sets this back to true.
	 */
	private boolean validateDeleteCascade = true;

	public final boolean isValidateDeleteCascade() {
		return validateDeleteCascade;
	}

	public final void setValidateDeleteCascade(boolean in) {
		this.validateDeleteCascade = in;
	}

	public final String getDBAction() {
		return dbAction;
	}

	/**
	 * A value that isVoid accepts is ignored and leaves the earlier action in place; any other
	 * value outside the four actions, "Update" for example, throws YFC0016 with the operation
	 * attached.
	 */
	public final void setDBAction(String dbAction) {
		if (!isVoid(dbAction)) {
			if (!YFC_DELETE.equals(dbAction) && !YFC_CREATE.equals(dbAction)
					&& !YFC_MODIFY.equals(dbAction) && !YFC_MANAGE.equals(dbAction)) {
				YFCException ex = new YFCException("YFC0016");
				ex.setAttribute("Operation", dbAction);
				throw ex;
			}

			this.dbAction = dbAction;
		}
	}

	/**
	 * A new record may not carry Modify or Delete (YFC0002), and an existing record may not carry
	 * Create (YFC0001); Manage, and no action at all, pass in either state.
	 */
	public final void validateYFCEntity(String entity) {
		if (isNewRecord() && YFC_MODIFY.equals(this.getDBAction())) {
			YFCException ex = new YFCException("YFC0002");
			ex.setAttribute("Entity", entity);
			throw ex;
		}

		if (isNewRecord() && YFC_DELETE.equals(this.getDBAction())) {
			YFCException ex = new YFCException("YFC0002");
			ex.setAttribute("Entity", entity);
			throw ex;
		}

		if (!isNewRecord() && YFC_CREATE.equals(this.getDBAction())) {
			YFCException ex = new YFCException("YFC0001");
			ex.setAttribute("Entity", entity);
			throw ex;
		}

		return;
	}
	
	/**
	 * These default bodies throw, so only classes that override them can purge, restore or audit.
	 */
	public void purge(YFCDocument doc, YFCElement retVal){
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}
	
	public void restore(){
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}
	public String[] getAuditReferences(){
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}
	
	public YFCElement getMyAudit(YFCDocument doc, String elementName, String sModificationType, boolean sAllAttrs){
		throw new UnsupportedOperationException(
		"Override this method in corresponding entityBase file");
	}
	
	/**
	 * Package-private, so only code in this package can mark the record as locked.
	 */
	void setLockedEntity() {
		bLocked = true;
	}

	boolean isLockedEntity() {
		return bLocked;
	}
	/**
	 * Looks up the entity metadata for this record through YFCEntityUtils and reads the table name
	 * from it.
	 */
	public String getTableName(){
		return getEntityMeta().getTableName();
	}
	
	private IEntity getEntityMeta() {
		return getYFCEntityUtil().getEntityMeta(this);
	}
	
	private YFCEntityUtils getYFCEntityUtil(){
		return YFCEntityUtils.getInstance();
	}
	/**
	 * The copy is made by YFCEntityUtils, which receives the three maps unchanged.
	 */
	public YFCEntity copy(HashMap identifierMap, HashMap copyContext, HashMap copyKeyMap)	throws CloneNotSupportedException {
		
		YFCEntityUtils entityUtils = getYFCEntityUtil();
		return entityUtils.copy(this,identifierMap, copyContext, copyKeyMap);
}
	
	/**
	 * Looks the primary key up through the home under this record's context and calls insert only
	 * when no row comes back.
	 */
	public void insertEntityFromMap(){
		YFCEntityDBHome home = this.getDBHomeInstance();
		YFCEntity fromObject=null;
		fromObject = home.selectEntityWithPK(this.getDBContext(), this.getPrimaryKey());
		if(fromObject==null){
			this.insert();
		}
	
	}
	public void resetAllReferences(HashMap copyContext, HashMap copyKeyMap) {
		YFCEntityUtils entityUtils = getYFCEntityUtil();
		entityUtils.resetAllReferences(this,copyContext, copyKeyMap);
	}
	
	public void deepDelete() {
		YFCEntityUtils entityUtils = getYFCEntityUtil();
		entityUtils.deepDelete(this);
	
	}
	
	/**
	 * The before and after hooks are empty here; the insert, update and delete bodies throw until
	 * a subclass overrides them.
	 */
	public void beforeInsert() {
	}

	public void insert() throws YFCException {
		throw new YFCException("Subclass does not implement insert method");
	}

	public void afterInsert() {
	}

	public void beforeDelete() {
	}

	public void delete() throws YFCException {
		throw new YFCException("Subclass does not implement delete method");
	}

	public void afterDelete() {
	}

	/**
	 * Throws the same message as delete until a subclass overrides it.
	 */
	public void deleteRecursive() throws YFCException {
		throw new YFCException("Subclass does not implement delete method");
	}

	public void beforeUpdate() {
	}

	public void update() throws YFCException {
		throw new YFCException("Subclass does not implement update method");
	}

	public void afterUpdate() {
	}

	/** Tells the listeners that the update under way gives the record this lock id. */
	public void fireLockIdChange(long newLockid) {
		// Fires a "Lockid" event with the current lock id as the old value, so the record's own
		// listener records the lock id from before the update when the property first changes.
		// This depends on getLockid, which throws until overridden.
		propertySupport.firePropertyChange("Lockid", Long.valueOf(getLockid()), Long.valueOf(newLockid));
	}

	/** The four batch operations queue this record on its home's batch, under the record's context. */
	public void addToBatch() {
		// The cast to BASE is unchecked; the home receives this record as it stands.
		getDBHomeInstance().addToBatch(getDBContext(), (BASE) this);
	}

	public void addToBatchForInsert() {
		getDBHomeInstance().addToBatchForInsert(getDBContext(), (BASE) this);
	}

	public void addToBatchForDelete() {
		getDBHomeInstance().addToBatchForDelete(getDBContext(), (BASE) this);
	}

	public void addToBatchRecursive() {
		getDBHomeInstance().addToBatchRecursive(getDBContext(), (BASE) this, false);
	}

	public void addToBatchForDeleteRecursive() {
		getDBHomeInstance().addToBatchForDeleteRecursive(getDBContext(), (BASE) this, false);
	}

	/** True when an attribute was set since the record was read or last written. */
	public boolean hasChanged() {
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}

	/** Drops the house-keeping values of a record about to be cached. */
	public void unsetDBHKFields() {
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}

	/** Reads the house-keeping values back from the database when a cached record lacks them. */
	public void loadRestIfDBHKFieldsNotSet() {
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}

	/** Interns the String values of a record about to be cached. */
	public void internStrings() {
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}

	public YFCEntity basicReadXML(YFCElement element) {
		throw new UnsupportedOperationException();
	}

	public YFCEntity basicReadXML(YFCElement element, boolean recursiveBasic) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Null and "" count as equal to each other, and values that are equal after trimming count as
	 * equal: null against "" gives true, and " " against "" gives true because " " trims to "".
	 * Any other pair of non-null, non-empty values goes to the inherited two-argument equals,
	 * while null against "x" gives false.
	 */
	protected boolean equalsForNullable(String first, String second) {
    if (	(first == null || "".equals(first))
    		&&(second == null || "".equals(second))) {
    	return true;
    }
    if (first != null && second != null && first.trim().equals(second.trim())) {
    	return true;
    }
    if (first != null && second != null && !"".equals(first) && !"".equals(second)) {
        return equals(first, second);
    }
    return false;
}
	
	
	/**
	* Checks whether the given XML attribute name is a house keeping field.
	* 
	* @param xmlName
	*/
	public boolean isHouseKeepingField(String xmlName) {
		// Exactly these seven attribute names count, and the match is case-sensitive.
		if (		
		("Lockid".equals(xmlName))
		||("Createts".equals(xmlName))||("Modifyts".equals(xmlName))
		||("Createuserid".equals(xmlName))||("Modifyuserid".equals(xmlName))
		||("Createprogid".equals(xmlName))||("Modifyprogid".equals(xmlName))
		) {
			return true;
		}
		return false;
	}
	
	/**
	 * Copied from YFCEntityDBHome when this class is initialised; setDisableExtensions changes
	 * only this class's copy, not the home's field.
	 */
	protected static boolean DISABLE_EXTENSIONS = YFCEntityDBHome.DISABLE_EXTENSIONS;

	/** Extension points around the purge of a record (the record is the context). */
	public static final String EP_BEFORE_PURGE = "YFCEntity.BEFORE_PURGE";
	/**
	 * The record passes itself as the extension-point context around a purge.
	 */
	public static final String EP_AFTER_PURGE = "YFCEntity.AFTER_PURGE";

	public static void setDisableExtensions(boolean newValue) {
		DISABLE_EXTENSIONS = newValue;
	}

	/**
	 * True only when the system property equals "Y" exactly; it is read once, and
	 * setAlwaysLoadDBChildren can change it later.
	 */
	protected static boolean ALWAYS_LOAD_DB_CHILDREN = System
			.getProperty("ALWAYS_LOAD_DB_CHILDREN") != null
			&& System.getProperty("ALWAYS_LOAD_DB_CHILDREN").equals("Y");

	public static void setAlwaysLoadDBChildren(boolean newValue) {
		ALWAYS_LOAD_DB_CHILDREN = newValue;
	}

	/**
	 * Read once, when the class is loaded, and defaults to true when the property is absent.
	 */
	protected static final boolean bUnsetDBHKFields = Manager.getBooleanProperty("yfs", "yfs.unset.dbhk.fields", true);

	/**
	 * While DISABLE_EXTENSIONS is set, no extension is called for any point.
	 */
	protected void invokeExtensions(YFCDBContext ctx, String extensionPoint,
			Object epContext) {
		if (!DISABLE_EXTENSIONS) {
			YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx,
					extensionPoint, epContext);
		}
	}

	/**
	 * The context must be a YFSContext because of the cast; the record itself is passed to the
	 * data-security extensions.
	 */
	public void invokeDataSecurityExtensions(YFCDBContext ctx,
			String dsExtensionPoint) {
		// Check if data security extension needs to be called.
		if (applyDataSecurityExtensions((YFSContext) ctx)) {
			YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx,
					dsExtensionPoint, this);
		}
	}

	/**
	 * All three conditions must hold: data security is enabled as a whole, the record's home
	 * enables it for this entity, and the context has not turned it off. The checks stop at the
	 * first one that fails.
	 */
	public boolean applyDataSecurityExtensions(YFSContext ctx) {
		// Check if data security extension is enabled!
		if (!PLTDataSecurityUtil.getInstance().isDataSecurityExtensionEnabled()) {
			// Data security feature is not enabled.
			return false;
		}

		// check if dataSecurityExtensions are enabled for this entity
		if (!getDBHomeInstance().isDataSecurityEnabled()) {
			return false;
		}

		if (ctx.isDataSecurityExtensionDisabled()) {
			return false;
		}

		return true;
	}

	public boolean isAudited() {
		return false;
	}

	/**
	 * Sets all the internal loaded flags to the given value.
	 * 
	 * @param value
	 *            is the value for all flags
	 */
	public void setLoadedFlags(boolean value) {
		throw new UnsupportedOperationException(
				"This method must be overridden");
	}
	
	/**
	 * Builds a new document whose root is named after the home's XML name. Each column gets a
	 * single-space attribute, placed on the root when its group equals that name and otherwise on
	 * the child element named by the group. A column with no group throws a RuntimeException.
	 */
	public YFCElement getTemplate(Set<String> columns) {
		String xmlName = getDBHomeInstance().getXMLName();
		YFCDocument doc = YFCDocument.createDocument();
		doc.appendChild(doc.createElement(xmlName));
		YFCElement template = doc.getDocumentElement();
		for(String column : columns) {
			String xmlGroup = getXMLGroup(column);
			if(YFCCommon.isStringVoid(xmlGroup)) {
				throw new RuntimeException(" Column "+column+" is not defined for entity "+getEntityMetaName());
			}
			if(xmlGroup.equals(xmlName)) {
				template.setAttribute(column," ");
				continue;
			}
			template.getChildElement(xmlGroup,true).setAttribute(column," ");
		}
		return template;
	}
	public abstract YFCEntity getLockingEntity();
	/**
	 * Null when there is no locking entity; otherwise it returns that entity's primary key.
	 */
	public String getLockingEntityKey() {
		YFCEntity entity = getLockingEntity();
		return (entity == null)?null:entity.getPrimaryKey();
	}
	/**
	 * Throws until a subclass overrides it, and fireLockIdChange relies on it.
	 */
	public long getLockid() {
		throw new YFCException("Subclass does not implement getLockid method");
	}
	public YFCElement basicDBGetXML(YFCDocument doc) {
		throw new YFCException("Subclass does not implement basicDBGetXML method");
	}
	
	/**
	 * RESOLVED POOL
	 * The colony pool this record has been resolved to.
	 */
	private ColonyPool pool = null;
	/**
	 * Just stores the pool; nothing in this class reads it except getResolvedPool.
	 */
	public void setResolvedPool(ColonyPool pool) {
		this.pool = pool;
	}
	public ColonyPool getResolvedPool() {
		return pool;
	}
	
	/**
	 * Flag used to signal whether this object is a base copy of the real object 
	 */
	private boolean isBaseCopy = false;
	public final boolean isBaseCopy() {
		return isBaseCopy;
	}
	
	/**
	 * Sets the isBaseCopy flag.
	 */
	protected final void setBaseCopy(boolean b) {
		isBaseCopy = b;
	}
	
	/**
	 * The index methods that follow, including Index_Version, all throw until a subclass overrides
	 * them.
	 */
	public boolean hasIndexAttributeModified() {
		throw new UnsupportedOperationException(
		"Override this method in corresponding entityBase file");
	}
	
	public boolean hasIndexAttributeModified(String indexName) {
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}
	
	public boolean hasIndexAttributeModified(String indexName, String checkpointid) {
		throw new UnsupportedOperationException(
				"Override this method in corresponding entityBase file");
	}
	
	public boolean isDelayedSyncRequired(){
		throw new UnsupportedOperationException(
		"Override this method in corresponding entityBase file");
	}
	
	public boolean isIndexDirty(String indexName){
		throw new UnsupportedOperationException(
			"Override this method in corresponding entityBase file");
	}
	
	public boolean isIndexDirty(){
		throw new UnsupportedOperationException(
			"Override this method in corresponding entityBase file");
	}
	
	public void resetDirtyIndex(){
		throw new UnsupportedOperationException(
			"Override this method in corresponding entityBase file");
	}
	
	public void resetDirtyIndex(String indexName){
		throw new UnsupportedOperationException(
			"Override this method in corresponding entityBase file");
	}
	
	public Long getIndex_Version(){
		throw new UnsupportedOperationException(
		"Override this method in corresponding entityBase file");
	}
	public void setIndex_Version(Long aValue){
		throw new UnsupportedOperationException(
		"Override this method in corresponding entityBase file");
	}

	/**
	 * ENTERPRISECODE
	 *
	 * Value of the enterprise code column of this record.
	 */
	public String getEnterpriseColValue() {
		// null implies no enterprisecode column
		return null;
	}
	
    /**
     * Asks the shared version manager whether this instance runs a staged rollout.
     */
    private boolean isStageRolloutMode() {
			return YFCVersionManager.getInstance().isStagedRollOutInstance();
	}

	private boolean isFeatureEnabled(String version) {
		return YFCVersionManager.getInstance().isFeatureEnabled(version);
	}
	
	/**
	 * Checks only in staged-rollout mode and throws PLT0602 at the first version that is not
	 * enabled, naming the entity and attribute; with no versions passed, nothing is checked.
	 */
	protected void validateFeatureVersion(String attrName, String... versions) {
		if(isStageRolloutMode()) {
			for(String version : versions) {
				if(!isFeatureEnabled(version)) {
					YFCException ex = new YFCException("PLT0602");
					ex.setAttribute("EntityName", getEntityMetaName());
					ex.setAttribute("AttributeName", attrName);
					throw ex;
				}
			}
		}		
	}
	
}
