// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
  Inventory getTopInventory();
  Inventory getBottomInventory();
  HumanEntity getPlayer();
  String getTitle();
}
