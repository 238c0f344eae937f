// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.*;
import java.util.logging.*;
import java.util.stream.Collectors;
import org.bukkit.*;
import org.bukkit.configuration.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
  private static final String ITEM = "org.bukkit.inventory.ItemStack";
  private final YamlConfigurationOptions options = new YamlConfigurationOptions();

  public YamlConfiguration() {}

  public YamlConfigurationOptions options() { return options; }

  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration c = new YamlConfiguration();
    if (file.exists()) try { c.load(file); } catch (Exception e) {
      Server s = Bukkit.getServer();
      (s == null ? Logger.getGlobal() : s.getLogger()).log(Level.SEVERE, "Cannot load " + file, e);
    }
    return c;
  }

  public String saveToString() {
    if (options.copyDefaults && defaults != null)
      for (String k : defaults.getKeys(true)) if (!defaults.isConfigurationSection(k) && !isSet(k)) set(k, defaults.get(k));
    DumperOptions o = new DumperOptions();
    o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    o.setIndent(2);
    String h = options.header == null ? "" : options.header.lines().map(l -> "# " + l).collect(Collectors.joining("\n", "", "\n\n"));
    return h + (map.isEmpty() ? "" : new Yaml(o).dump(plain(this)));
  }

  public void loadFromString(String contents) throws InvalidConfigurationException {
    try {
      Object o = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
      if (o != null && !(o instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
      map.clear();
      if (o != null) fill(this, (Map<?, ?>) o);
    } catch (RuntimeException e) {
      map.clear();
      throw new InvalidConfigurationException(e);
    }
  }

  private static void fill(ConfigurationSection s, Map<?, ?> m) {
    m.forEach((k, v) -> {
      // A map whose == names another class becomes a plain section here; Bukkit deserializes any
      // registered serializable class.
      if (v instanceof Map<?, ?> c && !ITEM.equals(c.get("=="))) fill(s.createSection(String.valueOf(k)), c);
      else s.set(String.valueOf(k), read(v));
    });
  }

  private static Object read(Object v) {
    if (v instanceof List<?> l) {
      List<Object> r = new ArrayList<>();
      for (Object o : l) r.add(read(o));
      return r;
    }
    if (!(v instanceof Map<?, ?> m) || !ITEM.equals(m.get("=="))) return v;
    Material t = Material.matchMaterial(String.valueOf(m.get("type")));
    if (t == null) throw new IllegalArgumentException("Unknown item type " + m.get("type"));
    ItemStack i = new ItemStack(t, m.get("amount") instanceof Number n ? n.intValue() : 1);
    if (m.get("meta") instanceof Map<?, ?> x) {
      ItemMeta im = i.getItemMeta();
      if (x.get("display-name") != null) im.setDisplayName(String.valueOf(x.get("display-name")));
      if (x.get("lore") instanceof List<?> l) im.setLore(l.stream().map(String::valueOf).toList());
      if (x.get("flags") instanceof List<?> l) for (Object f : l) im.addItemFlags(ItemFlag.valueOf(String.valueOf(f)));
      i.setItemMeta(im);
    }
    return i;
  }

  private static Object plain(Object o) {
    Map<String, Object> m = new LinkedHashMap<>();
    if (o instanceof ConfigurationSection s) for (String k : s.getKeys(false)) m.put(k, plain(s.get(k)));
    else if (o instanceof Map<?, ?> x) x.forEach((k, v) -> m.put(String.valueOf(k), plain(v)));
    else if (o instanceof Collection<?> c) return c.stream().map(YamlConfiguration::plain).toList();
    else if (o instanceof ItemStack i) {
      m.put("==", ITEM);
      m.put("type", i.getType().name());
      if (i.getAmount() != 1) m.put("amount", i.getAmount());
      // Only type, amount, display name, lore and flags are written here or read back in read;
      // Bukkit's item serialization keeps the rest of the meta too.
      if (i.hasItemMeta()) {
        ItemMeta x = i.getItemMeta();
        Map<String, Object> mm = new LinkedHashMap<>();
        if (x.hasDisplayName()) mm.put("display-name", x.getDisplayName());
        if (x.hasLore()) mm.put("lore", x.getLore());
        if (!x.getItemFlags().isEmpty()) mm.put("flags", x.getItemFlags().stream().map(Enum::name).toList());
        m.put("meta", mm);
      }
    } else return o;
    return m;
  }
}
