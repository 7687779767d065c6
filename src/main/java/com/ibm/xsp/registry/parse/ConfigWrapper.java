package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesRenderKitFragment;
import com.ibm.xsp.registry.FacesRenderKitFragmentImpl;
import com.ibm.xsp.registry.LibraryFragmentImpl;
import com.ibm.xsp.registry.config.IconUrlSource;
import com.ibm.xsp.registry.config.ResourceBundleSource;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a wrapper around the entity that is being parsed.
 * 
 * <p>
 * While a Faces config entity is being parsed, this wrapper is used instead of the Faces config
 * FacesLibraryFragment. The FacesLibraryFragment cannot be instantiated until the namespace-uri is known.
 * The code can't tell whether we've got a render-kit element first or the namespace-uri first. They're children of the
 * same entity, so we can't assume an order among them. If we haven't seen the namespace-uri yet, we have to store the
 * render-kit details for later processing. When we finally see the namespace-uri, only then can we also create the
 * FacesLibraryFragment.
 * </p>
 */
public class ConfigWrapper {
    // the file path of this config entity
    private final String _filePath;
    // the FacesProject that contains this config entity
    private final FacesProject _project;
    /**
     * Never null; the constructor throws before any other field is set.
     */
    private final FacesClassLoader _classLoader;

    /**
     * Set at most once, and only through setNamespace, which creates _fragment in the same step.
     * So _namespaceUri is non-null exactly when _fragment is non-null.
     */
    private String _namespaceUri;
    private LibraryFragmentImpl _fragment;
    private RegistryAnnotaterInfo _annotaterInfo;

    // The bundle and icon sources are only used within the annotator info.
    private ResourceBundleSource _bundleSource;
    private IconUrlSource _iconSource;

    /**
     * Render-kit details are buffered here, by render-kit id, while no fragment exists. The map is
     * created on first use. Entries are read when the matching kit fragment is first created, but
     * they are never removed.
     */
    private HashMap<String, RenderKitDetails>_renderKits;

    /* ********************************************************************
     * INNER CLASS
     * ********************************************************************/
    private class RenderKitDetails {
        private String _renderKitId;
        private String _baseRenderKitId;
        private List<String> _aliases = null;

        public RenderKitDetails(String renderKitId) {
            super();
            _renderKitId = renderKitId;
        }

        /**
         * @return the _renderKitId
         */
        public String getRenderKitId() {
            return _renderKitId;
        }

        /**
         * @return the _baseRenderKitId
         */
        public String getBaseRenderKitId() {
            return _baseRenderKitId;
        }

        /**
         * @param baseRenderKitId
         *            the _baseRenderKitId to set
         */
        public void setBaseRenderKitId(String baseRenderKitId) {
            _baseRenderKitId = baseRenderKitId;
        }

        /**
         * The list is created on the first alias. Duplicates are kept, in the order they were
         * added.
         */
        public void addAlias(String aliasName) {
            if (_aliases == null) {
                _aliases = new ArrayList<String>();
            }
            _aliases.add(aliasName);
        }

        public Iterator<String> getAliases() {
            if (_aliases == null) {
                // An empty iterator means callers need no null check when no alias was ever added.
                return Collections.<String> emptyList().iterator();
            }
            return _aliases.iterator();
        }
    }

    /* ********************************************************************
     * METHODS
     * ********************************************************************/

