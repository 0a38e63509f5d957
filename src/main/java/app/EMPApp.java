package app;

import org.jdesktop.application.Application;

/**
 * The program's application class. Its resource map, app/resources/EMPApp.properties, is the
 * parent of every class's resource map, so the version read by Config is kept there.
 */
public class EMPApp extends Application {

    @Override
    protected void startup() {
    }
}
