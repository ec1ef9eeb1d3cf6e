package com.pelmevel.yfs.japi.util;

import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.pelmevel.interop.services.admin.ShutdownTask;
import com.pelmevel.interop.services.admin.ShutdownUtil;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPErrorDescriberImpl;
import com.pelmevel.ycp.ui.backend.LocalizedStringsLoader;
import com.pelmevel.ycp.uom.UOMBuilder;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import com.pelmevel.yfs.common.YFSRuleCache;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the startup sequence once per JVM. The later steps read state that the earlier steps set
 * up, so keep the order.
 */
public class YFSInitializer {

	static {
		// To avoid a warning in the log file
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true");
	}
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFSInitializer.class);
	private static boolean _isInitialized = false;
	public static final String POST_INITIALIZATION_EP = "POST_INITIALIZATION_EP";

	public static boolean getIsInitialized() {
		return _isInitialized;
	}

	public static void setIsInitialized(boolean isInitialized) {
		YFSInitializer._isInitialized = isInitialized;
	}
	
	/**
	 * The method performs initial application setup activities when the
	 * system is initialized. This includes loading entities, error codes,
	 * modules, UOMs, the entity repository, sequences and rule caches.
	 * The Customer can use the POST_INITIALIZATION_EP extension point for any
	 * custom initialization code.
	 */

	public static synchronized void initialize() {
		// To avoid a warning in the log file (even if initialized in the static
		// block above)
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true");

		// The flag is set before any work runs. A repeated or re-entrant call therefore returns at
		// once. It also stays set after a failure, so a later call will not retry.
		if (_isInitialized) {
			return;
		}
		_isInitialized = true;

		try {

			// Time based caching requires current date value for caches to work
			// properly.
			YFCDate harmlessDateForInitialization = new YFCDate();

			initializeEntityApi();

			initializeErrorCodes();
			initializeQtyDisplay();
			initializeDateMode();

			// The module steps come after the entity API and error-code setup, so errors raised
			// from here on can be described.
			PLTExecutors.initializeDefault();

			initializeModules();

			// Skipped only when Utils.isFalse treats the CheckVersionInfo system property as
			// false. It reads the modules, so it must follow initializeModules.
			if (!Utils.isFalse(System.getProperty("CheckVersionInfo"))) {
				cat.debug(" CheckVersionInfo:"
						+ System.getProperty("CheckVersionInfo"));
				initializeVersionManager();
			}
			// Initialize UOM
			UOMBuilder.getInstance().initialize();

			// Must run before the three steps below. They read
			// YFCEntityRepositoryImpl.getInstance(), and two of them cast it to EntityRepository.
			initializeEntityRepository();
			initializeNonCachedEntities();

			initializeSequences();

			initializeEntityDataSecurity();

			YFSRuleCache.init();

			/*
			 * If the property is set, load the localized strings.
			 */
			boolean useStringTranstalted = YFCConfigurator.getInstance()
					.getBooleanProperty("yfs.api.output.displaylocalized", false);
			if (useStringTranstalted) {
				initializeLocalizedStrings();
			}

			// Register the shutdown hook
			Runtime.getRuntime().addShutdownHook(
					new ShutdownTask(ShutdownUtil.getInstance()));
			
			// Runs last, so custom code sees every cache and repository already loaded.
			YFCExtensionPointRegistry.getInstance().invokeExtensions(null, YFSInitializer.POST_INITIALIZATION_EP, null);

		} catch (Exception ex) {
			// Only Exceptions are wrapped here. Errors such as NoClassDefFoundError propagate as
			// they are.
			cat.error(ex);
			YFCException yex = new YFCException(ex);
			/*
			 * Server should fail to initialize if something goes wrong with
			 * the initialization process.
			 */
			throw yex;
		}

	}

	/**
	 * To initialize the Localized string
	 */
	private static void initializeLocalizedStrings() {
		cat.debug("Initializing Localized Strings...");
		LocalizedStringsLoader.init();
	}

	private static void initializeVersionManager() {
		Iterator itr = ModuleManager.getInstance().moduleIterator();
		while (itr.hasNext()) {
			Module oMod = (Module) itr.next();
			if (oMod.hasVersionDetails()) {
				VersionManager.addModuleVersion(oMod);
			}
		}
	}

	/**
	 * Keys and values are the same name, so the map works as a set of sequence names. Only
	 * initializeSequences fills it.
	 */
	public final static Map sequencesImplementedAsTable = new HashMap();

	private static void initializeSequences() {
		try {
			IEntityRepository iEntityRepo = YFCEntityRepositoryImpl
					.getInstance();
			if (iEntityRepo instanceof EntityRepository) {
				EntityRepository tempEntityRepo = (EntityRepository) iEntityRepo;
				Iterator iter = tempEntityRepo.sequenceTableIterator();
				while (iter.hasNext()) {
					// Drops the first four characters of each table name. A name shorter than four
					// characters throws, and the catch below handles it.
					String seqName = ((String) iter.next()).substring(4);
					sequencesImplementedAsTable.put(seqName, seqName);
				}
			} else {
				YFCElement sequencesElement = YFCDocument.parse(
						YFSInitializer.class.getResourceAsStream("/database/entities/sequences.xml")).getDocumentElement().getChildElement("Entities");
				for (Iterator myIterator = sequencesElement.getChildren(); myIterator
						.hasNext();) {
					YFCElement nextSequence = (YFCElement) myIterator.next();
					String implementedAsTable = nextSequence
							.getAttribute("ImplementedAsTable");
					if (implementedAsTable != null
							&& implementedAsTable.equals("Y")) {
						String sequenceName = nextSequence
								.getAttribute("Name");
						if (sequenceName != null)
							sequencesImplementedAsTable.put(sequenceName,
									sequenceName);
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, so startup goes on. The map may be left partly
			// filled.
			cat.error(e);
			cat.error(new YFCException("YCP75_00022"));
		}
	}

	/**
	 * This method initializes ModuleManager.
	 */
	public static void initializeModules() {
		ModuleManager.getInstance().initializeApplication();
	}

	/**
	 * The method Instantiates and initializes the entity API if it is not done
	 * already.
	 */
	public static void initializeEntityApi() {
		cat.debug("Initializing entities...");
		YCPEntityApi.getInstance();
	}

	/**
	 * The method registers the error code resolver if none is set yet.
	 */
	public static void initializeErrorCodes() {
		cat.debug("Initializing error descriptions...");
		// Leaves any resolver that was registered earlier in place.
		if (YFCException.getErrorCodeResolver() == null) {
			YFCException.setErrorCodeResolver(new YCPErrorDescriberImpl());
		}
	}

	/**
	 * Method to initialize quatity precision based on configuration
	 */
	public static void initializeQtyDisplay() {
		if (YFCUtils.equals("Y", YFSSystem
				.getProperty("yfs.install.displaydoublequantity"))) {
			YFCDocument.setDoubleQuantity(true);
		}
	}

	/**
	 * Method to initialize date implementation mode based on configuration
	 */
	public static void initializeDateMode() {
		if (YFCUtils.equals("Y", YFSSystem
				.getProperty("yfs.install.date.bcmode"))) {
			YFCDate.setOldXMLMode();
		}
	}

	/**
	 * volatile lets the unsynchronized check see the write made inside the lock. The flag is set
	 * only after setInstance succeeds, so a failed attempt is retried on the next call.
	 */
	private static volatile Boolean entityRepositoryInitialized = false;

	public static void initializeEntityRepository() {
		if (entityRepositoryInitialized) { // Check (non thread-safe)
			if (cat.isDebugEnabled())
				cat.debug("Entity Repository already initialized");
			return;
		}
		synchronized (entityRepositoryInitialized) { // Check (thread-safe)
			if (entityRepositoryInitialized) {
				if (cat.isDebugEnabled())
					cat
							.debug("Entity Repository already initialized.");
				return;
			}else{
				cat.debug("Initializing Entity Repository...");
				EntityRepository entityRepos = new EntityRepository();
				YFCEntityRepositoryImpl.setInstance(entityRepos
						.getRelativePathEntityRepository());
				cat.debug("Entity Repository Initialized...");
				entityRepositoryInitialized = true;
			}
		}
	}

	/**
	 * Method to intialize the Entity Data Security
	 */
	public static void initializeEntityDataSecurity() {
		cat.debug("Initializing Entity Data Security");
		EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl
				.getInstance();
		entityRepos.initializeDataSecurity();
		cat.debug("Entity Data Security initialized...");
	}

	public static void initializeNonCachedEntities() {
		EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl
				.getInstance();
		Iterator entityNamesIter = entityRepos.getEntityNames().iterator();
		while (entityNamesIter.hasNext()) {
			String entityName = (String) entityNamesIter.next();
			Entity entity = entityRepos.getEntity(entityName);
			// Load the DBHome class unless 'GenerateDBClass' is false
			if (!Utils.isFalse(entity.getGenerateDBClass())) {
				String className = entity.getClassName();
				String fullClassName = "com.pelmevel.shared.dbclasses."
						+ className + "DBHome";
				try {
					Class.forName(fullClassName);
					if (entity.isHasHistory()) { // If history is enabled, load
						// the Home Class for History Entity too
						fullClassName = "com.pelmevel.shared.dbclasses."
								+ className + "_HDBHome";
						Class.forName(fullClassName);
					}

				} catch (Exception ex) {
					cat.warn("Could not load DBHome -" + fullClassName);
				} catch (NoClassDefFoundError e) {
					cat.warn("Could not load DBHome -" + fullClassName);
				}
			}
		}
	}
}
