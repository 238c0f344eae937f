package gg.solmevan.menus.managers

import org.bukkit.entity.Player
import java.util.UUID

/** One pending slot selection per player, run with the slot the player clicks next. */
object ActionQueueManager {
    private val pending = mutableMapOf<UUID, (Int) -> Unit>()

    fun queueAction(player: Player, action: (Int) -> Unit) {
        pending[player.uniqueId] = action
    }

    fun hasPendingAction(player: Player): Boolean = pending.containsKey(player.uniqueId)

    /** Removed before it runs, so closing the menu afterwards does not report a cancellation. */
    fun executeAction(player: Player, slot: Int) {
        pending.remove(player.uniqueId)?.invoke(slot)
    }

    fun cancelAction(player: Player) {
        pending.remove(player.uniqueId)
    }
}
