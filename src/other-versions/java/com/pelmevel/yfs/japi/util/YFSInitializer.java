/*
 * Runs the one-time startup of the application's components: the entity API, the error-code
 * resolver, the quantity and date flags, the modules, optional module version registration, units
 * of measure, the entity repository, the database classes, the table-backed sequence names and
 * entity data security. initialize runs these steps in a fixed order under a class-level lock,
 * guarded by a static flag, and it logs any Exception and rethrows it wrapped in a YFCException.
 * The repository step installs the instance that the later non-cached-entity and data-security
 * steps read back and cast to EntityRepository.
 */
package com.pelmevel.yfs.japi.util;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPErrorDescriberImpl;
import com.pelmevel.ycp.uom.UOMBuilder;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class provides the logic required to initialize the application and its
 * components.
 */
public class YFSInitializer {
    /**
     * Logger variable
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YFSInitializer.class);

    /**
     * variable to denote whether we have initialized server components or not
     */
    private static boolean _isInitialized = false;

    /**
     * The flag turns true as soon as initialize starts, before any step has finished.
     */
    public static boolean getIsInitialized() {
        return _isInitialized;
    }

    /**
     * Setting the flag back to false makes the next initialize call run every step again.
     */
    public static void setIsInitialized(boolean isInitialized) {
        _isInitialized = isInitialized;
    }

    /**
     * This method initializes the application components once; later calls
     * return immediately.
     */
    public static synchronized void initialize() {
        if (_isInitialized) {
            return;
        }
        // The flag is set before the steps run, so if a step throws, later calls still return at
        // once and the steps are not retried.
        _isInitialized = true;
        try {
            initializeEntityApi();
            initializeErrorCodes();
            initializeQtyDisplay();
            initializeDateMode();
            initializeModules();
            //if the CheckVersionInfo system property is not set to N then we need
            //to check for version information.    

            if (!"N".equalsIgnoreCase(System.getProperty("CheckVersionInfo"))) {
                // An unset CheckVersionInfo is not "N", so version registration runs unless the
                // JVM property is N in either case; this reads System.getProperty, not YFSSystem.
                cat.debug(" CheckVersionInfo:" + System.getProperty("CheckVersionInfo"));
                initializeVersionManager();
            }

            UOMBuilder.getInstance().initialize();
            // This must run before the next three steps, which read the repository back through
            // YFCEntityRepositoryImpl.getInstance().
            initializeEntityRepository();
            initializeNonCachedEntities();
            initializeSequences();
            initializeEntityDataSecurity();
        } catch (Exception ex) {
            cat.error(ex);
            // Any checked or unchecked Exception from a step is logged and rethrown wrapped;
            // Errors are not caught here.
            YFCException yex = new YFCException(ex);
            throw yex;
        }
    }

    private static void initializeVersionManager() {
        // Only modules that report version details are registered with VersionManager.
        Iterator itr = ModuleManager.getInstance().moduleIterator();
        while (itr.hasNext()) {
            Module module = (Module) itr.next();
            if (module.hasVersionDetails()) {
                VersionManager.addModuleVersion(module);
            }
        }
    }

    //Map of sequences that are implemented as tables, this map will be populated at initialization time
    public static Map sequencesImplementedAsTable = new HashMap();

    /**
     * Fills sequencesImplementedAsTable, whose keys and values are the same name, so the map
     * serves as a set. Failures are logged with error YCP75_00022 instead of thrown, so startup
     * goes on and the map may be only partly filled.
     */
    private static void initializeSequences() {

        try {
            IEntityRepository iEntityRepo = YFCEntityRepositoryImpl.getInstance();
            // When the installed repository is an EntityRepository, the sequence table names come
            // from it; otherwise they are read from a classpath resource.
            if (iEntityRepo instanceof EntityRepository) {
                EntityRepository tempEntityRepo = (EntityRepository) iEntityRepo;

                Iterator iter = tempEntityRepo.sequenceTableIterator();

                while (iter.hasNext()) {
                    // Drops the first four characters of each table name, so "ABCDNAME" becomes
                    // "NAME". A name shorter than four characters throws and ends the scan through
                    // the catch below.
                    String seqName = ((String) iter.next()).substring(4);
                    sequencesImplementedAsTable.put(seqName, seqName);
                }
            } else {
                YFCElement sequencesElement = YFCDocument
                        .parse(YFSInitializer.class.getResourceAsStream("/database/entities/sequences.xml"))
                        .getDocumentElement().getChildElement("Entities");

                Iterator myIterator = sequencesElement.getChildren();

                while (myIterator.hasNext()) {
                    YFCElement nextSequence = (YFCElement) myIterator.next();
                    String implementedAsTable = nextSequence.getAttribute("ImplementedAsTable");
                    // Only an exact, case-sensitive "Y" marks a sequence as table-backed, and
                    // entries without a Name are skipped.
                    if (implementedAsTable != null && implementedAsTable.equals("Y")) {
                        String sequenceName = nextSequence.getAttribute("Name");
                        if (sequenceName != null) {
                            sequencesImplementedAsTable.put(sequenceName, sequenceName);
                        }
                    }
                }
            }

        } catch (Exception e) {
            cat.error(e);
            cat.error(new YFCException("YCP75_00022"));
        }
    }

