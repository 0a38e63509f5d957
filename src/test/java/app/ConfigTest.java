/*
 * JUnit 4 tests that check how Config reads, checks and saves its settings, all inside a temporary
 * folder. The helpers build a game folder holding WTF/Account/A and Music, write config files, and
 * point the registry.file system property at a .reg text file, which the registry classes read
 * again at each look-up. Tests that construct Config from a config file alone need either a
 * wowfolder line or that property, because the game folder must come from one of them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    /**
     * Each test gets a fresh root, so configFile and saved name the same config.txt only within
     * one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearRegistry() {
        // System properties outlive a test, so without this a later test would still look up a
        // .reg file from an earlier temporary folder.
        System.clearProperty("registry.file");
    }

    // A game folder holding WTF/Account/A and a Music folder.
    private File game(String name) {
        File game = new File(tmp.getRoot(), name);
        new File(game, "WTF/Account/A").mkdirs();
        new File(game, "Music").mkdirs();
        return game;
    }

    /**
     * The file is not created here; a save followed by new Config(configFile()) reads back what
     * was saved.
     */
    private String configFile() {
        return new File(tmp.getRoot(), "config.txt").getPath();
    }

    private String write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    // A config file with both folders of the game and both accounts, then the given lines.
    private String saved(File game, String lines) throws IOException {
        // For a game at /t/game this gives musicfolder=/t/game/Music and wowfolder=/t/game, then
        // the accounts A and B, then the extra lines.
        return write("config.txt", "musicfolder=" + new File(game, "Music") + "\nwowfolder=" + game
                + "\nloadfrom=A\nsaveto=B\n" + lines);
    }

    private void registry(String value) throws IOException {
        // The doubled backslashes become single ones in the file, and RegistryKey matches the
        // bracketed key line ignoring case.
        System.setProperty("registry.file", write("game.reg", "Windows Registry Editor Version 5.00\n\n"
                + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Blizzard Entertainment\\World of Warcraft]\n" + value + "\n"));
    }

    @Test
    public void loadReadsEverySavedKey() throws Exception {
        File game = game("game");
        // The key is spelled dublicate in the file and read back through isDuplicate.
        Config config = new Config(saved(game, "lastSelectedFolder=last\ndublicate=true\ncopyfiles=false\n"
                + "showWarning=false\nshowWelcomeDialog=false\nversion=0.5\naddGameMusicMode=true\n"));

        assertEquals(new File(game, "Music"), config.getMusicDir());
        assertEquals(game, config.getWoWDir());
        assertEquals("last", config.getLastSelectedFolder());
        assertEquals("A", config.getLoadfrom());
        assertEquals("B", config.getSaveto());
        assertTrue(config.isDuplicate());
        assertFalse(config.isCopyfiles());
        assertFalse(config.isShowWarning());
        assertFalse(config.isShowWelcomeDialog());
        assertEquals("0.5", config.getSavedVersion());
        assertTrue(config.isAddGameMusicMode());
    }

    @Test
    public void loadRules() throws Exception {
        // These values show the rules: TRUE counts as true, showWarning stays true unless the
        // value is false, and addGameMusicMode stays false unless it is true.
        Config config = new Config(write("config.txt", "dublicate=TRUE\nshowWarning=no\naddGameMusicMode=yes\n"));
        assertTrue(config.isDuplicate());
        assertTrue(config.isShowWarning());
        assertFalse(config.isAddGameMusicMode());
        // A file with any keys is not a first run, but an empty one is.
        assertFalse(config.isFirstRun());

        assertTrue(new Config(write("empty.txt", "")).isFirstRun());
        assertThrows(IllegalArgumentException.class, () -> new Config(write("wow.txt", "wowfolder=NULL\n")));
    }

    @Test
    public void gameFolderGivenKeepsFolderHoldingWtf() throws Exception {
        File game = game("game");
        assertEquals(game, new Config(configFile(), new File(game, "WTF/Account/A")).getWoWDir());
    }

    @Test
    public void gameFolderRules() throws Exception {
        File game = game("game");
        // The given folder need not exist, as long as a folder above it holds WTF.
        Config config = new Config(configFile(), new File(game, "WTF/Account/missing"));
        assertEquals(game, config.getWoWDir());

        // A lower-case wtf folder is accepted, and the game folder becomes its parent.
        File lower = tmp.newFolder("lower", "wtf");
        config.setWowfolder(lower);
        assertEquals(lower.getParentFile(), config.getWoWDir());

        File none = tmp.newFolder("none");
        // A folder with no WTF in or above it is refused.
        assertThrows(FileNotFoundException.class, () -> config.setWowfolder(none));
    }

    @Test
    public void musicFolderKeepsGameFolderAboveIt() throws Exception {
        Config config = new Config(configFile(), game("game"));
        File other = game("other");
        // Choosing a music folder inside another game also moves the game folder to that game.
        config.setMusicDir(new File(other, "Music"));

        assertEquals(new File(other, "Music"), config.getMusicDir());
        assertEquals(other, config.getWoWDir());
    }

    @Test
    public void badMusicFolderChangesNothing() throws Exception {
        File game = game("game");
        Config config = new Config(configFile(), game);
        config.setMusicDir(new File(game, "Music"));

        // Both a missing folder and an existing folder outside any game are refused, and neither
        // failure changes the folders already set.
        for (File bad : new File[] {new File(game, "missing"), tmp.newFolder("outside")}) {
            assertThrows(FileNotFoundException.class, () -> config.setMusicDir(bad));
            assertEquals(new File(game, "Music"), config.getMusicDir());
            assertEquals(game, config.getWoWDir());
        }
    }

    @Test
    public void saveAndLoadBack() throws Exception {
        File game = game("game");
        Config config = new Config(configFile(), game);
        // Saved before the music folder and the accounts are chosen.
        config.save();
        Config early = new Config(configFile());
        // An unchosen music folder loads back as null, and unchosen accounts load back as empty
        // strings.
        assertNull(early.getMusicDir());
        assertEquals("", early.getLoadfrom());
        assertEquals("", early.getSaveto());

        config.setMusicDir(new File(game, "Music"));
        config.setLoadfrom("A");
        config.setSaveto("B");
        config.save();

        Config loaded = new Config(configFile());
        assertEquals(new File(game, "Music"), loaded.getMusicDir());
        assertEquals(game, loaded.getWoWDir());
        assertEquals("A", loaded.getLoadfrom());
        assertEquals("B", loaded.getSaveto());
    }

    @Test
    public void accountsSkipDotEntries() throws Exception {
        File game = game("game");
        new File(game, "WTF/Account/B").mkdirs();
        new File(game, "WTF/Account/.hidden").mkdirs();
        Config config = new Config(configFile(), game);

        // Account names are the folders under WTF/Account, without names that start with a dot.
        // Their order is not fixed, so they are sorted before comparing.
        List accounts = config.getAccunts(game);
        accounts.sort(null);
        assertEquals(Arrays.asList("A", "B"), accounts);
        assertThrows(FileNotFoundException.class, () -> config.getAccunts(tmp.newFolder("noaccounts")));
    }

    @Test
    public void playlistFileIsUnderAccount() throws Exception {
        File game = game("game");
        // Passing the Music folder still finds the game above it, and the playlist file sits in
        // the account's SavedVariables folder.
        Config config = new Config(configFile(), new File(game, "Music"));
        assertEquals(new File(game, "WTF/Account/A/SavedVariables"), config.getPlaylistFile("A").getParentFile());
    }

    @Test
    public void accountChoiceRefusesUnset() throws Exception {
        Config config = new Config(configFile(), game("game"));
        // null, the empty string and NULL are all refused as account names.
        for (String bad : new String[] {null, "", "NULL"}) {
            assertThrows(IllegalArgumentException.class, () -> config.setLoadfrom(bad));
            assertThrows(IllegalArgumentException.class, () -> config.setSaveto(bad));
        }
    }

    @Test
    public void versionComparedWithSavedOne() throws Exception {
        Properties resources = new Properties();
        // The running version is read straight from the application's resource file so it can be
        // compared with Config's.
        resources.load(EMPApp.class.getResourceAsStream("resources/EMPApp.properties"));
        File game = game("game");
        assertFalse(new Config(configFile(), game).isUpdate());

        // A saved version of 0 differs from the running one, so isUpdate is true. Saving stores
        // the running version, so the reloaded config is no longer an update.
        Config config = new Config(saved(game, "version=0\n"));
        assertEquals(resources.getProperty("Application.version"), config.getVersion());
        assertTrue(config.isUpdate());
        config.save();
        assertFalse(new Config(configFile()).isUpdate());
    }

    @Test
    public void copyfilesOffKeepsJunction() throws Exception {
        Config config = new Config(saved(game("game"), "copyfiles=false\n"));
        assertFalse(config.isCopyfiles());
        // With copying off, Config keeps a Junction, and turning copying back on keeps that same
        // object.
        Junction jLink = config.getJLink();
        assertNotNull(jLink);
        config.save();
        assertFalse(new Config(configFile()).isCopyfiles());

        config.setCopyfiles(true);
        assertSame(jLink, config.getJLink());
    }

    @Test
    public void gameFolderFromRegistry() throws Exception {
        File game = game("game");
        // GamePath names a file inside the game folder, and the game folder is its parent.
        registry("\"GamePath\"=\"" + game + "/Launcher.exe\"");
        assertEquals(game, new Config(configFile()).getWoWDir());
    }

    @Test
    public void registryWithoutGamePathFails() throws Exception {
        // Only InstallPath is present, so the lookup fails even though that value holds the game
        // folder.
        registry("\"InstallPath\"=\"" + game("game") + "\"");
        assertThrows(RegistryException.class, () -> new Config(configFile()));
    }
}
