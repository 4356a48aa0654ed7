/*
 * Opens one JDBC connection from the MySQL host, port, database and login in the plugin's data,
 * and keeps it for the statements that read it through getConnection.
 */
package me.Weldedex.JoinMessage.MySQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The connection to the MySQL database named in data.yml, beside the MySQL.Enable switch.
 */
public class MySQL {

	private Connection connection;

	public void mysqlSetup() {
		FileConfiguration data = JoinMessage.getInstance().getData();
		String url = "jdbc:mysql://" + data.getString("MySQL.Host") + ":" + data.getInt("MySQL.Port") + "/" + data.getString("MySQL.Database");
		try {
			connection = DriverManager.getConnection(url, data.getString("MySQL.Username"), data.getString("MySQL.Password"));
			Bukkit.getConsoleSender().sendMessage(Utils.color("[JoinMessage] &aMySQL is connected."));
		} catch (SQLException e) {
			// A failed connection is only logged, so the field keeps its old value, which is null
			// on a first setup, and later statements are skipped.
			Bukkit.getConsoleSender().sendMessage(Utils.color("[JoinMessage] &cCould not connect to MySQL: " + e.getMessage()));
		}
	}

	/**
	 * Null while MySQL is not connected.
	 */
	public Connection getConnection() {
		return connection;
	}
}
