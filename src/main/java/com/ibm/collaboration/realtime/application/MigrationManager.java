/*
 * Finds the locations of community-config.xml and buddylist.xml under the workspace's
 * .metadata/.plugins directories, creating missing directories, and runs the IMigrator extensions
 * contributed to this plugin's "migrator" extension point. The constructor sets the two files only
 * when migrators were loaded, the workspace location is a file URL, and every directory exists and
 * is writable. shouldInvokeMigrators allows migration only while neither data file exists.
 * invokeMigrators hands both files to each migrator in order and stops at the first success.
 */
package com.ibm.collaboration.realtime.application;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MigrationManager
{
	private File sametimeDataFile;
	private File buddyListDataFile;
	/**
	 * Field initializers run before the constructor body, so the list is ready there; it is null
	 * rather than empty when no migrator loaded.
	 */
	private final List<IMigrator> migratorList = getMigrators();

	private static final Logger logger = Logger.getLogger(MigrationManager.class.getName());

	MigrationManager()
	{
		if (migratorList != null)
		{
			URL locationURL = Platform.getInstanceLocation().getURL();
			if (locationURL.getProtocol().equals("file")) 
			{
				String locationPath = locationURL.getPath();
				// Stripping one trailing separator keeps the joins below from doubling it.
				if (locationPath.endsWith(File.separator))
				{
					locationPath = locationPath.substring(0, locationPath.length() - 1);
				}
				
				/* check for windows */
				
				if (System.getProperty("os.name").toLowerCase().startsWith("win") && locationPath.length() > 3 && locationPath.charAt(2) == ':')
				{
					// A Windows file URL path looks like "/C:/ws": it is longer than 3 and has ':'
					// at index 2, so the leading '/' is dropped, giving "C:/ws".
					char c = locationPath.charAt(0);
					if (c == '/' || c == '\\')
					{
						locationPath = locationPath.substring(1);
					}
				}
				
				String metadirPath = locationPath + File.separator + ".metadata" + File.separator + ".plugins";
				File metadir = new File(metadirPath);
				
				if (!metadir.exists())
				{
					metadir.mkdirs();
					// The mkdirs result is not checked; the exists and canWrite test below decides
					// whether to go on.
					metadir = new File(metadirPath);
				}
				
				if (metadir.exists() && metadir.canWrite())
				{
					String sametimeDirPath = metadirPath + File.separator + "com.ibm.collaboration.realtime.community.sametime";
					File sametimeDir = new File(sametimeDirPath);

					if (!sametimeDir.exists())
					{
						// mkdir is enough here because the .plugins parent exists by this point.
						sametimeDir.mkdir();
						sametimeDir = new File(sametimeDirPath);
					}
					
					if (sametimeDir.exists() && sametimeDir.canWrite())
					{
						String imhubDirPath = metadirPath + File.separator + "com.ibm.collaboration.realtime.imhub";
						File imhubDir = new File(imhubDirPath);

						if (!imhubDir.exists())
						{
							imhubDir.mkdir();
							imhubDir = new File(imhubDirPath);
						}
						
						if (imhubDir.exists() && imhubDir.canWrite())
						{
							// Reached only when every directory step passed; otherwise both files
							// stay null and both later methods do nothing.
							sametimeDataFile = new File(sametimeDir.getAbsolutePath() + File.separator + "community-config.xml");
							buddyListDataFile = new File(imhubDir.getAbsolutePath() + File.separator + "buddylist.xml");
						}
					}
				}
			}
		}
	}

	/**
	 * True only when migrators exist, both paths were resolved and neither file exists yet, so
	 * migration never overwrites existing data.
	 */
	boolean shouldInvokeMigrators()
	{
		boolean shouldInvoke = false;
		
		if (migratorList != null && sametimeDataFile != null && buddyListDataFile != null)
		{
			if (sametimeDataFile.exists() == false && buddyListDataFile.exists() == false)
			{
				shouldInvoke = true;
			}
		}
		
		return shouldInvoke;
	} 
	
	boolean invokeMigrators()
	{
		boolean migratorSucceeded = false;
		
		// This check also guards migratorList, because the constructor sets the files only when
		// the list is non-null.
		if (sametimeDataFile != null && buddyListDataFile != null)
		{
			int i = 0;
			// Migrators after the first one returning true are never called; false means every
			// migrator declined or failed.
			while (migratorSucceeded == false && i < migratorList.size())
			{
				IMigrator migrator = migratorList.get(i);
				migrator.setSametimeDataFile(sametimeDataFile);
				migrator.setBuddyListDataFile(buddyListDataFile);
				migratorSucceeded = migrator.migrate();
				i++;
			}
		}

		return migratorSucceeded;
	}
		
	/**
	 * Called from the field initializer, before the constructor body runs. Each "migrator"
	 * element's migratorClass attribute is instantiated; objects that are not IMigrator are
	 * dropped, and a failure on one element is logged while the loop continues with the next.
	 */
	List<IMigrator> getMigrators()
	{
		List<IMigrator> list = null;
		Object migrator = null;

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		String extPointId = RTCMainPlugin.getDefault().getBundle().getSymbolicName();
		IExtensionPoint ep = registry.getExtensionPoint(extPointId, "migrator");
		if (ep != null)
		{
			 IExtension[] extensions = ep.getExtensions();
			 for (int i = 0; migrator == null && i < extensions.length; i++)
			 {
				 IExtension ext = extensions[i];
				 IConfigurationElement[] ces = ext.getConfigurationElements();
				 
				 for (int j = 0; j < ces.length; j++)
				 {
					 try
					 {
						 IConfigurationElement elem = ces[j];
						 if ("migrator".equals(elem.getName()))
						 {
							 Object executable = elem.createExecutableExtension("migratorClass");
							 if (executable instanceof IMigrator)
							 {
								 if (list == null)
								 {
									 list = new ArrayList<IMigrator>();
								 }
								 list.add((IMigrator)executable);
							 }
						 }
					 }
					 catch (Throwable e)
					 {
						 if (logger.isLoggable(Level.WARNING)) {
							 logger.log(Level.WARNING, e.getMessage(), e);
						 }
					 }
				 }
			 }
		}
		
		return list;
	}
}
