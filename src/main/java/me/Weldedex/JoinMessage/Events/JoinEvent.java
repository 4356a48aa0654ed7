/*
 * Builds everything a joining player sees and triggers, driven by boolean switches in config.yml
 * and by texts in the language file. All texts are first read and filled through PlaceholderAPI
 * for this player. The handler then records the join in MySQL when that is enabled. If
 * General.JoinMessage is on, it runs commands, sends private lines, the title, action bar, sound
 * and particles, and picks the broadcast join message. Several steps set that message in turn and
 * the last one to run wins: random message, normal or first-join text, per-player text, op text,
 * range check, then silent mode. Join time and counters go to data.yml, which is loaded from disk
 * on each join and saved after every change.
 */
package me.Weldedex.JoinMessage.Events;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.MySQL.SQLGetter;
import me.Weldedex.JoinMessage.Updates.UpdateChecker;
import me.Weldedex.JoinMessage.Utils.Utils;
import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class JoinEvent implements Listener {

    /**
     * Shared by all joins this listener instance handles; it holds how many random messages remain
     * before the list restarts, counting down from the list size to 1.
     */
    public int broadcastNumber = 0;
    public SQLGetter data;

    @EventHandler
    public void onJoin(PlayerJoinEvent e) throws IOException {
        JoinMessage plugin = JoinMessage.getInstance();
        Player p = e.getPlayer();

        // A new SQLGetter is made on every join and stored in the field, replacing the previous
        // one.
        this.data = new SQLGetter();

        Date date = new Date();
        // Day-month-year with 24-hour time, used both for the MySQL date and for Last_Join.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        File dataFile = new File(plugin.getDataFolder(), "data.yml");
        // Read fresh from disk on every join and kept apart from plugin.getData(), which here only
        // decides whether MySQL is used.
        FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        FileConfiguration configFile = plugin.getConfig();
        FileConfiguration langFile = plugin.getLang();

        //Random messages
        List<String> Random_Join = langFile.getStringList("Join.Random_Join");
        // Placeholders are filled for every entry, even when random messages end up unused.
        Random_Join = PlaceholderAPI.setPlaceholders(p, Random_Join);

        //PlaceholderAPI
        List<String> Commands = configFile.getStringList("Settings.Commands");
        Commands = PlaceholderAPI.setPlaceholders(p, Commands);

        List<String> Private_Message = langFile.getStringList("Join.Private_Message");
        Private_Message = PlaceholderAPI.setPlaceholders(p, Private_Message);

        String Join = langFile.getString("Join.Join");
        // A missing key gives null, which skips placeholder filling and is passed on unchanged.
        if (Join != null) {
            Join = PlaceholderAPI.setPlaceholders(p, Join);
        }

        String Op_Join = langFile.getString("Join.Op_Join");
        if (Op_Join != null) {
            Op_Join = PlaceholderAPI.setPlaceholders(p, Op_Join);
        }

        String First_Join = langFile.getString("Join.First_Join");
        if (First_Join != null) {
            First_Join = PlaceholderAPI.setPlaceholders(p, First_Join);
        }

        String Title = langFile.getString("Join.Title");
        if (Title != null) {
            Title = PlaceholderAPI.setPlaceholders(p, Title);
        }

        String SubTitle = langFile.getString("Join.SubTitle");
        if (SubTitle != null) {
            SubTitle = PlaceholderAPI.setPlaceholders(p, SubTitle);
        }

        String Silent_Join = langFile.getString("Join.Silent_Join");
        if (Silent_Join != null) {
            Silent_Join = PlaceholderAPI.setPlaceholders(p, Silent_Join);
        }

        String ActionBar = langFile.getString("Join.ActionBar");
        if (ActionBar != null) {
            ActionBar = PlaceholderAPI.setPlaceholders(p, ActionBar);
        }

        String BossBar = langFile.getString("Join.BossBar");
        if (BossBar != null) {
            BossBar = PlaceholderAPI.setPlaceholders(p, BossBar);
        }


        // Runs before the General.JoinMessage switch, so the join is recorded even when every
        // other feature is off.
        if (plugin.getData().getBoolean("MySQL.Enable")) {
            this.data.createPlayer(p);
            this.data.addPoints(p.getUniqueId(), 1);
            this.data.addDate(p.getUniqueId(), format.format(date));
        }

        if (!(configFile.getBoolean("General.JoinMessage"))) {
            // Null removes the broadcast join line entirely.
            e.setJoinMessage(null);
        }else {
            //Random Join Messages
            if (configFile.getBoolean("General.Random_Messages") && !Random_Join.isEmpty()) {
                // Counts down through the list. With 3 entries, successive joins show entry 3,
                // then 2, then 1, and then the count refills to 3, as it does when a reload has
                // shortened the list.
                if (broadcastNumber == 0 || broadcastNumber > Random_Join.size()) {
                    broadcastNumber = langFile.getStringList("Join.Random_Join").size();
                }

                e.setJoinMessage(Utils.color(Random_Join.get(broadcastNumber - 1)));
                broadcastNumber = broadcastNumber - 1;
            }

            if (configFile.getBoolean("Join.Commands")) {
                for (String commands : Commands) {
                    // Commands run as the console, with the player's placeholders already filled
                    // in.
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), commands);
                }
            }

            if (configFile.getBoolean("Join.Private_Message")) {
                for (String pm : Private_Message) {
                    // Private lines are sent as written, with no colour translation.
                    p.sendMessage(pm);
                }
            }

            //Save the player's last join to data.yml file
            if (configFile.getBoolean("Join.Last_Join")) {
                String Last_Join = format.format(date);

                // Entries are keyed by the name, a space and the UUID, so a player who changes
                // name gets a new entry.
                dataConfig.set("Players." + p.getName() + " " + p.getUniqueId() + ".Last_Join", Last_Join);
                dataConfig.save(dataFile);
            }


            if (configFile.getBoolean("Join.Title")) {
                // Config values are in seconds and are multiplied by 20 to get ticks; a fade-in of
                // 1 becomes 20 ticks.
                p.sendTitle(Title, SubTitle, configFile.getInt("Settings.Title_FadeIn") * 20, configFile.getInt("Settings.Title_Stay") * 20,
                        configFile.getInt("Settings.Title_FadeOut") * 20);
            }

            if (configFile.getBoolean("Join.ActionBar")) {
                // Settings.ActionBar_Color must name a Bungee ChatColor constant, and the text
                // does not pass through Utils.color.
                p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new ComponentBuilder(ActionBar).color(ChatColor.
                        valueOf(configFile.getString("Settings.ActionBar_Color"))).create());
            }

            //boolean, true --> enabled // sound type --> reference
            if (configFile.getBoolean("Join.Sounds")) {
                p.playSound(p.getLocation(), Sound.valueOf(configFile.getString("Settings.Sound_Type")), 1, 1);
            }

            //If the Particles option is enabled in the config.yml file, spawn them at the player's location
            if (configFile.getBoolean("Join.Particles")) {
                // Spawning is handed to the scheduler and runs on a later server tick instead of
                // inside the event; the three 1.2 values are the spread on each axis.
                p.getServer().getScheduler().runTask(plugin, () -> p.spawnParticle(Particle.valueOf(configFile.getString("Settings.Particle_Type")), p.getLocation(),
                        configFile.getInt("Settings.Particle_Amount"), 1.2, 1.2, 1.2));
            }

            //Join Message configs
            if (configFile.getBoolean("Join.Join_Message")) {
                // Returning players get the normal join text and the extras below; a first join
                // gets only the first-join text and its counter.
                if (p.hasPlayedBefore()) {
                    e.setJoinMessage(Utils.color(Join));

                    if (configFile.getBoolean("Join.BossBar")) {
                        final BossBar bossBar = Bukkit.createBossBar(
                                Utils.color(BossBar),
                                BarColor.valueOf(configFile.getString("Settings.BossBar_Color")),
                                BarStyle.valueOf(configFile.getString("Settings.BossBar_Style")));
                        bossBar.setVisible(true);
                        bossBar.addPlayer(p);
                        new BukkitRunnable() {
                            public void run() {
                                bossBar.setVisible(false);
                                bossBar.removePlayer(p);
                            }
                        }.runTaskLater(plugin, configFile.getInt("Settings.BossBar_Duration") * 20L);
                    }

                    if (configFile.getBoolean("Join.Join_Counter")) {
                        // A missing entry reads as 0, so a player's first counted join stores 1.
                        int Join_Counter = dataConfig.getInt("Players." + p.getName() + " " + p.getUniqueId() + ".Join_Counter");
                        int Total_Counter = dataConfig.getInt("Data.Join_Counter");
                        dataConfig.set("Players." + p.getName() + " " + p.getUniqueId() + ".Join_Counter", Join_Counter + 1);
                        dataConfig.set("Data.Join_Counter", Total_Counter + 1);
                        dataConfig.save(dataFile);
                    }

                    // Looked up by the player's current name; when present, it replaces the normal
                    // join text.
                    if (langFile.getString("Join.Message_Per_Player." + p.getName()) != null) {
                        String Message_Per_Player = langFile.getString("Join.Message_Per_Player." + p.getName());
                        if (Message_Per_Player != null) {
                            Message_Per_Player = PlaceholderAPI.setPlaceholders(p, Message_Per_Player);
                        }
                        e.setJoinMessage(Utils.color(Message_Per_Player));
                    }

                    //If Op_Join is set to true
                    if (configFile.getBoolean("General.Op_Join")) {
                        // Checked after the per-player text, so a player holding the op permission
                        // gets Op_Join even when a personal message exists.
                        if (p.hasPermission(configFile.getString("Permissions.Op_Join"))) {
                            e.setJoinMessage(Utils.color(Op_Join));
                        }
                    }

                    if (configFile.getBoolean("Join.Range_Message")) {
                        double maxDist = configFile.getInt("Settings.Message_Range");
                        for (Player online_players : Bukkit.getOnlinePlayers()) {
                            // The worlds are compared first, so distance is only measured between
                            // locations in the same world. If any online player is within range,
                            // each one in range gets the plain Join text and the public broadcast
                            // is dropped.
                            if (online_players.getWorld().equals(p.getWorld())
                                    && online_players.getLocation().distance(p.getLocation()) <= maxDist) {
                                online_players.sendMessage(Utils.color(Join));
                                e.setJoinMessage(null);
                            }
                        }
                    }
                }else {
                    if (configFile.getBoolean("Join.FirstJoin_Message")) {
                        e.setJoinMessage(Utils.color(First_Join));

                        if (configFile.getBoolean("Join.FirstJoin_Counter")) {
                            // First joins are counted only while FirstJoin_Message is enabled.
                            int FirstJoin_Counter = dataConfig.getInt("Data.FirstJoin_Counter");
                            dataConfig.set("Data.FirstJoin_Counter", FirstJoin_Counter + 1);
                            dataConfig.save(dataFile);
                        }
                    }
                }

                //Silent Join Message
                if (configFile.getBoolean("General.Silent_Mode")) {
                    // This is the last step that touches the message, so a silent player's
                    // broadcast ends empty whatever was set above.
                    if (p.hasPermission(configFile.getString("Permissions.Silent_Mode"))) {
                        p.sendMessage(Utils.color(Silent_Join));
                        e.setJoinMessage(null);
                    }
                }

                //Update checker
                if (configFile.getBoolean("General.Update_Notification")) {
                    if (p.hasPermission(configFile.getString("Permissions.Update_Notification"))) {
                        TextComponent UpdateYes = new TextComponent(Utils.color("&c" + org.bukkit.ChatColor.BOLD + "AN UPDATE IS AVAILABLE"));
                        TextComponent UpdateNo = new TextComponent(Utils.color("&a" + org.bukkit.ChatColor.BOLD + "&aUpdate not available. You are using the latest version."));
                        TextComponent link = new TextComponent(org.bukkit.ChatColor.GREEN + "" + org.bukkit.ChatColor.BOLD + "https://www.spigotmc.org/resources/81543");

                        p.sendMessage(Utils.color("&7------------------------[&cJoinMessage&7]------------------------"));
                        p.sendMessage("");
                        link.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/81543"));
                        p.sendMessage(Utils.color("&7Current version is: " + Utils.color("&a" + org.bukkit.ChatColor.BOLD + plugin.getDescription().getVersion())));
                        p.sendMessage("");

                        try {
                            // The check runs while the join is being handled, and any exception it
                            // throws lands in the catch below.
                            UpdateChecker updater = new UpdateChecker(plugin, 81543);

                            if (updater.checkForUpdates()) {
                                // Only this yes-or-no line depends on the check; the version line
                                // and the link are sent either way.
                                p.spigot().sendMessage(UpdateYes);
                            }else {
                                p.spigot().sendMessage(UpdateNo);
                            }
                        }catch (Exception e1) {
                            // A failure while checking only leaves out the answer; the plugin keeps
                            // running.
                            Bukkit.getConsoleSender().sendMessage(Utils.color("&cCould not proceed update-checking!"));
                        }

                        p.sendMessage("");
                        p.sendMessage(Utils.color("&7If a new version &cis available&7, &cdownload &7the latest version &cfrom the link below&7."));
                        p.sendMessage(Utils.color("&7To upload all the &cnews from the updates&7, you need to &cdelete the old folder&7."));
                        p.sendMessage("");
                        p.sendMessage(Utils.color("&7Click on the link to open SpigotMC"));
                        p.spigot().sendMessage(link);
                        p.sendMessage("");
                    }
                }
            }
        }
    }
}
