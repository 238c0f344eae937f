/*
 * Checks enable, disable and reload of the plug-in on the one server that TestServer shares across
 * all tests. Enable is expected to leave the default files, the example menu, an economy, the API
 * service and the bm command with its aliases. Disable must remove the commands, the service, item
 * providers and cooldowns, and a malformed menu file must be reported without being rewritten.
 * Tests that change the data folder undo it in finally and run bm reload, so later tests start
 * from the default files.
 */
package gg.solmevan.menus

import gg.solmevan.menus.TestServer.dataFolder
import gg.solmevan.menus.TestServer.main
import gg.solmevan.menus.TestServer.plugin
import gg.solmevan.menus.TestServer.reset
import gg.solmevan.menus.TestServer.run
import gg.solmevan.menus.TestServer.server
import gg.solmevan.menus.api.BiteMenusApi
import gg.solmevan.menus.api.event.MenusReloadedEvent
import gg.solmevan.menus.managers.ApiManager
import gg.solmevan.menus.managers.CooldownManager
import gg.solmevan.menus.managers.MenuManager
import gg.solmevan.menus.managers.VaultManager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.io.File
import java.util.concurrent.TimeUnit

class LifecycleTest {

    /**
     * reset closes the player's inventory, makes them op and drains pending messages, so each test
     * starts with nothing open.
     */
    @BeforeEach
    fun setUp() = reset()

    @Test
    fun `enable writes the default files and hooks into the server`() {
        for (name in listOf("config.yml", "messages.yml", "menus/example.yml")) assertTrue(File(dataFolder, name).isFile, name)
        assertNotNull(MenuManager.getMenu("example"))
        assertNotNull(VaultManager.getEconomy())
        assertNotNull(server.servicesManager.load(BiteMenusApi::class.java))
        // bitemenus:bm is the prefix:alias key that SimpleCommandMap.register stores beside each
        // plain alias.
        assertTrue(listOf("bm", "bmenus", "bitemenus", "bitemenus:bm").all { server.commandMap.getCommand(it) != null })
    }

    @Test
    fun `disable takes everything out, and enable reports a broken menu file and leaves it alone`() {
        // An unclosed flow sequence is invalid YAML, so this menu cannot load; it is written
        // before the disable so the next enable meets it.
        val broken = File(dataFolder, "menus/startbroken.yml").apply { writeText("size: [\n") }
        try {
            // The provider and cooldown are set first so the asserts below can show that disable
            // cleared them.
            main {
                ApiManager.registerItemProvider(plugin, "lifecycle") { null }
                CooldownManager.setCooldown(TestServer.player, "key", 1, TimeUnit.MINUTES)
                server.pluginManager.disablePlugin(plugin)
            }
            assertNull(server.commandMap.getCommand("bm"))
            assertNull(server.commandMap.getCommand("bitemenus:bitemenus"))
            assertNull(server.servicesManager.load(BiteMenusApi::class.java))
            assertTrue(ApiManager.providerIds.isEmpty())
            assertFalse(CooldownManager.isOnCooldown(TestServer.player, "key"))
            main { server.pluginManager.enablePlugin(plugin) }
            assertTrue(MenuManager.isUnreadable("startbroken"))
            assertEquals("size: [\n", broken.readText())
            assertNotNull(server.commandMap.getCommand("bm"))
        } finally {
            broken.delete()
            // Reloading after the delete drops startbroken from the loaded menus for later tests.
            run("bm reload")
        }
    }

    @Test
    fun `messages yml overrides the prefixes and any message, and reload fires MenusReloadedEvent`() {
        val messages = File(dataFolder, "messages.yml")
        val original = messages.readText()
        val reloads = mutableListOf<List<String>>()
        val listener = TestServer.addPlugin("ReloadListener", object : Listener {
            @EventHandler
            fun on(event: MenusReloadedEvent) { reloads.add(event.failedMenus) }
        })
        try {
            messages.writeText("prefix: '[M] '\nerror-prefix: 'E: '\nerrors:\n  menu-not-found: Nope.\n")
            run("bm reload")
            // One event with an empty failedMenus list means the reload fired once and no menu
            // failed.
            assertEquals(listOf(emptyList<String>()), reloads)
            // Expected as prefix, then error-prefix, then the message: '[M] ' + 'E: ' + 'Nope.';
            // opening an unknown menu gives menu-not-found.
            assertEquals("[M] E: Nope.", run("bm open nothing"))
            assertTrue(run("bm list").startsWith("[M] Loaded menus: "))
        } finally {
            messages.writeText(original)
            run("bm reload")
            main { server.pluginManager.disablePlugin(listener) }
        }
    }
}