    /**
     * This method initializes all modules
     */
    public static void initializeModules() {
        ModuleManager.getInstance().initializeApplication();
    }

    /**
     * This method inititializes the YCP entity api
     */
    public static void initializeEntityApi() {
        cat.debug("Initializing entities...");
        YCPEntityApi.getInstance();
    }

    /**
     * This method initializes the Error Codes
     */
    public static void initializeErrorCodes() {
        cat.debug("Initializing error descriptions...");
        // A resolver that is already installed is kept, so a caller can set its own before
        // initialize runs.
        if (YFCException.getErrorCodeResolver() == null) {
            YFCException.setErrorCodeResolver(new YCPErrorDescriberImpl());
        }

    }

    /**
     * This method initializes the Quantities Display printing
     */
    public static void initializeQtyDisplay() {
        // Only a "Y" value switches this mode on; nothing here switches it off again.
        if (YFCUtils.equals("Y", YFSSystem.getProperty("yfs.install.displaydoublequantity"))) {
            YFCDocument.setDoubleQuantity(true);
        }
    }

    public static void initializeDateMode() {
        // Like the quantity flag, this only turns the older date mode on when the property is "Y".
        if (YFCUtils.equals("Y", YFSSystem.getProperty("yfs.install.date.bcmode"))) {
            YFCDate.setOldXMLMode();
        }
    }

    /**
     * This method initializes the Entity Repository
     */
    public static void initializeEntityRepository() {
        cat.debug("Initializing Entity Repository...");
        EntityRepository entityRepos = new EntityRepository();
        // The instance installed here is what getInstance() returns to the later steps, which cast
        // it to EntityRepository.
        YFCEntityRepositoryImpl.setInstance(entityRepos.getRelativePathEntityRepository());
        cat.debug("Entity Repository Initialized...");
    }

    /**
     * This method initializes the Entity Data Security Information
     */

    public static void initializeEntityDataSecurity() {
        cat.debug("Initializing Entity Data Security");
        // This relies on initializeEntityRepository having installed an EntityRepository;
        // otherwise the cast throws a ClassCastException.
        EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
        entityRepos.initializeDataSecurity();
        cat.debug("Entity Data Security initialized...");
    }

    /**
     * This method loads all the Non Cached Database classes at startup.
     */

    public static void initializeNonCachedEntities() {
        EntityRepository entityRepos = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
        Iterator itr = entityRepos.getEntityNames().iterator();

        String entityName;
        String className;
        String fullClassName;

        while (itr.hasNext()) {
            entityName = (String) itr.next();
            Entity entity = entityRepos.getEntity(entityName);
            // A null value or any value other than "N" (in any case) counts as generating a class,
            // so its DBHome is loaded.
            if (!"N".equalsIgnoreCase(entity.getGenerateDBClass())) {
                //If Generate DB Class is set to N, we do not create a DB Class for this
                className = entity.getClassName();
                // For example, class name Order gives com.pelmevel.shared.dbclasses.OrderDBHome,
                // and when the entity has history it also gives Order_HDBHome.
                fullClassName = "com.pelmevel.shared.dbclasses." + className + "DBHome";

                try {
                    // Class.forName loads and initializes the class, so its static initializers
                    // run at startup.
                    Class.forName(fullClassName);

                    if (entity.isHasHistory() == true) {
                        fullClassName = "com.pelmevel.shared.dbclasses." + className + "_HDBHome";
                        Class.forName(fullClassName);
                    }
                } catch (Exception ex) {
                    // The warning names whichever class failed, the base class or the history
                    // class, and the loop goes on to the next entity.
                    cat.warn("Could not load DBHome -" + fullClassName);
                } catch (NoClassDefFoundError e) {
                    cat.warn("Could not load DBHome -" + fullClassName);
                }
            }
        }
    }

}
