// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.*;

public class InventoryDragEvent extends InventoryInteractEvent {
  private static final HandlerList handlers = new HandlerList();
  private final Map<Integer, ItemStack> items;

  /**
   * Unlike Bukkit's event, no cursor, old cursor or drag type is kept.
   */
  public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
    super(view);
    items = Collections.unmodifiableMap(new LinkedHashMap<>(newItems));
  }

  public Set<Integer> getRawSlots() { return items.keySet(); }
  public Map<Integer, ItemStack> getNewItems() { return items; }
  public HandlerList getHandlers() { return handlers; }
  public static HandlerList getHandlerList() { return handlers; }
}