    /**
     * Constructs a new ConfigWrapper instance. The namespace-uri may or may not be set.
     * 
     * @param filePath
     *            the file path of the config file being parsed.
     * @param namespaceUri
     *            if non-null, this is used as the namespace-uri declared in the config file.
     * @param bundleSource
     *            supplies the ResourceBundles that came with the config file
     * @param iconSource
     *            supplies the URLs of the icons that came with the config file
     */
    public ConfigWrapper(FacesProject project, FacesClassLoader classLoader, String filePath, String namespaceUri, ResourceBundleSource bundleSource, IconUrlSource iconSource) {
        _project = project;
        if (_project == null) {
            throw new NullArgumentException(FacesProject.class);
        }
        _classLoader = classLoader;
        if (_classLoader == null) {
            throw new NullArgumentException(FacesClassLoader.class);
        }

        _filePath = filePath;
        if (_filePath == null) {
            String msg = ResourceHandler.getString("ConfigWrapper.Theidentifiercannotbenull"); //$NON-NLS-1$
            throw new IllegalArgumentException(msg);
        }

        // A namespace given here creates the fragment at once with a null default prefix. Any
        // prefix found later while parsing cannot change it.
        if (namespaceUri != null) {
            setNamespace(namespaceUri, null);
        }
        _bundleSource = bundleSource;
        _iconSource = iconSource;
    }

    /**
     * A ConfigWrapper may yet return null. If a namespace-uri hasn't been encountered yet, this method will return null.
     * 
     * @return the FacesLibraryFragment held by this wrapper class.
     * 
     */
    public LibraryFragmentImpl getFragment() {
        return _fragment;
    }

    /**
     * Setting the same namespace again is ignored. A different one, or null, throws
     * IllegalArgumentException. This is the only place a fragment is created.
     */
    private void setNamespace(String namespaceUri, String defaultPrefix) {
        if (_namespaceUri != null) {
            if (_namespaceUri.equals(namespaceUri)) {
                // have already set what we're trying to set to again; ignore
                return;
            }
            // trying to set a new namespace-uri, don't allow it
            String msg = ResourceHandler.getString("ConfigWrapper.Thismethodshouldnotbecalledmoreth"); //$NON-NLS-1$
            throw new IllegalArgumentException(msg);
        } else if (namespaceUri == null) {
            String msg = ResourceHandler.getString("ConfigWrapper.ThenamespaceUricannotbenull"); //$NON-NLS-1$
            throw new IllegalArgumentException(msg);
        }

        // Must be assigned before createFragment, which reads the field rather than its argument.
        _namespaceUri = namespaceUri;
        createFragment(_project, namespaceUri, defaultPrefix);
    }

    private void createFragment(FacesProject project, String namespaceUri, String defaultPrefix) {
        _fragment = new LibraryFragmentImpl(_namespaceUri, defaultPrefix, project, getFilePath());
    }

    /**
     * @return the _project
     * 
     */
    public FacesProject getProject() {
        return _project;
    }

    /**
     * @return the class loader
     */
    public FacesClassLoader getClassLoader() {
        return _classLoader;
    }

    /**
     * @return the registry of the project
     */
    public FacesRegistry getRegistry() {
        return _project.getRegistry();
    }

    /**
     * @return the _namespaceUri
     * 
     */
    public String getNamespaceUri() {
        return _namespaceUri;
    }

    /**
     * @return the _annotaterInfo
     */
    public RegistryAnnotaterInfo getAnnotaterInfo() {
        // Created on the first call only. The icon and bundle sources are captured at that moment.
        if (_annotaterInfo == null) {
            _annotaterInfo = new RegistryAnnotaterInfoImpl(_iconSource, _bundleSource, getFilePath(), getRegistry());
        }
        return _annotaterInfo;
    }

    /**
     * @return the filePath
     * 
     */
    public String getFilePath() {
        return _filePath;
    }

    /**
     * A render-kit element will be parsed later, if there isn't yet a namespace. If there is a namespace, call
     * getRequiredFragment first to set the namespace, THEN call this method.
     * 
     * @param renderKitId
     * @param handler
     */
    public void addRenderKitDetails(String renderKitId, ConfigParserHandler handler) {
        // A repeated id keeps the details already stored for it.
        if (getFragment() == null) {
            // no namespace set yet
            if (_renderKits == null) {
                _renderKits = new HashMap<String, RenderKitDetails>();
            }
            if (!_renderKits.containsKey(renderKitId)) {
                RenderKitDetails renKit = new RenderKitDetails(renderKitId);
                _renderKits.put(renderKitId, renKit);
            }
        } else {
            // With a fragment present, details go straight to a kit fragment and nothing is
            // buffered.
            createOrGetKitFrag(renderKitId);
        }
    }

