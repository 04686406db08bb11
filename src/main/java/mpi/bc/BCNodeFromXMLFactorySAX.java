/*
 * Parses one IMDI catalogue file with a single shared SAX reader and returns the tree nodes its
 * content handler builds. The static initializer configures the Xerces reader once: validation
 * follows a Browser flag, namespaces are on, and external entities are off. The shared error
 * handler and schema resolver are attached at that point. createBCnodes opens the file by URL
 * protocol, unzips it when compressed, and parses it. On a "Wrong IMDI Format" message it retries
 * once with the other handler version and remembers that version. The reader, handlers and base
 * are static, so each parse must finish before the next one starts.
 */
package mpi.bc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;

import mpi.vocabs.SchemaCache;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** Application-dependent factory to create the BC tree from IMDI Catalogue files
*/



public class BCNodeFromXMLFactorySAX 
{
	/**
	 * Used only to log free and total memory before each parse.
	 */
	static Runtime runtime = Runtime.getRuntime();

  /**
   * bit of hack to avoid having to figure out which version
   * of the Content Handler to use every time we parse
   * a file - just start with the last one which was correct.
   **/
  static int last_version = 2;

	static XMLReaderFactory xmlReaderFactory;
	static SAXParser saxParser;
	/**
	 * One reader serves every parse; only its content handler is swapped per call.
	 */
	static XMLReader xmlReader;
	/**
	 * Shared by every parse; its flag is cleared at the start of each parse and checked at the
	 * end.
	 */
	static MyErrorHandler errorHandler = new MyErrorHandler();
	static MyEntityResolver entityResolver = new MyEntityResolver();
	/**
	 * Holds the handler of the most recent parse, read afterwards for its status and root nodes.
	 */
	static CH imdi_CH = null;
	/**
	 * Runs once when the class loads, so the value of Browser.useValidatingParser at that moment
	 * decides validation for every later parse.
	 */
	static
	{
		try 
		{

			 //try validating parser
			 if(Browser.useValidatingParser) 
			 {
			 	xmlReader =  XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			 	xmlReader.setFeature("http://xml.org/sax/features/validation", true);
                            System.out.println("Set validating parser");
			 }
			 else
			 {
                        xmlReader =  XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
                        xmlReader.setFeature("http://xml.org/sax/features/validation", false); 
                        System.out.println("Set NON validating parser");
                    	}
		         // External entities are switched off, so schema references reach the parser only
		         // through entityResolver.
		         xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
		         xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		         xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		         xmlReader.setErrorHandler(errorHandler);
		         xmlReader.setEntityResolver(entityResolver);
		}
		catch (Exception e) 
		{
         System.err.println("error in setting up parser " + e );
         // Any failure while building or configuring the reader ends the JVM with exit status 0.
         System.exit(0);
		}
	}
		
  /**
   * Resolves schema references relative to the file being parsed,
   * using the local schema cache.
   **/ 
  public static class MyEntityResolver implements EntityResolver
  {
    /**
     * Resolves systemId against base, which createBCnodes sets to the path of the file being
     * parsed. It then looks the resulting URL up in the schema cache. It returns null when the
     * schema is not cached or the URL cannot be built or read, and SAX then falls back to its
     * default resolution.
     */
    public InputSource resolveEntity( String publicId, String systemId ) 
    {
    	InputSource inputSource = null;
      String fileName = systemId;
      try
      {
        OurURL url = new OurURL( new OurURL( base ),fileName );
        File cf = SchemaCache.get(  url.toString() );
	      if ( cf != null )
          inputSource = new InputSource(new FileInputStream( cf ));
      }
      catch (  MalformedURLException murle  )
      {
        System.err.println( "MyEntityResolver:resolveEntity: error making URL: " +  fileName );
      }
      catch (  IOException ioe  )
      {
        System.err.println( "MyEntityResolver:resolveEntity: error reading: " +  fileName );
      }
      
      return inputSource;
    }
  }

  /**
   * Records any warning, error or fatal error in _status and then throws, so even a warning ends
   * the parse. status() is true when a problem was seen.
   */
  public static class MyErrorHandler implements ErrorHandler
  {
    boolean _status = false;

    public boolean status()
    {
      return _status;
    }
    public void reset()
    {
      _status = false;
    }

    public void warning(  SAXParseException e  )  throws SAXException
    {
       _status = true;
       System.err.println( "Parse Error: warning: " + e.getSystemId() + " line " + e.getLineNumber() + '\n' + e );
       // The thrown message starts with neither format prefix, so createBCnodes ends up in its
       // generic error branch and returns null.
       throw new SAXException( "Warning encountered" );
    }
  
    public void error(  SAXParseException e  )  throws SAXException
    {
       _status = true;
       System.err.println( "Parse Error: error: " + e.getSystemId() + " line " + e.getLineNumber() + '\n' + e );
       throw new SAXException( "Error encountered" );
    }
  
    public void fatalError(  SAXParseException e  )  throws SAXException 
    {
       _status = true;
       System.err.println( "Parse Error: fatalError: " + e.getSystemId() + " line " + e.getLineNumber() + '\n' + e );
       throw new SAXException( "fatalError encountered" );
    }
  }
	
	/**
	 * Written by createBCnodes before each parse and read by MyEntityResolver during it.
	 */
	static String base;
	
