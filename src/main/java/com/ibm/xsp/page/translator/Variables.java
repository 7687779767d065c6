/*
 * Names the local variables that the page translator reserves in generated Java methods, and
 * checks whether a candidate name clashes with them or with Java keywords. The get methods lazily
 * emit a one-time definition for a reserved variable through a MethodCreationInfo. Each first asks
 * info.getVariable for the name and only builds and registers a definition via addReserved when
 * none exists, so repeated calls within one method reuse the same variable. Some definitions
 * reference other reserved variables, so those must already be registered.
 */
package com.ibm.xsp.page.translator;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesDataProvider;
import com.ibm.xsp.component.FacesPageProvider;
import com.ibm.xsp.page.compiled.AbstractCompiledPage;
import com.ibm.xsp.page.compiled.PageErrorHandler;

import java.util.Map;

public class Variables {
    
    // The variables that are automatically created for each page
    public static final String VAR_EVALUATOR            = "evaluator";
    public static final String VAR_PARENT               = "parent";
    public static final String VAR_CONTEXT              = "context";
    public static final String VAR_ROOT                 = "root";
    public static final String VAR_AS_DATA_PROVIDER     = "asDataProvider";
    public static final String VAR_AS_PAGE_PROVIDER     = "asPageProvider";
    public static final String VAR_AS_ATTRS_OBJECT      = "asAttrsObject";
    public static final String VAR_ATTRIBUTES           = "attrs";
    public static final String VAR_APPLICATION_EX       = "applicationEx";
    /**
     * Registered as a method parameter by addComponentInfosField rather than as a local
     * definition.
     */
    public static final String VAR_INFOS                = "s_infos";
    public static final String VAR_LOCALE_STRS          = "s_localeStrs";
    public  static final String VAR_PAGE_DETAILS        = "s_pageDetails";
    public static final String VAR_CURRENT_LOCALE       = "_currentLocale";
    public static final String VAR_PAGE_INDEX           = "pageIndex";
    /**
     * getCurrentKitInRef indexes this variable as an array, emitting for example
     * RENDER_KIT_GROUP[0].
     */
    public static final String VAR_RENDER_KIT_GROUP     = "RENDER_KIT_GROUP";
    public static final String VAR_LIBRARY_VERSIONS     = "s_libraryVersions";

    // Starting string for the variable name used to hold the result of a isCurrentKitIn call
    // the variables is named currentKitIn<groupid>Group, for example: "currentKitIn0Group"
    private static final String VAR_CURRENT_KIT_PREFIX = "currentKitIn";

    /**
     * Matching is exact and case-sensitive against the constants, plus a prefix rule. Any name
     * starting with "currentKitIn" is reserved, including ones getCurrentKitInRef never builds,
     * such as "currentKitInFoo". A null name matches nothing, because equals(null) is false and
     * the prefix test is guarded, so it returns false.
     */
    public static boolean isReservedVariableName(String name) {
        if (VAR_CONTEXT.equals(name) ||
            VAR_EVALUATOR.equals(name) ||
            VAR_PARENT.equals(name) ||
            VAR_ATTRIBUTES.equals(name) ||
            VAR_RENDER_KIT_GROUP.equals(name) ||
            VAR_APPLICATION_EX.equals(name) ||
            VAR_ROOT.equals(name) ||
            VAR_AS_DATA_PROVIDER.equals(name) ||
            VAR_INFOS.equals(name) ||
            VAR_CURRENT_LOCALE.equals(name) ||
            VAR_LOCALE_STRS.equals(name) ||
            VAR_PAGE_DETAILS.equals(name) ||
            VAR_AS_PAGE_PROVIDER.equals(name) ||
            VAR_AS_ATTRS_OBJECT.equals(name) ||
            VAR_PAGE_INDEX.equals(name) ||
            VAR_LIBRARY_VERSIONS.equals(name) ||
            (name != null && name.startsWith(VAR_CURRENT_KIT_PREFIX))) {
            return true;
        }
        return false;
    }

    /**
     * Both checks return false for null or an empty string, so such names are reported as allowed.
     */
    public static boolean isAllowedVariableName(String name) {
        return !isReservedVariableName(name) && !isJavaReservedName(name);
    }

