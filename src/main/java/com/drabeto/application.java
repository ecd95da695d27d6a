/*
 * Runs a Swing desktop window that talks to a serial device: a tree of systems on the left, the
 * selected entry's panel in the centre and a status line at the bottom. A 300 ms Swing timer
 * drives nearly everything: on its first tick it opens the device and starts a search or a
 * firmware update, and on later ticks it times out parameter requests, polls link quality, runs
 * periodic tasks and reads device output line by line. Parameter requests are written as "@p"
 * commands into a fixed table of slots; "p" answer lines fill those slots, and a slot's callback
 * reads its values through the shared par_request_val field. While potaCounter is not -1 a
 * firmware update is running and the timer only counts ticks.
 */
package com.drabeto;

import com.drabeto.gui.Helper;
import com.drabeto.xll.About;
import com.drabeto.xll.AsynchronParameter;
import com.drabeto.xll.FtdiErrorException;
import com.drabeto.xll.TreeInfo;
import com.drabeto.xll.XLLOptions;
import com.drabeto.xll.XLLPota;
import com.drabeto.xll.XllAbstractContent;
import com.drabeto.xll.XllConsole;
import com.drabeto.xll.XllDatabase;
import com.drabeto.xll.XllLightStudio;
import com.drabeto.xll.XllScreenDump;
import com.drabeto.xll.deviceHandler;
import com.drabeto.xll.vertexSystem;
import com.drabeto.xll.vertexlogo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The frame is also its own ActionListener, so the Swing timer created in the constructor calls
 * actionPerformed on every tick.
 */
public class application extends JFrame implements ActionListener {
    /**
     * Gives the anonymous listener classes below a short reference to the frame.
     */
    application app = this;

    // Central collections
    public Color[] colors; ///< LED channel colors
    public String[] colornames; ///< Array of LED Names
    public deviceHandler device; ///< Central device handler representation

    /**
     * Any nonzero value stops unclaimed device lines from reaching the console; those lines are
     * dropped, not kept for later.
     */
    public int paused; ///< Pause console output

    /**
     * The constructor starts it with a 2000 ms initial delay, so the first tick, which performs
     * the initialization, comes two seconds after start.
     */
    Timer XllTimer; // Timer with 300 ms period
    /**
     * -1 means no update is running; any other value makes each timer tick increment it and return
     * early, and makes get_parameter_async refuse new requests. It is volatile because the update
     * threads reset it to -1.
     */
    public volatile int potaCounter; ///< Counter that counts timer ticks within POTA
    /**
     * Holds at most one panel at BorderLayout.CENTER; tree selection removes the old panel and
     * adds the new one.
     */
    public JPanel ShellPanel; ///< Content panels of the tree are shown in here
    /**
     * The constructor points it at the splash logo entry, so the first leaf selection removes the
     * logo.
     */
    TreeInfo oldTreeInfo; ///< Old reference to the selected item in the tree
    JMenuItem fileSaveLog; ///< Save log file of console
    JMenuItem fileDevice; ///< Update system matrix

    JMenuItem fileDownload; ///< Download the page (equals pressing "Down")
    JMenuItem fileUpload; ///< Upload the page (equals pressing "Up")
    JMenuItem fileScreenDump; ///< Dump internal images as BMP file
    JMenuItem fileUpdateRemote; ///< Update Remote Menuitem
    JMenuItem fileVersionRemote; ///< Get Remote Version Menuitem

    /**
     * Data handling for tree
     */
    public DefaultMutableTreeNode treedata;
    public DefaultTreeModel treemodel; ///< model of tree
    public JScrollPane treepanel; ///< Panel containing tree table
    public JTree treeview; ///< currently display tree
    public XllLightStudio lightStudio; ///< Currently loaded LightStudio instance

    public XllAbstractContent consolePanel; ///< Console element
    public XllAbstractContent contentPanel; ///< Content element in panel
    public XLLPota pota_app; ///< Reference to XLLPota object


    JPanel statuspanel; ///< Status line
    public JLabel statusText; ///< Status message
    /**
     * One int per channel, allocated in the constructor and left at zero there.
     */
    public int[] lightstudio_color; ///< lightstudio representation of colors

    /**
     * Parameter request data structure to handle multiple parameter requests independently
     */
    public static final int PARAMETER_QUEUE = 16;
    /**
     * A slot is free when its cb is null; completion and timeout both set cb back to null.
     */
    AsynchronParameter[] par_request; ///< array of possible parameter requests
    /**
     * Output of a finished request: set to the slot's result array just before its callback runs,
     * or to an empty array on timeout, so callbacks test its length.
     */
    public volatile int[] par_request_val; ///< Store received parameter values

    /**
     * Empty means no system is selected; link quality polling needs a nonempty value, and the
     * device search menu resets it to "".
     */
    public String selected_system; ///< The currently tuned system address.
    /**
     * Stays -1 until the first dummy setup or leaf selection assigns a channel.
     */
    public int selected_wireless_channel; ///< The currently tuned wireless channel

    /**
     * 0 until the first timer tick finishes its setup; leaf selections in the tree are ignored
     * until then.
     */
    int initialized; ///< determines wether application is already initialized or not
    // collect acknowledge form remote
    public volatile int acknowledged; ///< Acknowledge occured
    /**
     * -1 stops the timer from counting; wait_for_acknowledge sets it to 0 and uses it as its
     * timeout.
     */
    volatile int acknowledged_counter; ///< Counter that counts timer ticks within acknowledge
    /**
     * Empty means the first tick starts a system search; otherwise it starts a firmware update
     * instead.
     */
    public String swupdatefile; ///< Firmwareupdatefile for remote

    /**
     * Set only by main before the frame is built; 1 adds a fake system on the first tick instead
     * of opening a device.
     */
    public static int dummy_mode; ///< Operate in dummy remote mode?
    /**
     * When 1, createMenus adds the screen dump, firmware update and version items to the File
     * menu.
     */
    public static int debug_mode; ///< Extra debugging mode?

    /**
     * Null until the constructor loads it, which is why main reads its own bundle for command-line
     * errors.
     */
    public static ResourceBundle message;
    public boolean ampmtime; ///< Use AMPM time instead of 24h time?

