/*
 * Describes a non-cancellable Bukkit event that carries a failedMenus list of strings, with the
 * static HandlerList that Bukkit reaches through getHandlerList.
 */
package gg.solmevan.menus.api.event

import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class MenusReloadedEvent(val failedMenus: List<String>) : Event() {

    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
