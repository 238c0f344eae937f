// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only these calls; Bukkit's interface also has others, such as getValues and getList.
 */
public interface ConfigurationSection {
  Set<String> getKeys(boolean deep);
  boolean contains(String path);
  boolean isSet(String path);
  Object get(String path);
  Object get(String path, Object def);
  void set(String path, Object value);
  String getString(String path);
  String getString(String path, String def);
  int getInt(String path);
  int getInt(String path, int def);
  boolean getBoolean(String path);
  boolean getBoolean(String path, boolean def);
  double getDouble(String path);
  double getDouble(String path, double def);
  long getLong(String path);
  long getLong(String path, long def);
  List<String> getStringList(String path);
  boolean isConfigurationSection(String path);
  ConfigurationSection getConfigurationSection(String path);
  ConfigurationSection createSection(String path);
  ItemStack getItemStack(String path);
  void addDefault(String path, Object value);
}
