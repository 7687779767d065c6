/*
 * Declares, as string constants, the XML element names used in faces-config files and their
 * extension blocks, such as render-kit, renderer, attribute and facet. The parsers in this package
 * match those same names, but in the code shown here they compare against string literals with
 * identical text rather than these fields. Changing a value here therefore does not change what
 * RenderKitParserImpl or RendererParserImpl accept. Most names form families of a base element,
 * its -class, -id or -type children, and an -extension block holding further settings.
 */
package com.ibm.xsp.registry.parse;

/**
 * Every field is a static final String initialized with a literal, so it is a compile-time
 * constant that javac copies into each class reading it; callers must be recompiled after a value
 * changes.
 */
public class FileConstants {
    public static final String ALLOW_LOAD_TIME_BINDING = "allow-load-time-binding";

    public static final String ALLOW_NON_BINDING = "allow-non-binding";

    public static final String ALLOW_RUN_TIME_BINDING = "allow-run-time-binding";

    public static final String ALLOW_BINDING_SINCE = "allow-binding-since";

    public static final String ARRAY_PROPERTY = "array-property";

    /**
     * Under a renderer, RendererParserImpl turns each attribute child into a property and each
     * facet child into a facet; other children are skipped there.
     */
    public static final String ATTRIBUTE = "attribute";

    public static final String ATTRIBUTE_CLASS = "attribute-class";

    public static final String ATTRIBUTE_EXTENSION = "attribute-extension";

    public static final String ATTRIBUTE_NAME = "attribute-name";

    public static final String BASE_COMPLEX_ID = "base-complex-id";

    public static final String BASE_COMPONENT_TYPE = "base-component-type";

    public static final String BASE_CONVERTER_ID = "base-converter-id";

    public static final String BASE_VALIDATOR_ID = "base-validator-id";

    public static final String COLLECTION_PROPERTY = "collection-property";

    public static final String COMPLEX_CLASS = "complex-class";

    public static final String COMPLEX_EXTENSION = "complex-extension";

    public static final String COMPLEX_ID = "complex-id";

    public static final String COMPLEX_TYPE = "complex-type";

    public static final String COMPONENT = "component";

    public static final String COMPONENT_CLASS = "component-class";

    public static final String COMPONENT_EXTENSION = "component-extension";

    public static final String COMPONENT_FAMILY = "component-family";

    public static final String COMPONENT_TYPE = "component-type";

    public static final String COMPOSITE_COMPONENT = "composite-component";

    public static final String COMPOSITE_EXTENSION = "composite-extension";

    public static final String COMPOSITE_FILE = "composite-file";

    public static final String COMPOSITE_NAME = "composite-name";

    public static final String CONTAINER_CLASS = "container-class";

    public static final String CONVERTER = "converter";

    public static final String CONVERTER_CLASS = "converter-class";

    public static final String CONVERTER_EXTENSION = "converter-extension";

    public static final String CONVERTER_FOR_CLASS = "converter-for-class";

    public static final String CONVERTER_ID = "converter-id";

    public static final String DEFAULT_PREFIX = "default-prefix";

    public static final String DEFAULT_PROPERTY = "default-property";

    public static final String FACES_CONFIG = "faces-config";

    public static final String FACES_CONFIG_EXTENSION = "faces-config-extension";

    public static final String FACET = "facet";

    public static final String FACET_EXTENSION = "facet-extension";

    public static final String FACET_NAME = "facet-name";

    public static final String GROUP = "group";

    public static final String GROUP_EXTENSION = "group-extension";

    public static final String GROUP_TYPE = "group-type";

    public static final String GROUP_TYPE_REF = "group-type-ref";

    public static final String LOCALIZABLE = "localizable";

    public static final String MAP_PROPERTY = "map-property";

    public static final String METHOD_BINDING_PROPERTY = "method-binding-property";

    public static final String METHOD_PARAM = "method-param";

    public static final String METHOD_PARAM_CLASS = "method-param-class";

    public static final String METHOD_PARAM_NAME = "method-param-name";

    public static final String METHOD_RETURN_TYPE = "method-return-type";

    /**
     * A renderer is rejected unless namespace-uri is set either for the whole configuration or in
     * its renderer-extension block.
     */
    public static final String NAMESPACE_URI = "namespace-uri";

    /**
     * ParseUtil.getClassForName resolves the type name object, with or without a prefix before a
     * colon, to java.lang.Object.
     */
    public static final String OBJECT = "object";

    public static final String PROPERTY = "property";

    public static final String PROPERTY_ADD_METHOD = "property-add-method";

    public static final String PROPERTY_CLASS = "property-class";

    public static final String PROPERTY_EXTENSION = "property-extension";

    public static final String PROPERTY_ITEM_CLASS = "property-item-class";

    public static final String PROPERTY_NAME = "property-name";

    public static final String PROPERTY_TYPE = "property-type";

    /**
     * RenderKitParserImpl reads render-kit-id, defaulting to HTML_BASIC, and from
     * render-kit-extension collects render-kit-alias values, which need a configuration
     * namespace-uri, and base-render-kit-id values.
     */
    public static final String RENDER_KIT = "render-kit";

    public static final String RENDER_KIT_ALIAS = "render-kit-alias";

    public static final String RENDER_KIT_EXTENSION = "render-kit-extension";

    public static final String RENDER_KIT_ID = "render-kit-id";

    public static final String BASE_RENDER_KIT_ID = "base-render-kit-id";

    /**
     * RendererParserImpl requires renderer-type, component-family and renderer-class, and the
     * class must extend javax.faces.render.Renderer; default-property, namespace-uri and
     * default-prefix come from renderer-extension.
     */
    public static final String RENDERER = "renderer";

    public static final String RENDERER_CLASS = "renderer-class";

    public static final String RENDERER_EXTENSION = "renderer-extension";

    public static final String RENDERER_TYPE = "renderer-type";

    public static final String REQUIRED = "required";

    public static final String SINCE = "since";

    public static final String TAG_ATTRIBUTE = "tag-attribute";

    public static final String TAG_NAME = "tag-name";

    /**
     * ParseUtil.getClassForName maps the exact unprefixed class name valid to the primitive
     * boolean type.
     */
    public static final String VALID = "valid";

    public static final String VALIDATOR = "validator";

    public static final String VALIDATOR_CLASS = "validator-class";

    public static final String VALIDATOR_EXTENSION = "validator-extension";

    public static final String VALIDATOR_ID = "validator-id";
}
