package com.ibm.designer.runtime.domino.adapter.mashupmaker;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.util.StreamUtil;
import com.ibm.designer.runtime.domino.bootstrap.util.StringUtil;
import com.ibm.domino.xsp.adapter.AdapterLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * MashupMaker component module.
 */
public abstract class FileModule extends ComponentModule {

	/**
	 * Built lazily by getModuleClassLoader. Refresh never clears it, so one loader is kept for the
	 * module's life.
	 */
	private ClassLoader fileClassLoader;
	private File webApp;

	
	public FileModule( LCDEnvironment environment, FileService service, String moduleName, File webApp ) {
		super( environment, service, moduleName, true );
		try {
			// Keeps the canonical form when it can be computed, otherwise the File as given.
			this.webApp = webApp.getCanonicalFile();
		} catch( Exception ex ) {
			this.webApp = webApp;
		}
	}
	
    /**
     * The class path is WEB-INF/classes first, then every .jar or .zip file in WEB-INF/lib, in the
     * order listFiles reports them. Either folder may be missing.
     */
    private ClassLoader createClassLoader( ClassLoader parent ) {
		// Setup to pick up jars contained in the modules
		final ArrayList<URL> urls = new ArrayList<URL>();
		
		// Pickup the classes
		File classDir = new File( webApp, "WEB-INF"+File.separator+"classes" ); 
		if( classDir.exists() ) {
			try {
				urls.add(classDir.toURL());
			} catch (MalformedURLException e) {
				// A failed conversion is only traced. That entry is skipped and the loader is
				// still built.
				if( AdapterLogger.CLASSLOADER.isTraceDebugEnabled() ) {
					AdapterLogger.CLASSLOADER.traceDebugp(this, "createClassLoader", e,  "" ); //$NON-NLS-1$
				}
			}
		}

		// Pickup the library
		File libDir = new File( webApp, "WEB-INF"+File.separator+"lib" ); 
		if( libDir.exists() ) {
			libDir.listFiles( new FileFilter() {
				public boolean accept( File lib ) {
					if( lib.isFile() ) {
						String path = lib.getPath();
						// The check is case sensitive on the full path, so "a.JAR" is not added.
						if( path.endsWith(".jar") || path.endsWith(".zip") ) {
							try {
								urls.add( lib.toURL() );
							} catch (MalformedURLException e) {
								if( AdapterLogger.CLASSLOADER.isTraceDebugEnabled() ) {
									AdapterLogger.CLASSLOADER.traceDebugp(this, "accept", e,  "" ); //$NON-NLS-1$
								}
							}
						}
					}
					// The filter runs only to collect URLs. Returning false leaves the listFiles
					// result empty, and it is discarded.
					return false;
				}
			});
		}

		if( AdapterLogger.CLASSLOADER.isTraceDebugEnabled() ) {
			AdapterLogger.CLASSLOADER.traceDebugp(this, "createClassLoader", "Lib classloader, {0} entries", new Object[]{urls.size() } ); //$NON-NLS-1$
			for( int i=0; i<urls.size(); i++ ) {
				AdapterLogger.CLASSLOADER.traceDebugp(this, "createClassLoader", "  #{0}: {1}", new Object[]{i,urls.get(i)} );//$NON-NLS-1$
			}
		}
		return new ModuleClassLoader( parent, urls.toArray( new URL[urls.size()] ) );
	}
	
	/**
	 * Determines if a module should be refreshed
	 * @return true to indicate the module should be refreshed
	 */
	public boolean shouldRefresh() {
		// No refresh for now
		return false;
	}
	

	/**
	 * Refresh the module, i.e. unload all classes associated with its classloader.
	 * @return true if the module was refreshed, false if not
	 */
	public boolean refresh() {
		return true;		
	}
	
	public File getWebAppDirectory() {
		return webApp;
	}
	
	
	/**
	 * Return the classloader associated with the module 
	 * @return the module classloader
	 */
	public ClassLoader getModuleClassLoader() {
		if( fileClassLoader==null ) {
			// The parent is the bootstrap environment's lib class loader.
			fileClassLoader = createClassLoader( getEnvironment().getBootstrapEnvironment().getLibClassLoader() ); 
		}
		return fileClassLoader;
	}

	/**
	 * Determine if the module exists
	 * @return true if the module exists
	 */
	public boolean exists() {
		return webApp.exists();
	}
	
	/**
	 * Return the content of a module resource
	 * @param path a module resource path
	 * @return an optional inputstream
	 */
	public InputStream getResourceAsStream( String resourcePath ) {
		try {
			File localFile = getLocalFile( resourcePath ); 
			return new FileInputStream( localFile );
		} catch( IOException ex ) {
			// A missing file, a path outside the web app, or a canonicalization failure all give
			// null.
			return null;
		}
	}

	public boolean getResourceAsStream( OutputStream os, String resourcePath ) {
		try {
			File localFile = getLocalFile( resourcePath ); 
			InputStream is = new FileInputStream( localFile );
			try {
				// The method returns true only after a full copy. On failure, part of the data may
				// already be in os.
				StreamUtil.copyStream(is, os);
			} finally {
				is.close();
			}
			return true;
		} catch( IOException ex ) {
			return false;
		}
	}

	/**
	 * Return the set of resource contained in the module
	 * @param path the path to search, e.g. / 
	 * @return the set of resource paths, empty if none
	 */
	public Set<String> getResourcePaths( String path ) {
		// One trailing slash is removed, so "/" lists the web app root and yields entries like
		// "/a.png". For "/img/" the entries are "/img/a.png" and "/img/sub/".
		if( path.endsWith("/") ) {
			path = path.substring(0,path.length()-1);
		}
		HashSet<String> paths = new HashSet<String>();
		File d;
		try {
			d = StringUtil.isNotEmpty(path)? getLocalFile( path ): webApp;
		} catch( IOException ex ) {
			return paths;
		}
		File[] files = d.listFiles();
		// listFiles returns null when d is not a readable directory, and the set stays empty.
		if( files!=null ) {
			for( int i=0; i<files.length; i++ ) {
				File file = files[i];
				StringBuilder b = new StringBuilder(path);
	            b.append('/');
	            b.append( file.getName() );
	            if( file.isDirectory() ) {
	            	b.append('/');
	            }
	            paths.add( b.toString() );
			}
			return paths;
		}
		return paths;
	}
	
	/**
	 * Return a module resource.
	 * @param path the resource path, e.g. /folder/file.xsp
	 * @return a URL to read the resource
	 * @throws MalformedURLException if the path is malformated
	 */
	public URL getResource( String path ) throws MalformedURLException {
		File localFile;
		try {
			localFile = getLocalFile( path ); 
		} catch( IOException ex ) {
			// A path outside the web app is reported with the path itself as the message.
			throw new MalformedURLException( path );
		}
		return localFile.toURL();
	}

	/**
	 * Slashes become the platform separator. The canonical result must equal the base or start
	 * with base plus separator, so "/web" does not accept "/webapp2/x" and ".." that leaves the
	 * folder throws. The non-canonical File is returned.
	 */
	private File getLocalFile( String resourcePath ) throws IOException {
		String localPath = StringUtil.replace(resourcePath,'/',File.separatorChar);
		File localFile = new File( webApp, localPath );
		String basePath = webApp.getCanonicalPath();
		String filePath = localFile.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator)? basePath: basePath+File.separator;
		if( !filePath.equals(basePath) && !filePath.startsWith(prefix) ) {
			throw new FileNotFoundException( resourcePath );
		}
		return localFile;
	}
}
