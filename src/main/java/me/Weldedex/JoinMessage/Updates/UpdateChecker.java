package me.Weldedex.JoinMessage.Updates;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Compares the latest version published on SpigotMC with the plugin's own. The system property
 * joinmessage.updateUrl replaces SpigotMC's update address; the resource id is appended to either.
 */
public class UpdateChecker {

	private final JavaPlugin plugin;
	private final int resourceId;

	public UpdateChecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	/**
	 * True when the published version differs from the version in plugin.yml; throws when it cannot
	 * be read.
	 */
	public boolean checkForUpdates() throws IOException {
		String address = System.getProperty("joinmessage.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=");
		try (InputStream in = new URL(address + resourceId).openStream()) {
			String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			return !latest.equals(plugin.getDescription().getVersion());
		}
	}
}
