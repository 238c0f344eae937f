// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.inventory.meta;

import java.util.*;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
  boolean hasDisplayName();
  String getDisplayName();
  void setDisplayName(String name);
  boolean hasLore();
  List<String> getLore();
  void setLore(List<String> lore);
  void addItemFlags(ItemFlag... flags);
  boolean hasItemFlag(ItemFlag flag);
  Set<ItemFlag> getItemFlags();
  ItemMeta clone();
}
