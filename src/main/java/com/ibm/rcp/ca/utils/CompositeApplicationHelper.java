package com.ibm.rcp.ca.utils;

import com.ibm.rcp.ca.utils.dialogs.NewCompositeAppDialog;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * 
 * This utility class contains useful methods for dealing with composite applications
 * 
 * 
 */
public class CompositeApplicationHelper {

	/**
	 * The logger source class is taken from the dialog class, not this helper, so warnings logged
	 * here are attributed to NewCompositeAppDialog.
	 */
	private static final String CLASSNAME = NewCompositeAppDialog.class.getName();

	private static final Logger logger = Logger.getLogger(UtilsPlugin.PLUGIN_ID);

	/** The operating system is Windows */
	private static final boolean IS_ON_WINDOWS = System.getProperty("os.name").startsWith("Win");

	/**
	 * Set by every path through createCompositeApplicationFile that gets past the directory check;
	 * callers read it through deleteExisting() after that call, so the value reflects only the
	 * most recent call.
	 */
	public static boolean deleteFile = false;

	/**
	 * Creates a Composite Application (.ca) file, by copying the skeleton file located within this plugin. The .ca file
	 * is placed in the directory specified by parentPath.
	 * 
	 * @param parentPath
	 *            The path where the Composite Application file will be created. This should always be a valid path
	 * @param fileName
	 *            The filename of the Composite Application to be created. The '.ca' extension is appended if missing.
	 * @param pageName
	 *            The name used for the new application and its page. If null, the file name without extension is
	 *            used.
	 * @param overwriteExisting
	 *            overwrite existing file if exists.
	 * @return the created file, or null if it could not be created or the user cancelled
	 * 
	 */
	public static File createCompositeApplicationFile(String parentPath, String fileName, String pageName, boolean overwriteExisting) 
	{

		File newFile = null;
		File skeletonFile = null;
		// Assumes at least one shell is open; with none, indexing the array throws before any file
		// work starts.
		final Shell shell = Display.getDefault().getShells()[0];

		//the filename should end with '.ca'. If the user hasn't typed it in - add it.
		String actualFileName = fileName;
		// The check is case sensitive, so "App.CA" becomes "App.CA.ca".
		if( !actualFileName.endsWith( ".ca" ) )
		{
			actualFileName = fileName + ".ca";
		}
		
		//get hold of the CA Name
		String appName = actualFileName;
		if( pageName != null )
		{
			appName  = pageName;
		}
		else
		{
			//the page name was not specified, so use the file name (without extension) as the application name
			int indexOfDot = actualFileName.indexOf(".");
			if (indexOfDot != -1) 
			{
				appName = actualFileName.substring(0, indexOfDot);
			}
		}
		
		Bundle bundle = UtilsPlugin.getDefault().getBundle();

		//get url to plugin
		URL baseURL = bundle.getEntry("/"); //$NON-NLS-1$
		URL pageTemplateFile = null;
		String resolved;
		try
		{
			//create URL to skeleton template file
			pageTemplateFile = new URL(baseURL, "template/skeleton.ca"); //$NON-NLS-1$
			
			//resolve the URL and replace spaces with %20 so the URL is opened correctly
			resolved = FileLocator.resolve(pageTemplateFile).toString().replaceAll(" ", "%20");
			// Spaces are escaped because the URI constructor rejects them; other characters that
			// are illegal in a URI still make this fail.
			URI uri = new URI(resolved);
			skeletonFile = new File(uri);
		}
		catch (Throwable t) 
		{
			// Failure is only logged; skeletonFile stays null and the later copy fails inside the
			// second try, so null is returned.
			logger.logp(Level.WARNING, CLASSNAME, "createCompositeApplicationFile",
					Messages.CreateCompAppException, t);
		}

		boolean createdDirectory = false;

		//the selected file
		File parentDirectory = new File(parentPath);

		//the parent is already a directory
		if (parentDirectory.isDirectory()) 
		{
			createdDirectory = true;
		}

		/*
		 * If the folder does not exist, and we are running on Windows, then try to create the folder
		 */
		if (!parentDirectory.isDirectory() && IS_ON_WINDOWS) 
		{
			// Only mkdir is used, so a missing grandparent directory makes this fail and the error
			// dialog is shown.
			createdDirectory = parentDirectory.mkdir();
		}

		//the folder does not exist, and we are not on Windows. Unfortunately we must inform the user of this error
		if (!createdDirectory) 
		{
			MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_QUESTION);
			dialog.setText(Messages.NewCompositeAppTitle);
			dialog.setMessage(Messages.NewApplicationInvalidPathError);
			dialog.open();
			return null;
		}