    /**
     * Comparison is case-sensitive, so "Class" or "IF" are not treated as reserved. The list
     * includes the literals true, false and null, and the unused keywords const and goto.
     */
    public static boolean isJavaReservedName(String name) {
        // Make the basic test, all language reserved words are lowercase only, such
        // as "public" etc.
        if (null == name || name.length() == 0) {
            return false;
        }
        // Dispatching on the first character limits comparisons to one small group. For example,
        // "for" only reaches the 'f' case and is compared against at most five words.
        switch (name.charAt(0)) {
        case 'a':
            if ("abstract".equals(name) ||
                "assert".equals(name)) {
                return true;
            }
            return false;
        case 'b':
            if ("boolean".equals(name) ||
                "break".equals(name) ||
                "byte".equals(name)) {
                return true;
            }
            return false;
        case 'c':
            if ("case".equals(name) ||
                "catch".equals(name) ||
                "char".equals(name) ||
                "class".equals(name) ||
                "const".equals(name) ||
                "continue".equals(name)) {
                return true;
            }
            return false;
        case 'd':
            if ("default".equals(name) ||
                "do".equals(name) ||
                "double".equals(name)) {
                return true;
            }
            return false;
        case 'e':
            if ("else".equals(name) ||
                "enum".equals(name) ||
                "extends".equals(name)) {
                return true;
            }
            return false;
        case 'f':
            if ("false".equals(name) ||
                "final".equals(name) ||
                "finally".equals(name) ||
                "float".equals(name) ||
                "for".equals(name)) {
                return true;
            }
            return false;
        case 'g':
            if ("goto".equals(name)) {
                return true;
            }
            return false;
        case 'i':
            if ("if".equals(name) ||
                "implements".equals(name) ||
                "import".equals(name) ||
                "instanceof".equals(name) ||
                "int".equals(name) ||
                "interface".equals(name)) {
                return true;
            }
            return false;
        case 'l':
            if ("long".equals(name)) {
                return true;
            }
            return false;
        case 'n':
            if ("native".equals(name) ||
                    "new".equals(name) ||
                    "null".equals(name)) {
                return true;
            }
            return false;
        case 'p':
            if ("package".equals(name) ||
                "private".equals(name) ||
                "protected".equals(name) ||
                "public".equals(name)) {
                return true;
            }
            return false;
        case 'r':
            if ("return".equals(name)) {
                return true;
            }
            return false;
        case 's':
            if ("short".equals(name) ||
                "static".equals(name) ||
                "strictfp".equals(name) ||
                "super".equals(name) ||
                "switch".equals(name) ||
                "synchronized".equals(name)) {
                return true;
            }
            return false;    
        case 't':
            if ("this".equals(name) ||
                "throw".equals(name) ||
                "throws".equals(name) ||
                "transient".equals(name) ||
                "true".equals(name) ||
                "try".equals(name)) {
                return true;
            }
            return false;
        case 'v':
            if ("void".equals(name) ||
                "volatile".equals(name)) {
                return true;
            }
            return false;
        case 'w':
            if ("while".equals(name)) {
                return true;
            }
            return false;

        }
        // Reached when the first character has no case, such as 'h', 'm', 'o', 'u', digits or
        // uppercase letters, so every such name is not reserved.
        return false;
    }

    // Returns the location references by one-time-initialized variable VAR_APPLICATION_EX
    public static ValueWrapper getApplicationExRef(MethodCreationInfo info) {
        // On the first call, a cast of context.getApplication() to ApplicationEx is registered as
        // the reserved variable's definition. Later calls return the same wrapper without emitting
        // code.
        ValueWrapper vw = info.getVariable(Variables.VAR_APPLICATION_EX);
        if (vw == null) {
            // We first need to create a java cast statement evaluating the current Application
            // to a valid ApplicationEx object... Then we store the result in a local variable
            String appExClass = info.addImport(ApplicationEx.class);
            // The context variable must already be registered, because its reference is used below
            // without a null check.
            ValueWrapper context = info.getVariable(Variables.VAR_CONTEXT);
            StringBuffer buffer = new StringBuffer();
            // With a context reference named context, the built text is "(ApplicationEx)
            // context.getApplication()", using whatever name addImport returned for the class.
            buffer.append('(').append(appExClass).append(") ").append(context.getValueRef()).append(".getApplication()");
            vw = info.addReserved(Variables.VAR_APPLICATION_EX, new ValueWrapper(buffer.toString(), ApplicationEx.class));
        }
        return vw;
    }

