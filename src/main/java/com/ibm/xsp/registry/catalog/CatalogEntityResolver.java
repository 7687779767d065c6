package com.ibm.xsp.registry.catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * The Class CatalogEntityResolver is an implementation of the {@link 
 * org.xml.sax.EntityResolver} interface that tries a List of delegates
 * in the order they were added and returns the first non-null result.
 */
public class CatalogEntityResolver implements EntityResolver {
    /**
     * Delegates are kept in insertion order, and that order decides which resolver answers when
     * several could resolve the same entity.
     */
    private List _delegates = new ArrayList(3);

    /**
     * Adds the given delegate to the end of the List of delegates.
     * 
     * @param delegate the delegate to add
     */
    public void addDelegateResolver(EntityResolver delegate) {
        // No null or duplicate check is made, so adding the same delegate twice makes it be asked
        // twice.
        _delegates.add(delegate);
    }
    
    /**
     * Removes the given delegate from the List of delegates if the delegate
     * exists in the List. If it does not exist, it is a no-op.
     * 
     * @param delegate the delegate to remove
     * @return true if the delegate was removed
     */
    public boolean removeDelegateResolver(EntityResolver delegate) {
        // List.remove drops only the first delegate equal to the argument, so a delegate added
        // twice stays once.
        return _delegates.remove(delegate);
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        Iterator it = _delegates.iterator();
        
        // The first non-null InputSource wins and later delegates are not asked. An exception from
        // any delegate ends the search and propagates.
        while(it.hasNext()) {    
            EntityResolver delegate = (EntityResolver) it.next();
            InputSource inputSource = delegate.resolveEntity(publicId, systemId);
            if(inputSource!=null) {
                return inputSource;
            }
        }
        // Null tells the SAX parser to open the system id itself.
        return null;
    }

    /**
     * Returns a new CatalogEntityResolver that has the same List of delegate
     * EntityResolvers. The List of delegates of the returned CatalogEntityResolver
     * can be modified independently of the List of delegates in this
     * CatalogEntityResolver.
     * 
     * @return a new CatalogEntityResolver with the same List of delegates
     */
    public CatalogEntityResolver copy() {
        CatalogEntityResolver copy = new CatalogEntityResolver();
        // The list is new but the delegate objects are shared with this resolver.
        for(int i=0;i<_delegates.size();i++) {
            copy.addDelegateResolver((EntityResolver) _delegates.get(i));    
        }
        return copy;
    }
}
