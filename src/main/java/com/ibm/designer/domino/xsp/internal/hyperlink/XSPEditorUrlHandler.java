/*
 * OSGi URL stream handler that serves XSP schema files generated on demand for the project of the
 * active editor. openConnection wraps each URL in a Connection, and its getInputStream finds the
 * project on the UI thread and gets that project's faces registry. It then returns either the core
 * schema or a schema generated for the library whose schema name equals the URL. It returns null
 * when there is no active file editor, no registry or no matching library, and a failed project
 * lookup is logged instead of thrown.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.contentassist.ContentAssistSchemaGenerator;
import com.ibm.xsp.registry.FacesLibrary;
import com.ibm.xsp.registry.FacesRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.url.AbstractURLStreamHandlerService;

public class XSPEditorUrlHandler extends AbstractURLStreamHandlerService {

	public class Connection extends URLConnection {
		public Connection(URL url) {
			super(url);
		}

		/**
		 * No connection state is set up; all the work happens in getInputStream.
		 */
		public void connect() throws IOException {
		}

		public Object getContent() throws IOException {

			return super.getContent();
		}

		public InputStream getInputStream() throws IOException {
			// A one-element array lets the Runnable hand the project back to this thread.
			final IProject[] ideProject = new IProject[1];
			Display display = Display.getDefault();
			// syncExec runs the lookup on the UI thread, where workbench state must be read, and
			// blocks until it finishes, so ideProject[0] is set before the check below.
			display.syncExec(new Runnable() {

				public void run() {
					if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
							&& PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage() != null) {
						IEditorPart part = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage()
								.getActiveEditor();
						if (part != null
								&& part.getEditorInput() instanceof IFileEditorInput) {
							IFileEditorInput fileInput = (IFileEditorInput) part
									.getEditorInput();
							if (fileInput != null) {
								ideProject[0] = fileInput.getFile()
										.getProject();
							}
						}
					}

				}

			});
			if (ideProject[0] != null) {
				try {

					FacesRegistry facesRegistry = DominoResourcesPlugin
							.getDominoDesignerProject(ideProject[0])
							.getFacesRegistry();
					if (facesRegistry != null) {
						String nsURI = null;
						ContentAssistSchemaGenerator generator = new ContentAssistSchemaGenerator();
						// This is a substring test on the whole URL: any URL containing
						// "xsp.core.xsd" gets the core schema before any library is checked.
						if (getURL().toString().indexOf("xsp.core.xsd") != -1) { //$NON-NLS-1$
							return generator.getCoreInputStream();
						}
						Iterator<String> libs = facesRegistry.getNamespaceUris()
								.iterator();
						while (libs.hasNext()) {
							nsURI = libs.next();
							// Each namespace URI is turned into a schema name and compared exactly
							// with the full URL string, so the URL must be that generated name.
							if (StringUtil.equals(XPagesDOMUtil.generateSchemaNameFromURI(nsURI),
									getURL().toString())) {
								FacesLibrary lib = facesRegistry
										.getLibrary(nsURI);
								// The library schema is written into an in-memory cache and read
								// back as the returned stream.
								ByteStreamCache bsc = new ByteStreamCache();
								generator
										.generateLibrary(bsc.getOutputStream(),
												lib);
								return bsc.getInputStream();
							}
						}
					}

				} catch (NsfException e) {
					if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
						DesignerLoggerAdapter.XPAGES_LOG
								.errorp(
										this,
										"getInputStream()", e, ResourceHandler.getLoggingString("err.XSPEditorUrlHandler.FailedtofindDesignerProjectfor0"), new Object[]{ideProject[0].getName()}); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			return null;
		}

	}

	public URLConnection openConnection(URL url) throws IOException {
		return new Connection(url);
	}

}
