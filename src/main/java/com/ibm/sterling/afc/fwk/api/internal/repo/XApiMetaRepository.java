/*
 * Merges the API repositories contributed by every platform module into one view, filtered by a
 * configured API set. Module repositories come from the injected service repo. The API set is
 * loaded lazily on first use from the service registry, using the "apiset.name" and "apiset.debug"
 * properties. Name listings and UE checks consult that set, while getXapi searches the modules
 * and, when validating, swaps APIs outside the set for a stub that cannot run unless debug mode
 * only logs them.
 */
package com.ibm.sterling.afc.fwk.api.internal.repo;

import com.ibm.afc.api.annotation.ConditionallySupportedApi;
import com.ibm.sterling.afc.fwk.api.IApiSet;
import com.ibm.sterling.afc.fwk.api.IXapi;
import com.ibm.sterling.afc.fwk.api.IXapiMetadata;
import com.ibm.sterling.afc.fwk.api.IXapiModuleRepository;
import com.ibm.sterling.afc.fwk.api.IXapiRepository;
import com.ibm.sterling.afc.fwk.api.modutil.IApiSetConfig;
import com.ibm.sterling.afc.fwk.service.IServiceRepo;
import com.ibm.sterling.afc.fwk.service.IServiceVisitor;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;

public class XApiMetaRepository implements IXapiRepository {
  private final YFCLogCategory cat = YFCLogCategory.instance(XApiMetaRepository.class);

  private final IServiceRepo<IXapiModuleRepository> repo;

  /**
   * Builds a stub whose invoke always throws UnsupportedOperationException naming the API and
   * whose metadata reports invalid; its names come from the wrapped API when one is given,
   * otherwise null.
   */
  private static final IXapi newMissingXapi(final IXapi api) {
    return new IXapi() {
      @Override
      public Document invoke(YFSEnvironment env, String apiName, Document inDoc)
          throws YFSException, RemoteException {
        throw new UnsupportedOperationException(apiName);
      }

      @Override
      public IXapiMetadata getMetadata() {
        return new IXapiMetadata() {
          @Override
          public boolean isValid() {
            return false;
          }

          @Override
          public String getInterfaceClassName() {
            return api == null ? null : api.getMetadata().getInterfaceClassName();
          }

          @Override
          public ConditionallySupportedApi getConditionallySupportedAnnotation() {
            return null;
          }

          @Override
          public String getApiName() {
            return api == null ? null : api.getMetadata().getApiName();
          }
        };
      }

    };
  }

  public XApiMetaRepository(IServiceRepo<IXapiModuleRepository> repo) {
    this.repo = repo;
  }

  /**
   * Set together with apiSet on first load, so it reads false until getApiSet has run.
   */
  private boolean apiSetDebug = false;

  private IApiSet apiSet;

  /**
   * Synchronized so concurrent first calls load the set once; the config service goes back to the
   * registry in finally even if loading throws, and a failed load leaves apiSet null so the next
   * call retries.
   */
  private synchronized IApiSet getApiSet() {
    if (apiSet == null) {
      IApiSetConfig cfg = PLTServiceRegistry.getInstance().getService(IApiSetConfig.class);
      try {
        String name = YFCConfigurator.getInstance().getProperty("apiset.name", "DEFAULT");
        boolean debugMode =
            YFCConfigurator.getInstance().getBooleanProperty("apiset.debug", false);
        apiSet = cfg.getApiSet(name);
        apiSetDebug = debugMode;
      } finally {
        PLTServiceRegistry.getInstance().returnService(cfg);
      }
    }
    return apiSet;
  }

  @Override
  public Collection<String> getApiNames() {
    return Collections.unmodifiableCollection(getModifiableApiNamesSet());
  }

  @Override
  public Set<String> getModifiableApiNamesSet() {
    // Each call builds a new HashSet, so callers may modify the result; only names present in the
    // configured API set are kept.
    return _getApiNames();
  }

  private Set<String> _getApiNames() {
    IApiSet apiSet = getApiSet();
    Set<String> apiNames = new HashSet<String>();
    for (IXapiModuleRepository service : this.repo.getAllServices()) {
      for (String apiName : service.getApiNames()) {
        if (apiSet.contains(apiName)) {
          apiNames.add(apiName);
        }
      }
    }
    return apiNames;
  }

  @Override
  public Set<IXapiMetadata> getConditionallySupportedApis() {
    // Unlike the name listing, this is not filtered by the API set: every module's conditionally
    // supported APIs are merged into one read-only set.
    Set<IXapiMetadata> apiNames = new HashSet<IXapiMetadata>();
    for (IXapiModuleRepository service : this.repo.getAllServices()) {
      apiNames.addAll(service.getConditionallySupportedApis());
    }
    return Collections.unmodifiableSet(apiNames);
  }

  @Override
  public boolean isUEExposed(String fqnUE) {
    IApiSet apiSet = getApiSet();
    return apiSet.containsUE(fqnUE);
  }

  @Override
  public IXapi getXapi(final String apiName, boolean validate) {
    // The visitor asks a module for the API only when that module lists the name, which keeps
    // XapiRepositoryImpl.getXapi from throwing for names it does not own; other modules yield
    // null.
    IXapi ret = this.repo.scan(new IServiceVisitor<IXapiModuleRepository, IXapi>() {
      @Override
      public IXapi visit(IXapiModuleRepository service) {
        if (service.getApiNames().contains(apiName)) {
          return service.getXapi(apiName);
        }
        return null;
      }
    });

    // getApiSet runs in this condition before apiSetDebug is read, so the flag is loaded by then.
    // In debug mode an API outside the set is only logged and still returned; otherwise it is
    // wrapped in a stub that keeps its names.
    if (validate && !getApiSet().contains(apiName)) {
      if (apiSetDebug) {
        cat.error("Attempting to invoke invalid API: " + apiName);
      } else {
        ret = newMissingXapi(ret);
      }
    }

    // A name no module provides also yields a stub, with null names, so callers never receive
    // null.
    if (ret == null) {
      return newMissingXapi(null);
    }

    return ret;
  }

}
