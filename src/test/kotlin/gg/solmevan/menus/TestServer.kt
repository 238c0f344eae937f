package gg.solmevan.menus

import org.bukkit.Material
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.Listener
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin
import standin.StandInPlayer
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Callable

/**
 * One stand-in server for the whole test run: it loads the plug-in from target/classes by its
 * plugin.yml, as a server loads the jar, beside the Vault and PlaceholderAPI stand-ins.
 */
object TestServer {
    val folder: File = Files.createTempDirectory("bitemenus").toFile()
    val server: StandInServer = StandInServer.start(folder)
    val plugin: Plugin
    val player: StandInPlayer

    init {
        server.loadStandIns()
        plugin = server.loadPlugin(File("target/classes"))
        server.enablePlugins()
        player = server.join("Steve")
    }

    val dataFolder get() = File(folder, "plugins/BiteMenus")

    /** Runs [line] as the player, waits for what it set off, and returns what the player was sent. */
    fun run(line: String): String {
        player.messages.clear()
        main { player.performCommand(line) }
        return sent()
    }

    fun sent(): String {
        server.settle()
        return player.messages.joinToString("\n") { plain(it) }.also { player.messages.clear() }
    }

    fun click(slot: Int, type: ClickType = ClickType.LEFT) = main { player.click(slot, type) }.let { sent() }
    fun put(slot: Int, material: Material) = main { player.put(slot, ItemStack(material)) }
    fun close() = main { player.closeInventory() }.let { sent() }
    fun shown(): String = plain(main { player.show() })
    fun title(): String = plain(main { player.openInventory.title })

    /** Another plugin, enabled on the server, whose [listener] is registered as that plugin's. */
    fun addPlugin(name: String, listener: Listener? = null): JavaPlugin = main {
        val plugin = object : JavaPlugin() {}
        server.addPlugin(plugin, name, "1.0")
        server.enablePlugins()
        listener?.let { server.pluginManager.registerEvents(it, plugin) }
        plugin
    }

    fun tab(line: String): List<String> = main { server.commandMap.tabComplete(player, line) }

    fun <T> main(block: () -> T): T = server.sync(Callable { block() })

    /** A fresh start for each test: no op, no extra permissions, nothing open or pending. */
    fun reset(op: Boolean = true) = main {
        player.closeInventory()
        player.isOp = op
    }.also { sent() }

    fun plain(text: String) = text.replace(Regex("§."), "")
}
