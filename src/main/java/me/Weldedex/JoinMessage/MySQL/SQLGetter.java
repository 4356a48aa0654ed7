package me.Weldedex.JoinMessage.MySQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * One row a player in the joinmessage table: name, UUID, points and the date of the last join.
 */
public class SQLGetter {

	public void createTable() {
		if (update("CREATE TABLE IF NOT EXISTS joinmessage (NAME VARCHAR(100), UUID VARCHAR(100), POINTS INT DEFAULT 0, LAST_JOIN VARCHAR(100), PRIMARY KEY (UUID))")) {
			Bukkit.getConsoleSender().sendMessage(Utils.color("[JoinMessage] &aMySQL table joinmessage is ready."));
		}
	}

	/**
	 * Adds the player once; the UUID is the key, so a player already there is left as is.
	 */
	public void createPlayer(Player player) {
		update("INSERT IGNORE INTO joinmessage (NAME, UUID) VALUES (?, ?)", player.getName(), player.getUniqueId().toString());
	}

	public void addPoints(UUID uuid, int points) {
		update("UPDATE joinmessage SET POINTS = POINTS + ? WHERE UUID = ?", points, uuid.toString());
	}

	public void addDate(UUID uuid, String date) {
		update("UPDATE joinmessage SET LAST_JOIN = ? WHERE UUID = ?", date, uuid.toString());
	}

	/**
	 * Runs one statement with the values as its parameters; false when MySQL is not connected or the
	 * statement fails.
	 */
	private boolean update(String sql, Object... values) {
		Connection connection = JoinMessage.getInstance().SQL.getConnection();
		if (connection == null) {
			return false;
		}
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
			return true;
		} catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage(Utils.color("[JoinMessage] &cMySQL error: " + e.getMessage()));
			return false;
		}
	}
}
