/*
 * Adapts one module's API interface and implementation classes to IXapiModuleRepository. At
 * construction ApiRepositoryUtil supplies the API names and a LocalApiRepository. getXapi returns
 * lightweight IXapi objects that look up metadata by name. On each invoke they check conditional
 * support, then run the call through a new DefaultIntegrationFlow built over that repository.
 */
package com.ibm.sterling.afc.fwk.api.modutil;

import com.ibm.afc.api.ApiSupportValidationUtil;
import com.ibm.sterling.afc.fwk.api.IXapi;
import com.ibm.sterling.afc.fwk.api.IXapiMetadata;
import com.ibm.sterling.afc.fwk.api.IXapiModuleRepository;
import com.pelmevel.integration.adapter.DefaultIntegrationFlow;
import com.pelmevel.interop.services.IntegrationFlow;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import org.w3c.dom.Document;

class XapiRepositoryImpl implements IXapiModuleRepository {

  private final Set<String> apiNames;
  private final LocalApiRepository repo;

  public XapiRepositoryImpl(Class<?>[] apiInterfaces, Class<?>[] apiImpls) {
    this.apiNames = ApiRepositoryUtil.getApiInterfaces(apiInterfaces).keySet();
    this.repo = ApiRepositoryUtil.generate(apiInterfaces, apiImpls);
  }

  @Override
  public Collection<String> getApiNames() {
    return this.apiNames;
  }

  @Override
  public Collection<IXapiMetadata> getConditionallySupportedApis() {
    return this.repo.getConditionallySupportedApis();
  }

  @Override
  public IXapi getXapi(final String name) {
    // Names outside this module are rejected; XApiMetaRepository checks getApiNames first so it
    // never reaches this.
    if (!this.apiNames.contains(name)) {
      throw new IllegalArgumentException("Unknown API: " + name);
    }

    return new IXapi() {

      @Override
      public Document invoke(YFSEnvironment env, String apiName, Document inDoc)
          throws RemoteException {
        final IXapiMetadata metadata = getMetadata();
        // The support check uses metadata for the name given to getXapi, while the flow below is
        // invoked with the apiName argument of this call.
        ApiSupportValidationUtil.validateBeforeApiCall(env, metadata.getApiName(),
            metadata.getConditionallySupportedAnnotation());

        final IntegrationFlow flow = new DefaultIntegrationFlow(repo);
        return flow.invoke(env, apiName, inDoc);
      }

      @Override
      public IXapiMetadata getMetadata() {
        // Looked up on every call rather than cached in the returned object.
        return XapiRepositoryImpl.this.repo.getMetadata(name);
      }
    };
  }

}
