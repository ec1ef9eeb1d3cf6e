/*
 * Holds one module's API lookup data. Each API name maps to an info object that records the
 * implementation class, the method name, the declaring interface, and that interface's
 * ConditionallySupportedApi annotation. addApiToMap adds the entries, and APIs whose interface
 * carries the annotation also go into a separate set. The ApiRepository methods resolve a name to
 * a class and a method and throw a YFSException for unknown names, while getMetadata and
 * getConditionallySupportedApis serve the metadata.
 */
package com.ibm.sterling.afc.fwk.api.modutil;

import com.ibm.afc.api.annotation.ConditionallySupportedApi;
import com.ibm.sterling.afc.fwk.api.IXapiMetadata;
import com.pelmevel.interop.services.api.ApiInfo;
import com.pelmevel.interop.services.api.ApiRepository;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class LocalApiRepository implements ApiRepository {

  private static class LocalApiInfo extends ApiInfo implements IXapiMetadata {

    private final String ifaceClassName;
    private final ConditionallySupportedApi conditionallySupportedAnnotation;

    /**
     * The methodName argument is what getApiName later returns; addApiToMap passes the API name
     * here.
     */
    public LocalApiInfo(Method ifaceMethod, Class<?> implClass, String methodName, String className,
        boolean isStandardDoc) {
      super(implClass, methodName, className, isStandardDoc);
      this.ifaceClassName = ifaceMethod.getDeclaringClass().getName();
      // The annotation is read once, here, from the interface that declares the method, not from
      // the implementation class.
      this.conditionallySupportedAnnotation =
          parseConditionallySupportedAnnotation(ifaceMethod.getDeclaringClass());
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public String getInterfaceClassName() {
      return this.ifaceClassName;
    }

    @Override
    public ConditionallySupportedApi getConditionallySupportedAnnotation() {
      return conditionallySupportedAnnotation;
    }

    /**
     * A failure to read the annotation is logged and yields null, so the API is then treated as
     * carrying no condition.
     */
    private ConditionallySupportedApi parseConditionallySupportedAnnotation(
        Class<?> apiDeclaringClazz) {
      try {
        return apiDeclaringClazz.getAnnotation(ConditionallySupportedApi.class);
      } catch (Exception e) {
        cat.error("error reading annotation ConditionallySupportedApi for the api "
            + apiDeclaringClazz.getName() + ". " + e.getMessage());
        return null;
      }
    }

    @Override
    public String getApiName() {
      return getMethodName();
    }
  }

  private static final YFCLogCategory cat = YFCLogCategory.instance(LocalApiRepository.class);

  private final Map<String, LocalApiInfo> apiMap = new HashMap<String, LocalApiInfo>();
  private final Set<IXapiMetadata> conditionallySupportedApis = new HashSet<IXapiMetadata>();

  public LocalApiRepository() {
  }

  @Override
  public Class<?> resolveClassName(String apiName) throws YFSException {
    // assertLog only records the broken expectation; the explicit check below is what stops a
    // lookup of an unknown name.
    cat.assertLog(this.apiMap.containsKey(apiName), "Api Name " + apiName + " should exist in the map");
    if(!apiMap.containsKey(apiName)) {
      throw new YFSException(new YFCException("YCP0229",apiName).getXMLErrorBuf());
    }
    final ApiInfo apiInfo = this.apiMap.get(apiName);

    return apiInfo.getClassObj();
  }

  @Override
  public String resolveMethodName(String apiName) throws YFSException {
    cat.assertLog(this.apiMap.containsKey(apiName), "Api Name " + apiName + " should exist in the map");
    if(!apiMap.containsKey(apiName)) {
      throw new YFSException(new YFCException("YCP0229",apiName).getXMLErrorBuf());
    }
    final ApiInfo apiInfo = this.apiMap.get(apiName);
    // This is the name stored at registration, which is the API name itself, because addApiToMap
    // passes it as the method name.
    return apiInfo.getMethodName();
  }

  @Override
  public String getVersion() {
    return "";
  }

  /**
   * A repeated apiName replaces the earlier map entry; isPlainDocumentApi is passed through as the
   * info object's standard-document flag.
   */
  public void addApiToMap(String apiName, Method ifaceMethod, Class<?> implClass,
      boolean isPlainDocumentApi) {
    final LocalApiInfo localApiInfo =
        new LocalApiInfo(ifaceMethod, implClass, apiName, implClass.getName(), isPlainDocumentApi);
    apiMap.put(apiName, localApiInfo);
    if (localApiInfo.getConditionallySupportedAnnotation() != null) {
      conditionallySupportedApis.add(localApiInfo);
    }
  }

  public IXapiMetadata getMetadata(String apiName) {
    // Returns null for names that were never added.
    return this.apiMap.get(apiName);
  }

  public Set<IXapiMetadata> getConditionallySupportedApis() {
    // Returns the live internal set, so later additions by addApiToMap show up to anyone already
    // holding it.
    return conditionallySupportedApis;
  }
}