    /**
     * quitAction asks for confirmation while either flag is true; choosing a save file in the menu
     * clears applied_but_no_save.
     */
    public boolean applied_but_no_startup; ///< Flashsave not done (warning if quit)
    public boolean applied_but_no_save; ///< Successful apply, but no saved settings (warning if quit)

    public vertexSystem system;

    final int production_version = 0;
    public boolean auxilary = false;

    public XllDatabase dataBase; ///< Handle with all user-orientated settings (save/load)

    /**
     * Writes colours and tree icons into the UIManager defaults; main calls it before the frame
     * exists, because Swing components take these defaults when they are created.
     */
    public static void makeTheme() {
        UIManager.put("Panel.background", Color.BLACK);
        UIManager.put("Table.background", Color.BLACK);
        UIManager.put("Table.foreground", Color.ORANGE);
        UIManager.put("TextArea.background", Color.BLACK);
        UIManager.put("TextArea.foreground", Color.ORANGE);
        UIManager.put("TextField.background", Color.BLACK);
        UIManager.put("TextField.foreground", Color.ORANGE);
        UIManager.put("FormattedTextField.background", Color.BLACK);
        UIManager.put("FormattedTextField.foreground", Color.ORANGE);
        UIManager.put("Slider.background", Color.BLACK);
        UIManager.put("Button.background", Color.BLACK);
        UIManager.put("Button.foreground", Color.WHITE);
        UIManager.put("CheckBox.background", Color.BLACK);
        UIManager.put("Tree.background", Color.BLACK);
        UIManager.put("Tree.textBackground", Color.BLACK);
        UIManager.put("Tree.textForeground", Color.WHITE);
        UIManager.put("Label.foreground", Color.ORANGE);
        // The same icon serves as leaf, open and closed icon, so tree nodes look alike whether
        // expanded or not.
        ImageIcon leaf = new ImageIcon(application.class.getResource("/com/drabeto/btn.png"));
        UIManager.put("Tree.leafIcon", leaf);
        UIManager.put("Tree.openIcon", leaf);
        UIManager.put("Tree.closedIcon", leaf);
        UIManager.put("ComboBox.foreground", Color.WHITE);
        UIManager.put("ComboBox.background", Color.BLACK);
        UIManager.put("ComboBox.buttonShadow", Color.RED);
        UIManager.put("ComboBox.buttonDarkShadow", Color.ORANGE);
        UIManager.put("ComboBox.buttonHighlight", Color.green);
        UIManager.put("TitledBorder.titleColor", Color.ORANGE);
        UIManager.put("ToggleButton.background", Color.BLACK);
        UIManager.put("ToggleButton.foreground", Color.WHITE);
        UIManager.put("OptionPane.messageForeground", Color.WHITE);
        UIManager.put("OptionPane.background", Color.BLACK);

    }

    /**
     * Send a request for a range of consecutive parameters
     *
     * @param module	Modulenumber
     * @param parnumstart	first parameter to record
     * @param parnumend	last parameter to record
     * @param service_code	additional request code
     */
    public void request_parameter(int module, int parnumstart, int parnumend, int service_code) {
        try {
            device.write("@p");
            device.writehex(module);
            device.writehex(parnumstart);
            device.writehex(service_code);
            device.writehex(parnumend + 1);
        } catch (FtdiErrorException e) {
            JOptionPane.showMessageDialog(null, message.getString("message_cannot_send_request"));
        }
    }

    /**
     * Stores the request in the first free slot and calls its request(); the callback later runs
     * on a timer tick once every value in the range has arrived or the slot has given up. Nothing
     * happens without an open device (handle -1), during a firmware update or when all slots are
     * busy.
     */
    public void get_parameter_async(int module, int parnumstart, int parnumend, int service_code,
            Runnable request_callback) {
        if (device.handle == -1) {
            return;
        }

        // no requests while a firmware update is running
        if (potaCounter != -1) {
            return;
        }

        // store request in the first free slot
        for (int k = 0; k < par_request.length; k++) {
            if (par_request[k].cb == null) {
                potaCounter = -1;
                par_request[k].modulenum = module;
                par_request[k].parnumstart = parnumstart;
                par_request[k].parnumend = parnumend;
                par_request[k].optpar = service_code;
                par_request[k].cb = request_callback;
                // Resets the tick counter and retry count that the timeout logic in
                // actionPerformed uses for this slot.
                par_request[k].counter = 0;
                par_request[k].trials = 0;

                par_request[k].request();
                return;
            }
        }
    }

    public void set_parameter(int modulenum, int parnum, int index, int par) {
        if (device.handle == -1) {
            return;
        }
        try {
            device.write("@P");
            device.writehex(modulenum);
            device.writehex(parnum);
            device.writehex(index);
            device.writehex((par >> 8) & 0xFF);
            device.writehex((par >> 0) & 0xFF);
        } catch (FtdiErrorException e) {
            JOptionPane.showMessageDialog(null, message.getString("message_cannot_set_parameter"));
        }
    }

    /**
     * Blocks in 10 ms sleeps until an acknowledge arrives or the timer has advanced
     * acknowledged_counter past 5, about six 300 ms ticks, roughly 1.8 s. The values change only
     * in the timer, which runs on the Swing event thread, so a caller must run on another thread.
     * During a firmware update the counter does not advance.
     */
    public boolean wait_for_acknowledge(int from) {
        acknowledged_counter = 0;
        // Clears any earlier acknowledge so an old "@" line cannot end this wait.
        acknowledged_ind = -1;
        acknowledged = 0;
        while ((acknowledged == 0) && (acknowledged_counter <= 5)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }

        // Stops the timer from counting until the next wait.
        acknowledged_counter = -1;
        // An acknowledge for another index still ends the loop and is consumed: waiting for 3
        // while "@ 2" arrives returns false at once.
        if ((acknowledged == 1) && (acknowledged_ind == from)) {
            acknowledged = 0;
            return true;
        }
        acknowledged = 0;
        return false;
    }

