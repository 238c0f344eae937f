/*
 * Turns text that mixes legacy color codes, hex codes and MiniMessage tags into one legacy string
 * that uses the section sign. parseMiniMessage first rewrites every legacy form into MiniMessage
 * tags, then deserializes with the caller's tag resolvers, then reserializes with the repeated-x
 * hex format. send and error build on it: error puts the raw error prefix in front before parsing,
 * while send parses the text and then prepends the separately parsed general prefix.
 */
package gg.solmevan.menus.managers

import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.command.CommandSender

object FormatManager {

    private val miniMessage = MiniMessage.miniMessage()
    /**
     * Matches the short form, as in "&#FF0000".
     */
    private val hexRegex = Regex("&#([A-Fa-f0-9]{6})", RegexOption.IGNORE_CASE)

    // Matches the legacy Spigot hex format (&x&F&F&F&F&F&F)
    private val legacySpigotHexRegex = Regex("&x&([A-Fa-f0-9])&([A-Fa-f0-9])&([A-Fa-f0-9])&([A-Fa-f0-9])&([A-Fa-f0-9])&([A-Fa-f0-9])", RegexOption.IGNORE_CASE)

    // Configured to use the section character and support Spigot's 'x' repeated hex format
    private val legacySerializer = LegacyComponentSerializer.builder()
        .character('\u00A7')
        .hexColors()
        .useUnusualXRepeatedCharacterHexFormat()
        .build()

    fun parseMiniMessage(text: String, vararg placeholders: TagResolver): String {
        var processedText = text

        // Turns section signs into ampersands so both styles go through the same replacements
        // below; this has to run before the regexes.
        processedText = processedText.replace("§", "&")
        // Convert Spigot/Bukkit hex color format to MiniMessage format
        processedText = legacySpigotHexRegex.replace(processedText, "<#$1$2$3$4$5$6>")
        // "&#FF0000" becomes "<#FF0000>".
        processedText = hexRegex.replace(processedText, "<#$1>")

        processedText = processedText.replace("&0", "<black>")
        processedText = processedText.replace("&1", "<dark_blue>")
        processedText = processedText.replace("&2", "<dark_green>")
        processedText = processedText.replace("&3", "<dark_aqua>")
        processedText = processedText.replace("&4", "<dark_red>")
        processedText = processedText.replace("&5", "<dark_purple>")
        processedText = processedText.replace("&6", "<gold>")
        processedText = processedText.replace("&7", "<gray>")
        processedText = processedText.replace("&8", "<dark_gray>")
        processedText = processedText.replace("&9", "<blue>")
        // Letter codes ignore case, so "&A" and "&a" both become "<green>"; digit codes need no
        // case handling.
        processedText = processedText.replace("&a", "<green>", ignoreCase = true)
        processedText = processedText.replace("&b", "<aqua>", ignoreCase = true)
        processedText = processedText.replace("&c", "<red>", ignoreCase = true)
        processedText = processedText.replace("&d", "<light_purple>", ignoreCase = true)
        processedText = processedText.replace("&e", "<yellow>", ignoreCase = true)
        processedText = processedText.replace("&f", "<white>", ignoreCase = true)

        // Formatting codes become decoration tags, and "&r" becomes "<reset>".
        processedText = processedText.replace("&k", "<obfuscated>", ignoreCase = true)
        processedText = processedText.replace("&l", "<bold>", ignoreCase = true)
        processedText = processedText.replace("&m", "<strikethrough>", ignoreCase = true)
        processedText = processedText.replace("&n", "<underlined>", ignoreCase = true)
        processedText = processedText.replace("&o", "<italic>", ignoreCase = true)
        processedText = processedText.replace("&r", "<reset>", ignoreCase = true)

        // The caller's placeholders are resolved here, after the legacy conversion, so their tags
        // mix freely with converted codes.
        val component = miniMessage.deserialize(processedText, *placeholders)

        // Serialize back to a legacy-formatted string with hex colors
        return legacySerializer.serialize(component)
    }

    /**
     * Reads ConfigManager.prefix on every call, so a reloaded prefix takes effect without
     * restarting.
     */
    fun getPrefix(): String {
        return parseMiniMessage(ConfigManager.prefix)
    }

    fun send(sender: CommandSender, text: String, usePrefix: Boolean = true, vararg placeholders: TagResolver) {
        var message = parseMiniMessage(text, *placeholders)
        if (usePrefix) {
            message = getPrefix() + message
        }
        sender.sendMessage(message)
    }

    /**
     * The error prefix is joined to the raw text before parsing, so both are parsed together; send
     * then puts the general prefix in front, giving prefix, then error prefix, then text.
     */
    fun error(sender: CommandSender, text: String, vararg placeholders: TagResolver) {
        val prefixedText = ConfigManager.errorPrefix + text
        send(sender, prefixedText, true, *placeholders)
    }
}
