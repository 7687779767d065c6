/*
 * Builds the child and facet components of one compiled-page element, identified by its reference
 * number, under a given parent component. Each built component is first attached to the parent's
 * children list or facet map. It is then passed to the page's initComponent together with this
 * builder, always as not disposable. Any NoSuchComponentException from the page becomes the
 * exception from createInvalidComponentNumberEx for the reference being looked up, so the error
 * names that number.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.util.TypedUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * FacesComponentBuilder implementation for compiled pages
 */
public class CompiledComponentBuilder implements FacesComponentBuilder {

	/**
	 * Context given at construction; initComponent always receives this one, not the context
	 * argument of the build methods.
	 */
	private FacesContext _context;
	private CompiledViewPage _page;
	private FacesComponentBuilder _parent;
	private UIComponent _component;
	private int _elementRef; // The reference number for the element from which we get children and facets.
	/**
	 * Shared by every buildComponent and initComponent call this builder makes.
	 */
	private PageExpressionEvaluator _evaluator;

	public CompiledComponentBuilder(FacesContext context, CompiledViewPage page, FacesComponentBuilder parent, UIComponent component, // This is the component from which we
																																																		// build the children/facets
			int elementRef, PageExpressionEvaluator evaluator) {
		_context = context;
		_page = page;
		_parent = parent;
		_component = component;
		_elementRef = elementRef;
		_evaluator = evaluator;
	}

	/**
	 * Returns the compiled page that this builder works with.
	 * 
	 * @return CompiledViewPage
	 */
	public CompiledViewPage getPage() {
		return _page;
	}

	public FacesComponentBuilder getParent() {
		return _parent;
	}

	public UIComponent getUIComponent() {
		return _component;
	}

	/**
	 * Children are always built before facets, and facets are built only when the flag is true.
	 */
	public void buildAll(FacesContext context, UIComponent parent, boolean facets) throws FacesPageException {
		buildChildren(context, parent);
		if(facets) {
			buildFacets(context, parent);
		}
	}
	
	public void buildChildren(FacesContext context, UIComponent parent) throws FacesPageException {
		int[] children;
		try {
			// Unlike the facet methods, no isNonMarkup check on the element itself guards this
			// lookup.
			children = _page.getChildrenForId(_elementRef);
		} catch (NoSuchComponentException ex) {
			throw ex.createInvalidComponentNumberEx(_elementRef);
		}

		for (int i = 0; i < children.length; i++) {
			int ref = children[i];
			UIComponent c;
			try {
				c = _page.buildComponent(ref, context, parent, _evaluator);
			} catch (NoSuchComponentException ex) {
				throw ex.createInvalidComponentNumberEx(ref);
			}
			// A null build result is skipped: nothing is added and initComponent is not called for
			// that reference.
			if (c != null) {
				// Add to parent list
				TypedUtil.getChildren(parent).add(c);

				// Runs after the add, so the component is already in the parent's children when
				// the page receives it.
				_page.initComponent(_context, this, c, ref, _evaluator, false);
			}
		}
	}

	/**
	 * Only checks and builds nothing: true just when this element is non-markup, the named facet
	 * exists (reference not -1) and the facet is non-markup too.
	 */
	@Override
	public boolean isFacetAvailable(FacesContext context, UIComponent parent, String facetId) {
		int facetRef;
		try {
			if (_page.isNonMarkup(_elementRef)) {
				facetRef = _page.getFacetForId(_elementRef, facetId);
			} else {
				return false;
			}
		} catch (NoSuchComponentException ex) {
			throw ex.createInvalidComponentNumberEx(_elementRef);
		}
		try {
			if (-1 != facetRef && _page.isNonMarkup(facetRef)) {
				return true;
			} else {
				return false;
			}
		} catch (NoSuchComponentException ex) {
			throw ex.createInvalidComponentNumberEx(facetRef);
		}
	}
	
	/**
	 * Returns true only when a facet component was built and stored under facetId; returns false
	 * for a markup element, a missing or markup facet, or a null build result.
	 */
	public boolean buildFacet(FacesContext context, UIComponent parent, String facetId) throws FacesPageException {
		int facetRef;
		try {
			if (_page.isNonMarkup(_elementRef)) {
				facetRef = _page.getFacetForId(_elementRef, facetId);
			} else {
				return false;
			}
		} catch (NoSuchComponentException ex) {
			throw ex.createInvalidComponentNumberEx(_elementRef);
		}

		UIComponent f;
		try {
			if (-1 != facetRef && _page.isNonMarkup(facetRef)) {
				f = _page.buildComponent(facetRef, context, parent, _evaluator);
			} else {
				return false;
			}
		} catch (NoSuchComponentException ex) {
			throw ex.createInvalidComponentNumberEx(facetRef);
		}
		if (f != null) {
			TypedUtil.getFacets(parent).put(facetId, f);

			// The facet we make is not disposable.
			_page.initComponent(_context, this, f, facetRef, _evaluator, false);
			
			return true;
		}
		return false;
	}
	
	public void buildFacets(FacesContext context, UIComponent parent) throws FacesPageException {
		String[] facetNames;
		try {
			if (_page.isNonMarkup(_elementRef)) {
				facetNames = _page.getFacetsForId(_elementRef);
			} else {
				return;
			}
		} catch (NoSuchComponentException ex) {
			throw ex.createInvalidComponentNumberEx(_elementRef);
		}
		for (int i = 0; i < facetNames.length; i++) {
			String facetId = facetNames[i];
			int facetRef;
			try {
				facetRef = _page.getFacetForId(_elementRef, facetId);
			} catch (NoSuchComponentException ex) {
				throw ex.createInvalidComponentNumberEx(_elementRef);
			}

			UIComponent f;
			try {
				if (-1 != facetRef && _page.isNonMarkup(facetRef)) {
					f = _page.buildComponent(facetRef, context, parent, _evaluator);
				} else {
					// Skips only this facet; the remaining names are still processed.
					continue;
				}
			} catch (NoSuchComponentException ex) {
				throw ex.createInvalidComponentNumberEx(facetRef);
			}

			if (f != null) {
				TypedUtil.getFacets(parent).put(facetId, f);

				// The facet we make is not disposable.
				_page.initComponent(_context, this, f, facetRef, _evaluator, false);
			}
		}
	}

}
