package com.ibm.sterling.afc.fwk.service.util;

import com.ibm.sterling.afc.fwk.api.IXapiModuleRepository;
import com.ibm.sterling.afc.fwk.api.IXapiRepository;
import com.ibm.sterling.afc.fwk.api.internal.repo.XApiMetaRepository;
import com.ibm.sterling.afc.fwk.api.modutil.ApiRepositoryUtil;
import com.ibm.sterling.afc.fwk.api.modutil.IApiSetConfig;
import com.ibm.sterling.afc.fwk.service.IServiceRepo;
import com.ibm.sterling.afc.fwk.service.IServiceVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The services of this JVM by interface name. Services are shared instances, so returnService has
 * nothing to give back. An interface that has no registered service is filled on first use from
 * the platform's own services (the API repository over the modules' API repositories, the default
 * API set config) and from the classpath's META-INF/services providers.
 */
public class PLTServiceRegistry {

  private static final PLTServiceRegistry instance = new PLTServiceRegistry();

  private final Map<String, List<Object>> services = new HashMap<String, List<Object>>();

  public static PLTServiceRegistry getInstance() {
    return instance;
  }

  public synchronized void registerService(Class<?> iface, Object service) {
    list(iface.getName()).add(iface.cast(service));
  }

  /**
   * The first service of the interface; IllegalStateException when there is none.
   */
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> iface) {
    List<Object> l = getServices(iface.getName());
    if (l.isEmpty()) {
      throw new IllegalStateException("No service registered for " + iface.getName());
    }
    return (T) l.get(0);
  }

  public void returnService(Object service) {
  }

  /**
   * All services of the interface in registration order; empty when there are none.
   */
  public List<Object> getServices(String ifaceName) {
    synchronized (this) {
      if (!services.containsKey(ifaceName)) {
        List<Object> l = list(ifaceName);
        try {
          loadDefaults(Class.forName(ifaceName), l);
        } catch (ClassNotFoundException e) {
          // no such interface, so no service
        }
      }
      return Collections.unmodifiableList(services.get(ifaceName));
    }
  }

  @SuppressWarnings("unchecked")
  public <T> IServiceRepo<T> getServiceRepo(final Class<T> iface) {
    return new IServiceRepo<T>() {
      public Collection<T> getAllServices() {
        return (Collection<T>) getServices(iface.getName());
      }

      public <R> R scan(IServiceVisitor<T, R> visitor) {
        for (T service : getAllServices()) {
          R r = visitor.visit(service);
          if (r != null) {
            return r;
          }
        }
        return null;
      }
    };
  }

  private List<Object> list(String ifaceName) {
    List<Object> l = services.get(ifaceName);
    if (l == null) {
      l = new CopyOnWriteArrayList<Object>();
      services.put(ifaceName, l);
    }
    return l;
  }

  private void loadDefaults(Class<?> iface, List<Object> l) {
    if (iface == IXapiRepository.class) {
      l.add(new XApiMetaRepository(getServiceRepo(IXapiModuleRepository.class)));
    } else if (iface == IXapiModuleRepository.class) {
      l.addAll(ApiRepositoryUtil.getModuleRepositories());
    } else if (iface == IApiSetConfig.class) {
      l.add(ApiRepositoryUtil.getDefaultApiSetConfig());
    }
    List<Object> found = new ArrayList<Object>();
    for (Object o : ServiceLoader.load(iface)) {
      found.add(o);
    }
    l.addAll(found);
  }
}
