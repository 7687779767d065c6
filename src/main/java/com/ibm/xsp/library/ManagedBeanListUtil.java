package com.ibm.xsp.library;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.util.DomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * <p>The managed-bean entries of an application are collected in this order:</p>
 * <ol>
 * <li>The xsp.properties resource is read for the "xsp.library.depends" values.
 * If the core library is listed, the listed auto-installed libraries are used,
 * otherwise all the auto-installed libraries are used.
 * The managed-bean entries of those libraries are copied in, then duplicates removed.</li>
 * <li>The managed-bean entries of the other listed libraries are copied in, then duplicates removed.</li>
 * <li>The application faces-config file is scanned and its managed-bean entries
 * are copied in, then duplicates removed.</li>
 * <li>The classes of the application faces-config entries are loaded, beans with the same
 * name in different scopes are reduced to the one in the narrowest scope.</li>
 * </ol>
 */
public class ManagedBeanListUtil {
    
    /**
     * These static caches are shared by every maintainer. They are filled on first use and never
     * cleared, so later library changes are not seen. An unknown id is cached as an empty list.
     */
    private static Map<String, List<ManagedBeanInfo>> _libraryIdToBeanList;
    private static List<ManagedBeanInfo> autoDependsList;
    
    /**
     * Holds either a loaded bean class or, when loading was deferred, the class name. The getter
     * for the one not held throws UnsupportedOperationException.
     */
    private static class ManagedBeanInfo {
        private final String beanName;
        private final boolean isBeanClassAvailable;
        private final Class beanClass;
        private final String beanScope;
        private final String sourceRefId;
        private final String beanClassName;
        private ManagedBeanInfo(String beanName,
                Class beanClass,
                String beanScope,
                String sourceRefId,
                String beanClassName) {
            this.beanName = beanName;
            this.beanScope = beanScope;
            this.sourceRefId = sourceRefId;
            if (beanClass != null) {
                this.beanClass = beanClass;
                this.isBeanClassAvailable = true;
                this.beanClassName = null;
            } else {
                // This branch runs only when no class was loaded, so the name is the only way to
                // find the class later.
                if (beanClassName == null || beanClassName.length() == 0) {
                    throw new IllegalArgumentException("beanClassName is null/empty");
                }
                this.beanClass = null;
                this.isBeanClassAvailable = false;
                this.beanClassName = beanClassName;
            }
        }
        public String getBeanName() {
            return beanName;
        }
        public Class getBeanClass() {
            if (!isBeanClassAvailable) {
                throw new UnsupportedOperationException("beanClass not available");
            }
            return beanClass;
        }
        public String getBeanScope() {
            return beanScope;
        }
        public String getSourceRefId() {
            return sourceRefId;
        }
        public boolean isBeanClassAvailable() {
            return isBeanClassAvailable;
        }
        public String getBeanClassName() {
            if (isBeanClassAvailable) {
                throw new UnsupportedOperationException("beanClass is available, so beanClassName not supported");
            }
            return beanClassName;
        }
        /**
         * This key finds duplicates. Scope "session" and name "foo" give "sessionScope.foo", so
         * the same name in two scopes is not a duplicate here.
         */
        public String getScopedName() {
            return beanScope + "Scope." + beanName;
        }
    }
    