    /**
     * Exit application
     */
    void quitAction() {
        put_database(); // Read GUI contents back into dataBase
        if (applied_but_no_save) {
            if (JOptionPane.showConfirmDialog(null, message.getString("message_settings_not_saved"),
                    message.getString("message_retry"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                return;
            }
        }
        if (applied_but_no_startup) {
            if (JOptionPane.showConfirmDialog(null, message.getString("message_settings_not_startup"),
                    message.getString("message_retry"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                return;
            }
        }

        // Store global settings
        dataBase.saveGlobal();
        System.exit(0);
    }

    /**
     * Recursively iterate over tree and call putDatabaseValues for each elements
     *
     * @param tree Tree model
     * @param o Current treenode
     */
    void put_database_hier(TreeModel tree, Object o) {
        // Visits the tree depth first and writes back only panels that belong to selected_system;
        // nodes without a display are passed over but their children are still visited.
        TreeInfo ti = (TreeInfo) ((DefaultMutableTreeNode) o).getUserObject();
        if (ti.display != null && ti.systemAddress.equals(selected_system)) {
            ti.display.putDatabaseValues();
        }
        for (int n = 0; n < tree.getChildCount(o); n++) {
            put_database_hier(tree, tree.getChild(o, n));
        }
    }

    /**
     * Put all data from the panels into the current database variable (see putDatabaseValues)
     */
    void put_database() {
        TreeModel tree = treeview.getModel();
        put_database_hier(tree, tree.getRoot());
    }

    /**
     * Create upper menu (File, Help) contents
     */
    void createMenus() {
        /**
         * Menu definitions
         */
        JMenuBar menubar;
        JMenu fileMenu, helpMenu;
        JMenuItem fileSaveSettings, fileLoadSettings, fileSelectRemote, fileQuit, helpAbout;

        fileLoadSettings = new JMenuItem(message.getString("menu_load_settings"));
        fileLoadSettings.addActionListener(new ActionListener() {
            // Unlike put_database_hier, this applies loaded values to every node with a display,
            // whatever its system address.
            void use_database_hier(TreeModel tree, Object o) {
                TreeInfo ti = (TreeInfo) ((DefaultMutableTreeNode) o).getUserObject();
                if (ti.display != null) {
                    ti.display.useDatabaseValues();
                }
                for (int n = 0; n < tree.getChildCount(o); n++) {
                    use_database_hier(tree, tree.getChild(o, n));
                }
            }

            public void actionPerformed(ActionEvent ev) {
                JFileChooser fc = new JFileChooser();
                // Directories pass so the user can move between folders, and names ending in
                // ".csv" match in any case; the filter is added next to the chooser's default one.
                fc.addChoosableFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }

                        return f.getName().toLowerCase().endsWith(".csv");
                    }

                    @Override
                    public String getDescription() {
                        return message.getString("file_type_settings");
                    }
                });
                if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                String filePath = fc.getSelectedFile().getAbsolutePath();

                // Loads the file into dataBase first, then pushes the values into every panel in
                // the tree.
                dataBase.load(filePath);
                TreeModel tree = treeview.getModel();
                use_database_hier(tree, tree.getRoot());
            }
        });
        fileSaveSettings = new JMenuItem(message.getString("menu_save_settings"));
        fileSaveSettings.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                JFileChooser fc = new JFileChooser();
                fc.addChoosableFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }

