// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.plugin;

import org.bukkit.event.*;

public interface PluginManager {
  void registerEvents(Listener listener, Plugin plugin);
  void callEvent(Event event);
  Plugin getPlugin(String name);
  boolean isPluginEnabled(String name);
  Plugin[] getPlugins();
  void disablePlugin(Plugin plugin);
  void enablePlugin(Plugin plugin);
}
