/*
 * Tests the API as another plugin would use it: a MenuView's changes reaching the file, the
 * commands and the open inventory, and action handlers and item providers working until their
 * plugin is disabled.
 */
package gg.solmevan.menus

import gg.solmevan.menus.TestServer.click
import gg.solmevan.menus.TestServer.main
import gg.solmevan.menus.TestServer.player
import gg.solmevan.menus.TestServer.reset
import gg.solmevan.menus.TestServer.run
import gg.solmevan.menus.TestServer.server
import gg.solmevan.menus.TestServer.shown
import gg.solmevan.menus.api.ActionContext
import gg.solmevan.menus.api.BiteMenusApi
import gg.solmevan.menus.api.MenuButton
import gg.solmevan.menus.api.MenuView
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.io.File

class ApiTest {

    @BeforeEach
    fun setUp() = reset()

    /** The service as another plugin finds it. */
    private val api: BiteMenusApi get() = server.servicesManager.load(BiteMenusApi::class.java)!!

    /**
     * Creating opens the menu in Edit Mode, so it is closed before the view is fetched on the main
     * thread; size 1 means one row of 9 slots.
     */
    private fun newMenu(name: String): MenuView {
        run("bm create $name 1")
        TestServer.close()
        return main { api.getMenu(name)!! }
    }

    @Test
    fun `a MenuView change is saved to the file and shown by info`() {
        val view = newMenu("viewed")
        main {
            view.title = "From the API"
            view.setButton(3, MenuButton.builder().icon(ItemStack(Material.APPLE)).addAction("[MENU] example").build())
            view.save()
        }
        val saved = YamlConfiguration.loadConfiguration(File(TestServer.dataFolder, "menus/viewed.yml"))
        assertEquals("From the API", saved.getString("title"))
        assertEquals(listOf("[MENU] example"), saved.getStringList("buttons.3.actions"))
        assertTrue("Total Buttons: 1 (1 Menu Links)" in run("bm info viewed"))
        // Slot 9 is past the last slot of a 9-slot menu.
        assertThrows(IllegalArgumentException::class.java) { main { view.setButton(9, null) } }
        main { api.openMenu(player, "viewed") }
        assertTrue("3: APPLE" in shown())
        // Run outside main, so the main-thread check throws.
        assertThrows(IllegalStateException::class.java) { view.title = "off the main thread" }
    }

    @Test
    fun `registered actions and providers run until their plugin is disabled`() {
        val calls = mutableListOf<ActionContext>()
        val view = newMenu("custom")
        val other = TestServer.addPlugin("Addon")
        main {
            // The tag "give" is stored uppercased and matches the [GIVE] action line.
            api.registerAction(other, "give", calls::add)
            // The id is stored as addon:gem, which the buttons name; it gives an emerald for slot
            // 1 and nothing for slot 2, so slot 2 shows its STONE icon.
            api.registerItemProvider(other, "Addon:Gem") { if (it.slot == 1) ItemStack(Material.EMERALD) else null }
            for (slot in 1..2) view.setButton(slot, MenuButton.builder().icon(ItemStack(Material.STONE))
                .addAction("[GIVE] 3 apples").provider("addon:gem").build())
        }
        run("bm open custom")
        val shown = shown()
        assertTrue("1: EMERALD" in shown && "2: STONE" in shown, shown)
        click(2, ClickType.RIGHT)
        // The handler gets the text after the tag as payload, together with the slot, the click
        // type and the menu.
        assertEquals(listOf("3 apples", 2, ClickType.RIGHT, "custom"), calls.single().let { listOf(it.payload, it.slot, it.clickType, it.menu.name) })
        assertTrue("addon:gem" in TestServer.tab("bm flag custom button provider "))

        // Disabling the addon drops both registrations, so the next click runs nothing and slot 1
        // falls back to STONE.
        main { server.pluginManager.disablePlugin(other) }
        run("bm open custom")
        click(2)
        assertEquals(1, calls.size)
        assertTrue("1: STONE" in shown())
    }
}