    /**
     * Reads the managed-bean children of one faces-config document. An entry missing its name,
     * class or scope is skipped. With loadBeanClass true, an entry whose class fails to load is
     * also skipped. When nothing is kept the result is an immutable empty list, so callers must
     * not add to it.
     */
    private static List<ManagedBeanInfo> parseManagedBeans(FacesClassLoader facesClassLoader,
            Document document,
            String sourceRefId,
            boolean loadBeanClass) {
        
        List<ManagedBeanInfo> managedBeanList = null;
        List<String> nameList = null;
        
        Element rootElement = document.getDocumentElement();
        // One array is reused for every entry; the emptiness check below decides whether its three
        // values are usable.
        String[] vals = new String[3];
        Iterable<Element> beans = ElementUtil.getChildren(rootElement, "managed-bean");
        for (Element e : beans) {
            ElementUtil.extractThreeValues(e, "managed-bean-name", "managed-bean-class", "managed-bean-scope", vals);
            boolean problem = false;
            for (String s : vals) {
                if (StringUtil.isEmpty(s)) {
                    problem = true;
                    break;
                }
            }
            if (problem) {
                System.err.println("ManagedBeanUtil.addManagedBeans() missing required configuration for managed-bean in file: " + sourceRefId);
                continue;
            }
            String beanName = vals[0];
            String beanClassName = vals[1];
            String beanScope = vals[2];
            Class beanClass = null;
            if (loadBeanClass) {
                try {
                    beanClass = facesClassLoader.loadClass(beanClassName);
                } catch (ClassNotFoundException ex) {
                    // the library has a configured managed-bean entry but no class; skip the entry.
                    System.err.println("ManagedBeanUtil.addManagedBeans() problem in managed-bean-class in file: " + sourceRefId);
                    ex.printStackTrace();
                    continue;
                } catch (Throwable ex) {
                    System.err.println("ManagedBeanUtil.addManagedBeans() problem in managed-bean-class in file: " + sourceRefId);
                    ex.printStackTrace();
                    continue;
                }
            }
            final ManagedBeanInfo info = new ManagedBeanInfo(beanName, beanClass, beanScope, sourceRefId, beanClassName);
            if (managedBeanList == null) {
                managedBeanList = new ArrayList<ManagedBeanInfo>();
                // nameList stays parallel to managedBeanList, so one index removes the matching
                // entry from both.
                nameList = new ArrayList<String>();
            }
            managedBeanList.add(info);
            
            // now check that there are not multiple occurrences in this one file
            // of the same with same scope and name
            String scopedName = info.getScopedName();
            // The later duplicate wins and moves to the end: entries a, b, a give b, a, with the
            // second a's class.
            int idx = nameList.indexOf(scopedName);
            if (-1 != idx) {
                // overwrite the existing
                ManagedBeanInfo prevInfo = managedBeanList.remove(idx);
                nameList.remove(idx);
                // The accessor is chosen by mode, because the other accessor throws for entries
                // built in this mode.
                String prevClassName = loadBeanClass ? prevInfo.getBeanClass().getName() : prevInfo.getBeanClassName();
                System.err.println("ManagedBeanUtil.addManagedBeans() Overwriting an existing managed-bean in the same file. Using "
                        + scopedName
                        + " with managed-bean-class>"
                        + beanClassName
                        + "</ "
                        + "instead of managed-bean-class>"
                        + prevClassName
                        + "</ from the file: "
                        + sourceRefId
                        + ".");
            }
            nameList.add(scopedName);
        }
        if (managedBeanList == null) {
            // no beans in this file.
            return Collections.emptyList();
        }
        return managedBeanList;
    }
    
    /**
     * Add entries from the new list to the first list, but replace same beanName same scope from there.
     * @param beanInfoList1 List to be added to.
     * @param beanInfoNames scoped names of the entries in beanInfoList1, kept in the same order.
     * @param newBeanInfo List to be copied.
     */
    private static void mergeManagedBeanLists(List<ManagedBeanInfo> beanInfoList1,
            List<String> beanInfoNames,
            List<ManagedBeanInfo> newBeanInfo) {
        
        // Later lists override earlier ones. An entry whose scoped name is already present
        // replaces it and moves to the end, e.g. [a, b] merged with [a'] gives [b, a'].
        // beanInfoNames must match beanInfoList1 index for index.
        if (newBeanInfo == null || newBeanInfo.isEmpty()) {
            return;
        }
        
        for (ManagedBeanInfo info : newBeanInfo) {
            // now check that there are not other occurrences
            // of the same with same scope and name
            // but overwriting instead of duplicating.
            String scopedName = info.getScopedName();
            int idx = beanInfoNames.indexOf(scopedName);
            if (-1 != idx) {
                // overwrite the existing
                ManagedBeanInfo prevInfo = beanInfoList1.remove(idx);
                beanInfoNames.remove(idx);
                System.err.println("ManagedBeanUtil.addManagedBeans() Overwriting an existing managed-bean. Using managed-bean-name>"
                        + info.getBeanName()
                        + "</ from file: "
                        + info.getSourceRefId()
                        + " instead of from "
                        + prevInfo.getSourceRefId());
            }
            beanInfoList1.add(info);
            beanInfoNames.add(scopedName);
        }
    }
    
