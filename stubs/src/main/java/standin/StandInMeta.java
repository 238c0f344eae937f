// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.util.*;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInMeta implements ItemMeta {
  private String name;
  private List<String> lore;
  private final EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

  public boolean hasDisplayName() { return name != null; }
  public String getDisplayName() { return name; }
  public void setDisplayName(String n) { name = n; }
  public boolean hasLore() { return lore != null; }
  public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
  public void setLore(List<String> l) { lore = l == null || l.isEmpty() ? null : List.copyOf(l); }
  public void addItemFlags(ItemFlag... f) { flags.addAll(Arrays.asList(f)); }
  public boolean hasItemFlag(ItemFlag f) { return flags.contains(f); }
  public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }

  public StandInMeta clone() {
    StandInMeta m = new StandInMeta();
    m.name = name;
    m.lore = lore;
    m.flags.addAll(flags);
    return m;
  }

  public boolean equals(Object o) { return o instanceof StandInMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore) && flags.equals(m.flags); }
  public int hashCode() { return Objects.hash(name, lore, flags); }
  public String toString() { return "name=" + name + ", lore=" + lore + ", flags=" + flags; }
}
