/*
 * Describes a cancellable Bukkit player event that carries the menu, slot, button and click type
 * of one button click. The static HandlerList and getHandlerList are what Bukkit's event system
 * looks up for each event class.
 */
package gg.solmevan.menus.api.event

import gg.solmevan.menus.api.MenuButton
import gg.solmevan.menus.api.MenuView

import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.player.PlayerEvent

class ButtonClickEvent(
    player: Player,
    val menu: MenuView,
    val slot: Int,
    val button: MenuButton,
    val clickType: ClickType
) : PlayerEvent(player), Cancellable {

    /**
     * Starts uncancelled, and any listener may flip it through setCancelled.
     */
    private var cancelled = false
    override fun isCancelled(): Boolean = cancelled
    override fun setCancelled(cancel: Boolean) { cancelled = cancel }

    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
