/*
 * Gives content assist access to the SSE structured model of one document. Each call borrows the
 * existing shared model for read, asks it for the model query or the DOM node at an offset, and
 * releases the read in a finally block so the model's read count stays balanced even if the lookup
 * throws.
 */
package com.ibm.designer.domino.xsp.internal.contentassist;

import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class ContextInfoModelUtil{
    
    IStructuredDocument fDocument = null;
    
    ContextInfoModelUtil( IStructuredDocument doc ){
        fDocument = doc;
    }
    
    public IStructuredDocument getDocument(){
        return fDocument;
    }
    
    public ModelQuery getModelQuery(){
        IStructuredModel model = null;
        try {
            model = StructuredModelManager.getModelManager().getExistingModelForRead( getDocument() );
            return ModelQueryUtil.getModelQuery(model);
        }
        finally {
            if(model!=null) {
                model.releaseFromRead();
            }
        }
    }
    public IDOMNode getXMLNode(int pos){
        IStructuredModel model = null;
        try {
            model = StructuredModelManager.getModelManager().getExistingModelForRead( getDocument() );
            // getIndexedRegion returns the innermost region at pos, which the cast treats as a DOM
            // node.
            return (IDOMNode)model.getIndexedRegion(pos);
        }
        finally {
            if(model!=null) {
                model.releaseFromRead();
            }
        }
    }
}
