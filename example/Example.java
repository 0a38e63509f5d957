/*
 * The short example: what a caller of Config does. It is no part of the library.
 * Run after the build: java -cp "target/classes:target/dependency/*" example/Example.java
 * CONFIG_FILE [GAME_FOLDER MUSIC_FOLDER]
 */
import app.Config;

import java.io.File;
import java.util.List;

public class Example {

    public static void main(String[] args) throws Exception {
        Config config;
        if (args.length > 2) {
            config = new Config(args[0], new File(args[1]));
            config.setMusicDir(new File(args[2]));
        } else {
            config = new Config(args[0]);
        }
        List accounts = config.getAccunts(config.getWoWDir());
        String account = (String) accounts.get(0);
        config.setLoadfrom(account);
        config.setSaveto(account);
        config.save();

        System.out.println("game folder: " + config.getWoWDir());
        System.out.println("accounts: " + accounts);
        System.out.println("playlist file: " + config.getPlaylistFile(account));
        System.out.println("version: " + config.getVersion());
        System.out.println("update: " + config.isUpdate());
    }
}
