/*
 * Functional interface that maps an ItemContext to an ItemStack, or to null when it supplies none.
 */
package gg.solmevan.menus.api

import org.bukkit.inventory.ItemStack

fun interface ItemProvider {
    fun provide(context: ItemContext): ItemStack?
}
