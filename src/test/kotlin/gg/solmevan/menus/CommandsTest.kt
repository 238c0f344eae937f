/*
 * Tests each bm subcommand from the player's side: help, open, list, info, create with Edit Mode
 * saving, remove, resize, retitle, button and flag changes applied to the slot clicked next,
 * reload and tab completion. Menu sizes are given in rows. The run, click and close helpers return
 * what the player was sent, and tab returns the offered completions.
 */
package gg.solmevan.menus

import gg.solmevan.menus.TestServer.click
import gg.solmevan.menus.TestServer.close
import gg.solmevan.menus.TestServer.main
import gg.solmevan.menus.TestServer.player
import gg.solmevan.menus.TestServer.put
import gg.solmevan.menus.TestServer.reset
import gg.solmevan.menus.TestServer.run
import gg.solmevan.menus.TestServer.shown
import gg.solmevan.menus.TestServer.tab
import gg.solmevan.menus.TestServer.title
import gg.solmevan.menus.managers.MenuManager
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.event.inventory.ClickType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.io.File

class CommandsTest {

    @BeforeEach
    fun setUp() = reset()

    /**
     * create leaves the player in Edit Mode; closing saves the menu.
     */
    private fun create(name: String, size: String = "3") {
        run("bm create $name $size")
        close()
    }

    private fun file(name: String) = File(TestServer.dataFolder, "menus/$name.yml")

    @Test
    fun `help lists the admin lines only with the create permission`() {
        // Without op, help needs bitemenus.use.help and shows the admin lines only with
        // bitemenus.admin.create; bm, bmenus and bitemenus all reach the same command, and bare
        // bitemenus prints help.
        reset(op = false)
        assertTrue("No permission." in run("bm help"))
        main { player.addPermission("bitemenus.use.help") }
        val basic = run("bmenus help")
        assertTrue("- /bmenus open <name>" in basic)
        assertFalse("create" in basic)
        main { player.addPermission("bitemenus.admin.create") }
        assertTrue("- /bitemenus flag <menu> button <flag> <value>" in run("bitemenus"))
        main { player.removePermission("bitemenus.use.help"); player.removePermission("bitemenus.admin.create") }
    }

    @Test
    fun `open shows the menu, or says why not`() {
        // After reset there is a menu named example: title Example Menu, 27 slots, one button.
        run("bm open example")
        assertEquals("Example Menu", title())
        assertTrue("Menu not found." in run("bm open nothing"))
        reset(op = false)
        assertTrue("No permission." in run("bm open example"))
    }

    @Test
    fun `list and info describe the loaded menus`() {
        assertTrue("Loaded menus: " in run("bm list") && "example" in run("bm list"))
        val info = run("bm info example")
        assertTrue("Title: Example Menu" in info, info)
        assertTrue("Size: 27" in info && "Total Buttons: 1" in info, info)
        // The creation time is printed in UTC, to the second.
        assertTrue(Regex("Created: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC").containsMatchIn(info), info)
        assertTrue("Usage: /bm info <name>" in run("bm info"))
    }

    @Test
    fun `create opens the new menu in Edit Mode and closing saves what was placed, moved and removed`() {
        // Three rows, and the words after the size become the title.
        assertTrue("Menu shop created." in run("bm create shop 3 My Shop"))
        assertEquals("My Shop", title())
        // Past the first line nothing is shown, because Edit Mode places no filler.
        assertEquals("", shown().lines().drop(1).joinToString(""), "Edit Mode shows no filler")
        put(0, Material.DIAMOND)
        put(1, Material.GOLD_INGOT)
        assertTrue("Saved and exited Edit Mode for shop." in close())
        run("bm open shop")
        assertTrue("0: DIAMOND" in shown() && "1: GOLD_INGOT" in shown(), shown())
        close()
        // Taking slot 0 and placing in slot 5 while editing leaves buttons only in slots 1 and 5
        // after closing.
        run("bm edit shop")
        main { player.take(0) }
        put(5, Material.DIAMOND)
        close()
        assertEquals(setOf(1, 5), MenuManager.getMenu("shop")!!.buttons.keys)
        assertTrue("Menu already exists." in run("bm create shop 3"))
        // Seven rows are refused with the multiple-of-9 message.
        assertTrue("Size must be a multiple of 9" in run("bm create other 7"))
        assertTrue("Menu name can only contain" in run("bm create bad.name 3"))
    }

    @Test
    fun `remove, resize and retitle change the stored menu`() {
        create("temp")
        // Six rows become 54 slots.
        assertTrue("Menu temp resized to 54." in run("bm resize temp 6"))
        assertTrue("Size: 54" in run("bm info temp"))
        // A non-number and 50 get different refusals.
        assertTrue("Invalid size." in run("bm resize temp big"))
        assertTrue("Size must be a multiple of 9" in run("bm resize temp 50"))
        assertTrue("Menu temp retitled to Big Temp." in run("bm retitle temp Big Temp"))
        // The new title is written to the menu's file.
        assertTrue("title: Big Temp" in file("temp").readText())
        // Removing deletes the file and unloads the menu, so a second remove finds nothing.
        assertTrue("Menu temp removed." in run("bm remove temp"))
        assertFalse(file("temp").exists())
        assertNull(MenuManager.getMenu("temp"))
        assertTrue("Menu not found." in run("bm remove temp"))
    }

