// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.jar.JarFile;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.configuration.file.YamlConfiguration;

public final class StandInServer implements Server {
  final Logger log = Logger.getAnonymousLogger();
  final Scheduler scheduler = new Scheduler(log);
  final Services services = new Services();
  final Plugins plugins = new Plugins(this);
  private final File folder;
  private final SimpleCommandMap commands = new SimpleCommandMap();
  private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
  private final List<Loader> loaders = new CopyOnWriteArrayList<>();
  private final ConsoleCommandSender console = new ConsoleCommandSender() {
    public void sendMessage(String m) { System.out.println("[Console] " + plain(m)); }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String n) { return true; }
    public boolean isOp() { return true; }
    public void setOp(boolean v) {}
  };

  private StandInServer(File folder) {
    this.folder = folder;
    log.setUseParentHandlers(false);
    log.addHandler(new java.util.logging.Handler() {
      public void publish(LogRecord r) {
        System.out.printf("[%tT %s]: %s%n", r.getMillis(), r.getLevel(), plain(new SimpleFormatter().formatMessage(r)));
        if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
      }
      public void flush() {}
      public void close() {}
    });
  }

  static String plain(String s) { return String.valueOf(s).replaceAll("(?i)§[0-9a-fk-orx]", ""); }

  public static StandInServer start(File folder) {
    File bstats = new File(folder, "plugins/bStats/config.yml");
    bstats.getParentFile().mkdirs();
    try { Files.writeString(bstats.toPath(), "enabled: false\n"); } catch (IOException e) { throw new UncheckedIOException(e); }
    StandInServer s = new StandInServer(folder);
    Bukkit.setServer(s);
    s.log.info("Started in " + folder);
    return s;
  }

  // Class loader per plug-in: parent first, then its own jar, then the other plug-ins' jars.
  private final class Loader extends URLClassLoader {
    Loader(URL url) { super(new URL[] {url}, StandInServer.class.getClassLoader()); }

    protected Class<?> findClass(String name) throws ClassNotFoundException {
      try { return own(name); } catch (ClassNotFoundException e) {
        for (Loader l : loaders) if (l != this) try { return l.own(name); } catch (ClassNotFoundException ignored) {}
        throw e;
      }
    }

    private Class<?> own(String name) throws ClassNotFoundException {
      synchronized (getClassLoadingLock(name)) {
        Class<?> c = findLoadedClass(name);
        return c != null ? c : super.findClass(name);
      }
    }
  }

  public Plugin loadPlugin(File jarOrDirectory) {
    return sync(() -> {
      String yml;
      if (jarOrDirectory.isDirectory()) yml = Files.readString(new File(jarOrDirectory, "plugin.yml").toPath());
      else try (JarFile j = new JarFile(jarOrDirectory)) {
        if (j.getEntry("plugin.yml") == null) throw new FileNotFoundException("plugin.yml in " + jarOrDirectory);
        yml = new String(j.getInputStream(j.getEntry("plugin.yml")).readAllBytes(), "UTF-8");
      }
      YamlConfiguration y = new YamlConfiguration();
      y.loadFromString(yml);
      String name = y.getString("name"), main = y.getString("main");
      if (name == null || main == null) throw new IllegalArgumentException("plugin.yml of " + jarOrDirectory + " needs name and main");
      if (plugins.getPlugin(name) != null) throw new IllegalArgumentException(name + " is already loaded");
      Loader l = new Loader(jarOrDirectory.toURI().toURL());
      loaders.add(l);
      try {
        JavaPlugin p = Class.forName(main, true, l).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        // The description gets only name, version, main and softdepend; other plugin.yml keys,
        // such as depend, are not read here.
        init(p, new PluginDescriptionFile(name, y.getString("version"), main, y.getStringList("softdepend")), l);
        return p;
      } catch (Throwable t) {
        loaders.remove(l);
        throw t;
      }
    });
  }

  public void addPlugin(JavaPlugin plugin, String name, String version) {
    URL own = plugin.getClass().getProtectionDomain().getCodeSource().getLocation();
    sync(() -> init(plugin, new PluginDescriptionFile(name, version, plugin.getClass().getName(), List.of()), new URLClassLoader(new URL[] {own}, null)));
  }

  private void init(JavaPlugin p, PluginDescriptionFile d, URLClassLoader resources) {
    log.info("Loading " + d.getName() + " v" + d.getVersion());
    p.standInInit(this, d, new File(folder, "plugins/" + d.getName()), resources);
    plugins.list.add(p);
    try { p.onLoad(); } catch (Throwable t) { log.log(Level.SEVERE, "Error occurred while loading " + d.getName(), t); }
  }

  public void loadStandIns() {
    addPlugin(new Vault(), "Vault", "1.7.3-standin");
    addPlugin(new JavaPlugin() {}, "PlaceholderAPI", "2.11.6-standin");
  }

  public void enablePlugins() {
    Set<Plugin> tried = new HashSet<>();
    sync(() -> plugins.list.forEach(p -> enable(p, tried)));
  }

  private void enable(Plugin p, Set<Plugin> tried) {
    if (p.isEnabled() || !tried.add(p)) return;
    for (String d : p.getDescription().getSoftDepend()) if (plugins.getPlugin(d) != null) enable(plugins.getPlugin(d), tried);
    plugins.enablePlugin(p);
  }

  public StandInPlayer join(String name) {
    return sync(() -> {
      for (StandInPlayer p : players) if (p.getName().equalsIgnoreCase(name)) return p;
      StandInPlayer p = new StandInPlayer(this, name);
      // No login or join event is called, unlike Bukkit, which calls PlayerJoinEvent for each
      // player who joins.
      players.add(p);
      log.info(name + " joined the game");
      return p;
    });
  }

  public <T> T sync(Callable<T> c) {
    try {
      if (isPrimaryThread()) return c.call();
      if (!scheduler.running) throw new IllegalStateException("The server is stopped");
      FutureTask<T> f = new FutureTask<>(c);
      scheduler.calls.add(f);
      return f.get();
    } catch (ExecutionException e) {
      throw StandInServer.<RuntimeException>sneaky(e.getCause());
    } catch (Exception e) {
      throw StandInServer.<RuntimeException>sneaky(e);
    }
  }

  public void sync(Runnable r) { sync(Executors.callable(r)); }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E sneaky(Throwable t) throws E { throw (E) t; }

  public void settle() {
    long end = System.currentTimeMillis() + 5000;
    while (!isPrimaryThread() && !scheduler.idle() && System.currentTimeMillis() < end) try { Thread.sleep(5); } catch (InterruptedException e) { return; }
  }

  public void stop() {
    if (!scheduler.running) return;
    sync(() -> {
      List<JavaPlugin> l = new ArrayList<>(plugins.list);
      Collections.reverse(l);
      l.forEach(plugins::disablePlugin);
    });
    scheduler.stop();
    log.info("Stopped");
  }

  public SimpleCommandMap getCommandMap() { return commands; }
  /**
   * Nothing is sent to any player; only the log line is written.
   */
  public void syncCommands() { log.info("Sent the command tree to every player again"); }

  // Runs a command line (without the slash) for any sender, as a real server does.
  boolean run(CommandSender s, String line) {
    if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous command dispatch!");
    try {
      if (commands.dispatch(s, line)) return true;
      log.info("Unknown command: /" + line);
      if (s != console) s.sendMessage("Unknown command. Type \"/help\" for help.");
    } catch (Throwable t) {
      log.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", t);
      s.sendMessage("An internal error occurred while attempting to perform this command");
    }
    return false;
  }

  public boolean dispatchCommand(CommandSender s, String line) {
    log.info((s == console ? "Console" : s.getName()) + " issued server command: /" + line);
    return run(s, line);
  }

  public Player getPlayer(UUID id) {
    for (StandInPlayer p : players) if (p.getUniqueId().equals(id)) return p;
    return null;
  }

  public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(players); }
  public PluginManager getPluginManager() { return plugins; }
  public BukkitScheduler getScheduler() { return scheduler; }
  public ServicesManager getServicesManager() { return services; }
  public ConsoleCommandSender getConsoleSender() { return console; }
  public boolean isPrimaryThread() { return Thread.currentThread() == scheduler.main; }
  /**
   * This is fixed at false, so player UUIDs are always derived from names, as on an offline-mode
   * server.
   */
  public boolean getOnlineMode() { return false; }
  public String getVersion() { return "1.0-standin (MC: 1.21)"; }
  public String getName() { return "StandIn"; }
  public Logger getLogger() { return log; }

  public Inventory createInventory(InventoryHolder holder, int size, String title) {
    if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size must be a multiple of 9 from 9 to 54, not " + size);
    return new StandInInventory(holder, size, title == null ? "Chest" : title, InventoryType.CHEST);
  }
}