    /**
     * A render-kit-alias element will be parsed later, if there isn't yet a namespace. If there is a namespace, call
     * getRequiredFragment first to set the namespace, THEN call this method. A new FacesRenderKitFragmentImpl will be created,
     * if it doesn't yet exist, to contain it.
     * 
     * @param renderKitId
     * @param aliasName
     */
    public void addRenderKitAlias(String renderKitId, String aliasName) {
        if (getFragment() == null) {
            // no namespace set yet
            if (_renderKits == null) {
                _renderKits = new HashMap<String, RenderKitDetails>();
            }
            RenderKitDetails rkDet;
            if (!_renderKits.containsKey(renderKitId)) {
                rkDet = new RenderKitDetails(renderKitId);
                _renderKits.put(renderKitId, rkDet);
            } else {
                rkDet = _renderKits.get(renderKitId);
            }
            // Aliases accumulate across calls for the same id.
            rkDet.addAlias(aliasName);
        } else {
            FacesRenderKitFragmentImpl kitFrag = createOrGetKitFrag(renderKitId);
            kitFrag.registerRenderKitAlias(aliasName);
        }
    }

    /**
     * A base-render-kit-id element will be parsed later, if there isn't yet a namespace. If there is a namespace, call
     * getRequiredFragment first to set the namespace, THEN call this method. A new FacesRenderKitFragmentImpl will be created,
     * if it doesn't yet exist, to contain it.
     * 
     * @param renderKitId
     * @param baseRenderKitId
     */
    public void addBaseRenderKitId(String renderKitId, String baseRenderKitId) {
        if (getFragment() == null) {
            // no namespace set yet
            if (_renderKits == null) {
                _renderKits = new HashMap<String, RenderKitDetails>();
            }
            RenderKitDetails rkDet;
            if (!_renderKits.containsKey(renderKitId)) {
                rkDet = new RenderKitDetails(renderKitId);
                _renderKits.put(renderKitId, rkDet);
            } else {
                rkDet = _renderKits.get(renderKitId);
            }
            // A later base id for the same render-kit overwrites an earlier one.
            rkDet.setBaseRenderKitId(baseRenderKitId);
        } else {
            FacesRenderKitFragmentImpl kitFrag = createOrGetKitFrag(renderKitId);
            kitFrag.setBaseRenderKitId(baseRenderKitId);
        }
    }

    /**
     * Precondition: getFragment() is non-null, or the next line throws NullPointerException. An
     * existing kit fragment is returned unchanged and must be a FacesRenderKitFragmentImpl.
     * Buffered details are applied only when the kit fragment is created here.
     */
    private FacesRenderKitFragmentImpl createOrGetKitFrag(String renderKitId) {
        FacesRenderKitFragmentImpl kitFrag;
        FacesRenderKitFragment fragKit = getFragment().getRenderKitFragment(renderKitId);
        if (fragKit != null) {
            kitFrag = (FacesRenderKitFragmentImpl) fragKit;
        } else {
            if (_renderKits != null && _renderKits.containsKey(renderKitId)) {
                // apply the details stored before the namespace was known
                RenderKitDetails rkDet = _renderKits.get(renderKitId);
                kitFrag = new FacesRenderKitFragmentImpl(getFragment(), rkDet.getRenderKitId());
                Iterator itAlias = rkDet.getAliases();
                while (itAlias.hasNext()) {
                    kitFrag.registerRenderKitAlias((String) itAlias.next());
                }
                // The base id is copied only when one was recorded, so the kit fragment's own
                // default is otherwise left alone.
                if (rkDet.getBaseRenderKitId() != null) {
                    kitFrag.setBaseRenderKitId(rkDet.getBaseRenderKitId());
                }
                getFragment().register(kitFrag);
            } else {
                kitFrag = new FacesRenderKitFragmentImpl(getFragment(), renderKitId);
                getFragment().register(kitFrag);
            }
        }
        return kitFrag;
    }

