package me.Weldedex.JoinMessage.Managers;

import java.io.File;

import me.Weldedex.JoinMessage.JoinMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds lang.yml and data.yml from the plugin's folder. The plugin is reached only in setup(), since
 * the shared instance is taken before the plugin is enabled.
 */
public class ConfigurationManager {

	private static final ConfigurationManager instance = new ConfigurationManager();
	private FileConfiguration lang;
	private File dataFile;

	public static ConfigurationManager getInstance() {
		return instance;
	}

	/**
	 * Writes the bundled lang.yml and data.yml when they are absent, so edited files are kept, and
	 * loads them.
	 */
	public void setup() {
		JoinMessage plugin = JoinMessage.getInstance();
		for (String name : new String[] {"lang.yml", "data.yml"}) {
			if (!new File(plugin.getDataFolder(), name).exists()) {
				plugin.saveResource(name, false);
			}
		}
		lang = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang.yml"));
		dataFile = new File(plugin.getDataFolder(), "data.yml");
	}

	public FileConfiguration getLang() {
		return lang;
	}

	/**
	 * Read from the file at each call: the join handlers save the counters through a copy of their
	 * own.
	 */
	public FileConfiguration getData() {
		return YamlConfiguration.loadConfiguration(dataFile);
	}
}
