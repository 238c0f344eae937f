package gg.solmevan.menus.managers

import gg.solmevan.menus.BiteMenus
import gg.solmevan.menus.commands.BaseCommand
import gg.solmevan.menus.commands.BiteMenusCommand
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandMap

/**
 * The command is registered in code: Spigot and Paper servers expose their command map through a
 * public getCommandMap() on the server class, and the labels through the map's knownCommands field.
 */
object CommandManager {
    private val commands = mutableListOf<BaseCommand>()

    private val commandMap: CommandMap
        get() = Bukkit.getServer().javaClass.getMethod("getCommandMap").invoke(Bukkit.getServer()) as CommandMap

    fun registerAll() {
        val command = BiteMenusCommand()
        commandMap.register(BiteMenus.INSTANCE.name.lowercase(), command)
        commands.add(command)
    }

    /** Has the server resend its command tree to players; servers without one need nothing. */
    fun syncCommands() {
        val sync = try { Bukkit.getServer().javaClass.getMethod("syncCommands") } catch (_: NoSuchMethodException) { return }
        sync.invoke(Bukkit.getServer())
    }

    fun shutdown() {
        val map = commandMap
        val known = knownCommands(map)
        commands.forEach { command ->
            command.unregister(map)
            known.values.removeIf { it === command }
        }
        commands.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun knownCommands(map: CommandMap): MutableMap<String, Command> {
        var type: Class<*>? = map.javaClass
        while (type != null) {
            try {
                val field = type.getDeclaredField("knownCommands").apply { isAccessible = true }
                return field.get(map) as MutableMap<String, Command>
            } catch (_: NoSuchFieldException) {
                type = type.superclass
            }
        }
        error("The server's command map has no knownCommands")
    }
}
