// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInMeta;

public class ItemStack implements Cloneable {
  private Material type;
  private int amount;
  private ItemMeta meta;

  public ItemStack(Material type) { this(type, 1); }
  public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

  public Material getType() { return type; }
  public void setType(Material type) { this.type = type; }
  public int getAmount() { return amount; }
  public void setAmount(int amount) { this.amount = amount; }
  public boolean hasItemMeta() { return meta != null; }

  public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new StandInMeta() : meta.clone(); }

  public boolean setItemMeta(ItemMeta m) {
    // Only name, lore and item flags are modelled; a meta holding none of them clears the stored
    // one.
    if (m == null || !m.hasDisplayName() && !m.hasLore() && m.getItemFlags().isEmpty()) meta = null;
    else if (type.isAir()) return false;
    else meta = m.clone();
    return true;
  }

  public ItemStack clone() {
    ItemStack i = new ItemStack(type, amount);
    i.meta = meta == null ? null : meta.clone();
    return i;
  }

  public boolean isSimilar(ItemStack o) { return o != null && type == o.type && Objects.equals(meta, o.meta); }
  public boolean equals(Object o) { return o instanceof ItemStack i && i.amount == amount && isSimilar(i); }
  public int hashCode() { return Objects.hash(type, amount, meta); }
  public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
