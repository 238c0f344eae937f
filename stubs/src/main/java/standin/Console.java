// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.io.*;
import java.util.List;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.*;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

// java -jar standin-server-1.0.jar <server folder> [plugin.jar ...]; then type lines, "help" lists them.
public final class Console {
  public static void main(String[] args) throws IOException {
    StandInServer s = StandInServer.start(new File(args[0]));
    s.loadStandIns();
    for (int i = 1; i < args.length; i++) try { s.loadPlugin(new File(args[i])); } catch (Throwable t) { s.log.log(java.util.logging.Level.SEVERE, "Could not load " + args[i], t); }
    s.enablePlugins();
    StandInPlayer p = s.join("Steve");
    s.settle();
    System.out.println("Ready. Type help.");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    // Unlike a real server console, a line is not dispatched as a console command: stop ends the
    // loop here, and other lines act as Steve unless they begin with console.
    for (String l; (l = in.readLine()) != null && !l.strip().equals("stop"); s.settle()) {
      if (l.isBlank()) continue;
      System.out.println("> " + l.strip());
      try { run(s, p, l.stripLeading()); } catch (Throwable t) { System.out.println("Error: " + t); }
    }
    s.stop();
    System.exit(0);
  }

  private static void run(StandInServer s, StandInPlayer p, String l) throws InterruptedException {
    int sp = l.indexOf(' ');
    String w = sp < 0 ? l.strip() : l.substring(0, sp), rest = sp < 0 ? "" : l.substring(sp + 1);
    String[] a = rest.strip().split("\\s+");
    if (l.startsWith("/")) p.chat(l.strip());
    else switch (w) {
      case "console" -> s.sync(() -> Bukkit.dispatchCommand(s.getConsoleSender(), rest.strip()));
      case "click" -> say(!p.click(Integer.parseInt(a[0]), ClickType.valueOf(a.length > 1 ? a[1].toUpperCase() : "LEFT")).isCancelled());
      case "put" -> say(p.put(Integer.parseInt(a[0]), new ItemStack(Material.valueOf(a[1].toUpperCase()), a.length > 2 ? Integer.parseInt(a[2]) : 1)));
      case "take" -> System.out.println("took " + p.take(Integer.parseInt(a[0])));
      case "drag" -> say(p.drag(Integer.parseInt(a[0])));
      case "close" -> p.close();
      case "show" -> {
        String t = s.sync(p::show);
        System.out.println(t.isEmpty() ? "(no inventory open)" : t);
      }
      case "tab" -> {
        List<String> r = s.sync(() -> s.getCommandMap().tabComplete(p, rest.startsWith("/") ? rest.substring(1) : rest));
        System.out.println(r == null || r.isEmpty() ? "(no completions)" : String.join(", ", r));
      }
      case "op", "deop" -> p.setOp(w.equals("op"));
      case "perm" -> p.addPermission(a[0]);
      case "unperm" -> p.removePermission(a[0]);
      case "money" -> {
        Economy e = s.getServicesManager().load(Economy.class);
        double want = Double.parseDouble(a[0]), has = e.getBalance(p);
        if (want > has) e.depositPlayer(p, want - has);
        else e.withdrawPlayer(p, has - want);
        System.out.println("Balance: " + e.format(e.getBalance(p)));
      }
      case "wait" -> Thread.sleep((long) (Double.parseDouble(a[0]) * 1000));
      case "help" -> System.out.println("""
        /<command>: run it as Steve | console <command>: run it as the console
        click <raw slot> [LEFT|RIGHT|SHIFT_LEFT|...] (-999 = outside) | put <slot> <MATERIAL> [amount]
        take <slot> | drag <slot> (cursor item, else a stone) | close | show
        tab <command line>, e.g. "tab /bm " | op | deop | perm <node> | unperm <node>
        money <amount>: set the balance | wait <seconds> | stop""");
      default -> System.out.println("Unknown input '" + w + "'. Type help.");
    }
  }

  private static void say(boolean done) { System.out.println(done ? "done" : "cancelled"); }
}