	/**
	 * Starts with whichever handler version last matched, so a run of files in the same format
	 * needs no retry.
	 */
	static HierarchicalNode[] createBCnodes( XmlFileNode f, CorSesBCnode parent )
	{	
         return createBCnodes(last_version, f, parent);
      }
        /**
         * A version of 1 selects IMDI_CH; any other value selects IMDI_CH2.
         */
        static HierarchicalNode[] createBCnodes( int version, XmlFileNode f, CorSesBCnode parent )
	{
          if (Browser.debug)
          {
            System.out.println("BCNodeFromXMLFactory:createBCnodes; entering: " + f.getURL().toString() );
          }
			System.out.println("BCNodeFromXMLFactory:createBCnodes; entering; file: " + f.getURL().toString() + ", parent: " + parent);
			// Must be set before parsing so that relative schema references resolve against this
			// file.
			base = f.getFullPath();
                        if(version ==1){
                          imdi_CH = new IMDI_CH(f,parent);
                          }
                        else{
                          imdi_CH =  new IMDI_CH2(f,parent);
                          }
            
            xmlReader.setContentHandler( imdi_CH );
        
		try
		{
          System.out.println( "free memory: " + runtime.freeMemory() + " of " + runtime.totalMemory() );
          System.out.println( "parsing file: " + f.getURL().toString() );
          // Clears a flag left by an earlier failed parse; without this, the result here would be
          // discarded.
          errorHandler.reset();          
          if ( f.getURL().getProtocol().equals( "http" ) )
          {
            // HTTP files are fetched through AuthenticatedHttpConnection, which is given the
            // application frame.
            AuthenticatedHttpConnection authcon = new AuthenticatedHttpConnection((HttpURLConnection) f.getURL().openConnection(), BCApp.getFrame(), false, true);            
					  if ( f.isCompressed() )
            {
              InputSource is = new InputSource( new GZIPInputStream( authcon.getInputStream() ) );
              // The system id lets parse errors report this URL.
              is.setSystemId( f.getURL().toString() );        
              xmlReader.parse( is );
            }
            else
            {
              InputSource is = new InputSource( authcon.getInputStream() );
              is.setSystemId( f.getURL().toString() );        
              xmlReader.parse( is );
            }
          }
          else if ( f.getURL().getProtocol().equals( "file" ) )
          {
            // substring(5) drops the leading "file:", e.g. "file:/data/c.imdi" becomes
            // "/data/c.imdi".
            File ifil = new File( f.getURL().toString().substring( 5 ) );
            InputStream istr = new FileInputStream( ifil );
            if ( f.isCompressed() )
            {  
              istr = new GZIPInputStream( istr );
            }
            InputSource is = new InputSource( istr );
            is.setSystemId( f.getURL().toString() );        
            xmlReader.parse( is );
          }
          else
          {
            // Any other protocol is read through a plain URL connection.
            if ( f.isCompressed() )
            {
              InputSource is = new InputSource(new GZIPInputStream( f.getURL().openConnection().getInputStream() ) );
              is.setSystemId( f.getURL().toString() );        
              xmlReader.parse( is );
            }
            else
            {
              InputSource is = new InputSource( f.getURL().openConnection().getInputStream() );
              is.setSystemId( f.getURL().toString() );        
              xmlReader.parse( is );
            }
          }
        }
    		catch ( SAXException se )
    		{
            System.err.println( "SAX error parsing file : " + f.getURL().toString() + '\n' + se.getMessage() );
                          
                              
       // The content handler reports a format mismatch through the message prefix. A version-2
       // parse that meets IMDI 1 data is repeated once with version 1, and last_version becomes 1.
       // A version-1 parse cannot retry again, so there is at most one retry.
       if ( se.getMessage().startsWith( "Wrong IMDI Format: IMDI 1")) 
              { 
                
                if (version == 2) 
                  {
                  last_version =1;
                  return createBCnodes(1, f, parent);
                  }
                else 
                  {
                  System.out.println( "Error " + se.getMessage() + " but tried content handler version 1" );
                  return null;
                  } 
                               
              } 
               else if ( se.getMessage().startsWith( "Wrong IMDI Format: IMDI 2") || 
                        se.getMessage().startsWith( "Wrong IMDI Format: IMDI 3")) 
              { 
                if (version == 1) 
                  {
                  last_version = 2;
                  return createBCnodes(2, f, parent);
                  }
                else 
                  {
                  System.out.println( "Error " + se.getMessage() + " but tried content handler version 2" );
                  return null;
                  } 
              }
              else if ( se.getMessage().startsWith( "Wrong IMDI Format:")) 
              { 
                System.out.println( "Error " + se.getMessage() + " no suitable content handler" );
                  return null;
              } 
              else
               {
                System.out.println( "Error " + se.getMessage() );
                  return null;
               }
    		}
    		catch ( IOException ioe )
    		{
            System.err.println( "io error parsing file : " + f.getURL().toString() + '\n' + ioe );
            ioe.printStackTrace();
            return null;
    		}
        catch (  Exception e  )
    		{
            System.err.println( "error parsing file : " + f.getURL().toString() + '\n' + e );
            e.printStackTrace();
            return null;
    		}
		// Nodes are returned only when neither parser warning nor error was recorded and the
		// content handler reports success.
		if ( !errorHandler.status()  &&  imdi_CH.status() )
		{
        HierarchicalNode[] hns = imdi_CH.getRootNodes();
        if (Browser.debug)
        {
          System.out.println( "BCNodeFromXMLFactory:createBCnodes; leaving returning null " );
        }
        return hns;
    }
    else
      return null;
  }
}
