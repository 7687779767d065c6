/*
 * Turns parsed XSP pages into Java source files under the project's "Local" folder, and removes
 * those files and their problem markers during clean. doBuild builds a LogicalPage from each
 * physical page plus its locale properties bundles, then translates it with a Translator that is
 * created on first use and cached on the project details. It records the page version, writes the
 * source as UTF-8 and refreshes the file. Translation and write failures arrive as
 * FacesPageException and become a marker on the page. The static helpers that map page names to
 * Java files, delete files and clear markers are shared with clean.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.builder.XspProjectDetails.ParsedName;
import com.ibm.designer.domino.xsp.internal.builder.XspProjectDetails.XspPropertiesDetails;
import com.ibm.designer.domino.xsp.util.DesignMarkerManager;
import com.ibm.designer.runtime.Version;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.PageExtensionUtil;
import com.ibm.xsp.page.compiled.PageToClassNameUtil;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.translator.LogicalPage;
import com.ibm.xsp.page.translator.PhysicalPage;
import com.ibm.xsp.page.translator.Translator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class XSPCompilationHandler implements IXSPBuilderHandler {
	/*
 	 * (non-Javadoc)
 	 * @see com.ibm.designer.domino.xsp.internal.builder.IXSPBuilderHandler#doBuild(com.ibm.designer.domino.xsp.internal.builder.XspProjectDetails, com.ibm.designer.domino.xsp.internal.builder.XspPageDetails, org.eclipse.core.runtime.IProgressMonitor)
 	 */
	public void doBuild(final XspProjectDetails projectDetails, final XspPageDetails pageDetails, final IProgressMonitor monitor) {			
		// A page with any recorded errors is not translated, and no Java file is written or
		// refreshed for it.
		final int count = pageDetails.getTotalErrorCount();
		if (count>0)
			return;
		
		// Assigned only inside the try; the catch returns, so the refresh below only runs once the
		// file has been resolved.
		final IFile javaFile;
		try {
			final LogicalPage page = createTranslatorInput(projectDetails,pageDetails);			
			Translator compilerSupport = projectDetails.getTranslator();
			// The translator is created once per project details and reused for later pages. Its
			// options hold the runtime form of the minimum version option, the Version class, a
			// marker handler for translation problems and the localize-computed-field flag.
			if (compilerSupport==null) {
				String applicationVersion = projectDetails.convertVersionOptionsToRuntime(projectDetails.getMinVersion());
				
				TranslateMarkerHandler handler = new TranslateMarkerHandler(projectDetails);
				boolean localizeComputedField = projectDetails.isLocalizeComputedField();
				Map options = new HashMap();
				options.put("applicationVersion",applicationVersion);
				options.put("versionClass",Version.class);
				options.put("errorHandler",handler);
				options.put("localizeComputedField",localizeComputedField);
				compilerSupport = new Translator(projectDetails.getRegistry(),options);
				projectDetails.setTranslator(compilerSupport);
			}

			// Translate the page into Java source
			final String pageCode = compilerSupport.translate(page);		
					
			// Runs after translate because it reads the version the translator worked out for this
			// page; the value is converted back to option form before it is stored on the design
			// element.
			projectDetails.updateDesignElementVersion(pageDetails, projectDetails.convertVersionRuntimeToOptions(compilerSupport.getPageVersion()));
			
			// Write out as a new Java file
			javaFile = getJavaFileForPage(projectDetails,null,page.getDispatcherClassName());
	
			// on an incremental build, if the java file already exists it has already been written out
			// note we check ignore delta AFTER calling translate to ensure the translator has everything set up
			// to handle incoming calls to translate a page of interest.
			if (!projectDetails.isIgnoreInitialDelta() || !javaFile.exists()) {
				// A write failure comes back as a FacesPageException and is handled by the catch
				// below like a translation error.
				writeToJavaFile(javaFile, pageCode, monitor);
			}

		} catch(FacesPageException t) {
			// Ends the build for this page without refreshing, since the Java file may not have
			// been resolved yet.
			handleProblemGeneratingJavaFile(pageDetails,pageDetails.getPageName(), t);
			return;
		}
		try {
			// Makes the workspace see the newly written file; a failure here is only logged.
			javaFile.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			handleRefreshFileProblem(javaFile, e); 
		}
	}
	
	//
	//	Get the filesystem File for a specified page
	//
	private static IFile getJavaFileForPage(XspProjectDetails projectDetails, final String pageName, String pageClassName) {
		// doBuild passes the dispatcher class name, while deleteJavaFile passes only a page name,
		// so here the class name is derived from that name.
		if (pageClassName == null) {
			pageClassName = PageToClassNameUtil.getClassNameForPage(pageName);
		}
		// Dots become folders because replaceAll takes a regex, hence the escape; for example
		// "a.b.C" maps to Local/a/b/C.java.
		String relativePath = new StringBuilder(pageClassName.replaceAll("\\.", "/")).append(".java").toString();
		IProject project = projectDetails.getProject();
		IFolder folder = project.getFolder("Local"); //$NON-NLS-1$
		return folder.getFile(relativePath);
	}

	//
	//	Build the translator input for a page from its physical pages and properties bundles
	//
	private LogicalPage createTranslatorInput(XspProjectDetails projectDetails,XspPageDetails pageDetails) {
		String pageName = pageDetails.getPageName(); 
		String pageClassName = PageToClassNameUtil.getClassNameForPage(pageName);
		
		boolean isCustomControl = projectDetails.isCustomControlPage(pageName);
		LogicalPage page = new LogicalPage(pageClassName,pageName,isCustomControl);
		
		// Properties bundles are used only if the project enables them and details exist for this
		// page; a null list turns the flag off so the loop never reads from it.
		boolean usePropertiesFiles = projectDetails.isUsePropertiesFiles();
		List propsDetails = null;
		if (usePropertiesFiles) {
			propsDetails = projectDetails.getPropertiesDetails(pageName);
			if (propsDetails==null) {
				usePropertiesFiles = false;
			}
		}

		// Add all of the physical pages that make up the logical page.
		final int cnt = pageDetails.getNumberOfPages();
		// Sized to the number of physical pages, which is also how many times the loop below runs.
		page.setPhysicalBufferSize(cnt);

		// The physical page at this index is added as the main page and every other page as an
		// extra page; each PhysicalPage also keeps its index i.
		final int main = pageDetails.getMainPageIndex();
		for (int i=0; i<cnt; i++) {
			ComponentElement root = pageDetails.getPageRoot(i);
			
			ParsedName parsedPageName = pageDetails.getPageName(i);
			String physicalPageName = parsedPageName.pagePlatformId;
			String locale = parsedPageName.locale;
			PhysicalPage stext = new PhysicalPage(physicalPageName, root, locale, i);
			if (i==main)
				page.addMainPage(stext);
			else
				page.addExtraPage(stext);
				
			if (usePropertiesFiles) {
				// The outer list is indexed by physical page position, so entry i holds the
				// bundles for page i; a null entry means that page has no bundles.
				List propsDetailsList = (List)propsDetails.get(i);
				if (propsDetailsList!=null) {
					final int len = propsDetailsList.size();
					stext.setPropertiesBufferSize(len);
					// Sorts the returned list in place by locale string, so bundles are added in
					// lexical order, for example "de" before "fr" before "fr_CA".
					Collections.sort(propsDetailsList,new Comparator() {
						public int compare(Object o1, Object o2) {
							ParsedName p1 = ((XspPropertiesDetails)o1).parsedName;
							ParsedName p2 = ((XspPropertiesDetails)o2).parsedName;
							return p1.locale.compareTo(p2.locale);
						}
					});
					for (int j = 0; j < len; j++) {
						XspPropertiesDetails d = (XspPropertiesDetails)propsDetailsList.get(j);
						PropertyResourceBundle bundle = createBundle(d.propsFile);
						if (bundle!=null) {// can be null because of an error (bad format, etc.)
							stext.addLocaleBundle(d.parsedName.locale, bundle);
						}
					}
				}
			}

		}		
		return page;
	}
	
	//
	//	Clears out all of the resource markers for this page
	public static void clearPropertiesMarkers(XspProjectDetails details, XspPageDetails pageDetails) {
		
		// The list has the same shape that createTranslatorInput reads: one inner list of
		// properties details per physical page. A null outer list ends the method, and a null
		// inner list is skipped.
		List list = details.getPropertiesDetails(pageDetails.getPageName());
		if (list==null)
			return;
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			List bundleList = (List)iterator.next();
			if (bundleList==null)
				continue;
			for (Iterator iterator2 = bundleList.iterator(); iterator2.hasNext();) {
				final XspPropertiesDetails bundle = (XspPropertiesDetails)iterator2.next();
				final IFile propsFile = bundle.propsFile;
				clearXspMarkers(propsFile);
			}
		}
	}
	
	//
	//	Does the work of writing out a file to the filesystem
	@SuppressWarnings("nls")
	private void writeToJavaFile(IFile javaFile, String fileContents, IProgressMonitor monitor) {
		try {
			// Create the folder if necessary
			IContainer folder = javaFile.getParent();
			// The parent is cast to IFolder and created with force set when it is missing, before
			// any content is written.
			if (!folder.exists()) {
				((IFolder)folder).create(true, true, monitor);
			}
			
			// getBytes can throw UnsupportedEncodingException, an IOException, which is reported
			// by the second catch.
			ByteArrayInputStream toWrite = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
			// Replaces the contents of an existing file with force on and no local history;
			// otherwise it creates the file.
			if (javaFile.exists()) {
				javaFile.setContents(toWrite, true, false, monitor);
			} else {
				javaFile.create(toWrite, true, monitor);
			}
		} catch (CoreException e) {
			final String message = StringUtil.format(ResourceHandler.getString("TranslatorSupport.Couldnotcreatethefile0"),new Object[]{javaFile.getFullPath()});
			throw new FacesPageException(message,e);
		} catch (IOException e) {
			final String message = StringUtil.format(ResourceHandler.getString("TranslatorSupport.Couldsetthecontentsofthefile0"), new Object[]{javaFile.getFullPath()});
			throw new FacesPageException(message,e);
		}
	}
	
	//
	// Helper method for getting the resource bundle
	//
	private PropertyResourceBundle createBundle(final IFile propsFile) {
		
		// Get the appropriate property file
		InputStream input = null;
		try {
			// Reading or parsing failures are logged and the method returns null, which
			// createTranslatorInput skips. The stream is closed in finally on every path.
			input = propsFile.getContents();
			return new PropertyResourceBundle(input);
		} catch(CoreException t) {
			if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
				String s = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Couldnotreadthepropertybundle01"); //$NON-NLS-1$
				DesignerLoggerAdapter.XPAGES_LOG.warnp(this,"createBundle",s,new Object[]{new Object[]{propsFile,t.getLocalizedMessage()},t}); //$NON-NLS-1$
			}			
		} catch(IOException t) {
			if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
				String s = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Couldnotreadthepropertybundle01"); //$NON-NLS-1$
				DesignerLoggerAdapter.XPAGES_LOG.warnp(this,"createBundle",s,new Object[]{new Object[]{propsFile,t.getLocalizedMessage()},t}); //$NON-NLS-1$
			} 
		} finally {
			StreamUtil.close(input);
		}
		return null;
	}
	
	//
	//	Handle a problem building the java file
	@SuppressWarnings("nls")
	private void handleProblemGeneratingJavaFile(XspPageDetails pageDetails,String pageName, FacesPageException t) {
		// Falls back to toString when the exception has no usable message, so the marker text is
		// never blank.
		String problem = t.getLocalizedMessage();
		if (StringUtil.isEmpty(problem))
			problem= t.toString();
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			String s = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Couldnotgenerateajavafileforthepa"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this,"handleProblemGeneratingJavaFile",t,s,new Object[]{pageName,problem}); //$NON-NLS-1$
		}
		
		// An index of -1 means there is no main page, so the marker goes on the first physical
		// page.
		int page = pageDetails.getMainPageIndex();
		if (-1==page)
			page=0;
		String format = ResourceHandler.getString("XSPCompilationHandler.Couldnotgenerateajavafileforthepa"); //$NON-NLS-1$
		String message = StringUtil.format(format,new Object[]{pageName,problem});
		pageDetails.createXSPMarker(message,page);
	}
	
	//
	//	Handle a problem accessing the generated java file
	@SuppressWarnings("nls")
	private void handleRefreshFileProblem(IFile javaFile, CoreException t) {
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			String s = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Problemrefreshingthefile0"); //$NON-NLS-1$
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this,"handleRefreshFileProblem",t,s,new Object[]{javaFile.getFullPath()}); //$NON-NLS-1$
		}
	}
	
	
	//
	//	Clears the markers of all XSP pages and properties files and deletes the generated java files
	public void clean(IProject project, final IProgressMonitor monitor) {
		IDominoDesignerProject designerProject;
		try {
			// If the project cannot be opened as a designer project, the problem is logged and
			// nothing is cleaned.
			designerProject = DominoResourcesPlugin.getDominoDesignerProject(project);
		} catch (NsfException e) {
			handleProblemInClean(project,e);
			return;
		}
		// Fresh project details are built only to walk the XSP folders; the visitor returns true
		// for every resource so the whole tree is visited.
		final XspProjectDetails projDetails = new XspProjectDetails(designerProject);
		projDetails.visitXspFolders(new IResourceVisitor() {
			public boolean visit(IResource file) throws CoreException {				
				if (!(file instanceof IFile)) {
					return true;
				}
				final String name = file.getName();
				final IFile fsFile = (IFile)file;				
				// Page files lose their markers and their generated Java file, while properties
				// files only lose their markers.
				if (PageExtensionUtil.atEndOf(name)) {
					XSPCompilationHandler.clearXspMarkers(fsFile);
					deleteJavaFile(projDetails,fsFile,monitor);
				} else if (name.endsWith(".properties")) {
					XSPCompilationHandler.clearXspMarkers(fsFile);
				}
				
				return true;
			}
		});

	}
	
	//
	//	Delete the generated java file for a given page.
	//
	public static void deleteJavaFile(XspProjectDetails projectDetails,IFile fsFile,IProgressMonitor monitor) {
		// The page name comes from parsing the file, and the Java path is then derived from that
		// name with PageToClassNameUtil.
		ParsedName parsedName = projectDetails.parsePageName(fsFile);
		String pageName = parsedName.pageName;
		final IFile javaFile = getJavaFileForPage(projectDetails,pageName,null);
		try {
			if (javaFile.exists()) {
				// Deleted without force, and only if it exists; a failure is logged with the
				// project id and does not stop the caller.
				javaFile.delete(false, monitor);
			}
		} catch (CoreException t) {
			if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
				String s = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Couldnotdeletethejavafile0inthepr"); //$NON-NLS-1$
				DesignerLoggerAdapter.XPAGES_LOG.warnp(XSPCompilationHandler.class,"deleteJavaFile",t,s,new Object[]{javaFile.getProjectRelativePath(),projectDetails.getId()}); //$NON-NLS-1$
			}
		}
	}
	
	//	Delete the properties files associated with a given page.
	//
	public static void deletePropertiesFiles(final XspProjectDetails projDetails,IFile fsFile,final IProgressMonitor monitor) {
		// The page file's base name without its extension, for example "home" for home.xsp.
		final String oldName = fsFile.getProjectRelativePath().removeFileExtension().lastSegment();
		projDetails.visitXspFolders(new IResourceVisitor() {
			public boolean visit(IResource file) throws CoreException {				
				if ((file instanceof IFile) && file.getName().endsWith(".properties")) {
					IFile fsFile = (IFile)file;
					String baseName = file.getProjectRelativePath().removeFileExtension().lastSegment();
					// With oldName "home", this matches home.properties and home_fr.properties but
					// not homepage.properties, because a suffix must start with an underscore.
					if (baseName.equals(oldName) || baseName.startsWith(oldName+'_')) {
						try {
							if (fsFile.exists()) {
								fsFile.delete(false, monitor);
							}
						} catch (CoreException t) {
							if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
								String msg = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Couldnotdeletethepropertiesfile0i"); //$NON-NLS-1$
								DesignerLoggerAdapter.XPAGES_LOG.warnp(XSPCompilationHandler.class,"deletePropertiesFiles",t,msg,new Object[]{fsFile.getProjectRelativePath(),projDetails.getId()}); //$NON-NLS-1$
							}
						}
					}
				}
				return true;
			}
		});
	}
	
	//
	// Clears out the XSP markers
	//
	public static void clearXspMarkers(IFile fsFile) {
		// Problem markers of the designer problem type are removed only when the file has at least
		// one of them.
		if (DesignMarkerManager.getProblemsFor(fsFile, "com.ibm.designer.domino.ide.resources.designerproblem").length>0) { //$NON-NLS-1$
			DesignMarkerManager.removeProblemsFor(fsFile, "com.ibm.designer.domino.ide.resources.designerproblem"); //$NON-NLS-1$
		}
	}
	
	//
	//	Handle a problem occurring in the clean step
	@SuppressWarnings("nls")
	private void handleProblemInClean(IProject project, NsfException e) {
		if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			// Logged under the "clean" method name together with the project path and the
			// exception message.
			String s = ResourceHandler.getLoggingString("warn.XSPCompilationHandler.Problemoccurredcleaningtheproject");
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this,"clean",e,s,new Object[]{project.getFullPath(),e.getLocalizedMessage()});
		}
	}

}
