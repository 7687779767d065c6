/*
 * Abstract base joining ValueBindingObjectImpl to the DocumentLoader contract; implements no
 * methods.
 */
package com.ibm.xsp.model.xml;

import com.ibm.xsp.complex.ValueBindingObjectImpl;

public abstract class AbstractDocumentLoader extends ValueBindingObjectImpl implements DocumentLoader {
    
}
