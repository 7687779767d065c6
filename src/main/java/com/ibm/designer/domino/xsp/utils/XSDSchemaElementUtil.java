/*
 * Resolves a slash-separated path such as "view/column/@sortOrder" to a schema component. The path
 * is cut into names, and the first name is matched against the named root components of the schema
 * set. Each later name is then looked up among the components reachable from the previous match.
 * Either constructor supplies the schema set and root schema. Any step without a name match ends
 * the lookup with null.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.xsdutil.xsd.XSDConcreteComponentWrapper;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xsd.XSDComponent;
import org.eclipse.xsd.XSDNamedComponent;
import org.eclipse.xsd.XSDSchema;

/**
 * Utility to lookup schema components based on the directed XPATH style strings
 * such as "view/column/@sortOrder"
 */
public class XSDSchemaElementUtil 
{
	private XSDSchemaSet _schemaSet = null;
	private XSDSchema _schema = null;
	/**
	 * Filled on the first lookup that passes the argument checks, then reused by every later
	 * lookup on this instance.
	 */
	private XSDConcreteComponentWrapper[] _rootWrappers = null;
	
	public XSDSchemaElementUtil(XSDSchemaSet xsdSchemaSet)
	{
		_schemaSet = xsdSchemaSet;
		if (_schemaSet!=null)
		{
			_schema = _schemaSet.getRootSchema();
		}
	}
	/**
	 * With a null schema both fields stay null, so every lookup on this instance returns null.
	 */
	public XSDSchemaElementUtil(XSDSchema xsdSchema)
	{
		if (xsdSchema!=null)
		{
			_schema = xsdSchema;
			_schemaSet = new XSDSchemaSet();
			_schemaSet.addRootSchema(_schema);
		}
	}
	
	public XSDComponent getComponentBasedOnPath(String xpathpart)
	{
		if (_schema==null || xpathpart==null || xpathpart.length()<=0)
			return null;
		
		if (_rootWrappers==null) _rootWrappers = _schemaSet.getWrappedRoots();
		
		if (_rootWrappers==null)
			return null;
		
		//split to arrays
		String[] splitStuff = null;
		
		// Splitting only happens when the path holds a slash, so a bare name such as "view" yields
		// null. Both "view/" and "/view" reach the root lookup as the single name "view".
		int index = xpathpart.indexOf("/");
		if (index != -1)
		{

			ArrayList<String> collection = new ArrayList<String>();
			
			while (index != -1) 
			{
			    // Empty pieces from leading, doubled or trailing slashes are dropped, and one
			    // leading @ is stripped from each piece, so "view//column/@sortOrder" becomes
			    // view, column, sortOrder.
			    String chunk = xpathpart.substring(0, index);
			    
			    if (chunk!=null && chunk.length()>0)
			    {
				    if (chunk.startsWith("@"))
				    {
					    chunk = chunk.substring(1);
				    }
				    collection.add(chunk);
			    }
			    xpathpart = xpathpart.substring(index+1);
			    index = xpathpart.indexOf("/");
			    if (index==-1 && xpathpart.length()>0)
			    {
				    if (xpathpart.startsWith("@"))
				    {
					    xpathpart = xpathpart.substring(1);
				    }
				    collection.add(xpathpart);
			    }
			}			
			splitStuff = collection.toArray(new String[0]);
		}
		
		if (splitStuff==null || splitStuff.length<=0)
			return null;
		
		XSDConcreteComponentWrapper theWrapper = null;
		
		// The first root whose name equals the first piece wins; unnamed components are skipped.
		for (int i=0; i<_rootWrappers.length; i++)
		{
			XSDComponent comp = _rootWrappers[i].getComponent();
			if (comp!=null && comp instanceof XSDNamedComponent)
			{
				String namedComp = ((XSDNamedComponent)comp).getName();
				if (namedComp!=null && namedComp.equals(splitStuff[0]))
				{
					theWrapper = _rootWrappers[i];
					break;
				}
			}
		}
		
		if (theWrapper==null)
			return null;
		
		//if it is the last piece
		if (splitStuff.length==1)
		{
			return theWrapper.getComponent();
		}
		
		//otherwise test down
		List childrenWrappers = _schemaSet.getReachableItems(theWrapper);
		
		if (childrenWrappers==null || childrenWrappers.size()<=0)
			return null;
		
		//iterate
		String[] newSplitStuff = new String[splitStuff.length-1];
		
		for (int i=0; i<newSplitStuff.length; i++)
		{
			newSplitStuff[i] = splitStuff[i+1];
		}
		
		XSDConcreteComponentWrapper elementComp = iterateThroughChildren(newSplitStuff,childrenWrappers);
		
		if (elementComp!=null)
			return elementComp.getComponent();
		else
			return null;
	}
	
	/**
	 * Consumes one name per call: it matches splitStuff[0] among childrenWrappers and, if names
	 * remain, recurses on the rest with the items reachable from the match. It returns the
	 * wrapper, and the caller unwraps the component.
	 */
	private XSDConcreteComponentWrapper iterateThroughChildren(String[] splitStuff,List childrenWrappers)
	{
		if (splitStuff==null || splitStuff.length<=0)
			return null;
		
		String name = splitStuff[0];
		
		XSDConcreteComponentWrapper[] comps = (XSDConcreteComponentWrapper[])childrenWrappers.toArray(new XSDConcreteComponentWrapper[0]);
		if (comps==null || name==null || name.length()<=0)
			return null;
		
		XSDConcreteComponentWrapper theWrapper = null;
		
		//search--> start walking through to match with the passed in  name parameter
		for (int i=0; i<comps.length; i++)
		{
			XSDComponent comp = comps[i].getComponent();
			if (comp!=null &&  comp instanceof XSDNamedComponent)
			{
				if ( comp!=null && name.equals(((XSDNamedComponent)comp).getName()))
				{
					theWrapper = comps[i];
					break;
				}
			}
		}
		
		if (theWrapper==null)
			return null;
		

		//if it is the last piece, return the wrapper
		if (splitStuff.length==1)
		{
			return theWrapper;
		}
		
		
		//otherwise test down
		String[] newSplitStuff = new String[splitStuff.length-1];
		
		for (int i=0; i<newSplitStuff.length; i++)
		{
			newSplitStuff[i] = splitStuff[i+1];
		}
		
		return iterateThroughChildren(newSplitStuff,_schemaSet.getReachableItems(theWrapper));

	}

}