    /**
     * Gets a render-kit fragment. If it is not yet already referenced, a new one will be created and returned.
     * 
     * @param renderKitId
     * @return the render-kit fragment, or null if there is no library fragment yet
     */
    public FacesRenderKitFragment getRenderKitFragment(String renderKitId) {
        FacesLibraryFragment theFrag = getFragment();
        if (theFrag == null) {
            return null;
        }
        FacesRenderKitFragment kitFrag = theFrag.getRenderKitFragment(renderKitId);
        if (kitFrag == null) {
            // Creates and registers the kit fragment, so later lookups find it.
            kitFrag = createOrGetKitFrag(renderKitId);
        }
        return kitFrag;
    }

    /**
     * Gets an existing FacesLibraryFragment using the stored namespace-uri. If the namespace-uri is passed in and a
     * FacesLibraryFragment doesn't exist yet, it'll be created with it.
     * 
     * <p>
     * If a non-null namespace-uri is passed in, then it must match the stored namespace-uri of the ConfigWrapper. If it
     * does not, then the exception handler will fire, passing a WARNING message along.
     * </p>
     * <p>
     * If neither a FacesLibraryFragment nor a namespace-uri exist, the exception handler will fire with a WARNING message
     * that the faces-config declaration is erroneous.
     * </p>
     * 
     * @param namespaceUri
     *            the namespace-uri which might have to be set.
     * @param handler
     *            the exception handler
     * @return the FacesLibraryFragment, or null.
     */
    public FacesLibraryFragment getRequiredFragment(String namespaceUri, String defaultPrefix, ConfigParserHandler handler) {
        // With no namespace argument, fall back to the existing fragment or the stored namespace.
        // If neither exists, warn, fire the handler and return null.
        if (namespaceUri == null) {
            LibraryFragmentImpl fragment = getFragment();
            if (fragment != null) {
                return fragment;
            }
            namespaceUri = getNamespaceUri();
            if (namespaceUri == null) {
                noNamespaceSpecified(handler);
                return null;
            }
        }
        LibraryFragmentImpl fragment = getFragment();
        if (fragment != null) {
            // On a mismatch the stored namespace and the existing fragment are kept. The conflict
            // is only reported.
            if (!namespaceUri.equals(getNamespaceUri())) {
                multipleNamespacesSpecified(namespaceUri, handler);
            }
            return fragment;
        }
        // Only the first namespace creates the fragment, so only its default prefix is ever used.
        setNamespace(namespaceUri, defaultPrefix);
        return getFragment();
    }

    private void multipleNamespacesSpecified(String namespaceUri, ConfigParserHandler handler) {
        if (CoreLogger.get().isWarnEnabled()) {
            String methodName = "multipleNamespacesSpecified"; //$NON-NLS-1$
            String msg = ResourceHandler.getLoggingString("warn.LibraryUtil.Aconfigfilereferencestwoconflicti"); //$NON-NLS-1$
            Object[] args = new Object[3];
            args[0] = getNamespaceUri();
            args[1] = namespaceUri;
            // Non-null here, because this method is only reached when a fragment exists.
            args[2] = getFragment().getFilePath();
            CoreLogger.get().warnp(this, methodName, msg, args);
        }
        // The handler fires whether or not warn logging is enabled.
        handler.handle();
    }

    private void noNamespaceSpecified(ConfigParserHandler handler) {
        if (CoreLogger.get().isWarnEnabled()) {
            String methodName = "noNamespaceSpecified"; //$NON-NLS-1$
            Object[] args = new Object[3];
            args[0] = "namespace-uri"; //$NON-NLS-1$
            args[1] = getFilePath();
            args[2] = getProject().getId();
            String msg = ResourceHandler.getLoggingString("warn.LibraryUtil.No0foundinthefile1intheproject2");
            CoreLogger.get().warnp(this, methodName, msg, args);
        }
        // The handler fires whether or not warn logging is enabled.
        handler.handle();
    }
}
