// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.plugin;

public interface ServicesManager {
  <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
  void unregisterAll(Plugin plugin);
  <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
  <T> T load(Class<T> service);
}