		/*
		 * If the file already exists, then get the user to confirm choice of overwriting, if overwriteExisting was not
		 * set
		 */
		newFile = new File(parentPath, actualFileName);
		
		// With overwriteExisting true, an existing file is not deleted here; createNewFile then
		// returns false and the copy overwrites its content.
		if (!overwriteExisting) 
		{
			if (newFile.exists()) 
			{
				boolean dialogResult = MessageDialog.openQuestion(shell, Messages.NewCompositeAppTitle,
						Messages.NewCompositeAppExists);

				//The user does not want to overwrite the existing page, return null
				if (!dialogResult) 
				{
					deleteFile = false;
					return null;
				} 
				else if( dialogResult )
				{
					//the user wants to overwrite the existing document. 
					newFile.delete();
					deleteFile = true;
				}
			}
			else
			{
				deleteFile = false;
			}
		} 
		else 
		{
			deleteFile = true;
		}
				
		//create a new composite application file, and fill in with updated content form the skeleton file
		try
		{
			// The return value is ignored; the FileOutputStream in the copy creates or truncates
			// the file anyway.
			newFile.createNewFile();
			copyFileAndUpdateGUID( skeletonFile, newFile, appName );
		} 
		catch(SecurityException se) 
		{
			logger.logp(Level.WARNING, CLASSNAME, "createCompositeApplicationFile",
					Messages.CreateCompAppException, se);
			MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_QUESTION);
			dialog.setText(Messages.NewCompositeAppTitle);
			dialog.setMessage(Messages.NewApplicationSecurityError);
			dialog.open();
			return null;
		} 
		catch (Throwable t) 
		{
			// Any other failure, such as an unreadable skeleton, is logged and the file could
			// not be created.
			logger.logp(Level.WARNING, CLASSNAME, "createCompositeApplicationFile",
					Messages.CreateCompAppException, t);
			return null;
		}
		
		return newFile;
	}

	/**
	 * Creates a Composite Application (.ca) file, by copying the skeleton file located within this plugin. The .ca file
	 * is placed in the directory specified by parentPath.
	 * 
	 * @param parentPath
	 *            The path where the Composite Application file will be created. This should always be a valid path
	 * @param fileName
	 *            The filename of the Composite Application to be created. It is also used as the application name.
	 * 
	 */
	public static File createCompositeApplicationFile(String parentPath, String fileName) 
	{
		// Passing fileName as pageName means the application name keeps a ".ca" suffix if the
		// caller included one.
		return createCompositeApplicationFile( parentPath, fileName, fileName, false );
	}

	/**
	 * Returns true if the existing application should be deleted or false otherwise
	 */
	public static boolean deleteExisting() {
		return deleteFile;
	}
	
	/**
	 * Opens a Composite Application viewer to show the application specified by applicationFile
	 * 
	 * @param applicationFile
	 *            The Composite Application to show
	 * @param deleteExisting an existing application should be deleted if true
	 * 
	 */
	public static void openApplication(final File applicationFile, final boolean deleteExisting) 
	{
		URL applicationURL = null;

		//create an URL
		try 
		{
			String filePath = applicationFile.getAbsolutePath();
			// If URL creation fails, applicationURL stays null and that null is passed on to
			// delete and show, whose failures are caught below.
			applicationURL = new URL("file", "", filePath);
		} 
		catch (MalformedURLException e) 
		{
			//do nothing
		}

		try 
		{
			final CompositeApplicationUIService caiUIService = UtilsPlugin.getCaiUIService();
			// Deleting first removes any application already registered under this URL before it
			// is shown again.
			if(deleteExisting)
			{
				UtilsPlugin.deleteApplication(applicationURL);
			}
			caiUIService.showApplication(applicationURL, null, null);
		} 
		catch (Throwable t) 
		{
			logger.logp(Level.WARNING, CLASSNAME, "openApplication",
					Messages.ExceptionShowingCompApplication, t);
		}
	}

	/**
	 * Copies the skeleton file to the destination file, appending the current time to the template ids and replacing
	 * the template application and page names with the given application name.
	 * 
	 * @param sourceFile
	 *            The skeleton file to read
	 * @param destFile
	 *            The file to write, encoded as UTF-8
	 * @param appName
	 *            The name of the new application
	 * @throws Exception
	 * 
	 */
	protected static void copyFileAndUpdateGUID(File sourceFile, File destFile, String appName) throws Exception {

		String line = ""; //$NON-NLS-1$
		String templateFeatureId = "11_5JMPDRH1000980269G784H2GO4";
		String templateContainerId = "6_T6N1H4420G3SC02AVFRVVJ00H1";
		String templateAppletId = "6_5JMPDRH1000980269G784H2GO2";
		String templateViewId = "6_5JMPDRH1000980269G784H2GO1";
		String lineSeperator = System.getProperty("line.separator"); //$NON-NLS-1$

		//TODO - something a bit more intelligent for making the GUIDs
		Long applicationNumberL = new Long(new Date().getTime());
		String applicationNumber = applicationNumberL.toString();

		//these are the names which relate to the name of the application.
		String compositeApplicationName = "Blank Application";
		String blankPage = "Blank Page";

		//use this to write out the new file
		StringBuffer outputLine = new StringBuffer();

		// FileReader uses the platform default encoding, while the output is written as UTF-8, so
		// non-ASCII template text may change.
		BufferedReader newFileReader = new BufferedReader(new FileReader(sourceFile));

		//read through each line of the new file
		while ((line = newFileReader.readLine()) != null) 
		{
			// Only the first matching template token on a line is replaced; a line holding two of
			// them keeps the second unchanged.
			if (line.indexOf(templateFeatureId) != -1) 
			{
				// The ids are used as regular expressions; they hold only letters, digits and
				// underscores, so they match literally.
				line = line.replaceAll(templateFeatureId, templateFeatureId + applicationNumber);
			} 
			else if (line.indexOf(templateContainerId) != -1) 
			{
				line = line.replaceAll(templateContainerId, templateContainerId + applicationNumber);
			} 
			else if (line.indexOf(templateViewId) != -1) 
			{
				line = line.replaceAll(templateViewId, templateViewId + applicationNumber);
			} 
			else if (line.indexOf(templateAppletId) != -1) 
			{
				line = line.replaceAll(templateAppletId, templateAppletId + applicationNumber);
			} 
			else if (line.indexOf(compositeApplicationName) != -1) 
			{
				// quoteReplacement stops '$' or '\' in a user-supplied name from being read as
				// group references.
				line = line.replaceAll(compositeApplicationName, Matcher.quoteReplacement(appName));
			} 
			else if (line.indexOf(blankPage) != -1) 
			{
				line = line.replaceAll(blankPage, Matcher.quoteReplacement(appName));
			}

			outputLine.append(line);
			outputLine.append(lineSeperator);

		}

		FileOutputStream fileOutputStream = new FileOutputStream(destFile);
		Writer outConverter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8")); //$NON-NLS-1$

		outConverter.write(outputLine.toString());
		// The streams are closed only on success; an exception while reading or writing leaves
		// them open.
		outConverter.close();
		newFileReader.close();

	}
}