    @Test
    fun `button subcommands act on the slot clicked next`() {
        create("btns")
        // false adds a [CONSOLE] line and true a [PLAYER] line, each on the slot clicked next.
        assertTrue("Please click the slot" in run("bm button command btns false say hi"))
        assertTrue(main { player.click(4, ClickType.LEFT); shown() }.isNotEmpty(), "open during its click event")
        val added = TestServer.sent()
        // The queued action is removed before it runs, so the inventory closing afterwards reports
        // no cancellation.
        assertTrue("Added command to slot 4 in btns." in added && "Cancelled selection." !in added, added)
        assertEquals("", shown())
        run("bm button command btns true spawn")
        // A second command on slot 4 is appended after the first.
        click(4)
        run("bm button menu btns example")
        click(6)
        val buttons = MenuManager.getMenu("btns")!!.buttons
        assertEquals(listOf("[CONSOLE] say hi", "[PLAYER] spawn"), buttons[4]!!.actions)
        assertTrue("[MENU] example" in file("btns").readText())
        // Slot 4 with two commands and slot 6 with a [MENU] link count as 2 buttons and 1 menu
        // link.
        assertTrue("Total Buttons: 2 (1 Menu Links)" in run("bm info btns"))

        run("bm button remove btns")
        // Remove clears actions and flags but keeps the button in its slot.
        assertTrue("Cleared actions and flags for slot 4" in click(4))
        assertTrue(buttons[4]!!.actions.isEmpty())
        assertTrue("Value must be true or false." in run("bm button command btns maybe say hi"))
        // A link to the menu itself is refused whatever the case of the name.
        assertTrue("cannot be the same as the current menu" in run("bm button menu btns BTNS"))
    }

    @Test
    fun `flag list, menu flags and button flags`() {
        create("flags")
        assertTrue("provider <id/none>" in run("bm flag list"))
        assertTrue("Set menu flag filler_item to barrier." in run("bm flag flags menu filler_item barrier"))
        run("bm flag flags menu permission shop.vip")
        run("bm flag flags menu auto_refresh false")
        val menu = MenuManager.getMenu("flags")!!
        // Material names are stored uppercased, e.g. barrier as BARRIER.
        assertEquals(Triple("BARRIER", "shop.vip", false), Triple(menu.fillerItem, menu.permission, menu.autoRefresh))
        assertTrue("Invalid Material name." in run("bm flag flags menu filler_item nothing"))
        assertTrue("Value must be true or false." in run("bm flag flags menu auto_refresh none"))

        run("bm button command flags false say hi")
        click(2)
        assertTrue("Please click the slot you want to apply this flag to!" in run("bm flag flags button cost 2.5"))
        assertTrue("Set button flag cost to 2.5 for slot 2." in click(2))
        run("bm flag flags button provider My.Icons")
        click(2)
        // The provider id is stored lowercased and is accepted though no provider by that id is
        // registered.
        assertEquals(2.5 to "my.icons", menu.buttons[2]!!.cost to menu.buttons[2]!!.provider)
        assertEquals(2.5, YamlConfiguration.loadConfiguration(file("flags")).getDouble("buttons.2.flags.cost"))
        run("bm flag flags button cooldown 3")
        // Button flags need a button in the chosen slot; slot 8 has none.
        assertTrue("This slot does not have a button!" in click(8))
        // Negative numbers are refused.
        assertTrue("Value must be a valid number." in run("bm flag flags button cooldown -1"))
        assertTrue("Provider ids can only contain" in run("bm flag flags button provider bad/id"))
    }

    @Test
    fun `reload waits for editors, reports unreadable files and keeps the last good copy`() {
        create("broken")
        // An editor blocks reload; an unreadable file is reported without stopping the reload,
        // cannot be edited afterwards and is left on disk unchanged.
        run("bm edit broken")
        assertTrue("Cannot reload while Steve is in Edit Mode" in run("bm reload"))
        close()
        file("broken").writeText("title: [unclosed\n")
        val reply = run("bm reload")
        assertTrue("Could not load broken.yml" in reply && "Plugin reloaded." in reply, reply)
        assertTrue("failed to load" in run("bm edit broken"))
        assertEquals("title: [unclosed\n", file("broken").readText())
        file("broken").delete()
        // Once the file is gone, reload unloads the menu.
        run("bm reload")
        assertNull(MenuManager.getMenu("broken"))
    }

    @Test
    fun `tab completion offers subcommands, menus, sizes and flags`() {
        assertTrue(tab("bm ").containsAll(listOf("help", "open", "create", "flag", "reload")))
        assertEquals(listOf("example"), tab("bitemenus open ex"))
        // Both size candidates starting with 4 are offered.
        assertEquals(listOf("4", "45"), tab("bm resize example 4"))
        assertEquals(listOf("visible_no_permission"), tab("bmenus flag example button vi"))
        // A lowercase prefix matches uppercase material names.
        assertEquals(listOf("GRAY_STAINED_GLASS_PANE"), tab("bm flag example menu filler_item gray"))
        reset(op = false)
        // Without op, only the four use subcommands are offered.
        assertEquals(listOf("help", "open", "list", "info"), tab("bm "))
    }
}
