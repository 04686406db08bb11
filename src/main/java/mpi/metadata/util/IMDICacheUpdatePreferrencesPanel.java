package mpi.metadata.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import mpi.bc.BCApp;
import mpi.vocabs.Cache;
import mpi.vocabs.CacheUpdater;
import mpi.vocabs.IMDIVocab;

/**
 * This class is a preferences panel that specifies the update policy of the IMDI caches
 * and offers to initiate an update directly.
 */
public class IMDICacheUpdatePreferrencesPanel extends PreferencesPanel
                                             implements ActionListener {
    private ImageIcon UPDATE_POLICY_ICON = new ImageIcon(
                    getClass().getResource("/mpi/metadata/util/resources/updatepp.gif"),
                    "Update Policy");
    private JRadioButton neverRB = new JRadioButton("Do not Update Cache automatically");
    private JRadioButton onceRB = new JRadioButton("Check for an update once during use of the program");
    private JRadioButton requestRB = new JRadioButton("Check for an update every time a Resource is requested");
    private JRadioButton timeRB = new JRadioButton("Check for an update once every:");
    private JRadioButton allRB = new JRadioButton("Check for any update when Starting the program");
    private JRadioButton dayRB = new JRadioButton("Day");
    private JRadioButton weekRB = new JRadioButton("Week");
    private JRadioButton monthRB = new JRadioButton("Month");
    private JRadioButton yearRB = new JRadioButton("Year");
    private JFrame frame = new JFrame();
    private Cache[] caches = new Cache[1];
    /**
     * One panel per app name, shared by all callers for the life of the JVM; entries are never
     * removed.
     */
    private static Hashtable prefpanels = new Hashtable();

    /**
     * Returns the Preferences Panel registered for a particular Cache App,
     * or null if none has been created yet.
	*/
    public static IMDICacheUpdatePreferrencesPanel getPreferencesPanel(String appname) {
        // This lookup never creates a panel, so it returns null until the two-argument method has
        // run for this app name.
        IMDICacheUpdatePreferrencesPanel prefpanel = (IMDICacheUpdatePreferrencesPanel) prefpanels.get(appname);
        return prefpanel;
    }

    /**
     * Method for getting the Preferences Panel for a particular Cache App.
     * There is one instance per app name. It reads from and writes changes to property values from
     * a preferences controller.
	*/
    public static IMDICacheUpdatePreferrencesPanel getPreferencesPanel(PreferenceController controller,
                                                                     String appname) {
        IMDICacheUpdatePreferrencesPanel prefpanel = (IMDICacheUpdatePreferrencesPanel) prefpanels.get(appname);

		// Only the first call for an app name uses its controller; later calls get the existing
		// panel and their controller is ignored.
		if (prefpanel == null) {
            prefpanel = new IMDICacheUpdatePreferrencesPanel(controller);
			prefpanels.put(appname, prefpanel);
        }

        return prefpanel;
    }

    /**
     * Call to the super constructor and initialization of the GUI
     */
    private IMDICacheUpdatePreferrencesPanel() {
        super();
        setIcon(UPDATE_POLICY_ICON);
        init();
    }

    /**
     * Call to the super constructor and initialization of the GUI
     */
    private IMDICacheUpdatePreferrencesPanel(PreferenceController controller) {
        super(controller);
        setIcon(UPDATE_POLICY_ICON);
        init();
    }

    /**
     * Does all initializations of the component, among which:
     *   * initialization of the cacheupdater,
     *   * the creation of the GUI,
     *   * retrieving and applying the policy settings
     *   * updating the cache if the policy requires it
     */
    private void init() {
        // The updater must be set up before any update below, because update(caches) needs the
        // handler and caches[0] in place.
        initCacheUpdater(frame);
        // This must run before the policy checks below, since it is what sets CacheUpdater's
        // policy and period from the stored property.
        setProperty();
		JTextArea infop = new JTextArea("The user cache containing used Controlled Vocabularies, " +
										"can be updated automatically following different policies.");
		infop.setBorder(null);
		infop.setWrapStyleWord(true);
		infop.setLineWrap(true);
		infop.setBackground(null);
		infop.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The maximum size stops BoxLayout from stretching the text area to fill spare height.
        infop.setMaximumSize(new Dimension(500,10));
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(infop);
        add(Box.createRigidArea(new Dimension(12,12)));
        neverRB.setAlignmentX(Component.LEFT_ALIGNMENT);
        neverRB.addActionListener(this);
        add(neverRB);
        add(Box.createRigidArea(new Dimension(6,6)));
        onceRB.setAlignmentX(Component.LEFT_ALIGNMENT);
        onceRB.addActionListener(this);
        add(onceRB);
        add(Box.createRigidArea(new Dimension(6,6)));
        requestRB.setAlignmentX(Component.LEFT_ALIGNMENT);
        requestRB.addActionListener(this);
        add(requestRB);
        add(Box.createRigidArea(new Dimension(6,6)));
        timeRB.setAlignmentX(Component.LEFT_ALIGNMENT);
        timeRB.addActionListener(this);
        add(timeRB);
        add(Box.createRigidArea(new Dimension(6,3)));
        // One row with any number of columns; the empty panel first indents the period buttons
        // under "Check for an update once every:".
        JPanel tp = new JPanel(new GridLayout(1,0,6,6));
        tp.setEnabled(false);
        JPanel emptyp = new JPanel();
        emptyp.setPreferredSize(new Dimension(40,4));
        tp.add(emptyp);
        tp.add(dayRB);
        tp.add(weekRB);
        tp.add(monthRB);
        tp.add(yearRB);
        tp.setAlignmentX(Component.LEFT_ALIGNMENT);
        tp.setMaximumSize(new Dimension(400,20));
        add(tp);
        add(Box.createRigidArea(new Dimension(6,6)));
        allRB.setAlignmentX(Component.LEFT_ALIGNMENT);
        allRB.addActionListener(this);
        add(allRB);
        add(Box.createRigidArea(new Dimension(6,12)));
        JButton nowB = new JButton("Update Now");
        nowB.setActionCommand("NOW");
        nowB.setAlignmentX(Component.LEFT_ALIGNMENT);
        nowB.addActionListener(this);
        add(nowB);
        add(Box.createRigidArea(new Dimension(6,24)));
		JTextArea infop2 = new JTextArea("The schema cache containing other resources (the imdi schema, configuration files) will be updated once every session.");
		infop2.setBorder(null);
		infop2.setWrapStyleWord(true);
		infop2.setLineWrap(true);
		infop2.setBackground(null);
		infop2.setAlignmentX(Component.LEFT_ALIGNMENT);
        infop2.setMaximumSize(new Dimension(500,10));
        add(infop2);
        add(Box.createVerticalGlue());

        // The five policy buttons and the four period buttons are separate groups, so a period
        // stays chosen while another policy is active.
        ButtonGroup group = new ButtonGroup();
        group.add(neverRB);
        group.add(onceRB);
        group.add(requestRB);
        group.add(timeRB);
        group.add(allRB);

        ButtonGroup group2 = new ButtonGroup();
        group2.add(dayRB);
        group2.add(monthRB);
        group2.add(weekRB);
        group2.add(yearRB);

        // An IOException from an update ends these checks, and the stored update date is then left
        // unchanged.
        try {
            // With this policy an update runs each time a panel is created, which is once per app
            // name per JVM.
            if ( CacheUpdater.getUpdatingPolicy() == CacheUpdater.START ) {
                CacheUpdater.update(caches);
                try {
                    // This date is what the periodic policy measures elapsed time from.
                    controller.setProperty("user.cacheupdate.date",
                                                (BCApp.getUserPropertyDateFormat()).format(new Date()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ( CacheUpdater.getUpdatingPolicy() == CacheUpdater.ONCE_PERIOD ) {
                boolean doupdate = false;
                // A missing or unparseable stored date counts as no update ever, so one runs now.
                Date last = new Date(0);
                try {
                    last = (BCApp.getUserPropertyDateFormat()).parse(controller.getProperty("user.cacheupdate.date"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    last = new Date(0);
                }
                Date now = new Date();
                long dif = now.getTime() - last.getTime();
                // Milliseconds to days, e.g. 259,200,000 ms / 1000 / 3600 / 24 = 3.0 days.
                float dif2 = dif/1000.0F/3600.0F/24.0F;
                System.out.println("Timer Update: "+dif2+" days > "+CacheUpdater.getUpdatePeriod()+" days");

                // Strictly greater: with a week (7) exactly 7.0 days does not update, 7.01 does.
                if ( dif2 > CacheUpdater.getUpdatePeriod() ) {
                    doupdate = true;
                }
                if (doupdate) {
                    CacheUpdater.update(caches);
                    try {
                        controller.setProperty("user.cacheupdate.date",
                                                    (BCApp.getUserPropertyDateFormat()).format(new Date()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } catch (IOException ioe) {}
    }

    /**
     * Initialize the CacheUpdater class by setting the dialog handler to the new frame
     * and creating a list of caches that can be updated.
     */
    private void initCacheUpdater(JFrame frame) {
        // The handler is set on the CacheUpdater class, so it is shared by all panels; each call
        // builds a new dialog on the given frame.
        CacheUpdater.setHandler(new CacheUpdateDialog(frame));
        Cache cvCache = IMDIVocab.getCache();
        // Only the controlled vocabulary cache is in the list.
        caches[0] = cvCache;
    }

    /***************************************************************************
     * Updates the state of the timer buttons and, if "Update Now" was clicked,
     * updates the caches immediately
     **************************************************************************/
    public void actionPerformed(ActionEvent e) {
        // The period buttons have no listener, so their enabled state only follows clicks on the
        // policy buttons or "Update Now".
        doTimeButtonStatus();
        // Re-run so the dialog uses the current frame and caches[0] holds whatever
        // IMDIVocab.getCache() returns now.
        initCacheUpdater(frame);
        // Only "Update Now" sets this command; the radio buttons report their label text.
        if (e.getActionCommand().equals("NOW")) {
            try {
                // Runs whatever the policy; radio changes take effect only on doSave.
                CacheUpdater.update(caches);
                // The date is written only if the update returned without an exception.
                controller.setProperty("user.cacheupdate.date",
                                            (BCApp.getUserPropertyDateFormat()).format(new Date()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If not update once every, disable the subordinate timer buttons
     */
    private void doTimeButtonStatus() {
        if (timeRB.isSelected()) {
            dayRB.setEnabled(true);
            monthRB.setEnabled(true);
            weekRB.setEnabled(true);
            yearRB.setEnabled(true);
        } else {
            dayRB.setEnabled(false);
            monthRB.setEnabled(false);
            weekRB.setEnabled(false);
            yearRB.setEnabled(false);
        }
    }

    /**
     * Set the parent frame for the dialogs to be opened.
     */
    public void setDialogParentFrame(JFrame frame) {
        this.frame = frame;
        // Takes effect at once for the shared handler, and later actions rebuild it with this
        // frame.
        initCacheUpdater(frame);
    }

    /**
     * Set the state of the Gui to the stored values / policy and to the
     * values currently in the controller
     */
    private void setProperty() {
        System.out.println("[IMDICacheUpdatePreferrencesPanel] Setting CacheUpdater Policy");
        neverRB.setSelected(false);
        onceRB.setSelected(false);
        requestRB.setSelected(false);
        timeRB.setSelected(false);
        allRB.setSelected(false);
        dayRB.setSelected(false);
        weekRB.setSelected(false);
        monthRB.setSelected(false);
        yearRB.setSelected(false);
        // Without a stored value the policy is once per session, with week preselected as the
        // period.
        if (controller.getProperty("user.cacheupdate") != null) {
            String prop = controller.getProperty("user.cacheupdate");
            if (prop.equals("never"))   {neverRB.setSelected(true);}
            if (prop.equals("once"))    {onceRB.setSelected(true);}
            if (prop.equals("request")) {requestRB.setSelected(true);}
            // Values starting with "time" carry the period as suffix, as written by doSave, e.g.
            // "time-month".
            if (prop.startsWith("time"))   {
                timeRB.setSelected(true);
                if (prop.endsWith("day"))   {dayRB.setSelected(true);}
                if (prop.endsWith("week"))  {weekRB.setSelected(true);}
                if (prop.endsWith("month")) {monthRB.setSelected(true);}
                if (prop.endsWith("year"))  {yearRB.setSelected(true);}
            } else {
                // Any non-periodic value preselects week, so switching to the periodic policy
                // starts from a week.
                weekRB.setSelected(true);
            }
            if (prop.equals("all"))     {allRB.setSelected(true);}
            // Mapping of stored values: never, once, request, time-*, all. A value matching none
            // leaves CacheUpdater's policy as it was.
            if (prop.equals("never"))   {CacheUpdater.setUpdatingPolicy(CacheUpdater.NEVER);}
            if (prop.equals("once"))    {CacheUpdater.setUpdatingPolicy(CacheUpdater.ONCE_SESSION);}
            if (prop.equals("request")) {CacheUpdater.setUpdatingPolicy(CacheUpdater.REQUEST);}
            // A "time" value without a recognised suffix sets the periodic policy but keeps the
            // current period.
            if (prop.startsWith("time"))   {
                                        CacheUpdater.setUpdatingPolicy(CacheUpdater.ONCE_PERIOD);
                if (prop.endsWith("day"))   {CacheUpdater.setUpdatePeriod(1);}
                if (prop.endsWith("week"))  {CacheUpdater.setUpdatePeriod(7);}
                // A month counts as 31 days and a year as 365.
                if (prop.endsWith("month")) {CacheUpdater.setUpdatePeriod(31);}
                if (prop.endsWith("year"))  {CacheUpdater.setUpdatePeriod(365);}
            }
            if (prop.equals("all"))     {CacheUpdater.setUpdatingPolicy(CacheUpdater.START);}
        } else {
            onceRB.setSelected(true);
            CacheUpdater.setUpdatingPolicy(CacheUpdater.ONCE_SESSION);
            weekRB.setSelected(true);
        }
        doTimeButtonStatus();
    }


    /**
     * Enforces the state of the GUI and the policy
     * setting to be the same from the property values
     * stored in the controller
     */
    public void doCancel() {
        // Discards unsaved changes to the radio buttons by reloading the stored value.
        setProperty();
    }


    /**
     * Stores the selected options as property values in the
     * controller and applies the resulting policy.
     */
    public void doSave() {
        // If no policy button is selected, the empty string is stored, which setProperty matches
        // to no policy.
        String prop = "";
        if (neverRB.isSelected()) {prop = "never";}
        if (onceRB.isSelected()) {prop = "once";}
        if (requestRB.isSelected()) {prop = "request";}
        if (timeRB.isSelected()) {
            prop = "time";
            if (dayRB.isSelected()) {prop += "-day";}
            if (weekRB.isSelected()) {prop += "-week";}
            if (monthRB.isSelected()) {prop += "-month";}
            if (yearRB.isSelected()) {prop += "-year";}
        }
        // Checks run in order and each assigns prop, so the last selected one would win.
        if (allRB.isSelected()) {prop = "all";}
        controller.setProperty("user.cacheupdate", prop);
        // Re-reading the stored value makes the updater policy follow exactly what was saved.
        setProperty();
    }

}
