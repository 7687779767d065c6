/*
 * Generates Java source for translatable page text. Each string is registered under its source
 * reference ID in the class's locale-string cache, and the generated code reads it back through an
 * index into a _currentLocale array. generateLocaleVariable and AssembleMarkupText call
 * addLocalizedString, which either returns an existing index or creates one and writes one array
 * entry per locale properties file into the cacher method. A result of -1 tells callers to emit
 * the plain value instead. Missing or mismatched translations are reported to the translator's
 * error handler and replaced by pseudoTranslate output.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.translator.CompiledPageTemplate;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.PhysicalPage;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

import java.util.MissingResourceException;

public class AssembleLocalizedItem {

    public static ValueWrapper generateLocaleVariable(Translator translator, MethodCreationInfo method,
            FacesInstance parent, FacesSimpleProperty simpleProperty, FacesPrimitiveInstance property) {
        // Only generic or string-typed properties may be localized; any other simple type is
        // rejected before any source is generated.
        int type = simpleProperty.getType();
        // 9 is the string type
        if (!FacesSimpleTypes.isGeneric(type) && 9 != type) {
            throw new IllegalArgumentException( ResourceHandler.getString("AssembleLocalizedItem.Onlygenericsandstringscanbelocali")); //$NON-NLS-1$
        }
        
        // Try to get an index
        int li = AssembleLocalizedItem.addLocalizedString(translator, property.getSourceReferenceId(), true,property.getValue());
        // The true flag passed above reuses the slot already assigned to the same reference ID, so
        // a repeated property shares one entry. For slot 4 the generated expression is
        // _currentLocale[4], typed as String.
        if(-1!=li) {
            String var = "_currentLocale["+li+"]"; // $NON-NLS-1$
            return new ValueWrapper(var,String.class);
        } else {
            // Reached when there is no reference ID or the page has no locale-string cacher; the
            // value is then generated as an ordinary primitive.
            return AssemblePrimitiveObject.generateUnLocalizedPrimitive(translator, method, simpleProperty, property);    
        }
    }

    /**
     * Adds a localized string, and returns its index
     * @param translator
     * @param refId
     * @param useExisting
     * @param text
     */
    public static int addLocalizedString(Translator translator, String refId, boolean useExisting, String text) {
        // Nothing to do if there's no ref ID
        if(null==refId) {
            return -1;
        }
        CompiledPageTemplate classBuilder = translator.getCurrentClass();
        PhysicalPage page = translator.getCurrentPhysical();
        MethodCreationInfo cacher = classBuilder.getLocaleStringsCacher(page);
        // Pages without a locale-string cacher cannot hold localized strings, so the caller must
        // fall back to literal output.
        if(null==cacher) {
            return -1;
        }
        
        // The key is always the ref ID
        String key = refId;
        
        // If this is reusable, get the key
        if(useExisting) {
            int existingKeyIndex = classBuilder.getExistingLocaleKeyIndex(key);
            if(-1!=existingKeyIndex) {
                return existingKeyIndex;
            }
        }

        // Get the index of this new key
        int keyIndex = classBuilder.createLocaleKeyIndex(key);
        
        // See if the actual text exists from the end page    
        int indent = 2+keyIndex;
        
        // Insert for all of the locales
        String withErrors;
        boolean translated;
        boolean foundInEnd = false;
        String valueInEnd=null;
        int endPage = page.getLocalePropertiesIndex();
        // foundInEnd records whether the page's locale properties file has the key, and translated
        // records whether that value equals the current text. Both drive the per-locale reporting
        // below, and a missing file counts as not translated.
        if(-1!=endPage) {
            try {
                valueInEnd = page.getPropertyValue(endPage,key);
                foundInEnd = true;
                translated = valueInEnd.equals(text);
            } catch(MissingResourceException e) {
                translated = false;
            }
        } else {
            translated = false;
        }
        // One entry line is inserted into the cacher for each properties file. The insert position
        // starts at 2+keyIndex and advances by 3+keyIndex per file, so for keyIndex 1 the
        // positions are 3, 7, 11 and so on.
        int count = page.getPropertiesCount();
        for(int i=0; i<count; i++) {
            withErrors = key;
            boolean missing = false;
            String values = null;
            try {
                values = page.getPropertyValue(i,key);
            } catch(MissingResourceException e) {
                missing = true;
            }
            // A locale gets pseudo text when its own file lacks the key, or when the reference
            // file has the key with a different value. The four handler branches split these cases
            // by whether the key was missing here and whether the reference file has it and
            // matches.
            if(missing || (foundInEnd && !translated)) {
                String localeName = page.getPropertiesLocaleName(i);
                if(!missing && foundInEnd && !translated) {
                    translator.getErrorHandler().handleTranslationOfWrongText(
                        translator.getCurrentLogical(),
                        translator.getCurrentPhysical(),
                        localeName, key);
                } else if(missing && !foundInEnd) {
                    translator.getErrorHandler().handleMissingNewResource(
                        translator.getCurrentLogical(),
                        translator.getCurrentPhysical(),
                        localeName, key);
                } else if(missing && !translated) {
                    translator.getErrorHandler().handleMissingChangedResource(
                        translator.getCurrentLogical(),
                        translator.getCurrentPhysical(),
                        localeName, key);
                } else if(missing && translated) {
                    translator.getErrorHandler().handleMissingResource(
                        translator.getCurrentLogical(),
                        translator.getCurrentPhysical(),
                        localeName, key);
                }
                // The key in the trailing comment is marked with [|], and the value becomes, for
                // example, [de| Hello ] for locale de and text Hello.
                withErrors = "[|] "+key; //$NON-NLS-1$
                values = pseudoTranslate(localeName, text);
            }
            // Builds one entry such as "Hi", // 0 title from the Java literal, the slot index and
            // the key, then inserts the accumulated text at the current position.
            cacher
            .a(JavaUtil.toJavaString(values)).a(", // "); //$NON-NLS-1$
            cacher.a(Integer.toString(keyIndex)).a(" ").a(withErrors);
            // Insert the line
            cacher.insert(indent,' ', cacher.get());

            // Interpolate the final index
            indent += 3 + keyIndex; // <string array entry>, // <index> <key>(n-1) [(n-1)]
        }
        // The new slot index, which callers turn into a _currentLocale[index] reference.
        return keyIndex;
    }

    /**
     * Wraps text in brackets with the locale name so untranslated strings stand out; StringBuilder
     * appends a null argument as the word null.
     */
    public static String pseudoTranslate(String localeName, String text) {
        StringBuilder b = new StringBuilder();
        b.append('[');
        b.append(localeName);
        b.append("| ");
        b.append(text);
        b.append(" ]");
        return b.toString();
    }
}
