package gg.solmevan.menus.commands

import org.bukkit.command.Command

/** A server command that CommandManager puts straight into the server's command map. */
abstract class BaseCommand(
    name: String,
    description: String,
    usage: String,
    aliases: List<String>
) : Command(name, description, usage, aliases)
