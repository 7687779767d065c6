/*
 * Turns DOM elements from configuration files into registry objects by dispatching on element name
 * to registered parsers. Property and definition elements go through two name-keyed maps, and
 * renderers, render kits, facets and whole faces-config roots each use a single parser. The
 * constructor builds the faces-config parser and then calls init(), which registers the built-in
 * parsers; subclasses can override init() to support other formats. Each create method finds its
 * parser, throws if none is available, parses, and passes any non-null result together with its
 * element to every registered annotater. The problem handler and the annotater list are shared by
 * all parsers, which receive this instance.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.FacesFacet;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRenderKitFragment;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.config.IconUrlSource;
import com.ibm.xsp.registry.config.ResourceBundleSource;
import com.ibm.xsp.registry.parse.definition.ComplexTypeParser;
import com.ibm.xsp.registry.parse.definition.ComponentParser;
import com.ibm.xsp.registry.parse.definition.CompositeComponentParser;
import com.ibm.xsp.registry.parse.definition.ConverterParser;
import com.ibm.xsp.registry.parse.definition.FacesDefinitionParser;
import com.ibm.xsp.registry.parse.definition.GroupParser;
import com.ibm.xsp.registry.parse.definition.ValidatorParser;
import com.ibm.xsp.registry.parse.property.ArrayParser;
import com.ibm.xsp.registry.parse.property.CollectionParser;
import com.ibm.xsp.registry.parse.property.FacesPropertyParser;
import com.ibm.xsp.registry.parse.property.IPropertyDetails;
import com.ibm.xsp.registry.parse.property.MapParser;
import com.ibm.xsp.registry.parse.property.MethodBindingParser;
import com.ibm.xsp.registry.parse.property.NonContainerPropertyParser;
import com.ibm.xsp.registry.parse.property.PropertyDetailsFactory;
import com.ibm.xsp.registry.parse.property.PropertyParser;
import com.ibm.xsp.registry.parse.property.PropertyTypeArrayParser;
import com.ibm.xsp.registry.parse.property.PropertyTypeCollectionParser;
import com.ibm.xsp.registry.parse.property.PropertyTypeItemParser;
import com.ibm.xsp.registry.parse.property.PropertyTypeMapParser;
import com.ibm.xsp.registry.parse.property.PropertyTypeParser;
import com.ibm.xsp.registry.parse.property.SimplePropertyParser;
import com.ibm.xsp.registry.parse.property.SwitchingPropertyParser;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ConfigParserImpl implements ConfigParser {

	/**
	 * PropertyParsers.  One must be present for each unique element name. 
	 */
	private Map<String,FacesPropertyParser> _propertyParsers = new HashMap<String, FacesPropertyParser>();
	
	/**
	 * DefinitionParsers.  One must be present for each unique element name.
	 */
	private Map<String,FacesDefinitionParser> _definitionParsers = new HashMap<String, FacesDefinitionParser>();
	
	/**
	 * The renderer parser.  This is an optional module.
	 */
	private RendererParser _rendererParser;
	
	/**
	 * The renderkit parser.  This is an optional module.
	 */
	private RenderKitParser _renderKitParser;
	
	/**
	 * The faces-config parser used to create a library fragment.
	 * This cannot be null or an exception will occur.
	 */
	private final FacesConfigParser _facesConfigParser;
	
	/**
	 * The Facet parser. 
	 */
	private FacetParser _facetParser;

	/**
	 * List of annotaters
	 */
	private List<RegistryAnnotater> _annotaters;

	/**
	 * Constructor.  Initialize element handlers.
	 */
	public ConfigParserImpl() {
		
		// create the faces-config modules
		_facesConfigParser = new FacesConfigParserImpl(this);

		// define the property parsers
		init();
	}
	
	/**
	 * Handler for problems encountered while parsing
	 */
	private ConfigParserHandler _problemHandler = new ConfigParserHandler(); 
	/**
	 * Java runs field initializers before the constructor body, so the default handler already
	 * exists while init() builds the parsers, and setProblemHandler never stores null; this getter
	 * therefore never returns null.
	 */
	public ConfigParserHandler getProblemHandler() {
		return _problemHandler;
	}
	
	// =================================================================
	// Stuff which can be sub-classed in order to override
	// to support other formats. 
	// =================================================================

	protected void init() {
		// Define parsers for the builtin element types, supported by the
		// base implementation

		// property-type
		addPropertyParser("property-type", new PropertyTypeParser(this));

		// property-type-item
		addPropertyParser("property-type-item", new PropertyTypeItemParser(this));
		
		// property-type-map-property
		addPropertyParser("property-type-map-property", new PropertyTypeMapParser(this));

		// property-type-collection-property
		addPropertyParser("property-type-collection-property", new PropertyTypeCollectionParser(this));

		// property-type-array-property
		addPropertyParser("property-type-array-property", new PropertyTypeArrayParser(this));

		// non-container-property
		addPropertyParser("non-container-property", new NonContainerPropertyParser(this));

		// attribute and property share one parser
		PropertyParser propertyParser = new PropertyParser(this);
		// Both element names map to the same PropertyParser object, so any state it keeps is
		// shared between attribute and property elements.
		addPropertyParser("attribute", propertyParser);
		addPropertyParser("property", propertyParser);
		
		// method-binding-property
		addPropertyParser("method-binding-property", new MethodBindingParser(this));

		// simple-property.
		addPropertyParser("simple-property",new SimplePropertyParser(this));
		
		// map-property.
		addPropertyParser("map-property", new MapParser(this));

		// collection-property
		addPropertyParser("collection-property", new CollectionParser(this));

		// array-property
		addPropertyParser("array-property", new ArrayParser(this));
		
		// group.
		addDefinitionParser("group",new GroupParser(this));

		// complex-type
		addDefinitionParser("complex-type",new ComplexTypeParser(this));

		// validator.
		addDefinitionParser("validator",new ValidatorParser(this));
		
		// converter.
		addDefinitionParser("converter",new ConverterParser(this));

		// component.
		addDefinitionParser("component",new ComponentParser(this));
		
		// composite-component. 
		addDefinitionParser("composite-component",new CompositeComponentParser(this));
		
		// the renderer parser
		setRendererParser(new RendererParserImpl(this));
		
		// the renderkit parser
		setRenderKitParser(new RenderKitParserImpl(this));
		
		// the facet parser
		setFacetParser(new FacetParserImpl(this));
	}

	// =================================================================
	// Extensions
	// =================================================================

	protected void addPropertyParser(String type, FacesPropertyParser parser) {
		// A null parser is rejected. Map.put replaces an earlier entry, so registering a name
		// again, for example in a subclass init() after calling super.init(), overrides the
		// built-in parser for that name.
		if(parser==null) {
			throw new NullArgumentException(FacesPropertyParser.class);
		}
		_propertyParsers.put(type,parser);
	}

	protected void addDefinitionParser(String type, FacesDefinitionParser parser) {
		if(parser==null) {
			throw new NullArgumentException(FacesDefinitionParser.class);
		}
		_definitionParsers.put(type,parser);
	}

	// =================================================================
	// ConfigParser
	// =================================================================

	public FacesProperty createProperty(FacesDefinition defn, ConfigWrapper config, Element propertyEd) {
		// This input may not represent a valid property for this
		// definition, in which case no details are created.
		IPropertyDetails propertyDetails = PropertyDetailsFactory.create(this,config,defn,propertyEd);
		// Null means the factory built no details for this element. The caller receives null, and
		// no parser or annotater is invoked.
		if(propertyDetails==null) {
			return null;
		}
		
		// The details' type constant selects the parser, so it must equal one of the names
		// registered in init(), or the lookup below throws.
		return createProperty(propertyDetails,propertyDetails.getTypeConstant());
	}
	
	public FacesProperty createProperty(IPropertyDetails propertyDetails, String propertyType) {
		FacesPropertyParser propertyParser = _propertyParsers.get(propertyType);
		// An unregistered type is a programming error rather than a parse problem, so it throws
		// IllegalArgumentException instead of going to the problem handler.
		if(propertyParser == null) {
			Object[] units = new Object[] { "propertyType",propertyType };
			String msg = StringUtil.format(ResourceHandler.getString("ConfigParserImpl.The0argumentvalue1isnotsupported"),units); // $NON-NLS-1$
			throw new IllegalArgumentException(msg);
		}
		
		FacesProperty p = propertyParser.parse(propertyDetails);
		
		// annotate 
		if(p!=null && !(propertyParser instanceof SwitchingPropertyParser)) {
			annotate(propertyDetails.getConfig(), p, propertyDetails.getPropertyElement());
		}
		return p;
	}
	
	/**
	 * Annotaters run in the order they were added; each one receives the same info object from
	 * config, the parsed node and the source element.
	 */
	private void annotate(ConfigWrapper config, FacesExtensibleNode n, Element e ) {
		// annotate 
		if(_annotaters==null || _annotaters.size()<1) {
			// This covers both "no annotater ever added" and "all removed", so config is not
			// consulted at all in that case.
			return;
		}
		RegistryAnnotaterInfo i = config.getAnnotaterInfo();
		for(RegistryAnnotater a : _annotaters) {
			a.annotate(i,n,e);
		}
	}
	
	
	public FacesRendererDefinition createRenderer(String rendererFamily, ConfigWrapper config, Element rendererEd) {
		// Check the parser is set
		RendererParser parser = _rendererParser;
		// The setters reject null, so this branch is reached only when a subclass init() never set
		// a renderer parser.
		if(parser==null) {
			Object[] units = new Object[] {"createRenderer","setRendererParser"}; // $NON-NLS-1$ $NON-NLS-2$
			String msg = StringUtil.format(ResourceHandler.getLoggingString("warn.ConfigParserImpl.Themethod0isnotsupportedbecause1w"),units); // $NON-NLS-1$
			throw new UnsupportedOperationException(msg);
		}
		FacesRendererDefinition r = parser.parse(rendererFamily,config,rendererEd);
		if(r!=null) {
			annotate(config, r, rendererEd);
		}
		return r;
	}

	public String createRenderKitFragment(ConfigWrapper config, Element renderKitEd) {
		// Check the parser is set
		RenderKitParser parser = _renderKitParser;
		if (parser == null) {
			Object[] units = new Object[] {"createRenderKitFragment", "setRenderKitParser"}; // $NON-NLS-1$ $NON-NLS-2$
			String msg = StringUtil.format(ResourceHandler.getLoggingString("warn.ConfigParserImpl.Themethod0isnotsupportedbecause1w.1"),units); // $NON-NLS-1$
			throw new UnsupportedOperationException(msg);
		}
		// The parser returns the render kit id; the fragment is then looked up in config by that
		// id, and only a fragment that is found is annotated. The id is returned either way.
		String renderKitId = parser.parse(config, renderKitEd);
		FacesRenderKitFragment r = config.getRenderKitFragment(renderKitId);
		if(r!=null) {
			annotate(config, r, renderKitEd);
		}
		return renderKitId;
	}
	
	public FacesDefinition createDefinition(ConfigWrapper config, Element defn, String definitionType) {
		// For example, "group" selects the GroupParser registered in init(); an unknown type
		// throws below.
		FacesDefinitionParser definitionParser = _definitionParsers.get(definitionType);
		if(definitionParser == null) {
			Object[] units = new Object[] { "definitionType",definitionType };
			String msg = StringUtil.format(ResourceHandler.getString("ConfigParserImpl.The0argumentvalue1isnotsupported.1"),units); // $NON-NLS-1$
			throw new IllegalArgumentException(msg);
		}
		FacesDefinition d = definitionParser.parse(config,defn);
		if(d!=null) {
			annotate(config, d, defn);
		}
		return d;
	}

	@Override
	public FacesLibraryFragment createFacesLibraryFragment(FacesProject project, FacesClassLoader classLoader, String filePath, Element rootEl, ResourceBundleSource resourceBundles, IconUrlSource imageLoader, String namespaceCheck) {
		// Only project, filePath and rootEl are checked. A missing filePath raises
		// IllegalArgumentException with its own message, while the other two raise
		// NullArgumentException. The class loader, bundles, icon source and namespace check are
		// passed on unchecked.
		if(project==null) {
			throw new NullArgumentException(FacesProject.class);
		}
		if(filePath == null) {
			String msg = ResourceHandler.getString("ConfigParserImpl.ThefilePathcannotbenull");
			throw new IllegalArgumentException(msg);
		}
		if(rootEl==null) {
			throw new NullArgumentException(Element.class);
		}
		// All per-file inputs are bundled into one ConfigWrapper, which the parsers and the
		// annotater step read.
		ConfigWrapper config = new ConfigWrapper(project,classLoader,filePath,namespaceCheck,resourceBundles,imageLoader);

		return createFacesLibraryFragment(config,rootEl);
	}

	public FacesLibraryFragment createFacesLibraryFragment(ConfigWrapper config, Element rootEl) {
		// Check the parser is set
		FacesConfigParser parser = _facesConfigParser;
		if(parser==null) {
			Object[] units = new Object[] {"createFacesLibraryFragment","setFacesConfigParser"}; // $NON-NLS-1$ $NON-NLS-2$
			String msg = StringUtil.format(ResourceHandler.getLoggingString("warn.ConfigParserImpl.Themethod0isnotsupportedbecause1w.2"),units); // $NON-NLS-1$
			throw new UnsupportedOperationException(msg);
		}
		// Annotation of the library fragment happens after the parser returns, so the fragment's
		// contents have already been parsed, and any annotation done during parsing has already
		// run.
		FacesLibraryFragment r = parser.parse(config,rootEl);
		if(r!=null) {
			annotate(config, r, rootEl);
		}
		return r;
	}

	public FacesFacet createFacet(FacesDefinition defn, ConfigWrapper config, Element rendererEd) {
		// Check the parser is set
		FacetParser parser = _facetParser;
		if(parser==null) {
			Object[] units = new Object[] {"createFacet","setFacetParser"}; // $NON-NLS-1$ $NON-NLS-2$
			String msg = StringUtil.format(ResourceHandler.getLoggingString("warn.ConfigParserImpl.Themethod0isnotsupportedbecause1w.3"),units); // $NON-NLS-1$
			throw new UnsupportedOperationException(msg);
		}
		// The facet is parsed against the owning definition, which is passed through to the facet
		// parser.
		FacesFacet f = parser.parse(defn,config,rendererEd);
		if(f!=null) {
			annotate(config, f, rendererEd);
		}
		return f;
	}

	protected void setRendererParser(RendererParser rendererParser) {
		if(rendererParser==null) {
			throw new NullArgumentException(RendererParser.class);
		}
		this._rendererParser = rendererParser;
	}

	protected void setRenderKitParser(RenderKitParser renderKitParser) {
		if(renderKitParser==null) {
			throw new NullArgumentException(RenderKitParser.class);
		}
		this._renderKitParser = renderKitParser;
	}

	protected void setFacetParser(FacetParser facetParser) {
		if(facetParser==null) {
			throw new NullArgumentException(FacetParser.class);
		}
		this._facetParser = facetParser;
	}

	/**
	 * Passing null restores a fresh default handler instead of clearing it, which keeps
	 * getProblemHandler non-null for every parser.
	 */
	public void setProblemHandler(ConfigParserHandler problemHandler) {
		if(problemHandler==null) {
			problemHandler = new ConfigParserHandler();
		}
		this._problemHandler = problemHandler;
	}

	@Override
	public void addAnnotater(RegistryAnnotater annotater) {
		// Null is ignored without error. The list is created on the first non-null add. Duplicates
		// are kept, so an annotater added twice runs twice on each node.
		if(annotater==null) {
			return;
		}
		if(_annotaters==null) {
			_annotaters = new ArrayList<RegistryAnnotater>();
		}
		_annotaters.add(annotater);
	}
	
	@Override
	public boolean removeAnnotater(RegistryAnnotater annotater) {
		// Returns false when no annotater was ever added; otherwise List.remove drops only the
		// first element equal to the argument and reports whether one was found.
		if(_annotaters==null) {
			return false;
		}
		return _annotaters.remove(annotater);
	}
	
}
