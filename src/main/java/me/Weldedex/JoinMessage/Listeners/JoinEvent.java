/*
 * Handles a player joining the server. It fills each configured language string with
 * PlaceholderAPI values for that player and, if enabled, records the join in MySQL through
 * SQLGetter. Then, unless join messages are switched off in the config, it applies each enabled
 * option in turn. Later blocks overwrite the broadcast join message set by earlier ones, so the
 * order of the blocks decides which message wins. Per-player counters and the last-join time live
 * in data.yml in the plugin's data folder, which is read once per join and saved after each
 * change. Bossbar hiding and particle spawning are handed to the server scheduler.
 */
package me.Weldedex.JoinMessage.Listeners;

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
import net.md_5.bungee.api.chat.ClickEvent;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class JoinEvent implements Listener {

    /**
     * Position in the Random_Join list for the next random message. It is kept on the listener
     * instance, so it survives between joins and counts down to 0 before being refilled from the
     * list size.
     */
    public int broadcastnumber = 0;

    /**
     * Replaced by a new SQLGetter on every join and only used when MySQL.Enable is true.
     */
    public SQLGetter data;

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onJoin(PlayerJoinEvent e) throws IOException {
        Player p = e.getPlayer();
        data = new SQLGetter();
        JoinMessage plugin = JoinMessage.getInstance();
        Date date = new Date();

        // Day-month-year with a 24-hour clock; the same formatted text goes to MySQL and to
        // data.yml.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        File dataFile = new File(plugin.getDataFolder(), "data.yml");
        // Loaded from disk on each join, so it reflects the file as it is now; each save below
        // writes this whole copy back.
        FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        List<String> Random_Join = plugin.getLang().getStringList("Join.Random_Join");
        Random_Join = PlaceholderAPI.setPlaceholders(p, Random_Join);

        // Any single message may be missing from the language file. The null checks skip
        // PlaceholderAPI for those, and the value stays null for the later steps.
        String Join = plugin.getLang().getString("Join.Join");
        if (Join != null)
            Join = PlaceholderAPI.setPlaceholders(p, Join);
        String OpJoin = plugin.getLang().getString("Join.Op_Join");
        if (OpJoin != null)
            OpJoin = PlaceholderAPI.setPlaceholders(p, OpJoin);
        String First_Join = plugin.getLang().getString("Join.First_Join");
        if (First_Join != null)
            First_Join = PlaceholderAPI.setPlaceholders(p, First_Join);
        String Title = plugin.getLang().getString("Join.Title");
        if (Title != null)
            Title = PlaceholderAPI.setPlaceholders(p, Title);
        String SubTitle = plugin.getLang().getString("Join.SubTitle");
        if (SubTitle != null)
            SubTitle = PlaceholderAPI.setPlaceholders(p, SubTitle);
        String Silent_Join = plugin.getLang().getString("Join.Silent_Join");
        if (Silent_Join != null)
            Silent_Join = PlaceholderAPI.setPlaceholders(p, Silent_Join);
        String ActionBar = plugin.getLang().getString("Join.ActionBar");
        if (ActionBar != null)
            ActionBar = PlaceholderAPI.setPlaceholders(p, ActionBar);
        String BossBar = plugin.getLang().getString("Join.BossBar");
        if (BossBar != null)
            BossBar = PlaceholderAPI.setPlaceholders(p, BossBar);
        // Commands come from the main config, while every message comes from the language file.
        List<String> Commands = plugin.getConfig().getStringList("Settings.Commands");
        Commands = PlaceholderAPI.setPlaceholders(p, Commands);
        List<String> Private_Message = plugin.getLang().getStringList("Join.Private_Message");
        Private_Message = PlaceholderAPI.setPlaceholders(p, Private_Message);


        // Runs before the JoinMessage switch below, so MySQL records the join even when join
        // messages are disabled. This switch is read from getData(), not from the main config.
        if (plugin.getData().getBoolean("MySQL.Enable")) {
            data.createPlayer(p);
            data.addPoints(p.getUniqueId(), 1);
            data.addDate(p.getUniqueId(), format.format(date));
        }

        // With join messages disabled, the vanilla broadcast is cleared and none of the later
        // options run: no commands, titles, healing or data.yml updates.
        if (!plugin.getConfig().getBoolean("General.JoinMessage")) {
            e.setJoinMessage(null);
            return;
        }

        if (plugin.getConfig().getBoolean("General.Random_Messages") && !Random_Join.isEmpty()) {
            // walks the random messages from the last one down to the first, then starts over
            if (broadcastnumber == 0 || broadcastnumber > Random_Join.size())
                broadcastnumber = plugin.getLang().getStringList("Join.Random_Join").size();
            // With three random messages the indexes run 2, 1, 0. The counter then reaches 0 and
            // is refilled to 3, as it is when a reload has shortened the list.
            e.setJoinMessage(Utils.color(Random_Join.get(broadcastnumber-1)));
            broadcastnumber--;
        }
        if (plugin.getConfig().getBoolean("Join.Commands"))
        {
            // Each command runs as the console, with placeholders already filled for the joining
            // player.
            for (String commands : Commands)
            {
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), commands);
            }
        }
        if (plugin.getConfig().getBoolean("Join.Private_Message"))
        {
            // Private lines are sent as they are, without Utils.color.
            for (String pm : Private_Message)
            {
                p.sendMessage(pm);
            }
        }
        if (plugin.getConfig().getBoolean("Join.Last_Join"))
        {

            String Last_Join = format.format(date);
            // The key joins name and UUID with a space, as Players.<name> <uuid>.Last_Join, so a
            // player who changes name gets a new entry.
            dataConfig.set("Players." + p.getName() + " " + p.getUniqueId() + ".Last_Join", Last_Join);
            dataConfig.save(dataFile);
        }
        if (plugin.getConfig().getBoolean("Join.Title")) {
            // The config gives seconds, and multiplying by 20 turns them into server ticks, so a
            // Title_Stay of 3 keeps the title up for 60 ticks.
            p.sendTitle(Title, SubTitle, plugin.getConfig().getInt("Settings.Title_FadeIn")*20, plugin.getConfig().getInt("Settings.Title_Stay")*20, plugin.getConfig().getInt("Settings.Title_FadeOut")*20);
        }
        if (plugin.getConfig().getBoolean("Join.ActionBar")) {
            // The configured color name is looked up as a ChatColor constant by valueOf.
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new ComponentBuilder(ActionBar).color(ChatColor.valueOf(plugin.getConfig().getString("Settings.ActionBar_Color"))).create());
        }
        if (plugin.getConfig().getBoolean("Join.Sounds"))
        {
            p.playSound(p.getLocation(), Sound.valueOf(plugin.getConfig().getString("Settings.Sound_Type")), 1, 1);
        }
        if (plugin.getConfig().getBoolean("Join.Particles")) {
            // Spawning is deferred to a scheduled task, so the particles appear after this handler
            // returns. They are shown only to the joining player, with a spread of 1.2 on each
            // axis.
            p.getServer().getScheduler().runTask(plugin, () -> p.spawnParticle(Particle.valueOf(plugin.getConfig().getString("Settings.Particle_Type")), p.getLocation(), plugin.getConfig().getInt("Settings.Particle_Amount"), 1.2, 1.2, 1.2));
        }
        if (plugin.getConfig().getBoolean("Join.Clear_Inventory"))
        {
            p.getInventory().clear();
        }
            if (plugin.getConfig().getBoolean("Join.Heal")) {
            // Health is counted in half-hearts, so a Heal_Amount of 20 means ten hearts.
            p.setHealth(plugin.getConfig().getInt("Settings.Heal_Amount"));
         }
        if (plugin.getConfig().getBoolean("Join.Feed")) {
            p.setFoodLevel(plugin.getConfig().getInt("Settings.Feed_Amount"));
        }
        if (plugin.getConfig().getBoolean("Join.Level")) {
            p.setLevel(plugin.getConfig().getInt("Settings.Level_Amount"));
        }
        if (plugin.getConfig().getBoolean("Join.Remove_Fire")) {
            p.setFireTicks(0);
        }
        if (plugin.getConfig().getBoolean("Join.Clear_Inventory_Except_Armor")) {
            // The armor is cloned before clearing because clear() also empties the armor slots. It
            // is then put back and the client's view is refreshed.
            ItemStack[] armorContents = p.getInventory().getArmorContents().clone();
            p.getInventory().clear();
            p.getInventory().setArmorContents(armorContents);
            p.updateInventory();
        }
        if (plugin.getConfig().getBoolean("Join.Remove_Effects"))
        {
            for (PotionEffect active_effect : p.getActivePotionEffects()) {
                p.removePotionEffect(active_effect.getType());
            }
        }
        if (plugin.getConfig().getBoolean("Join.Blindness"))
        {
            // Duration is seconds times 20 ticks. The config amplifier counts from 1, so a
            // Blindness_Amplifier of 1 becomes amplifier 0, the first level.
            p.addPotionEffect(new PotionEffect( PotionEffectType.BLINDNESS, plugin.getConfig().getInt("Settings.Blindness_Duration") * 20, plugin.getConfig().getInt("Settings.Blindness_Amplifier") - 1));
        }

        // Silent mode and the update notice sit inside this block too, so they are skipped when
        // Join.Join_Message is off.
        if (plugin.getConfig().getBoolean("Join.Join_Message")) {
            // Returning players go through the normal message chain; first-time players only get
            // the first-join message and its counter.
            if (p.hasPlayedBefore()) {
                // A literal backslash-n in the language text becomes a real line break.
                if (Join != null)
                    Join = Join.replace("\\n", "\n");
                e.setJoinMessage(Utils.color(Join));

                if(plugin.getConfig().getBoolean("Join.BossBar")) {
                    // Color and style names are looked up as BarColor and BarStyle constants, such
                    // as RED and SOLID.
                    BossBar bar = Bukkit.createBossBar(Utils.color(BossBar), BarColor.valueOf(plugin.getConfig().getString("Settings.BossBar_Color")), BarStyle.valueOf(plugin.getConfig().getString("Settings.BossBar_Style")));
                    bar.setVisible(true);
                    bar.addPlayer(p);

                    // Hides and detaches the bar after BossBar_Duration seconds, converted to
                    // ticks by the factor of 20 below.
                    BukkitRunnable task = new BukkitRunnable(){

                        @Override
                        public void run() {
                            bar.setVisible(false);
                            bar.removePlayer(p);
                        }

                    };
                    task.runTaskLater(plugin, plugin.getConfig().getInt("Settings.BossBar_Duration") * 20);
                }
                if ( plugin.getConfig().getBoolean("Join.Join_Counter")) {
                    // Both counters read as 0 when absent, so a player's first counted join stores
                    // 1, and the server total rises by one with each join.
                    int Join_Counter = dataConfig.getInt("Players."+ p.getName() + " " + p.getUniqueId() + ".Join_Counter");
                    int Total_Counter = dataConfig.getInt("Data.Join_Counter");
                    dataConfig.set("Players."+ p.getName() + " " + p.getUniqueId()+ ".Join_Counter", Join_Counter + 1);
                    dataConfig.set("Data.Join_Counter", Total_Counter + 1);
                    dataConfig.save(dataFile);
                }
                // A player listed by name under Message_Per_Player gets that text instead of the
                // normal join message.
                if(plugin.getLang().getString("Join.Message_Per_Player." + p.getName()) != null)
                {
                    String Message_Per_Player = plugin.getLang().getString("Join.Message_Per_Player." + p.getName());
                    if(Message_Per_Player != null)
                        Message_Per_Player = PlaceholderAPI.setPlaceholders(p, Message_Per_Player);
                    e.setJoinMessage(Utils.color(Message_Per_Player));
                }
                // Checked after the per-player message, so a player with the op permission gets
                // the op message even when a personal one exists.
                if(plugin.getConfig().getBoolean("General.Op_Join")) {
                    if(p.hasPermission(plugin.getConfig().getString("Permissions.Op_Join")))
                        e.setJoinMessage(Utils.color(OpJoin));
                }
                if (plugin.getConfig().getBoolean("Join.Range_Message"))
                {
                    // Goes to each player in the same world within Message_Range blocks, the
                    // joining player included. Once anyone is in range the public broadcast is
                    // cleared, so players farther away see nothing. The text sent is Join, not the
                    // per-player or op text chosen above. The world check comes first because
                    // Location.distance rejects locations in different worlds.
                    double maxDist = plugin.getConfig().getInt("Settings.Message_Range");
                    for( Player all_players : Bukkit.getOnlinePlayers() ) {
                        if(all_players.getWorld().equals(p.getWorld()) && all_players.getLocation().distance(p.getLocation()) <= maxDist) {
                            all_players.sendMessage(Utils.color(Join));
                            e.setJoinMessage(null);
                        }
                    }
                }
            } else {
                // A new player without this option keeps whatever broadcast the earlier steps
                // left, such as a random message.
                if (plugin.getConfig().getBoolean("Join.FirstJoin_Message"))
                {
                    if (First_Join != null)
                        First_Join = First_Join.replace("\\n", "\n");
                    e.setJoinMessage(Utils.color(First_Join));
                    if(plugin.getConfig().getBoolean("Join.FirstJoin_Counter")) {
                        int FirstJoin_Counter = dataConfig.getInt("Data.FirstJoin_Counter");
                        dataConfig.set("Data.FirstJoin_Counter", FirstJoin_Counter + 1);
                        dataConfig.save(dataFile);
                    }
                }
            }
            // Runs for new and returning players after every message choice. For a player with the
            // permission, the broadcast is cleared last and only that player sees the silent text.
            if (plugin.getConfig().getBoolean("General.Silent_Mode")) {
                if (p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode")))
                {
                    if (Silent_Join != null)
                        Silent_Join = Silent_Join.replace("\\n", "\n");
                    p.sendMessage(Utils.color(Silent_Join));
                    e.setJoinMessage(null);
                }
            }
            if (plugin.getConfig().getBoolean("General.Update_Notification")) {
                if (p.hasPermission(plugin.getConfig().getString("Permissions.Update_Notification"))) {

                    // All three components are built up front, and only one of the yes/no lines is
                    // sent, depending on the check result.
                    TextComponent UpdateYes = new TextComponent(Utils.color("&c" + org.bukkit.ChatColor.BOLD + "AN UPDATE IS AVAILABLE"));
                    TextComponent UpdateNo = new TextComponent(Utils.color("&a" + org.bukkit.ChatColor.BOLD + "&aUpdate not available. You are using the latest version."));
                    TextComponent link = new TextComponent(org.bukkit.ChatColor.GREEN + "" + org.bukkit.ChatColor.BOLD + "https://www.spigotmc.org/resources/81543");

                    p.sendMessage(Utils.color("&7------------------------[&cJoinMessage&7]------------------------"));
                    p.sendMessage("");
                    link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/81543"));
                    p.sendMessage(Utils.color("&7Current version is: " + Utils.color("&a" + org.bukkit.ChatColor.BOLD + plugin.getDescription().getVersion())));

                    p.sendMessage("");

                    try {
                        // An exception from creating or running the checker is caught below, so
                        // the rest of the notice is still sent, only without the yes/no line.
                        UpdateChecker updater = new UpdateChecker(plugin, 81543);

                        if (updater.checkForUpdates()) {
                            p.spigot().sendMessage(UpdateYes);
                        } else {
                            p.spigot().sendMessage(UpdateNo);
                        }
                    } catch (Exception e1) {
                        // A failing check only leaves out the answer; the plugin keeps running.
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