    /**
     * Each library is parsed once, and the cached list is returned on later calls.
     */
    private static List<ManagedBeanInfo> getListForLibraryId(String libraryId) {
        if (_libraryIdToBeanList != null) {
            List<ManagedBeanInfo> result = _libraryIdToBeanList.get(libraryId);
            if (result != null) {
                return result;
            }
        }
        List<ManagedBeanInfo> result = computeListForLibraryId(libraryId);
        if (_libraryIdToBeanList == null) {
            _libraryIdToBeanList = new LinkedHashMap<String, List<ManagedBeanInfo>>();
        }
        _libraryIdToBeanList.put(libraryId, result);
        return result;
    }
    
    private static List<ManagedBeanInfo> computeListForLibraryId(String libraryId) {
        LibraryWrapper lw = LibraryServiceLoader.getLibrary(libraryId);
        if (lw == null) {
            System.out.println("ManagedBeanUtil.computeListForLibraryId() Unknown libraryId"
                    + libraryId);
            return Collections.emptyList();
        }
        
        // cl only locates the faces-config resources; fcl loads the bean classes those files name.
        ClassLoader cl = lw.getClassLoader(); 
        FacesClassLoader fcl = new FacesClassLoaderImpl(lw.getClassLoader());
        DocumentBuilder parser = null;
        List<ManagedBeanInfo> dependsBeanList = new ArrayList<ManagedBeanInfo>();
        List<String> dependsBeanNameList = new ArrayList<String>();
        for (String path : lw.getFacesConfigFiles()) {
            URL url = cl.getResource(path);
            if (url == null) {
                // a missing faces-config file is reported and skipped.
                System.out.println("ManagedBeanUtil.computeListForLibraryId() bad path in library "
                        + libraryId
                        + " getFacesConfigFiles path: "
                        + path);
            } else {
                // The parser is made only once a file actually exists, then reused for the
                // library's remaining files.
                if (parser == null) {
                    parser = getParser();
                }
                Document document = null;
                try {
                    // A file that cannot be read or parsed is skipped, and the other files of the
                    // library are still merged.
                    document = parser.parse(url.toString());
                } catch (SAXException e1) {
                    e1.printStackTrace();
                    continue;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    continue;
                }
                // the bean classes are loaded here, so an entry with a missing class is skipped.
                List<ManagedBeanInfo> newBeans = parseManagedBeans(fcl, document, url.toString(), true);
                mergeManagedBeanLists(dependsBeanList, dependsBeanNameList, newBeans);
            }
        }
        // An empty result is returned as the immutable empty list, and that is what gets cached.
        if (dependsBeanList.isEmpty()) {
            return Collections.emptyList();
        }
        return dependsBeanList;
    }
    
