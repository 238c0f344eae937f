/*
 * Keeps per-player cooldown end times by key and writes the time left using templates that
 * loadConfig reads from the config. loadConfig must run before any formatting for those templates
 * to be set.
 */
package gg.solmevan.menus.managers

import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.TimeUnit

object CooldownManager {
    // Player -> cooldown key -> the time it ends, in epoch milliseconds.
    private val cooldowns = mutableMapOf<UUID, MutableMap<String, Long>>()

    private var hoursFormat = ""
    private var minutesFormat = ""
    private var secondsFormat = ""

    fun loadConfig() {
        hoursFormat = ConfigManager.getString("cooldown-format.hours", "<hours>h <minutes>m <seconds>s")
        minutesFormat = ConfigManager.getString("cooldown-format.minutes", "<minutes>m <seconds>s")
        secondsFormat = ConfigManager.getString("cooldown-format.seconds", "<seconds>s")
    }

    fun setCooldown(player: Player, key: String, amount: Int, unit: TimeUnit) {
        // A new cooldown on the same key replaces the old end time; 60 SECONDS ends at now plus
        // 60000 ms.
        cooldowns.getOrPut(player.uniqueId) { mutableMapOf() }[key] = System.currentTimeMillis() + unit.toMillis(amount.toLong())
    }

    fun isOnCooldown(player: Player, key: String): Boolean = remainingMillis(player, key) > 0

    /** The time left, rounded up to whole seconds and written as config.yml's cooldown-format says. */
    fun getRemainingFormatted(player: Player, key: String): String {
        // Adding 999 rounds up to whole seconds: 3725999 ms gives 3726 s, picks the hours template
        // and fills in 1 h, 2 m, 6 s.
        val total = (remainingMillis(player, key) + 999) / 1000
        val format = when {
            total >= 3600 -> hoursFormat
            total >= 60 -> minutesFormat
            else -> secondsFormat
        }
        return format.replace("<hours>", (total / 3600).toString())
            .replace("<minutes>", (total % 3600 / 60).toString())
            .replace("<seconds>", (total % 60).toString())
    }

    private fun remainingMillis(player: Player, key: String): Long {
        // Ended entries stay in the map; they only count as 0 left.
        val end = cooldowns[player.uniqueId]?.get(key) ?: return 0
        return (end - System.currentTimeMillis()).coerceAtLeast(0)
    }

    fun shutdown() {
        cooldowns.clear()
    }
}
