package mpi.metadata.search;

import java.io.File;

import mpi.bc.BCApp;

/**
 * IMDILocalSearch class is part of MDSearch
 * <br>it does a local search by running the imdi_search.pl script.
 */
class IMDILocalSearch extends IMDISearch {

  private File dbfile = null;
  private String dbfilepath = "";

  /**
   * set the path of the local database file.
   */
  public void setSearchService(String file) {
    String path = file.replace('\\','/');
    if (path.startsWith("file:")) path = path.substring(5);
    dbfilepath = path;
  }


  /**
   * run perl script imdi_search.pl as a subprocess.
   *
   */
  public void run() {
    if (dbfilepath.equals("")) {
      System.err.println("Error: IMDILocalSearch: run(), dbfile NOT set");
      return;
    }

    if (BCApp.checkScript("imdi_search.pl", null, "/perl/imdi_search.pl") != null) {
      String executable;
      // check the OS to see what the command line argument will be
      // the path is surrounded by a pair of double quotes, so that one with
      // a space stays one argument
      if (BCApp.OS.startsWith("UNIX")) {
        executable = "perl imdi_search.pl -qf \""+dbfilepath+'"';
      }
      else if (BCApp.OS.startsWith("WINDOWS")) {
        // for WINDOWS platforms the command line argument is surrounded
        // by a pair of double quotes
        executable = "perl imdi_search.pl -qf \""+dbfilepath+
          '"';
      }
      else if (BCApp.OS.startsWith("MACOSX")) {
        // for MACOSX platforms the command line argument is the same as for UNIX
        executable = "perl imdi_search.pl -qf \""+dbfilepath+'"';
      }
      else {
        // for any other platform the WINDOWS version is used
        executable = "perl imdi_search.pl -qf \""+dbfilepath+'"';
      }
      File scriptDirFile = new File(BCApp.scriptDir);
      String envp[] = null;
      cl.exec(executable, envp, scriptDirFile);
      StringBuffer sb = new StringBuffer("");
      if (selectedSessions != null && selectedSessions.size() != 0) {
        for (int j = 0; j < selectedSessions.size(); j++) {
          sb.append('[').append((String) selectedSessions.get(j)).append("]\n");
        }
      }
      cl.stdIn(searchQuery+sb.toString());
    } else System.err.println("MDLocalSearch: could not find script: imdi_search.pl");
  }

  /**
   * cleanup, only reports the call.
   *
   */
  public void cleanup() {
    System.out.println("IMDILocalSearch: clean()");
  }



}
