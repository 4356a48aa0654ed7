package me.Weldedex.JoinMessage;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Runs the plugin in the stand-in server, as its console does, and reads what is printed. */
abstract class PluginTest {
    @TempDir
    Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;

    @BeforeEach
    void publishSameVersion() throws IOException {
        publish("1.0");
    }

    /** The version text at the update address; null leaves nothing there. */
    void publish(String version) throws IOException {
        Path published = folder.resolve("published.txt");
        Files.deleteIfExists(published);
        if (version != null) {
            Files.writeString(published, version);
        }
        System.setProperty("joinmessage.updateUrl", published.toUri() + "?resource=");
    }

    String start() throws Exception {
        server = new Server(folder.resolve("server").toFile(), new PrintStream(output, true, UTF_8));
        server.loadPlugin();
        return output();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            Console.run(server, line);
        }
        return output();
    }

    private String output() {
        String text = output.toString(UTF_8);
        output.reset();
        return text;
    }

    File file(String name) {
        return folder.resolve("server/plugins/JoinMessage/" + name).toFile();
    }

    FileConfiguration read(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    void set(String name, String path, Object value) throws IOException {
        FileConfiguration config = read(name);
        config.set(path, value);
        config.save(file(name));
    }

    /** Sets a config.yml value and reloads it with the plugin's own command. */
    void config(String path, Object value) throws IOException {
        set("config.yml", path, value);
        run("console jm reload");
    }
}
