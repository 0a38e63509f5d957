/*
 * Holds the settings for a music player tied to a World of Warcraft install: the music folder, the
 * game folder, the account names to load from and save to, and several flags. The first
 * constructor either reads an existing key=value settings file through load or, if the file is
 * missing, takes the game path from the Windows registry. setWowfolder and setMusicDir both rely
 * on findWowDir, which climbs parent folders until one holds a WTF directory. save writes every
 * persisted setting back as lines that load can read. getPlaylistFile and getAccunts build paths
 * under WTF/Account of the stored game folder.
 */
package app;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import gui.AboutBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class Config {

    private File fMusicDir;
    private File fConfigFileName;
    private File fWowDirectory;
    private String loadfrom = "";
    private String saveto = "";
    private boolean duplicate = false;
    private boolean saved = true;
    private boolean showWarning = true;
    private boolean addGameMusicMode = false;
    /**
     * Stays true until load has read at least one line, so a missing or empty settings file counts
     * as a first run.
     */
    private boolean firstRun = true;
    private boolean showWelcomeDialog = true;
    /**
     * A non-empty default means save writes a line whose value survives split("="), so load finds
     * an element at split[1].
     */
    private String lastSelectedFolder = " ";
    private boolean runningAsAdmin = false;
    private String savedVersion = "";
    private boolean copyfiles=true;
    private Junction  jLink; 
    /**
     * Set by checkAccess to the path of the first location it found not writable.
     */
    private String cantAccsess= "";

    /**
     * When the settings file exists, the game folder comes only from its wowfolder line. Otherwise
     * the registry lookup throws RegistryException if it cannot read the path, and init then
     * validates the folder.
     */
    public Config(String fileName) throws FileNotFoundException, IOException,
            Exception {

        fConfigFileName = new File(fileName);

        if (fConfigFileName.exists()) {
            load(fConfigFileName.getPath());
        } else {

            fWowDirectory = getWoWFolderRegistry();

            init(fWowDirectory);
        }

    }

    /**
     * Never reads the settings file, even if it exists, so every setting except the game folder
     * keeps its default.
     */
    public Config(String fileName, File wowDir) throws FileNotFoundException,
            Exception {
        fConfigFileName = new File(fileName);

        init(wowDir);

    }

    private void init(File wowfolder) throws FileNotFoundException, Exception {

        setWowfolder(wowfolder);
    }
       
    /**
     * Tests the settings file before the game folder and stops at the first failure. fWowDirectory
     * must already be set, because it is dereferenced here.
     */
    private boolean checkAccess(){
        if (!fConfigFileName.canWrite()){
            cantAccsess = fConfigFileName.getPath();
            return false;
        }
        
        if (!fWowDirectory.canWrite())
        {
             cantAccsess = fWowDirectory.getPath();
            return false;
        }
            
        return true;
    }

    /**
     * Each line is tested against every key by substring, not by position, so settings absent from
     * the file keep their current values. Boolean flags change only when the non-default literal
     * appears: "showWarning=false" clears the flag, while "showWarning=TRUE" leaves it true.
     */
    public void load(String filename)
            throws FileNotFoundException, IOException, Exception {
        String line;
        BufferedReader in = new BufferedReader(new FileReader(filename));

        try {
            line = in.readLine();

            while (line != null) {

                if (line.contains("musicfolder")) {
                    String[] split = line.split("=");
                    // save writes "null" for a folder not yet set; that keeps the folder unset.
                    if (!split[1].equals("null")) {
                        setMusicFloder(new File(split[1]));
                    }
                }

                if (line.contains("wowfolder")) {
                    String[] split = line.split("=");
                    // setWoWDir throws IllegalArgumentException for an empty value or the text
                    // "null", so a file saved before a game folder was known fails to load here.
                    setWoWDir(new File(split[1]));
                }

                if (line.contains("lastSelectedFolder")) {
                    String[] split = line.split("=");
                    setLastSelectedFolder(split[1]);
                }

                if (line.contains("loadfrom")) {
                    String[] split = line.split("=");
                    // save writes an empty value for an account not yet chosen; that keeps the default.
                    if (split.length > 1) {
                        setLoadfrom(split[1]);
                    }
                }

                if (line.contains("saveto")) {
                    String[] split = line.split("=");
                    if (split.length > 1) {
                        setSaveto(split[1]);
                    }
                }
                if (line.contains("dublicate")) {
                    String[] split = line.split("=");
                    if (split[1].equalsIgnoreCase("true")) {
                        setDuplicate(true);
                    }
                }
                if (line.contains("copyfiles")) {
                    String[] split = line.split("=");
                    if (split[1].equalsIgnoreCase("false")) {
                        // This also creates a Junction, which may throw, aborting the rest of the
                        // load.
                        setCopyfiles(false);
                    }
                }
                if (line.contains("showWarning")) {
                    String[] split = line.split("=");
                    if (split[1].equalsIgnoreCase("false")) {
                        setShowWarning(false);
                    }
                }

                if (line.contains("showWelcomeDialog")) {
                    String[] split = line.split("=");
                    if (split[1].equalsIgnoreCase("false")) {
                        setShowWelcomeDialog(false);
                    }
                }

                if (line.contains("addGameMusicMode")) {
                    String[] split = line.split("=");
                    if (split[1].equalsIgnoreCase("true")) {
                        setAddGameMusicMode(true);
                        System.out.println("addGameMusicMode=true");
                    }
                }


                if (line.contains("version")) {
                    String[] split = line.split("=");
                    setSavedVersion(split[1]);
                }

                line = in.readLine();
                // Cleared after the first line is read, whatever that line contains.
                firstRun = false;
            }
        } finally {
            // Runs even when a setter throws partway through, so the reader is closed on failure
            // too.
            in.close();
        }
       
    }

    /**
     * Overwrites the whole file. Null folders are written as the text "null"; load skips it for the
     * music folder.
     */
    public void save()
            throws IOException {
        // Opened with append set to false, so earlier contents are replaced rather than extended.
        BufferedWriter out = new BufferedWriter(new FileWriter(fConfigFileName.getPath(), false));

        out.write("musicfolder=" + fMusicDir);
        out.newLine();
        out.write("wowfolder=" + getWoWDir());
        out.newLine();

        out.write("lastSelectedFolder=" + getLastSelectedFolder());
        out.newLine();

        out.write("loadfrom=" + getLoadfrom());
        out.newLine();
        out.write("saveto=" + getSaveto());
        out.newLine();
        out.write("dublicate=" + isDuplicate());
        out.newLine();
        out.write("copyfiles=" + isCopyfiles());
        out.newLine();
        out.write("showWarning=" + isShowWarning());
        out.newLine();
        out.write("showWelcomeDialog=" + isShowWelcomeDialog());
        out.newLine();

        // Writes the running application's version, not savedVersion, so the next load records
        // this run's version for isUpdate to compare.
        out.write("version=" + getVersion());
        out.newLine();

        out.write("addGameMusicMode=" + isAddGameMusicMode());
        out.newLine();

        out.close();

    }

    public String getVersion() {
        // Reads Application.version from the resource map of the AboutBox class through the
        // running EMPApp instance.
        ResourceMap resourceMap = Application.getInstance(EMPApp.class).getContext().getResourceMap(AboutBox.class);
        return resourceMap.getString("Application.version");
    }

    public boolean isUpdate() {
        // Compares the versions as plain strings. With a current "2.1" and a saved "2.0",
        // compareTo is positive and the method returns true. An empty saved version, as on a first
        // run, always yields false.
        if (!getSavedVersion().equals("") && getVersion().compareTo(getSavedVersion()) > 0) {
            System.out.print(getVersion() + " > " + getSavedVersion());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts any folder inside the install. For example, passing WoW\Interface stores WoW,
     * provided WoW contains a WTF entry. If no ancestor contains one, the stored folder is left
     * unchanged.
     */
    public void setWowfolder(File wowfolder) throws FileNotFoundException {

        File wowdir = findWowDir(wowfolder);

        if (wowdir == null) {
            throw new FileNotFoundException("wow.exe not found in selected World of Warcraft folder: " + wowfolder.getPath());
        }
        fWowDirectory = wowdir;
    }

    /**
     * Rejects null, an empty path and the literal text "null", so fMusicDir is only ever replaced
     * by a usable path.
     */
    private void setMusicFloder(File file) {
        if (file == null) {
            throw new IllegalArgumentException("MusicFloder not set.");
        } else {
            if (file.getPath().equals("") || file.getPath().equalsIgnoreCase("null")) {
                throw new IllegalArgumentException("MusicFloder not set.");
            }
            fMusicDir = file;
        }
    }

    private void setWoWDir(File file) {
        if (file == null) {
            throw new IllegalArgumentException("WoW folder not set.");
        } else {
            if (file.getPath().equals("") || file.getPath().equalsIgnoreCase("null")) {
                throw new IllegalArgumentException("WoW folder not set.");
            }
            fWowDirectory = file;
        }
    }

    public File getWoWDir() {

        return fWowDirectory;
    }

    /**
     * Reads GamePath from the World of Warcraft key under HKEY_LOCAL_MACHINE. Stripping
     * "Launcher.exe" turns a launcher path into its folder, while a plain folder path passes
     * through unchanged.
     */
    public File getWoWFolderRegistry()
            throws RegistryException {

        String gamepath;

        try {
            RegistryKey topKey = Registry.getTopLevelKey("HKEY_LOCAL_MACHINE");


            RegistryKey subKey = Registry.openSubkey(topKey, "SOFTWARE\\Blizzard Entertainment\\World of Warcraft", 0);

            gamepath = subKey.getStringValue("GamePath");
            return new File(gamepath.replace("Launcher.exe", ""));

        } catch (UnsatisfiedLinkError linkerror) {
            Logger.getLogger("epicmusicplayer").log(Level.FINEST, linkerror.getMessage(), linkerror);
            Logger.getLogger("epicmusicplayer").log(Level.INFO, "Could not read the WoW install path from registry.");
            throw new RegistryException("Could not read the WoW install path from registry.");

        } catch (Exception e) {
            Logger.getLogger("epicmusicplayer").log(Level.FINEST, e.getMessage(), e);
            Logger.getLogger("epicmusicplayer").log(Level.INFO, "Could not read the WoW install path from registry.");
            throw new RegistryException("Could not read the WoW install path from registry.");
        }
    }

    /**
     * Sets the music folder and the game folder together, so both come from the same search.
     * Nothing is changed when either check fails.
     */
    public void setMusicDir(File musicdir)
            throws FileNotFoundException {

        if (musicdir.exists()) {

            File wowdir = findWowDir(musicdir);

            if (wowdir == null) {
                throw new FileNotFoundException("Music folder is not in World of Warcraft folder");
            }

            System.out.println("wowdir=" + wowdir.getPath());

            fMusicDir = musicdir;
            fWowDirectory = wowdir;

        } else {
            throw new FileNotFoundException("Directory not found.\n" + musicdir.getPath());
        }

    }

    // Walks up from the given folder until one containing a WTF directory is found.
    private File findWowDir(File folder) {

        String[] children;

        while (folder != null) {
            System.out.println("findWowDir: cheking=" + folder.getPath());
            Logger.getLogger("epicmusicplayer").log(Level.FINEST, "findWowDir: cheking=" + folder.getPath());

            // list returns null for a path that is not a readable directory. Such a level is
            // skipped and the search goes on upward. Returns null once the root has been checked.
            children = folder.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // The match is case-insensitive, and it can succeed on the starting folder
                    // itself.
                    if (children[i].equalsIgnoreCase("WTF")) {
                        return folder;
                    }
                }
            }
            folder = folder.getParentFile();
        }
        return null;
    }

    /**
     * Builds the path only and never checks that the file exists. It needs the game folder set;
     * for account "ABC" it yields <game>/WTF/Account/ABC/SavedVariables/EpicMusicPlayer.lua.
     */
    public File getPlaylistFile(String accountname) {
        return new File(getWoWDir().getPath() + "/WTF/Account/" + accountname + "/SavedVariables/EpicMusicPlayer.lua");
    }

    /**
     * Returns the raw names of the entries under WTF/Account as Strings. Files are included as
     * well as folders, and only names starting with "." are left out.
     */
    public List getAccunts(File wowdir)
            throws FileNotFoundException {
        File accountsdir = new File(wowdir.getPath() + "/WTF/Account/");

        if (!accountsdir.exists()) {
            throw new FileNotFoundException("Account directory not found in: \n" + accountsdir.getPath());
        }

        ArrayList list = new ArrayList();

        String[] children = accountsdir.list();

        for (int i = 0; i < children.length; i++) {

            if (!children[i].startsWith(".")) {
                list.add(children[i]);
            }

        }
        return list;
    }

    public File getMusicDir() {
        return fMusicDir;
    }

    /**
     * Not written by save, so it resets to true with every new instance.
     */
    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getLoadfrom() {
        return loadfrom;
    }

    public void setLoadfrom(String loadfrom) {
        if (loadfrom == null) {
            throw new IllegalArgumentException("Account not set.");
        } else {
            if (loadfrom.equals("") || loadfrom.equalsIgnoreCase("null")) {
                throw new IllegalArgumentException("Account not set.");
            }
            this.loadfrom = loadfrom;
        }
    }

    public String getSaveto() {
        return saveto;
    }

    public void setSaveto(String saveto) {
        if (saveto == null) {
            throw new IllegalArgumentException("Account not set.");
        } else {
            if (saveto.equals("") || saveto.equalsIgnoreCase("null")) {
                throw new IllegalArgumentException("Account not set.");
            }
            this.saveto = saveto;
        }
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

   

    public boolean isCopyfiles() {
        return copyfiles;
    }

    /**
     * Passing false builds a new Junction on every call. Passing true leaves any existing link in
     * place.
     */
    public void setCopyfiles(boolean copyfiles) throws Exception {
        if (!copyfiles) {
            setJLink(new Junction());
        }
        this.copyfiles = copyfiles;
    }

    public Junction getJLink() {
        return jLink;
    }

    public void setJLink(Junction jLink) {
        this.jLink = jLink;
    }

    public boolean isShowWarning() {
        return showWarning;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    public String getSavedVersion() {
        return savedVersion;
    }

    public void setSavedVersion(String savedVersion) {
        this.savedVersion = savedVersion;
    }

    public boolean isAddGameMusicMode() {
        return addGameMusicMode;
    }

    public void setAddGameMusicMode(boolean addGameMusicMode) {
        this.addGameMusicMode = addGameMusicMode;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public boolean isShowWelcomeDialog() {
        return showWelcomeDialog;
    }

    public void setShowWelcomeDialog(boolean showWelcomeDialog) {
        this.showWelcomeDialog = showWelcomeDialog;
    }

    public String getLastSelectedFolder() {
        return lastSelectedFolder;
    }

    public void setLastSelectedFolder(String lastSelectedFolder) {
        this.lastSelectedFolder = lastSelectedFolder;
    }

    /**
     * Neither save nor load handles this flag, so it is false unless a caller sets it in the
     * current session.
     */
    public boolean isRunningAsAdmin() {
        return runningAsAdmin;
    }

    public void setRunningAsAdmin(boolean runningAsAdmin) {
        this.runningAsAdmin = runningAsAdmin;
    }

    
}