    // Returns the location references by one-time-initialized variable VAR_CURRENT_KIT_PREFIX group
    public static ValueWrapper getCurrentKitInRef(MethodCreationInfo info, int kitIndex, String kitId) {
        // kitIndex 0 yields "currentKitIn0Group", which isReservedVariableName rejects through the
        // prefix rule. The kitIndex alone keys the variable, so a later call with the same index
        // but a different kitId reuses the first definition.
        String currentKitName = VAR_CURRENT_KIT_PREFIX + kitIndex +"Group";
        ValueWrapper vw = info.getVariable(currentKitName);
        if (vw == null) {
            // The text accumulates in info's buffer and is read back by info.get(). For kitIndex 2
            // and kitId "x", it reads "isCurrentKitIn(RENDER_KIT_GROUP[2]); // x".
            info.a("isCurrentKitIn(").a(Variables.VAR_RENDER_KIT_GROUP).a("[");
            info.a(Integer.toString(kitIndex)).a("])").a("; // ").a(kitId);
            vw = info.addReserved(currentKitName, new ValueWrapper(info.get(), boolean.class), false);
        }
        return vw;
    }

    // Returns the location references by one-time-initialized variable VAR_ATTRIBUTES
    public static ValueWrapper getAttributesRef(MethodCreationInfo info, ValueWrapper component) {
        // The component argument is only used when the variable is first created. Later calls
        // return the existing attrs variable whatever component is passed.
        ValueWrapper attrs = info.getVariable(Variables.VAR_ATTRIBUTES);
        if (attrs == null) {
            info.a("getAttributes(").a(component.getValueRef()).a(")");
            // The wrapper records the type as a Map with String and Object type arguments.
            attrs = info.addReserved(Variables.VAR_ATTRIBUTES, new ValueWrapper(info.get(), Map.class, String.class, Object.class));
        }
        return attrs;
    }

    // Returns the location references by one-time-initialized variable VAR_AS_DATA_PROVIDER
    public static ValueWrapper getAsDataProvider(MethodCreationInfo info, UnknownComponentWrapper vw) {
        return castToReserved(info, vw, Variables.VAR_AS_DATA_PROVIDER, FacesDataProvider.class);
    }

    public static ValueWrapper getErrorHandler(MethodCreationInfo info) {
        // No variable is registered, so each call returns a fresh wrapper, and the
        // getErrorHandler() call is emitted wherever the reference is used.
        return new ValueWrapper("getErrorHandler()", PageErrorHandler.class);
    }

    /**
     * The reserved definition is a conditional cast split across two outputs. The condition half
     * becomes the registered value, and the branches are pushed as the next content line. For
     * reference comp and FacesDataProvider, the pieces read "comp instanceof FacesDataProvider ?"
     * and "(FacesDataProvider) comp : null;".
     */
    private static ValueWrapper castToReserved(MethodCreationInfo info, UnknownComponentWrapper w, String reservedName, Class<?> clazz) {
        ValueWrapper vw = info.getVariable(reservedName);
        if (vw==null) {
            // Despite its name, appExClass holds whatever name addImport returned for clazz, not
            // necessarily ApplicationEx.
            String appExClass = info.addImport(clazz);
            // Create definition for the conditional cast to the reserved variable
            StringBuffer buffer = new StringBuffer();
            buffer.append(w.getValueRef())
                    .append(" instanceof ")
                    .append(appExClass)
                    .append(" ?");
            vw = info.addReserved(reservedName, new ValueWrapper(buffer.toString(), clazz), false);
            
            // Push the rest of the definition in the content buffer
            StringBuffer content = new StringBuffer("        ");
            content.append('(').append(appExClass).append(") ");
            content.append(w.getValueRef()).append(" : null;");

            // Skipped together with addReserved when the variable already exists, so the second
            // half is never emitted twice.
            info.content(content);
        }
        return vw;
    }

    public static ValueWrapper getAsPageProvider(MethodCreationInfo info, UnknownComponentWrapper vw) {
        return castToReserved(info, vw, Variables.VAR_AS_PAGE_PROVIDER, FacesPageProvider.class);
    }
    public static ValueWrapper getAsAttrsObject(MethodCreationInfo info, UnknownComponentWrapper vw) {
        return castToReserved(info, vw, Variables.VAR_AS_ATTRS_OBJECT, FacesAttrsObject.class);
    }

    /**
     * Unlike the other reserved names, s_infos is added as a method parameter of type
     * ComponentInfo[], not defined locally.
     */
    public static void addComponentInfosField(MethodCreationInfo method) {
        method.addParameter(Variables.VAR_INFOS, AbstractCompiledPage.ComponentInfo[].class);
    }
    
}
