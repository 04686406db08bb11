package mpi.bc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class is supposed to give back the connection.
 * If necessary, it asks the user for an userid/password.
 * The actual retrieval of the content data is performed
 * by another part of the program.
 *
 * Supposed to work with URLConnection or HttpURLConnection.
 *
 * Calls to new JFrame() while parameter null && parentF isn't set should be avoided. (!)
 * Fake URL can cause an IOException.
 */
public class AuthenticatedHttpConnection {

    private URLConnection connection;
    private JFrame parentF;
    private JDialog parentD;
    private String currentAuthstr = "";
    /**
     * Shared by all instances for the life of the class. The key is "host:realm", the value is the
     * Authorization header to send, and an empty value records that the user chose Ignore.
     */
    private static Hashtable userpasswpairs = new Hashtable(); // (host : realm --> authorization string)
    private boolean connected = false;
    private boolean forceAuthentication = false; // don't let the user be able to ignore authentication process
    private boolean promptUser = true; // prompt the user for username and password
    private Map preparedHeaders = new Hashtable(); // request headers of a prepared connection, for a retry

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param url : the url to retrieve information from (string)
     * param parent : the parent dialog
     */
    public AuthenticatedHttpConnection(String url, JDialog parent, boolean doForceAuthentication, boolean doPromptUser)
            throws MalformedURLException, IOException {

        // Opening a URLConnection does not contact the server; network access starts in connect().
        connection = new OurURL(url).openConnection();
        parentD = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param url : the url to retrieve information from (string)
     * param parent : the parentframe (jframe)
     */
    public AuthenticatedHttpConnection(String url, JFrame parent, boolean doForceAuthentication, boolean doPromptUser)
            throws MalformedURLException, IOException {

        connection = new OurURL(url).openConnection();
        parentF = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param url : the url to retrieve information from (OurURL)
     * param parent : the parent dialog
     */
    public AuthenticatedHttpConnection(OurURL url, JDialog parent, boolean doForceAuthentication, boolean doPromptUser)
            throws MalformedURLException, IOException {

        connection = url.openConnection();
        parentD = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param url : the url to retrieve information from (URL)
     * param parent : the parent dialog
     */
    public AuthenticatedHttpConnection(URL url, JDialog parent, boolean doForceAuthentication, boolean doPromptUser)
            throws MalformedURLException, IOException {

        connection = url.openConnection();
        parentD = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param url : the url to retrieve information from (OurURL)
     * param parent : the parentframe (jframe)
     */
    public AuthenticatedHttpConnection(OurURL url, JFrame parent, boolean doForceAuthentication, boolean doPromptUser)
            throws IOException {

        connection = url.openConnection();
        parentF = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param url : the url to retrieve information from (URL)
     */
    public AuthenticatedHttpConnection(URL url, JFrame parent, boolean doForceAuthentication, boolean doPromptUser)
            throws IOException {

        connection = url.openConnection();
        parentF = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param connection : an already prepared connection
     * param parent : the parent dialog
     */
    public AuthenticatedHttpConnection(HttpURLConnection urlc, JDialog parent,
                                       boolean doForceAuthentication, boolean doPromptUser) {
        // A prepared connection is used as is, including any request properties already set on it.
        connection = urlc;
        preparedHeaders = urlc.getRequestProperties();
        parentD = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Creates a new instance of AuthenticatedHttpConnection
     *
     * param connection : an already prepared connection
     * param parent : the parent frame
     */
    public AuthenticatedHttpConnection(HttpURLConnection urlc, JFrame parent,
                                       boolean doForceAuthentication, boolean doPromptUser) {
        connection = urlc;
        preparedHeaders = urlc.getRequestProperties();
        parentF = parent;
        forceAuthentication = doForceAuthentication;
        promptUser = doPromptUser;
    }

    /**
     * Connects to the remote host, disregarding to which class the connection belongs to.
     */
    public void connect() throws IOException {
        String realm = "";
        int answer = 0;
        boolean http_ok = false;
        boolean auto = false;
        boolean inlist = false;

        // Each pass either ends the loop or retries after a 401 with new or stored credentials.
        do {

            // Reset on every pass, so a break other than on HTTP 200 leaves the connection marked
            // as not connected.
            connected = false;

            // Calling connect on a URLConnection that is already open has no effect, so a pass
            // that reuses the same connection does not reconnect.
            connection.connect(); // IOException

            if (connection instanceof HttpURLConnection) {
                if ((((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK)) {
                    connected = true;
                    http_ok = true;
                    break; // ok
                } else if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // 401

                    // find realm
                    for (int n = 0; (connection.getHeaderField(n) != null); n++) {
                        // Every header line that contains "realm" is scanned, and the last one
                        // with a quoted value wins. For example, Basic realm="Corpora" gives
                        // Corpora. Without quotes the realm stays "".
                        if (connection.getHeaderField(n).indexOf("realm") >= 0) {
                            // we obviously have the right line
                            String rs = connection.getHeaderField(n);
                            int is = rs.indexOf("\"");
                            if (is >= 0) {
                                int ie = rs.indexOf("\"", is + 1);
                                if (ie >= 0) {
                                    realm = rs.substring(is + 1, ie);
                                }
                            }
                        }
                    }

                    System.out.println("AuthenticatedHttpConnection:connect(): Autorization Required for: " +
                                                       realm);

                    // now check:
                    // - if the entry exists in the auth data table => no ask for user
                    String keystr = "" + connection.getURL().getHost() + ":" + realm;

                    // A stored entry is used only once per connect call. If the server sends 401
                    // again with it, the else branch prompts the user.
                    if (userpasswpairs.containsKey(keystr) && !auto) {
                        // yes entry exists
                        inlist = true;
                        auto = true; // do not do the check another time
                        currentAuthstr = (String) userpasswpairs.get(keystr);
                        // An empty stored value means Ignore was chosen before. It skips the
                        // prompt unless prompting and forced authentication are both on.
                        if (currentAuthstr.equals("")) {
                            // IGNORE button has been preceeding
                            if (promptUser && forceAuthentication) {
                                answer = showAuthorizationDialog(connection.getURL().getHost(), realm);
                            } else {
                                // transiently we ignore
                                break;
                            }
                        }
                    } else { // yes ask for user
                        /* following answers only interesting for keys not in the list */
                        if (promptUser) {
                            answer = showAuthorizationDialog(connection.getURL().getHost(), realm);
                        } else if (!promptUser) {
                            connected = false; // now we really give up transiently
                            break;
                        }
                    }

                    // answer is still 0 when a stored non-empty entry is used, so that path falls
                    // through to the retry.
                    if (answer == CANCEL) {
                        break; // cancel
                    } else if (answer != IGNORE) { // OK
                        // regardless of new or old -> try again
                    } else { // Ignore
                        currentAuthstr = "";
                        break; // connection failed
                        // we ignore it permanently for this URL (host:realm)

                    }

                    // A used HttpURLConnection cannot send a second request with a new header. A
                    // fresh connection is opened with the method, output flag and headers of the
                    // prepared one (a body already written is not sent again), and the
                    // Authorization header is set before it connects.
                    if (inlist || (answer == OK)) {
                        // try again with a new connection
                        // with the current authorization data
                        boolean error_on_reconnect = false;

                        try {
                            HttpURLConnection used = (HttpURLConnection) connection;
                            used.disconnect();
                            // we open a brand new connection to re-establish state
                            connection = connection.getURL().openConnection();
                            ((HttpURLConnection) connection).setRequestMethod(used.getRequestMethod());
                            connection.setDoOutput(used.getDoOutput());
                            for (Iterator it = preparedHeaders.entrySet().iterator(); it.hasNext();) {
                                Map.Entry h = (Map.Entry) it.next();
                                for (Iterator v = ((List) h.getValue()).iterator(); v.hasNext();) {
                                    connection.addRequestProperty((String) h.getKey(), (String) v.next());
                                }
                            }
                            connection.setRequestProperty("Authorization", currentAuthstr);
                        } catch (IOException ioe) {
                            System.err.println("AuthenticatedHttpConnection:openConnection(): IOException3 " +
                                               ioe);
                            error_on_reconnect = true;
                        }

                        if (error_on_reconnect) {
                            // A failed reconnect returns without storing credentials, and
                            // connected stays false.
                            return;
                        }
                        // try again to open connection
                        // with new pwd/userID
                    }
                } else {
                    // Any status other than 200 or 401 ends the attempt without authentication.
                    connected = false;
                    break;
                }
                // not http case
            } else {
                // Non-HTTP connections leave connected false, so each getInputStream call runs
                // connect again, which is harmless for an already open connection.
                break;
            }
        } while (true); // while (true)

        // Credentials are stored only after OK or Ignore, and only for a new host:realm unless
        // authentication is forced. Ignore stores "" so later connections skip the prompt.
        if ((!inlist || forceAuthentication) && ((answer == OK) || (answer == IGNORE))) {
            String keystr = "" + connection.getURL().getHost() + ":" + realm;

            userpasswpairs.put(keystr, currentAuthstr);
        }

        return;
    }

    public void disconnect() {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
        connected = false;
    }

    public URL getURL() {
        return connection.getURL();
    }

    /**
     * After a retry this is a newly opened connection, so an earlier reference may point to a
     * connection that was disconnected.
     */
    public URLConnection getURLConnection() {
        return connection;
    }

    /**
     * delegated
     */
    public int getContentLength() {
        // This does not go through connect(), so no authentication is attempted here.
        return connection.getContentLength();
    }

    /**
     * delegated
     */
    public InputStream getInputStream() throws IOException {
        // Connects lazily. If connect gives up, the stream is still requested from the last
        // connection.
        if (!connected) {
            connect();
        }
        return connection.getInputStream();
    }

    /**
     * delegated
     */
    public OutputStream getOutputStream() throws IOException {
        // The body is written before the response is read, so this does not connect first;
        // getInputStream then connects and authenticates.
        return connection.getOutputStream();
    }

    /**
     * Calls dialog for authentication
     */
    private int showAuthorizationDialog(String host, String realm) {
        AuthorizationDialog ad = null;

        // A dialog parent takes precedence when both parents are set, because it is assigned last.
        if (parentF != null) {
            ad = new AuthorizationDialog(this, parentF, host, realm);
        }
        if (parentD != null) {
            ad = new AuthorizationDialog(this, parentD, host, realm);
        }

        if (ad == null) {
            ad = new AuthorizationDialog(this, new JFrame(), host, realm); // hope never happens
        }

        // The dialog is modal, so this blocks until it is hidden. Closing it by its window control
        // leaves the response at -1, which connect treats as neither Cancel nor Ignore, so the
        // user is prompted again.
        ad.setVisible(true);
        if (ad.getResponse() == IGNORE) {
            currentAuthstr = "";
        } else if (ad.getResponse() == OK) {
            // The Basic scheme: user "u" and password "p" give "Basic " followed by the Base64
            // form of "u:p".
            currentAuthstr = "Basic " + Base64.encodeString(ad.getUserName() + ":" + ad.getPassword());
        }
        return ad.getResponse();
    }

    public String getAuthorizationString() {
        return currentAuthstr;
    }

    /**
     * A dialog to ask the user for User Id and Password.
     */
    private static class AuthorizationDialog extends JDialog implements ActionListener {

        private JPasswordField passwordField;
        private JTextField userField;
        private int answer;
        private String host;
        private String realm;
        /**
         * A static nested class has no implicit outer instance, so the connection is passed in
         * explicitly.
         */
        private final AuthenticatedHttpConnection outer; // to get access to "forceAuthentication");
        
        AuthorizationDialog(AuthenticatedHttpConnection outer, JFrame owner, String host, String realm) {
            super(owner, "Authorization Required", true);
            this.outer = outer;
            // -1 matches none of OK, IGNORE and CANCEL, and it stays that way until a button is
            // pressed.
            answer = -1;
            this.host = host;
            this.realm = realm;

            init();
            setLocationRelativeTo(owner);
        }

        AuthorizationDialog(AuthenticatedHttpConnection outer, JDialog owner, String host, String realm) {
            super(owner, "Authorization Required", true);
            this.outer = outer;
            answer = -1;
            this.host = host;
            this.realm = realm;

            init();
            setLocationRelativeTo(owner);
        }

        private void init() {
            userField = new JTextField(20);
            passwordField = new JPasswordField(20);

            JPanel cpane = new JPanel(new GridLayout(0, 1, 6, 6));
            cpane.add(new JLabel("Authentication needed for:"));
            cpane.add(new JLabel("Host: " + host));
            cpane.add(new JLabel("Realm: " + realm));
            cpane.add(new JLabel("User name:"));
            cpane.add(userField);
            cpane.add(new JLabel("Password:"));
            cpane.add(passwordField);

            cpane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JPanel butP = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
            JButton igB = new JButton("Ignore");

            igB.addActionListener(this);
            igB.setActionCommand("IGNORE");
            butP.add(igB);

            JButton okB = new JButton("OK");

            okB.addActionListener(this);
            okB.setActionCommand("OK");
            butP.add(okB);
            // Pressing Enter confirms with OK.
            getRootPane().setDefaultButton(okB);

            JButton cancelB = new JButton("Cancel");

            cancelB.addActionListener(this);
            cancelB.setActionCommand("CANCEL");
            butP.add(cancelB);

            Container cont = this.getContentPane();
            cont.setLayout(new BorderLayout(6, 6));
            cont.add(cpane, BorderLayout.CENTER);
            cont.add(butP, BorderLayout.SOUTH);

            // With forced authentication the user can only log in or cancel.
            if (outer.forceAuthentication) {
                // the Ignore button cannot be used
                igB.setEnabled(false);
            }

            pack();
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("OK")) {
                setVisible(false);
                answer = AuthenticatedHttpConnection.OK;
            }
            if (e.getActionCommand().equals("CANCEL")) {
                setVisible(false);
                answer = AuthenticatedHttpConnection.CANCEL;
            }
            if (e.getActionCommand().equals("IGNORE")) {
                setVisible(false);
                answer = AuthenticatedHttpConnection.IGNORE;
            }

        }

        int getResponse() {
            return answer;
        }

        String getUserName() {
            return userField.getText();
        }

        String getPassword() {
            return new String(passwordField.getPassword());
        }
    }

    /**
     * The three answers must stay distinct from each other, from -1 (no button pressed) and from 0
     * (the initial value in connect).
     */
    static int OK = 1;
    static int IGNORE = 2;
    static int CANCEL = 3;

    /**
     * Forgets all stored authorization data.
     */
    public static void clearPasswords() {
        // This affects every instance, so the next 401 for any host:realm prompts again.
        userpasswpairs = new Hashtable();
    }
} // end class
