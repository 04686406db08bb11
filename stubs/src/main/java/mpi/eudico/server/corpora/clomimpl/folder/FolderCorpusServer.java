/*
 * Small working replacement of the separate annotation corpus server, which is not part of this
 * program: it serves a folder of this machine over Java RMI on the loopback address, for the
 * browser's eudico: URLs. Sub-folders are corpora (with sub-folders: composite corpora, else leaf
 * corpora), the IMDI session files (*.imdi) of a leaf corpus are its sessions and the files
 * their ResourceLinks name are the sessions' language resources. Every node offers the tools
 * named on the command line; the tools themselves belong to the annotation program.
 *
 * Start: java -cp corpus-browser.jar mpi.eudico.server.corpora.clomimpl.folder.FolderCorpusServer
 *        <folder> <port> <name> [tool name...]
 * and open eudico://127.0.0.1:<port>/<name> in the browser.
 */
package mpi.eudico.server.corpora.clomimpl.folder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.authorization.NoAccessException;
import mpi.eudico.server.corpora.clom.CompositeCorpus;
import mpi.eudico.server.corpora.clom.CorpusDatabase;
import mpi.eudico.server.corpora.clom.LanguageResource;
import mpi.eudico.server.corpora.clom.LeafCorpus;
import mpi.eudico.server.corpora.clom.MetaData;
import mpi.eudico.server.corpora.clom.Session;
import mpi.eudico.server.corpora.util.DataTreeNode;
import mpi.eudico.tool.ToolAdministrator;
import mpi.eudico.tool.ToolID;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FolderCorpusServer {

	/** Listens on the loopback address only. */
	private static RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}
	};

	/** The port every object is exported on: that of the registry. */
	private static int port;

	/** The tools every node offers. */
	private static Vector tools = new Vector();

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: FolderCorpusServer <folder> <port> <name> [tool name...]");
			System.exit(1);
		}
		start(new File(args[0]), Integer.parseInt(args[1]), args[2],
			new Vector(Arrays.asList(args).subList(3, args.length)));
		System.out.println("Serving " + args[0] + " at eudico://127.0.0.1:" + args[1] + "/" + args[2]);
	}

	/**
	 * Creates the registry on 127.0.0.1:port and binds the folder in it under the name.
	 *
	 * @return the registry; unexporting it stops the server
	 */
	public static Registry start(File folder, int port, String name, Vector toolNames) throws RemoteException {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		FolderCorpusServer.port = port;
		tools.clear();
		for (int i = 0; i < toolNames.size(); i++)
			tools.add(new FolderToolID((String) toolNames.get(i)));
		Registry registry = LocateRegistry.createRegistry(port, null, loopback);
		registry.rebind(name, new FolderDatabase(folder, name));
		return registry;
	}

	/** The sub-folders (not hidden) of a folder, sorted by name. */
	private static File[] subFolders(File folder) {
		File[] files = folder.listFiles();
		Vector v = new Vector();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isDirectory() && !files[i].getName().startsWith("."))
				v.add(files[i]);
		File[] dirs = (File[]) v.toArray(new File[0]);
		Arrays.sort(dirs);
		return dirs;
	}

	/** The corpora of the sub-folders of a folder. */
	private static Vector corpora(File folder, DataTreeNode parent) throws RemoteException {
		File[] dirs = subFolders(folder);
		Vector v = new Vector();
		for (int i = 0; i < dirs.length; i++) {
			if (subFolders(dirs[i]).length > 0)
				v.add(new FolderComposite(dirs[i], parent));
			else
				v.add(new FolderLeaf(dirs[i], parent));
		}
		return v;
	}

	/**
	 * A node of the served tree: its name, its parent and the tools.
	 */
	static class FolderNode extends UnicastRemoteObject implements DataTreeNode, ToolAdministrator {
		protected String name;
		protected DataTreeNode parent;

		FolderNode(String name, DataTreeNode parent) throws RemoteException {
			super(port, null, loopback);
			this.name = name;
			this.parent = parent;
		}

		public String getNodeName() {
			return name;
		}

		public boolean isTreeViewableLeaf() {
			return false;
		}

		public DataTreeNode getParent() {
			return parent;
		}

		public Vector getAvailableTools() {
			return tools;
		}
	}

	static class FolderDatabase extends FolderNode implements CorpusDatabase {
		private File folder;

		FolderDatabase(File folder, String name) throws RemoteException {
			super(name, null);
			this.folder = folder;
		}

		public Vector getCorpora(Identity identity) throws RemoteException {
			return corpora(folder, null);
		}
	}

	/**
	 * A corpus folder; an identity has access when this server may read the folder.
	 */
	static class FolderCorpus extends FolderNode {
		protected File folder;

		FolderCorpus(File folder, DataTreeNode parent) throws RemoteException {
			super(folder.getName(), parent);
			this.folder = folder;
		}

		public boolean hasAccess(Identity identity) throws NoAccessException {
			if (!folder.canRead())
				throw new NoAccessException("No access to corpus " + name);
			return true;
		}
	}

	static class FolderComposite extends FolderCorpus implements CompositeCorpus {
		FolderComposite(File folder, DataTreeNode parent) throws RemoteException {
			super(folder, parent);
		}

		public Vector getCorpora(Identity identity) throws RemoteException {
			return corpora(folder, this);
		}
	}

	static class FolderLeaf extends FolderCorpus implements LeafCorpus {
		FolderLeaf(File folder, DataTreeNode parent) throws RemoteException {
			super(folder, parent);
		}

		/** The session files, sorted by name; other IMDI files are left out. */
		public Vector getSessions(Identity identity) throws RemoteException {
			File[] files = folder.listFiles();
			Arrays.sort(files);
			Vector v = new Vector();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith(".imdi")) {
					SessionHandler h = SessionHandler.read(files[i]);
					if (h != null && h.session)
						v.add(new ImdiSession(files[i], this, h));
				}
			}
			return v;
		}
	}

	/**
	 * A session file; its metadata are the Name, Title, Date... and Description of the session.
	 */
	static class ImdiSession extends FolderNode implements Session, MetaData {
		private File file;
		private SessionHandler md;

		ImdiSession(File file, DataTreeNode parent, SessionHandler md) throws RemoteException {
			super(file.getName(), parent);
			this.file = file;
			this.md = md;
		}

		public String getTag() {
			return (md.name == null) ? name : md.name;
		}

		public String getDescription() {
			return md.description;
		}

		public String getInfo() {
			return md.info;
		}

		public Vector getLanguageResources(Identity identity) throws RemoteException {
			Vector v = new Vector();
			for (int i = 0; i < md.links.size(); i++) {
				try {
					URL url = new URL(file.toURI().toURL(), (String) md.links.get(i));
					v.add(new FileResource(url, (String) md.formats.get(i), this));
				} catch (IOException e) {
					System.err.println("FolderCorpusServer: bad ResourceLink in " + file + ": " + e);
				}
			}
			return v;
		}
	}

	/**
	 * A file named by a session; its content type is the Format given in the session, else the one
	 * its name suggests.
	 */
	static class FileResource extends FolderNode implements LanguageResource {
		private URL url;
		private String format;

		FileResource(URL url, String format, DataTreeNode parent) throws RemoteException {
			super(url.getPath().substring(url.getPath().lastIndexOf('/') + 1), parent);
			this.url = url;
			this.format = format;
		}

		public boolean isTreeViewableLeaf() {
			return true;
		}

		public String getFullPath() {
			return url.toString();
		}

		public String getContentType(Identity identity) {
			if (format != null && format.indexOf('/') > 0)
				return format;
			String type = URLConnection.guessContentTypeFromName(url.getPath());
			return (type == null) ? "application/octet-stream" : type;
		}

		public InputStream getContentStream(Identity identity) throws RemoteException {
			try {
				InputStream in = url.openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
				in.close();
				return new ContentStream(out.toByteArray());
			} catch (IOException e) {
				throw new RemoteException("Cannot read " + url, e);
			}
		}
	}

	/**
	 * The content of a resource as it is sent to the client.
	 */
	static class ContentStream extends InputStream implements Serializable {
		private byte[] data;
		private int pos;

		ContentStream(byte[] data) {
			this.data = data;
		}

		public int read() {
			return (pos < data.length) ? (data[pos++] & 0xff) : -1;
		}
	}

	static class FolderToolID implements ToolID {
		private String name;

		FolderToolID(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isImplemented() {
			return true;
		}
	}

	/**
	 * Reads what the server shows of an IMDI file: whether it describes a session, the session's
	 * own values, and the ResourceLink and Format of each MediaFile and WrittenResource.
	 */
	static class SessionHandler extends DefaultHandler {
		boolean session = false;
		String name;
		String description = "";
		String info = "Session information:";
		Vector links = new Vector();
		Vector formats = new Vector();
		private String link, format;
		private Stack path = new Stack();
		private StringBuffer text = new StringBuffer();

		/** @return null when the file cannot be parsed */
		static SessionHandler read(File file) {
			SessionHandler h = new SessionHandler();
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				spf.newSAXParser().parse(file, h);
				return h;
			} catch (Exception e) {
				System.err.println("FolderCorpusServer: cannot read " + file + ": " + e);
				return null;
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) {
			path.push(localName);
			text.setLength(0);
			if (localName.equals("Session"))
				session = true;
		}

		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) {
			path.pop();
			String parent = path.empty() ? "" : (String) path.peek();
			String t = text.toString().trim();
			text.setLength(0);
			if (parent.equals("Session") && !t.equals("")) {
				if (localName.equals("Description")) {
					description = t;
				} else {
					info += "\n- " + localName + ": " + t;
					if (localName.equals("Name"))
						name = t;
				}
			} else if (parent.equals("MediaFile") || parent.equals("WrittenResource")) {
				if (localName.equals("ResourceLink"))
					link = t;
				if (localName.equals("Format"))
					format = t;
			} else if (localName.equals("MediaFile") || localName.equals("WrittenResource")) {
				if (link != null && !link.equals("")) {
					links.add(link);
					formats.add(format);
				}
				link = null;
				format = null;
			}
		}
	}
}
