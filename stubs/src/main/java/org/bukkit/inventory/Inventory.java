// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
  int getSize();
  ItemStack getItem(int index);
  void setItem(int index, ItemStack item);
  void clear();
  ItemStack[] getContents();
  InventoryHolder getHolder();
  InventoryType getType();
}
