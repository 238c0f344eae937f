// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
  protected final Map<String, Object> map = new LinkedHashMap<>();
  protected MemoryConfiguration defaults; // used on the root only
  private final MemorySection root;
  private final String path;

  protected MemorySection() { root = this; path = ""; }
  private MemorySection(MemorySection root, String path) { this.root = root; this.path = path; }

  private String full(String key) { return path.isEmpty() ? key : path + "." + key; }

  // Section holding the last part of the path k, created on the way when make is true.
  private MemorySection holder(String[] k, boolean make) {
    MemorySection s = this;
    for (int i = 0; i < k.length - 1; i++) {
      Object o = s.map.get(k[i]);
      if (!(o instanceof MemorySection)) {
        if (!make) return null;
        s.map.put(k[i], o = new MemorySection(root, s.full(k[i])));
      }
      s = (MemorySection) o;
    }
    return s;
  }

  /**
   * Lists only keys set in this section; Bukkit also lists the defaults' keys when copyDefaults is
   * on.
   */
  public Set<String> getKeys(boolean deep) {
    Set<String> r = new LinkedHashSet<>();
    map.forEach((k, v) -> {
      r.add(k);
      if (deep && v instanceof ConfigurationSection s) for (String c : s.getKeys(true)) r.add(k + "." + c);
    });
    return r;
  }

  public Object get(String p, Object def) {
    if (p.isEmpty()) return this;
    String[] k = p.split("\\.");
    MemorySection s = holder(k, false);
    Object v = s == null ? null : s.map.get(k[k.length - 1]);
    return v == null ? def : v;
  }

  public Object get(String p) { return get(p, root.defaults == null ? null : root.defaults.get(full(p))); }
  public boolean contains(String p) { return get(p) != null; }
  public boolean isSet(String p) { return get(p, null) != null; }

  public void set(String p, Object value) {
    String[] k = p.split("\\.");
    MemorySection s = holder(k, true);
    // Removing a value still creates any missing parent sections first, replacing a plain value on
    // the way; Bukkit returns without creating them when the value is null.
    if (value == null) s.map.remove(k[k.length - 1]);
    else s.map.put(k[k.length - 1], value);
  }

  public ConfigurationSection createSection(String p) {
    String[] k = p.split("\\.");
    MemorySection s = holder(k, true), n = new MemorySection(root, s.full(k[k.length - 1]));
    s.map.put(k[k.length - 1], n);
    return n;
  }

  public void addDefault(String p, Object value) {
    if (root.defaults == null) root.defaults = new MemoryConfiguration();
    root.defaults.set(full(p), value);
  }

  private static String str(Object v, String def) { return v instanceof String || v instanceof Number || v instanceof Boolean ? v.toString() : def; }
  public String getString(String p) { return str(get(p), null); }
  public String getString(String p, String def) { return str(get(p, null), def); }
  public int getInt(String p) { return get(p) instanceof Number n ? n.intValue() : 0; }
  public int getInt(String p, int def) { return get(p, null) instanceof Number n ? n.intValue() : def; }
  public boolean getBoolean(String p) { return get(p) instanceof Boolean b && b; }
  public boolean getBoolean(String p, boolean def) { return get(p, null) instanceof Boolean b ? b : def; }
  public double getDouble(String p) { return get(p) instanceof Number n ? n.doubleValue() : 0; }
  public double getDouble(String p, double def) { return get(p, null) instanceof Number n ? n.doubleValue() : def; }
  public long getLong(String p) { return get(p) instanceof Number n ? n.longValue() : 0; }
  public long getLong(String p, long def) { return get(p, null) instanceof Number n ? n.longValue() : def; }

  public List<String> getStringList(String p) {
    List<String> r = new ArrayList<>();
    if (get(p) instanceof List<?> l) for (Object o : l) if (str(o, null) != null || o instanceof Character) r.add(String.valueOf(o));
    return r;
  }

  public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }
  public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof ConfigurationSection s ? s : null; }
  public ItemStack getItemStack(String p) { return get(p) instanceof ItemStack i ? i : null; }
}
