package com.ibm.sterling.afc.fwk.api.modutil;

import com.ibm.sterling.afc.fwk.api.IApiSet;
import com.ibm.sterling.afc.fwk.api.IXapiModuleRepository;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Builds the API repositories of the modules: an API is a method of a module's API interface whose
 * first parameter is the environment, named by the method name; its implementation is the first
 * ApiImpl class implementing that interface, else the first one with a public method of that
 * name and parameters.
 */
public class ApiRepositoryUtil {

  private static final YFCLogCategory cat = YFCLogCategory.instance(ApiRepositoryUtil.class);

  public static final String DEFAULT_API_SET = "DEFAULT";

  /**
   * API name to the interface method declaring it, in interface order; the first interface
   * declaring a name wins.
   */
  public static Map<String, Method> getApiInterfaces(Class<?>[] apiInterfaces) {
    Map<String, Method> apis = new LinkedHashMap<String, Method>();
    for (Class<?> iface : apiInterfaces) {
      for (Method m : iface.getMethods()) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length > 0 && YFSEnvironment.class.isAssignableFrom(params[0])
            && !apis.containsKey(m.getName())) {
          apis.put(m.getName(), m);
        }
      }
    }
    return apis;
  }

  /**
   * An API whose interface no implementation class implements is logged and left out.
   */
  public static LocalApiRepository generate(Class<?>[] apiInterfaces, Class<?>[] apiImpls) {
    LocalApiRepository repo = new LocalApiRepository();
    for (Map.Entry<String, Method> e : getApiInterfaces(apiInterfaces).entrySet()) {
      Method m = e.getValue();
      Class<?> impl = null;
      for (Class<?> c : apiImpls) {
        if (m.getDeclaringClass().isAssignableFrom(c)) {
          impl = c;
          break;
        }
      }
      for (int i = 0; impl == null && i < apiImpls.length; i++) {
        try {
          apiImpls[i].getMethod(m.getName(), m.getParameterTypes());
          impl = apiImpls[i];
        } catch (NoSuchMethodException notHere) {
        }
      }
      if (impl == null) {
        cat.error("No implementation of " + m.getDeclaringClass().getName() + " for API " + e.getKey());
        continue;
      }
      Class<?>[] params = m.getParameterTypes();
      boolean plainDocument = params.length == 2 && params[1] == Document.class
          && m.getReturnType() == Document.class;
      repo.addApiToMap(e.getKey(), m, impl, plainDocument);
    }
    return repo;
  }

  /**
   * One repository per module naming an ApiInterface (its API interface class; a comma separated
   * list of them is read too) and ApiImpl classes. A class that cannot be loaded stops the startup.
   */
  public static List<IXapiModuleRepository> getModuleRepositories() {
    List<IXapiModuleRepository> repos = new ArrayList<IXapiModuleRepository>();
    for (Iterator<Module> i = ModuleManager.getInstance().moduleIterator(); i.hasNext();) {
      Module module = i.next();
      if (YFCCommon.isVoid(module.getApiInterface())) {
        continue;
      }
      List<Class<?>> ifaces = new ArrayList<Class<?>>();
      List<Class<?>> impls = new ArrayList<Class<?>>();
      try {
        for (String name : module.getApiInterface().split(",")) {
          if (!YFCCommon.isVoid(name.trim())) {
            ifaces.add(Class.forName(name.trim()));
          }
        }
        for (Iterator<String> j = module.getApiImpls(); j.hasNext();) {
          impls.add(Class.forName(j.next()));
        }
      } catch (ClassNotFoundException ex) {
        throw new YFCException(ex);
      }
      // The public API methods of the ApiImpl classes that no interface declares are APIs too.
      ifaces.addAll(impls);
      repos.add(new XapiRepositoryImpl(ifaces.toArray(new Class<?>[0]), impls.toArray(new Class<?>[0])));
    }
    return repos;
  }

  /**
   * Knows the one set DEFAULT: the APIs of the module repositories, and the user exit interfaces
   * that this installation holds (interfaces whose methods take the environment first).
   */
  public static IApiSetConfig getDefaultApiSetConfig() {
    return new IApiSetConfig() {
      public IApiSet getApiSet(String name) {
        if (!DEFAULT_API_SET.equals(name)) {
          throw new IllegalArgumentException("Unknown API set: " + name);
        }
        return new IApiSet() {
          public boolean contains(String apiName) {
            for (IXapiModuleRepository repo : PLTServiceRegistry.getInstance()
                .getServiceRepo(IXapiModuleRepository.class).getAllServices()) {
              if (repo.getApiNames().contains(apiName)) {
                return true;
              }
            }
            return false;
          }

          public boolean containsUE(String fqnUE) {
            try {
              Class<?> ue = Class.forName(fqnUE, false, ApiRepositoryUtil.class.getClassLoader());
              return ue.isInterface() && !getApiInterfaces(new Class<?>[] { ue }).isEmpty();
            } catch (ClassNotFoundException | LinkageError e) {
              return false;
            }
          }
        };
      }
    };
  }
}
