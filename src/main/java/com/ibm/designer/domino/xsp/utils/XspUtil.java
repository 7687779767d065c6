/*
 * Groups the .properties files of a folder tree under the .xsp page whose base name they extend,
 * and rewrites the composite name stored in an xsp config file. Lookups go through
 * getPropertyFileFor, which rebuilds the shared static map from scratch on every call and then
 * reads it. The rebuild makes two full passes: one to collect .xsp base names and one to attach
 * the matching .properties files.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.Format;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;

public class XspUtil {

    /**
     * Key is an .xsp base name without folder or extension; the value lists the .properties files
     * whose names reduce to that key. Each rebuild replaces the whole map.
     */
    private static Map<String, ArrayList<IFile>> xspPropMap;

    /**
     * The first pass must finish before the second starts, because the second can only match names
     * already in the key set.
     */
    private static void rebuildXspPropMap(final IContainer container) {
        xspPropMap = new HashMap<String, ArrayList<IFile>>();
        try {
            // Visit all .xsp files to build up a set of xsp basename
            container.accept(new IResourceVisitor() {

                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (resource.getType() == IResource.FILE && StringUtil.equals("xsp", resource.getFileExtension())) { //$NON-NLS-1$
                        // The key has no folder, so two .xsp files with the same name in different
                        // subfolders share one entry. Example: "pages/home.xsp" gives "home".
                        String baseName = resource.getProjectRelativePath().removeFileExtension().lastSegment();
                        xspPropMap.put(baseName, new ArrayList<IFile>());
                    }
                    return true;
                }
            });
            // A live view of the keys; the second pass adds no keys, it only fills the lists.
            final Set<String> xspSet = xspPropMap.keySet();
            // Now visit all .properties files to build up a set of xsp basenames matching the properties
            container.accept(new IResourceVisitor() {

                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (resource.getType() == IResource.FILE && StringUtil.equals("properties", resource.getFileExtension())) { //$NON-NLS-1$
                        String baseName = resource.getProjectRelativePath().removeFileExtension().lastSegment();
                        String _baseName = baseName;
                        // Strips one "_" suffix per turn and tests each prefix. Example:
                        // "home_de_CH" tests "home_de_CH", then "home_de", then "home".
                        while (_baseName != null && _baseName.length() > 0) {
                            if (xspSet.contains(_baseName)) {
                                // A file can land in several lists if more than one of its
                                // prefixes is an .xsp name.
                                xspPropMap.get(_baseName).add((IFile) resource);
                            }
                            int indexAmp = _baseName.lastIndexOf('_');
                            // An underscore at index 0 ends the loop, so a name like "_x" is never
                            // cut down to an empty prefix.
                            if (indexAmp == -1 || indexAmp == 0) {
                                break;
                            }
                            _baseName = _baseName.substring(0, indexAmp);
                        } // end loop
                    }// end if
                     // Continue visiting
                    return true;
                }
            });

        } catch (CoreException e) {
            // If a visit fails, the map keeps whatever was collected before the failure and is
            // still used.
            e.printStackTrace();
        }
    }

    /**
     * Only the resource's parent container and the folders below it are scanned. The result is
     * null when no .xsp with this base name exists there.
     */
    public static ArrayList<IFile> getPropertyFileFor(final IResource resource) {
        rebuildXspPropMap(resource.getParent());
        String baseName = resource.getProjectRelativePath().removeFileExtension().lastSegment();
        return xspPropMap.get(baseName);
    }

    public static void updateXspConfigFile(IFile xspConfigFile, String fullBundleName) {
        // A null or missing file is a silent no-op.
        if (xspConfigFile == null || !xspConfigFile.exists()) {
            return;
        }
        InputStream inStream = null;
        BufferedInputStream bStream = null;
        try {
            inStream = xspConfigFile.getContents();
            bStream = new BufferedInputStream(inStream);

            Document doc = DOMUtil.createDocument(bStream);
            if (doc != null) {
                // The composite name is set on the parsed DOM through the bean, and the whole
                // document is then serialized back.
                XspConfigBasicBean configBean = new XspConfigBasicBean(doc);
                configBean.setCompositeName(fullBundleName);
                // Save
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DOMUtil.serialize(outStream, doc.getDocumentElement(), Format.defaultFormat);
                // The two true flags ask the workspace to force the write and to keep local
                // history.
                xspConfigFile.setContents(new ByteArrayInputStream(outStream.toByteArray()), true, true, new NullProgressMonitor());
                xspConfigFile.refreshLocal(IResource.DEPTH_INFINITE, null);
                // The parent folder is refreshed as well as the file.
                xspConfigFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
            } // end doc!=null

        } catch (CoreException e) {
            // Failures are logged and not rethrown. If the error happens before setContents, the
            // file on disk stays unchanged.
            if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.errorp("XspUtil", "updateXspConfigFile", e, ResourceHandler.getLoggingString("err.XspUtil.Failedtoupdatexspconfigfile0"), //$NON-NLS-1$ //$NON-NLS-2$
                        new Object[] { xspConfigFile.getName() });
            }
        } catch (XMLException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.errorp("XspUtil", "updateXspConfigFile", e, ResourceHandler.getLoggingString("err.XspUtil.Failedtoreadsavexspconfigfile0"), //$NON-NLS-1$ //$NON-NLS-2$
                        new Object[] { xspConfigFile.getName() });
            }
        } finally {
            try {
                if (bStream != null) {
                    bStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                    DesignerLoggerAdapter.XPAGES_LOG.errorp("XspUtil", "updateXspConfigFile", e, ResourceHandler.getLoggingString("err.XspUtil.Failedtoclosestreamsfor0"), new Object[] { xspConfigFile.getName() }); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }
}
