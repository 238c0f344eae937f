// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.util.Arrays;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;

final class StandInInventory implements Inventory {
  private final InventoryHolder holder;
  private final ItemStack[] items;
  final String title;
  private final InventoryType type;

  StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
    this.holder = holder;
    items = new ItemStack[size];
    this.title = title;
    this.type = type;
  }

  public int getSize() { return items.length; }
  public ItemStack getItem(int i) { return items[i]; }
  public void setItem(int i, ItemStack it) { items[i] = it == null || it.getType().isAir() ? null : it.clone(); }
  public void clear() { Arrays.fill(items, null); }
  public ItemStack[] getContents() { return items.clone(); }
  public InventoryHolder getHolder() { return holder; }
  public InventoryType getType() { return type; }
}
