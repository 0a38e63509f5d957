package gui;

import javax.swing.JDialog;

/**
 * The about dialog. Config reads the running version from its resource map.
 */
public class AboutBox extends JDialog {
}