                        return f.getName().toLowerCase().endsWith(".csv");
                    }

                    @Override
                    public String getDescription() {
                        return message.getString("file_type_settings");
                    }
                });
                if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                String filePath = fc.getSelectedFile().getAbsolutePath();
                // Cleared once a path is chosen, before anything is written.
                applied_but_no_save = false;

                // Set filename with .CSV extension if none provided
                if (!filePath.toLowerCase().endsWith(".csv")) {
                    filePath = filePath + ".csv";
                }
                // Collects the current panel values first, so the file holds what is on screen for
                // the selected system.
                put_database();
                dataBase.save(filePath);
            }
        });

        /**
         * Download item
         */
        fileDownload = new JMenuItem(message.getString("menu_download"));
        fileDownload.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // With no content panel shown, the item does nothing.
                if (contentPanel != null) {
                    contentPanel.downloadaction();
                }
            }
        });

        /**
         * Upload item
         */
        fileUpload = new JMenuItem(message.getString("menu_upload"));
        fileUpload.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                if (contentPanel != null) {
                    contentPanel.uploadaction();
                }
            }
        });

        fileSelectRemote = new JMenuItem(message.getString("menu_select_remote"));
        fileSelectRemote.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                new XLLOptions(app);
            }
        });

        /** Menu: Update system matrix
         */
        fileDevice = new JMenuItem(message.getString("menu_update_devices"));
        fileDevice.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // Clears the selection, disables the device items, resets the status line and
                // takes the current panel off the screen before starting a new search; found
                // systems come back as "s" lines in the timer.
                selected_system = "";
                setMenusValidDevice(false);
                statusText.setText("Vertex Systems");
                if (oldTreeInfo != null) {
                    ShellPanel.remove(oldTreeInfo.display);
                    app.pack();
                }
                system.start_search();
            }
        });

        /**
         * Menu: Save log file
         */
        fileSaveLog = new JMenuItem(message.getString("menu_save_log"));
        fileSaveLog.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                if (consolePanel != null) {
                    consolePanel.saveLog();
                }
            }
        });

        /**
         * Screen dump item
         */
        fileScreenDump = new JMenuItem(message.getString("menu_screen_dump"));
        fileScreenDump.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // Kept in the screendump field so that "i" lines from the device are handed to it.
                screendump = new XllScreenDump(app);
            }
        });

        fileUpdateRemote = new JMenuItem(message.getString("menu_update_remote_firmware"));
        fileUpdateRemote.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // Runs on its own thread so the timer keeps ticking. The constructor call is taken
                // as the whole update: once it returns, the reference is dropped and potaCounter
                // goes back to -1, which resumes normal timer work.
                Runnable t = new Runnable() {

                    public void run() {
                        app.pota_app = new XLLPota(app, 1);
                        app.pota_app = null;
                        app.potaCounter = -1;
                    }
                };
                new Thread(t).start();
            }
        });

        fileVersionRemote = new JMenuItem(message.getString("menu_display_remote_firmware"));
        fileVersionRemote.addActionListener(new ActionListener() {

            // remote version callback
            final Runnable remote_version_callback = new Runnable() {

                public void run() {
                    if (app.par_request_val.length == 1) {
                        JOptionPane.showMessageDialog(null, message.getString("message_current_remote_firmware") + app.par_request_val[0]);
                    }
                }
            };

            public void actionPerformed(ActionEvent ev) {
                // Asks the remote address for the single version parameter with service code 0.
                app.get_parameter_async(ADDR_REMOTE, IDENT_SWVERSION, IDENT_SWVERSION, 0,
                        remote_version_callback);
            }
        });

        /**
         * Menu: Quit
         */
        fileQuit = new JMenuItem(message.getString("menu_quit"));
        fileQuit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                quitAction();
            }
        });

        /**
         * Menu: Help->About
         */
        helpAbout = new JMenuItem(message.getString("menu_about"));
        helpAbout.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                new About();
            }
        });

        /**
         * File-Menu
         */
        fileMenu = new JMenu(message.getString("menu_file"));
        fileMenu.add(fileSaveSettings);
        fileMenu.add(fileLoadSettings);

        fileMenu.add(new JSeparator()); // ------------------------------

        fileMenu.add(fileDownload);
        fileMenu.add(fileUpload);

        fileMenu.add(new JSeparator()); // ------------------------------

        fileMenu.add(fileSelectRemote);
        fileMenu.add(fileDevice);

        fileMenu.add(fileSaveLog);

        // debug_mode is set only by the -debug argument in main.
        if (debug_mode == 1) {
            fileMenu.add(fileScreenDump);
            fileMenu.add(fileUpdateRemote);
            fileMenu.add(fileVersionRemote);
        }

        fileMenu.add(new JSeparator()); // ------------------------------

        fileMenu.add(fileQuit);

        /**
         * Help-Menu
         */
        helpMenu = new JMenu(message.getString("menu_help"));
        helpMenu.add(helpAbout);

        /**
         * Menubar
         */
        menubar = new JMenuBar();
        menubar.add(fileMenu);
        menubar.add(helpMenu);
        setJMenuBar(menubar);
    }

    /**
     * Builds the tree with one root entry whose address is "000000", puts it in a 230 by 300
     * scroll pane and installs the listener that switches the centre panel. Only one node can be
     * selected at a time.
     */
    void createTree() {
        treedata = new DefaultMutableTreeNode(new TreeInfo("Vertex Desktop", null, "000000", 0, 0, 0));
        treemodel = new DefaultTreeModel(treedata);
        treeview = new JTree(treemodel);
        // The cast relies on JTree installing a DefaultTreeCellRenderer by default; the listener
        // below also uses this renderer.
        final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) treeview.getCellRenderer();
        renderer.setHorizontalTextPosition(JLabel.CENTER);
        renderer.setTextSelectionColor(Color.ORANGE);
        treeview.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        /**
         * Tree panel
         */
        treepanel = new JScrollPane();
        treepanel.setPreferredSize(new Dimension(230, 300));
        treepanel.getViewport().add(treeview);
        treepanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        treepanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        treeview.setBorder(new LineBorder(Color.GRAY));

        /**
         * Actions to be run on new tree item selection
         */
        treeview.addTreeSelectionListener(new TreeSelectionListener() {

            // Runs on each selection change. Root selections are undone at once, and only a leaf
            // swaps the panel in ShellPanel and makes it the content panel.
            public void valueChanged(TreeSelectionEvent tse) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeview.getLastSelectedPathComponent();
                if (node == null) {
                    return;
                }
                
                // Runs before the root and leaf checks, so it is called for every non-null
                // selection, the root included.
                Helper.getInstance().updatePanels(node.toString());

                Object o = node.getUserObject();
                // The icon is loaded again on each selection and set on the renderer that draws
                // all rows.
                ImageIcon closed = new ImageIcon(application.class.getResource("/com/drabeto/btns.png"));
                renderer.setIcon(closed);
                // clearSelection fires this listener once more with no selected node, and that
                // call ends at the null check above.
                if (node == treedata) {
                    // Ignore root selection
                    treeview.clearSelection();
                    return;
                }
                // Leaf: Room
                if (node.isLeaf()) {
                    // Before the first timer tick has finished its setup, leaf clicks change
                    // nothing.
                    if (initialized == 0) {
                        return;
                    }

                    // Leave the previously shown panel
                    if ((oldTreeInfo != null) && (oldTreeInfo.display != null)) {
                        oldTreeInfo.display.leave();
                        oldTreeInfo.display.setVisible(false);
                        ShellPanel.remove(oldTreeInfo.display);
                    }

                    // Lookup selected object pointer
                    TreeInfo ti = (TreeInfo) o;
                    if (ti.display != null) {
                        ti.display.setVisible(true);
                        ShellPanel.add(BorderLayout.CENTER, ti.display);
                        // Check if remote/wireless connection is available
                        if (ti.systemAddress != "") {
                            system.select(ti);
                            selected_system = ti.systemAddress;
                            selected_wireless_channel = ti.wireless_channel;
                            setMenusValidDevice(true);
                            if (contentPanel != null) {
                                if ((ti.device_opts & 1) == 1) {
                                    contentPanel.set_auxilary(true);
                                } else {
                                    contentPanel.set_auxilary(false);
                                }
                            }
                        }
                    }
                    ShellPanel.validate();
                    // Can become null for an entry without a panel; every other use of
                    // contentPanel checks for null.
                    contentPanel = ti.display;
                    if (contentPanel != null) {
                        contentPanel.init(ti.init_opts); // load init on last because of port
                    }
                    oldTreeInfo = (TreeInfo) o;
                }
            }
        });
    }
    /**
     * An empty result shows the no-lamp message on a reddish line; one value is shown as minus
     * half the value in dBm, so 90 gives "LQI:-45.0dBm" on a greenish line.
     */
    final Runnable lamp_lqi_callback = new Runnable() {

        public void run() {
            if (app.par_request_val.length != 1) {
                statusText.setText(message.getString("message_no_lamp"));
                statuspanel.setBackground(new Color(128, 96, 96));
            } else {
                statusText.setText("LQI:-" + app.par_request_val[0] / 2. + "dBm");
                statuspanel.setBackground(new Color(96, 128, 96));
            }
        }
    };
    /**
     * Counts timer ticks; link quality is asked for every 20 ticks, about every 6 seconds.
     */
    int lamp_present_counter;


    /**
     * Gathers the characters of the current device line across ticks until a '\n' ends it.
     */
    String consoleString;

    /**
     * Check whether a temp control entry is still present in the tree
     */
    public int tempcontrol_present_hier(TreeModel tree, Object o, TreeInfo ti) {
        if ((TreeInfo) ((DefaultMutableTreeNode) o).getUserObject() == ti) {
            return 1;
        }

        for (int n = 0; n < tree.getChildCount(o); n++) {
            if (tempcontrol_present_hier(tree, tree.getChild(o, n), ti) == 1) {
                return 1;
            }
        }
        return 0;
    }
    /**
     * Entries cycled by the timer while tempcontrol_enabled is true; tempcontrol_index is the
     * entry whose task runs now.
     */
    public TreeInfo[] tempcontrol_list;
    public int tempcontrol_index;
    public boolean tempcontrol_idle;
    public boolean tempcontrol_enabled;

    /**
     * One timer tick, in this order: one-time setup, the firmware update gate, the acknowledge
     * counter, request timeouts, link quality polling, system and panel tasks, temperature
     * control, then reading all waiting device bytes. A FtdiErrorException while reading is
     * handled as a lost remote.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {

        if (initialized == 0) {
            // In dummy mode no device is opened; one fake system is added instead.
            if (dummy_mode == 1) {
                system.add("123456", 6, 0);
                selected_wireless_channel = 0;
            }
            if (dummy_mode == 0) {
                try {
                    // Lists attached devices and opens the first with change(0); without any, the
                    // remote items stay disabled.
                    String[] s = device.list(0);
                    // The device items stay off until a leaf with an address is selected.
                    setMenusValidDevice(false);
                    if (s.length > 0) {
                        setMenusValidRemote(true);
                        device.change(0);
                        if (swupdatefile.equals("")) {
                            system.start_search();
                        } else {
                            Runnable runit = new Runnable() {

                                public void run() {
                                    // Same pattern as the menu update: the constructor is the
                                    // whole update, and afterwards potaCounter goes back to -1.
                                    pota_app = new XLLPota(app, 0);
                                    pota_app = null;

                                    potaCounter = -1;
                                }
                            };

                            new Thread(runit).start();
                        }
                    } else {
                        setMenusValidRemote(false);
                    }
                } catch (FtdiErrorException e) {
                    // The appended digit sets this spot apart from the same message with 8 in the
                    // disconnect handling below.
                    JOptionPane.showMessageDialog(null, message.getString("message_ftdi_error") + "6");
                }
            }
            // Set even when opening the device failed, so this setup runs only on the first tick.
            initialized = 1;
        }

        // While an update runs, the tick is only counted; timeouts, polling and device reading are
        // all skipped.
        if (potaCounter != -1) {
            potaCounter++;
            return;
        }

        // Counts only while wait_for_acknowledge is waiting, since it sets the counter to -1
        // otherwise.
        if (acknowledged_counter != -1) {
            acknowledged_counter++;
        }

        // With 300 ms ticks a timeout is about 3 s. A normal request is sent, resent after 10 and
        // 20 ticks, and given up after 30, about 9 s; a link quality request gives up after its
        // first timeout.
        for (int t = 0; t < par_request.length; t++) {
            if (par_request[t].cb != null) {
                par_request[t].counter++;

                /**
                 * Timeout (no answer within 10 timer ticks):
                 * repeat the request unless it asks for the link quality.
                 *
                 * After 3 trials, the request is stopped
                 */
                if (par_request[t].counter >= 10) {
                    par_request[t].counter = 0;
                    par_request[t].trials++;
                    if ((par_request[t].trials < 3) && (par_request[t].parnumstart != IDENT_LQI_SELF)) {
                        par_request[t].request();
                    } else {
                        // The empty array tells the callback that no complete result came; a slot
                        // whose parnumstart is -1 is freed without calling it.
                        par_request_val = new int[0];
                        // Invoke callback with an empty result
                        if ((par_request[t].cb != null) && (par_request[t].parnumstart != -1)) {
                            par_request[t].cb.run();
                        }
                        par_request[t].cb = null;
                    }
                }
            }
        }

        /**
         * Poll link quality of the selected system (if not in temp control mode)
         */
        if (tempcontrol_enabled == false) {
            lamp_present_counter++;
            if (lamp_present_counter >= 20) {
                if ((device.handle != -1) && (selected_system.length() > 0)) {
                    get_parameter_async(0, IDENT_LQI_SELF, IDENT_LQI_SELF, 253, lamp_lqi_callback);
                }
                lamp_present_counter = 0;
            }
        } // end master lamp

        /**
         * Update state in system matrix
         */
        system.timer();

        // A failed lightStudio update is ignored, so the rest of the tick still runs.
        try {
            if (lightStudio != null) {
                lightStudio.update();
            }
        } catch (FtdiErrorException e) {
            /** Ignore return */
        }
        /**
         * @internal Update ambient slider state
         */
        if (contentPanel != null) {
            contentPanel.ambientslider_update();
        }

        /**
         * @internal Periodic task of the content panel
         */
        if (contentPanel != null) {
            contentPanel.timer();
        }

        /**
         * Run through each enabled temp controlling and react to returned
         * values from the lamps
         */
        if ((tempcontrol_enabled == true) && (tempcontrol_list.length > 0)) {
            if (tempcontrol_index >= tempcontrol_list.length) {
                tempcontrol_index = 0;
            }

            if (tempcontrol_list[tempcontrol_index].display.tempcontrol_task() == true) {
                /**
                 * Move to the next entry that is still in tree
                 */
                int repeat = 0;
                TreeModel tree;

                repeat = tempcontrol_index;

                do {
                    tempcontrol_index++;
                    if (tempcontrol_index >= tempcontrol_list.length) {
                        tempcontrol_index = 0;
                    }
                    tree = treeview.getModel();
                } while ((tempcontrol_present_hier(tree, tree.getRoot(), tempcontrol_list[tempcontrol_index]) == 0)
                        && (tempcontrol_index != repeat));

                try {
                    // Selects that entry's link: "@w" plus the channel through writehex, then "@A"
                    // with the address appended as text.
                    app.device.write("@w");
                    app.device.writehex(tempcontrol_list[tempcontrol_index].wireless_channel);
                    app.device.write("@A" + tempcontrol_list[tempcontrol_index].systemAddress);
                } catch (FtdiErrorException e) {
                    JOptionPane.showMessageDialog(null, message.getString("message_cannot_select_system"));
                }
            }
        }

        /**
         * Store char from console if it is not LF or CR
         */
        try {
            // Drains every byte waiting this tick; read returns -1 once nothing is left.
            while (true) {
                int c = device.read();
                if (c == -1) {
                    break;
                }
                // Splits on runs of spaces: "p 3 17 42" gives four tokens, while a leading space
                // adds an empty first token, so such a line matches no handler.
                if (c == '\n') {
                    boolean entered = false;
                    String s[] = consoleString.split(" +");
                    // "p module parameter value" in decimal; a field that does not parse stays -1.
                    // The content panel always gets the line, and then each pending slot whose
                    // module matches and whose range covers the parameter stores the value: for a
                    // slot covering 7 to 10, "p 0 9 500" writes 500 into result[2].
                    if ((s.length == 4) && s[0].equals("p")) {
                        int paramod = -1;
                        int paranum = -1;
                        int parval = -1;
                        try {
                            paramod = Integer.parseInt(s[1], 10);
                            paranum = Integer.parseInt(s[2], 10);
                            parval = Integer.parseInt(s[3], 10);
                        } catch (NumberFormatException e) {
                        }
                        if (contentPanel != null) {
                            contentPanel.parameterReceived(paramod, paranum, parval);
                        }
                        for (int t = 0; t < par_request.length; t++) {
                            if (par_request[t].cb != null) {
                                if ((paranum >= par_request[t].parnumstart) && (paranum <= par_request[t].parnumend)
                                        && (par_request[t].modulenum == paramod)) {
                                    boolean ready = true;
                                    par_request[t].result[paranum - par_request[t].parnumstart] = parval;
                                    entered = true;
                                    for (int i = 0; i < par_request[t].result.length; i++) {
                                        if (par_request[t].result[i] == -1) {
                                            ready = false;
                                        }
                                    }
                                    // A slot is complete when no entry is still -1, the marker for
                                    // a missing value. Its callback then runs right here, in the
                                    // middle of reading, and the slot is freed after it; several
                                    // slots can take the same line.
                                    if (ready == true) {
                                        par_request_val = par_request[t].result;
                                        par_request[t].cb.run();
                                        par_request[t].cb = null;
                                    }
                                }
                            }
                        }
                    }

                    // Counted as handled only when the content panel's deliverPoint accepts it;
                    // otherwise the line goes on to the console.
                    if ((s.length == 7) && s[0].equals("l")) {
                        if (contentPanel != null) {
                            if (contentPanel.deliverPoint(s)) {
                                entered = true;
                            }
                        }
                    }

                    // "s address modules options": a module count of 0 becomes 1. If the count
                    // does not parse, modules stays 0x0c and options stay 0, because both parses
                    // share one try; the system is added in every case.
                    if ((s.length == 4) && s[0].equals("s")) {
                        int modules = 0x0c;
                        int device_opts = 0;
                        try {
                            modules = Integer.parseInt(s[2], 10);
                            if (modules == 0) {
                                modules = 1;
                            }
                            device_opts = Integer.parseInt(s[3], 10);
                        } catch (NumberFormatException e) {
                        }
                        system.add(s[1], modules, device_opts);
                        entered = true;
                    }
                    // "@ n" feeds wait_for_acknowledge; a bad number leaves the flag unset, but
                    // the line is still kept off the console.
                    if ((s.length == 2) && s[0].equals("@")) {
                        try {
                            acknowledged_ind = Integer.parseInt(s[1], 10);
                            acknowledged = 1;
                        } catch (NumberFormatException e) {
                        }
                        entered = true;
                    }
                    // Handed to the screen dump only when one exists; it stays off the console
                    // either way.
                    if ((s.length == 2) && s[0].equals("i")) {
                        if (screendump != null) {
                            screendump.deliver(s[1]);
                        }
                        entered = true;
                    }
                    // Lines that no handler claimed reach the console, unless output is paused or
                    // the line is a single ".".
                    if ((consolePanel != null)
                            && (entered == false)
                            && (paused == 0)
                            && (consoleString.equals(".") == false)) {
                        consolePanel.addString(consoleString + '\n');
                    }

                    // Reset after every finished line, whether or not it was shown.
                    consoleString = "";
                } else if (c != '\r') {
                    consoleString += (char) c;
                }
            }
        } catch (FtdiErrorException e) {
            JOptionPane.showMessageDialog(null, message.getString("message_remote_disconnected"));
            setMenusValidRemote(false);
            if (pota_app != null) {
                pota_app.setVisible(false);
            }

            try {
                device.change(-1);
            } catch (FtdiErrorException e1) {
                JOptionPane.showMessageDialog(null, message.getString("message_ftdi_error") + "8");
            }
            setMenusValidDevice(false);
            if (oldTreeInfo != null) {
                ShellPanel.remove(oldTreeInfo.display);
                app.pack();
            }
            treedata.removeAllChildren();
            treemodel.reload();
        }
    }
    /**
     * Null until the screen dump menu item creates one.
     */
    XllScreenDump screendump;

    /**
     * Index into colors, colornames and lightstudio_color; CHANNEL_NUM is their length.
     */
    public static final int CHANNEL_WHITE = 0;
    public static final int CHANNEL_ROYALBLUE = 1;
    public static final int CHANNEL_BLUE = 2;
    public static final int CHANNEL_AUXILARY = 3;
    public static final int CHANNEL_NUM = 4;

    /**
     * Addresses
     */
    public static final int ADDR_MASTER = 0x00; ///< Master Address
    /**
     * Used as the module number when asking for the version parameter.
     */
    public static final int ADDR_REMOTE = 0xfd; ///< Remote Address
    public static final int ADDR_BROADCAST = 0xff; ///< Broadcast Address

    /**
     * Predefined parameter identification numbers
     */
    public static final int IDENT_TEMP1 = 0;
    public static final int IDENT_TEMP2 = 1;
    public static final int IDENT_SENDSIZE = 2;
    public static final int IDENT_RECVSIZE = 3;
    public static final int IDENT_LOCK = 4;
    public static final int IDENT_LQI_SELF = 5;
    public static final int IDENT_LQI_PARTNER = 6;
    public static final int IDENT_PWM0 = 7;
    public static final int IDENT_PWM1 = 8;
    public static final int IDENT_PWM2 = 9;
    public static final int IDENT_PWM3 = 10;
    public static final int IDENT_ENABLE = 11;
    public static final int IDENT_ENVIRONMENT = 12;
    public static final int IDENT_DISPLAYLAYER = 13;
    public static final int IDENT_TABLECELLS = 14;
    public static final int IDENT_TABLECOLUMNS = 15;
    public static final int IDENT_DEVICECONFIGURATION = 16;
    public static final int IDENT_SWVERSION = 17;
    public static final int IDENT_MODULENUM = 18;
    public static final int IDENT_PROGRAMPTNUM = 19;
    public static final int IDENT_MOONCOLOR = 20;
    public static final int IDENT_AMBIENTMINRANGE = 21;
    public static final int IDENT_AMBIENTMAXRANGE = 22;
    public static final int IDENT_SCALEFACTOR = 23;
    public static final int IDENT_TESTCOLOR = 24;
    public static final int IDENT_DAYPROGRAM = 25;
    public static final int IDENT_MOONPROGRAM = 26;
    public static final int IDENT_MOONRISETIME = 27;
    public static final int IDENT_MOONSETTIME = 28;
    public static final int IDENT_MOONRISEDUR = 29;
    public static final int IDENT_MOONSETDUR = 30;
    public static final int IDENT_TABLEPTR = 31;
    public static final int IDENT_SERIALLOW = 32; ///< Lower byte of serial number
    public static final int IDENT_SERIALHIGH = 33; ///< Higher byte of serial number
    public static final int IDENT_CLOUD_AMOUNT = 34; ///< Maximum dimout amount if passing clouds
    public static final int IDENT_CLOUD_DIMOUT = 35; ///< Amount of dimming that clouds create durinc CLOUD_CRITICAL mode
    public static final int IDENT_CLOUD_DURATION = 36; ///< Duration of dimout
    public static final int IDENT_FLASH_PROB = 37; ///< Probability level for a flash that it actually occurs
    public static final int IDENT_FLASH_AMOUNT = 38; ///< Amount of flashes that occur at the same time (must be independent parameter!)
    public static final int IDENT_RTCTIME = 39;
    public static final int IDENT_RTCDATE = 40;
    public static final int IDENT_RTCYEAR = 41;
    public static final int IDENT_LUNARCYCLE_OFFSET = 42;
    public static final int IDENT_DAYMOONPROGRAM = 43;

    public static final int IDENT_FAN = 44;
    public static final int IDENT_LANGUAGE = 45;

    public static final int IDENT_LATEST_ACTIONPOINT = 46;
    public static final int IDENT_LATEST_DIFFTIME = 47;
    public static final int IDENT_ABSTIME = 48;
    public static final int IDENT_ABSTIME_MASTER = 49;
    public static final int IDENT_CG_OLDTIME = 50;
    public static final int IDENT_CG_NEWTIME = 51;
    public static final int IDENT_RTC_RAWMINUTES = 52;
    public static final int IDENT_RTC_SYNC_RTC = 53;
    public static final int IDENT_RTC_SYNC_TIME = 54;

    /**
     * Program numbers
     */
    public static final int PROGRAM_CUSTOM = 9;
    public static final int PROGRAM_EXPERT = 10;

    /**
     * 55 names, one for each parameter number from 0 to 54, in the same order as the IDENT_*
     * constants.
     */
    public Object[] system_param;

    /**
     * Index received with the last acknowledge
     */

    volatile int acknowledged_ind;
    public String currentNode = "";

    /**
     * Constructor
     */
    public application(String swupdatefile) {
        // The settings database and the language bundle load before anything that reads message,
        // because menu texts and colour names come from it. Menus come before the tree, and both
        // come before the timer starts, since the first tick calls the menu toggles.
        super("Vertex Desktop");
        initialized = 0;
        acknowledged = 0;
        acknowledged_counter = -1;
        // Replaced later in this constructor by DO_NOTHING_ON_CLOSE, so closing the window goes
        // through quitAction.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        device = new deviceHandler(this);
        this.swupdatefile = swupdatefile;

        consoleString = "";
        selected_system = "";
        selected_wireless_channel = -1;
        paused = 0;

        potaCounter = -1;

        /**
         * Load langauge bundle first
         */
        dataBase = new XllDatabase(this, "xll.csv");
        dataBase.loadGlobal();

        int language_num = 0;
        try {
            // The "language" value of the "common" section picks the locale; a value that does not
            // parse leaves 0, which means English.
            language_num = Integer.parseInt(dataBase.getValue("common", "language"), 10);
        } catch (NumberFormatException e) {
        }
        Locale language = new Locale("en", "EN");

        // 1 selects German and 5 Japanese; any other value keeps English.
        if (language_num == 1) {
            language = new Locale("de", "DE");
        }

        if (language_num == 5) {
            language = new Locale("ja", "JP");

            // Picks the first installed font that can display code point 0x4E00 as the tree font,
            // plain at size 16, and prints its name; without one, the default font stays.
            Font[] f = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for (int i = 0; i < f.length; i++) {
                if (f[i].canDisplay(0x4E00)) {
                    System.out.println(f[i].getFontName());
                    UIManager.put("Tree.font",new Font(f[i].getFontName(), 0, 16));
                    break;
                }
            }
        }
        message = ResourceBundle.getBundle("com.drabeto.Strings", language);

        XllTimer = null;
        oldTreeInfo = null;
        pota_app = null;
        lamp_present_counter = 0;
        screendump = null;
        // Only the exact value "1" turns on AM/PM time.
        if (dataBase.getValue("common", "ampmtime").equals("1")) {
            ampmtime = true;
        } else {
            ampmtime = false;
        }

        // Temperature control starts empty and off, so the timer polls link quality at first.
        tempcontrol_list = new TreeInfo[0];
        tempcontrol_enabled = false;
        tempcontrol_idle = true;
        tempcontrol_index = 0;

        applied_but_no_save = false;
        applied_but_no_startup = false;

        // Each slot gets its own AsynchronParameter bound to this frame.
        par_request = new AsynchronParameter[PARAMETER_QUEUE];
        for (int t = 0; t < par_request.length; t++) {
            par_request[t] = new AsynchronParameter(this);
        }
        /**
         * Display colors of the LED channels
         */
        colors = new Color[CHANNEL_NUM];
        colors[CHANNEL_WHITE] = Color.white;
        colors[CHANNEL_ROYALBLUE] = new Color(12, 29, 230);
        colors[CHANNEL_BLUE] = new Color(0, 255, 234);
        colors[CHANNEL_AUXILARY] = Color.red;

        /**
         * Color names that can be used for GUI
         */
        lightstudio_color = new int[CHANNEL_NUM];
        // Names come from the bundle, so they follow the language chosen above.
        colornames = new String[CHANNEL_NUM];
        colornames[CHANNEL_WHITE] = message.getString("color_white");
        colornames[CHANNEL_ROYALBLUE] = message.getString("color_royal");
        colornames[CHANNEL_BLUE] = message.getString("color_blue");
        colornames[CHANNEL_AUXILARY] = message.getString("color_auxilary");

        /**
         * Text names that relate to numerical parameters
         */
        system_param = new Object[]{"Temp1", "Temp2", "Sendsize","Receivesize", "OLock", "LQI Self", "LQI Partner", "PWM 0", "PWM 1", "PWM 2", "PWM 3",
                    "Enable", "Environment", "DLayers", "TabCells", "TabCols", "Config", "SWVersion", "ModuleNum", "ProgPtNum", "MoonColor", "AmbMinRange",
                    "AmbMaxRange", "ScaleFactor", "TestColor", "DayProg", "MoonProg", "MoonRise", "MoonSet", "MoonRiseTime", "MoonDawntime", "TablePtr",
                    "Seriallow", "Serialhigh", "CloudAmount", "CloudDimout", "CloudDur", "FlashProb", "FlashAmount", "RTCTime", "RTCDate", "RTCYear",
                "LunarCycleOff", "DayMoonProgram", "Fan Level", "Language", "Latest ActPoint", "Latest Difftime", "Abstime", "Abstime_master", "CG oldtime",
                "CG Newtime", "RTC Rawminutes", "RTC_SYNC_RTC", "RTC_SYNC_TIME",};

        lightStudio = null;


        /**
         * Initialize central Vertex system object
         */
        system = new vertexSystem(this);

        ShellPanel = new JPanel();
        ShellPanel.setLayout(new BorderLayout());
        consolePanel = new XllConsole(this);

        // No panel is active by default
        contentPanel = null;

        createMenus();
        createTree();

        JPanel csp = new JPanel();

        // Status panel
        statuspanel = new JPanel();
        statusText = new JLabel("Vertex Systems");
        statuspanel.add(statusText);
        statuspanel.setBorder(new LineBorder(Color.GRAY, 2));

        csp.setLayout(new BorderLayout());

        // Central panel
        csp.add("Center", ShellPanel);

        JPanel contentflipper = new JPanel();
        contentflipper.setLayout(new BorderLayout());
        contentflipper.add("West", treepanel);
        contentflipper.add("Center", csp);

        // Set everything together 
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        content.add("Center", contentflipper);
        content.add("South", statuspanel);

        add(content);
        // The timer fires every 300 ms on the Swing event thread, so every tick runs alongside the
        // GUI's own events.
        XllTimer = new Timer(300, this); // Timer for counters and device polling
        XllTimer.setInitialDelay(2000); // Wait 2 seconds before performing search on start
        XllTimer.start();

        setPreferredSize(new Dimension(1275, 775));
        pack();
        // The window stays open on close, so quitAction decides, and can cancel, whether the
        // program ends.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quitAction();
            }
        });
        Dimension dim = getToolkit().getScreenSize();
        // Centres the window: with a 1920 by 1080 screen and a 1275 by 775 frame it is placed at
        // (322, 152).
        setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
        setVisible(true);

        vertexlogo vl = new vertexlogo();
        // The logo's entry becomes oldTreeInfo, so the first leaf selection calls leave() on it
        // and takes it off ShellPanel.
        oldTreeInfo = new TreeInfo("Splash", vl, "000000", -1, 0, 0);

        ShellPanel.add(BorderLayout.CENTER, vl);
        ShellPanel.setVisible(true);
        ShellPanel.validate();
    }

    /**
     * Enable/disable menu items that need a selected device
     *
     * @param enable true : enable abilities
     */
    public void setMenusValidDevice(boolean enable) {
        if (contentPanel != null) {
            contentPanel.setEnabled(enable);
        }

        fileDownload.setEnabled(enable);
        fileUpload.setEnabled(enable);
        if (contentPanel != null) {
            contentPanel.setDownUpRunButtonState(enable);
        }
    }

    /**
     * Enable/disable menu elements that need a connected remote
     */
    public void setMenusValidRemote(boolean enable) {

        fileSaveLog.setEnabled(enable);
        fileDevice.setEnabled(enable);
        fileScreenDump.setEnabled(enable);
        fileUpdateRemote.setEnabled(enable);
        fileVersionRemote.setEnabled(enable);
    }

    /**
     * Main procedure creates window and runs setups
     *
     * Sets look and feel of the GUI and contains startup parameters for the
     * application
     *
     * @param args -swupdate file, -dummy, -debug
     */
    public static void main(String args[]) {
        String swupdatefile = "";
        dummy_mode = 0;
        debug_mode = 0;

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-swupdate") && i + 1 < args.length) {
                    swupdatefile = args[++i];
                } else if (args[i].equals("-dummy")) {
                    dummy_mode = 1;
                } else if (args[i].equals("-debug")) {
                    debug_mode = 1;
                } else {
                    // Language bundle is not loaded yet, use the default one
                    ResourceBundle defaultMessages = ResourceBundle.getBundle("com.drabeto.Strings");
                    System.out.println(defaultMessages.getString("message_unknown_cmdline") + " " + args[i]);
                    return;
                }
            }
        }

        // The theme must be in place before the frame builds its components.
        makeTheme();
        new application(swupdatefile);
    }
}
