// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.*;

final class Services implements ServicesManager {
  private final List<RegisteredServiceProvider<?>> list = new CopyOnWriteArrayList<>();

  public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
    // Unlike Bukkit, registering and unregistering fire no ServiceRegisterEvent or
    // ServiceUnregisterEvent.
    list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
  }

  public void unregisterAll(Plugin plugin) { list.removeIf(r -> r.getPlugin() == plugin); }

  @SuppressWarnings("unchecked")
  public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
    RegisteredServiceProvider<T> best = null;
    for (RegisteredServiceProvider<?> r : list)
      if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) best = (RegisteredServiceProvider<T>) r;
    return best;
  }

  public <T> T load(Class<T> service) {
    RegisteredServiceProvider<T> r = getRegistration(service);
    return r == null ? null : r.getProvider();
  }
}