    /**
     * A parser setup failure is rethrown unchecked, since no faces-config file can be read without
     * a parser.
     */
    private static DocumentBuilder getParser() {
        try {
            DocumentBuilder parser = DomUtil.getParser();
            return parser;
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * This class accumulates the list of managed-beans for an application.
     */
    public static class BeanListMaintainerImpl implements ManagedBeanListMaintainer {
        private PageFileSystem pageFileSystem;
        private FacesClassLoader facesClassLoader;
        private String projectId;
        
        /*
         * State for the library depends.
         */
        private int dependsState = 0;
        private String[] depends;
        private List<ManagedBeanInfo> mergedDependsAndAutoList;
        
        /*
         * State for the class lookups.
         */
        private int classLoaderState = 0;
        private Map<String, Class<?>> cachedBeanClassNameToClass;
        
        /*
         * State for the application faces-config file.
         */
        private int facesConfigFileState = 0;
        private int facesConfigContainsSomeBeanClassRef = 0;
        private List<ManagedBeanInfo> facesConfigList;
        
        private int mergedAllListState = 0;
        
        /*
         * The output, re-created on every update.
         */
        Map<String, Class<?>> managedBeanInfo;
        
        public BeanListMaintainerImpl(PageFileSystem pageFileSystem, FacesClassLoader facesClassLoader, String projectId) {
            this.pageFileSystem = pageFileSystem;
            this.facesClassLoader = facesClassLoader;
            this.projectId = projectId;
        }
        public void notifyClassLoaderFilesChanged() {
            //we accept notification, but punt on commitment to dependent work.
        }
        public void notifyXspPropertiesChanged() {
            //we accept notification, but punt on commitment to dependent work.
        }
        public void notifyFacesConfigChanged() {
            //we accept notification, but punt on commitment to dependent work.
        }
        /**
         * Each call rebuilds the map from the files, so the result reflects the current
         * xsp.properties and faces-config.xml even though the notify methods do nothing.
         */
        public Map<String, Class<?>> getManagedBeanInfo() {
            update();
            return managedBeanInfo;
        }
        public void destroy() {
        }
        public boolean isListenForChanges() {
            return true;
        }

        /*
         * Rebuilds the bean list from xsp.properties, the libraries and the faces-config file.
         */
        private void update() {
            // A missing or unreadable xsp.properties gives a null bundle. That becomes an empty
            // depends list, which selects all auto-installed libraries.
            PropertyResourceBundle bundle = readPropsBundle(pageFileSystem, projectId);
            String[] depends = extractNewDependIds(bundle);
            String[][] expl_auto_and_rest = splitToExplicitAutoAndExtra(depends);
            String[] explicit = expl_auto_and_rest[0];
            String[] end_rest = expl_auto_and_rest[1];
            
            List<ManagedBeanInfo> mergedDependsAndAutoList = new ArrayList<ManagedBeanInfo>();
            List<String> names = new ArrayList<String>();
            
            List<ManagedBeanInfo> beanInfos;
            // explicit is null only when the core library is not listed.
            if (explicit == null) {
                beanInfos = getAutoDependsList();
            } else {
                // explicit, now check if explicit includes the built-in entries.
                beanInfos = mergeBeanInfosForLibraryIds(explicit);
            }
            // The merge order sets precedence. Auto-installed or explicit libraries come first,
            // then the other listed libraries, then the application file. Each step overrides the
            // same scoped name from before.
            mergeManagedBeanLists(mergedDependsAndAutoList, names, beanInfos); // either explicit or all auto-installed
            
            beanInfos = mergeBeanInfosForLibraryIds(end_rest);
            mergeManagedBeanLists(mergedDependsAndAutoList, names, beanInfos); // the listed libraries that are not auto-installed
            this.mergedDependsAndAutoList = mergedDependsAndAutoList;
            
            this.facesConfigList = readFacesConfigList(pageFileSystem, facesClassLoader, projectId);
            // This is a copy, so the stored mergedDependsAndAutoList keeps only library entries.
            // From here on, names tracks allTmp.
            List<ManagedBeanInfo> allTmp = new ArrayList<ManagedBeanInfo>(mergedDependsAndAutoList);
            mergeManagedBeanLists(allTmp, names, facesConfigList);
            
            this.cachedBeanClassNameToClass = new LinkedHashMap<String, Class<?>>();
            // Only faces-config entries need lookups: they were parsed without loading classes,
            // while library entries already hold theirs.
            doClassLookups(facesConfigList, facesClassLoader, cachedBeanClassNameToClass);
            
            // now from allTmp, do mergings by scope
            mergeManagedBeanScopes(allTmp);
            // and produce output.
            Map <String, Class<?>> map = new LinkedHashMap<String, Class<?>>();
            // After the scope merge each bean name appears once, so put does not overwrite. An
            // entry whose class failed to load is left out.
            for (ManagedBeanInfo info : allTmp) {
                Class<?> theClass = null;
                if (info.isBeanClassAvailable()) {
                    theClass = info.getBeanClass();
                } else {
                    String className = info.getBeanClassName();
                    theClass = cachedBeanClassNameToClass.get(className);
                    if (theClass == null) {
                        continue;
                    }
                }
                String beanName = info.getBeanName();
                map.put(beanName, theClass);
            }
            
            this.managedBeanInfo = map;
        }

    }
    
    /**
     * Computed once from the ordered auto-installed ids and then reused by every maintainer.
     */
    private static List<ManagedBeanInfo> getAutoDependsList() {
        if (autoDependsList != null) {
            return autoDependsList;
        }
        String[] orderedIdList = LibraryServiceLoader.getOrderedAutoInstalledLibraryIds();
        List<ManagedBeanInfo> result = mergeBeanInfosForLibraryIds(orderedIdList);
        autoDependsList = result;
        return autoDependsList;
    }
    
    private static List<ManagedBeanInfo> mergeBeanInfosForLibraryIds(String[] orderedIdList) {
        // orderedIdList must not be null. Later ids override earlier ones that have the same
        // scoped name.
        if (orderedIdList.length == 0) {
            return Collections.emptyList();
        }
        List<ManagedBeanInfo> result = new ArrayList<ManagedBeanInfo>();
        List<String> names = new ArrayList<String>();
        for (String id : orderedIdList) {
            List<ManagedBeanInfo> beanInfos = getListForLibraryId(id);
            mergeManagedBeanLists(result, names, beanInfos);
        }
        if (result.isEmpty()) {
            return Collections.emptyList();
        }
        return result;
    }

    /**
     * Loads the bean classes named in the given entries.
     * @param classNameList entries whose bean class names are looked up.
     * @param classLoader the classLoader in question.
     * @param classNameToClass filled with each class name and the corresponding class, or a null.
     */
    private static void doClassLookups(List<ManagedBeanInfo> classNameList, FacesClassLoader classLoader, Map<String, Class<?>> classNameToClass) {
        // Every class name gets a key. A class that fails to load is stored as null, and update
        // then skips that bean.
        for (ManagedBeanInfo beanInfo : classNameList) {
            String className = beanInfo.getBeanClassName();
            Class beanClass = null;
            try {
                beanClass = classLoader.loadClass(className);
            } catch (ClassNotFoundException | LinkageError ex) {
                // a faces-config entry refers to a missing class, or to one whose dependencies cannot be loaded.
                System.err.println("ManagedBeanUtil.addManagedBeans() "
                        + "Problem in managed-bean-class>"
                        + className
                        + "< in file: "
                        + beanInfo.getSourceRefId());
                ex.printStackTrace();
                beanClass = null;
            }
            classNameToClass.put(className, beanClass);
        }
    }
    
    /**
     * Removes, in place, the entries with the same bean name in a wider scope.
     * @param input the list to be reduced.
     */
    private static void mergeManagedBeanScopes(List<ManagedBeanInfo> input) {
        // Example: request foo, session bar, session foo. At index 2, session foo loses to request
        // foo and is removed, giving request foo, session bar.
        Map<String, ManagedBeanInfo> namesToInfo = new HashMap<String, ManagedBeanInfo>(); 
        for (int i = 0; i < input.size(); i++) {
            ManagedBeanInfo info = input.get(i);
            ManagedBeanInfo oldInfo = namesToInfo.put(info.getBeanName(), info);
            if (oldInfo != null) {
                // there is a conflict.
                boolean keepInfo = (toScopeInt(info.getBeanScope()) <= toScopeInt(oldInfo.getBeanScope()));
                if (keepInfo) {
                    // ManagedBeanInfo does not override equals, so this removes by identity.
                    input.remove(oldInfo); // remove the earlier value, which shifts the current one down by one
                } else {
                    // so in this case, we have to remove the newly obtained thing, and put the original back in the mapping.
                    input.remove(i); // remove newly obtained value from list.
                    namesToInfo.put(info.getBeanName(), oldInfo); // make sure name points to the previous one.
                }
                ManagedBeanInfo keptInfo = keepInfo ? info : oldInfo;
                ManagedBeanInfo removedInfo = keepInfo ? oldInfo : info;
                System.err.println("ManagedBeanUtil.addManagedBeans() "
                        + "Overwriting an managed-bean in outer scope. For "
                        + info.getBeanName()
                        + ", using "
                        + keptInfo.getScopedName()
                        + " from file: "
                        + keptInfo.getSourceRefId()
                        + " instead of "
                        + removedInfo.getScopedName()
                        + " from "
                        + removedInfo.getSourceRefId());
                // one entry was removed, so the next entry is now at index i.
                i--;
            }
        }
    }
    
    /**
     * A lower number means a narrower scope. Any other scope name, including null, ranks 5, wider
     * than application.
     */
    private static int toScopeInt(String scopeName) {
        if ("request".equals(scopeName)) {
            return 1;
        } else if ("view".equals(scopeName)) {
            return 2;
        } else if ("session".equals(scopeName)) {
            return 3;
        } else if ("application".equals(scopeName)) {
            return 4;
        }
        return 5;
    }
    
    private static List<ManagedBeanInfo> readFacesConfigList(PageFileSystem pageFileSystem,
            FacesClassLoader facesClassLoader, String projectId) {
        String xspPropsFileName = "WebContent/WEB-INF/faces-config.xml";
        Document document = readFacesConfigDoc(pageFileSystem, projectId, xspPropsFileName);
        if (document == null) {
            return Collections.emptyList();
        }
        // Entries keep only class names here; update loads them through the application class
        // loader. The source id names the WebContent path even when the fallback file was read.
        List<ManagedBeanInfo> finalResult = parseManagedBeans(facesClassLoader, document, projectId + "/" + xspPropsFileName, false);
        return finalResult;
    }
    
    private static Document readFacesConfigDoc(PageFileSystem pageFileSystem,
            String projectId,
            String xspPropsFileName) {
        Document document = null;
        InputStream is = null;
        try {
            // The WebContent path is tried first, then the WEB-INF path. Null is returned when
            // neither exists or parsing fails.
            PageFile f = pageFileSystem.getFile(xspPropsFileName);
            if (f == null || !f.exists()) {
                f = pageFileSystem.getFile("WEB-INF/faces-config.xml");
            }
            if (f != null && f.exists()) {
                is = f.getInputStream();
            }
            if (is != null) {
                DocumentBuilder builder = getParser();
                try {
                    document = builder.parse(is);
                } catch (SAXException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (IOException e) {
            if (CoreLogger.get().isWarnEnabled()) {
                CoreLogger.get().warnp(ConfigProperties.class, "readPropsBundle", e
                        ,"The application {0} cannot read faces-config.xml from the file {1}."
                        , new Object[] {projectId, xspPropsFileName});
            }
        } finally {
            // The stream is closed whether or not parsing succeeded.
            StreamUtil.close(is);
        }
        return document;
    }

    /**
     * Uses the same lookup order as the faces-config read. Returns null when no file is found or
     * it cannot be read.
     */
    private static PropertyResourceBundle readPropsBundle(PageFileSystem pageFileSystem,
            String projectId) {
        
        PropertyResourceBundle bundle = null;
        InputStream is = null;
        String xspPropsFileName = "WebContent/WEB-INF/xsp.properties";
        try {
            PageFile f = pageFileSystem.getFile(xspPropsFileName);
            if (f == null || !f.exists()) {
                f = pageFileSystem.getFile("WEB-INF/xsp.properties");
            }
            if (f != null && f.exists()) {
                is = f.getInputStream();
                bundle = new PropertyResourceBundle(is);
            }
        } catch (IOException e) {
            if (CoreLogger.get().isWarnEnabled()) {
                CoreLogger.get().warnp(ConfigProperties.class, "readPropsBundle", e
                        ,"The application {0} cannot read properties from the file {1}."
                        , new Object[] {projectId, xspPropsFileName});
            }
        } finally {
            StreamUtil.close(is);
        }
        return bundle;
    }

    private static String[] extractNewDependIds(PropertyResourceBundle bundle) {
        String[] depends;
        if (bundle != null) {
            depends = readStringArray(bundle, "xsp.library.depends");
        } else {
            depends = StringUtil.EMPTY_STRING_ARRAY;
        }
        return depends;
    }

    /**
     * Example: depends x.lib, com.ibm.xsp.core.library, y.auto, with auto-installed ids
     * com.ibm.xsp.core.library and y.auto. This gives explicit com.ibm.xsp.core.library, y.auto
     * and rest x.lib; both keep the order from depends.
     */
    private static String[][] splitToExplicitAutoAndExtra(String[] depends) {
        String[] explicit;
        String[] end_rest;
        if (-1 == indexOf(depends, "com.ibm.xsp.core.library")) {
            // the core library is not listed, so all the auto-installed libraries are used
            // and the listed ids are all treated as the "rest".
            explicit = null;
            end_rest = depends;
        } else {
            String[] builtinList_orderedInCoreFacesConfigFirst = LibraryServiceLoader.getOrderedAutoInstalledLibraryIds();
            // build a list of the listed auto-installed ids, and a list of the "rest".
            List<String> explicitList = Arrays.asList(depends); // this contains the ids in the original order.
            List<String> end_restList = new ArrayList<String>(depends.length);
            end_restList.addAll(explicitList); //make it a modifiable list
            end_restList.removeAll(Arrays.asList(builtinList_orderedInCoreFacesConfigFirst));// now has only the non auto-installed ids.
            end_rest = StringUtil.toStringArray(end_restList);
            // we need to remove just the "rest" (since the list might be out of order) and keep the correct order. 
            List<String> explicitListNow = new ArrayList<String>(depends.length);
            explicitListNow.addAll(explicitList);
            // Removing the rest, rather than keeping only the auto-installed ids, preserves the
            // order in which they were listed.
            explicitListNow.removeAll(end_restList); // this removes exactly the "rest".
            // explicitListNow now has same order as explicitList
            explicit = StringUtil.toStringArray(explicitListNow);
        }
        return new String[][] {
                explicit
                , end_rest
        };
    }
    /**
     * Returns -1 for an empty array. Elements must be non-null, since equals is called on each.
     */
    private static int indexOf(String[] depends, String string) {
        int result = -1;
        if (depends.length > 0) {
            for (int i = 0; i < depends.length; i++) {
                if (depends[i].equals(string)) {
                    return i;
                }
            }
            result = -1;
        }
        return result;
    }

    private static String[] readStringArray(PropertyResourceBundle bundle, String key) {
        String val = null;
        try {
            val = bundle.getString(key);
        } catch (MissingResourceException e) {
            // key not present, just continue without printing resource msg
        }
        // A missing key or an empty value gives an empty array, which callers treat as no
        // libraries listed.
        if (!StringUtil.isEmpty(val)) {
            return StringUtil.splitString(val, ',', true);
        }
        return StringUtil.EMPTY_STRING_ARRAY;
    }

    
    // End of Accumulation logic
    // The remaining lines are for queries

    
    public static String[][] getStandardManagedBeanList() {
        // Library entries are parsed with their classes loaded, so getBeanClass does not throw
        // here. Each row holds the bean name, then the class name.
        String[] orderedIdList = LibraryServiceLoader.getOrderedLibraryIds();
        List<ManagedBeanInfo> result = mergeBeanInfosForLibraryIds(orderedIdList);
        String[][] beanInfo = new String[result.size()][];
        for (int ii = 0; ii < beanInfo.length; ii++) {
            ManagedBeanInfo info = result.get(ii);
            beanInfo[ii] = new String[] { info.getBeanName(), info.getBeanClass().getName() };
        }
        return beanInfo;
    }

    public static String[][] getAutoInstalledManagedBeanList() {
        String[] idList_orderedInCoreFacesConfigFirst = LibraryServiceLoader.getOrderedAutoInstalledLibraryIds();
        List<ManagedBeanInfo> result = mergeBeanInfosForLibraryIds(idList_orderedInCoreFacesConfigFirst);
        String[][] beanInfo = new String[result.size()][];
        for (int ii = 0; ii < beanInfo.length; ii++) {
            ManagedBeanInfo info = result.get(ii);
            beanInfo[ii] = new String[] { info.getBeanName(), info.getBeanClass().getName() };
        }
        return beanInfo;
    }

}
