package com.ibm.xsp.page.compiled;

import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.page.FacesPageException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Interface that describes a compiled page that contains information to both build the view and perform the EL evaluation.
 * <p>
 * Pages are hierarchical structures of UIComponent's. The compiled form allows for dynamic construction of these component trees, builds the nodes only when they are requested. Successive calls will construct newly built component trees. FacesComponentBuilder builds components for non-markup sections of the page. For example, it
 * builds the children and/or facet of a component but does not add it to its parent nor does it attach to said object it is building the facet for. Calls to the CompiledViewPage will actually construct the non-markup nodes for the page and will add the UIComponent to the component tree. The return type is
 * a standard javax.faces.UIComponent in this case.
 * </p>
 */
public interface CompiledViewPage extends CompiledPage {

	public String getSourcePageName();
	
	/**
	 * The integer references used by the methods below are the ones returned by getChildrenForId
	 * and getFacetForId. An unknown reference raises NoSuchComponentException, which
	 * CompiledComponentBuilder turns into an error naming that reference.
	 */
	public int getComponentForId(String id) throws NoSuchComponentException;

	/**
	 * Based on the faces compile id passed builds the corresponding UIComponent and sets its parent.
	 * 
	 * @param facesId
	 *            int
	 * @param facesContext
	 *            FacesContext
	 * @param parentComponent
	 *            The parent UIComponent
	 * @param evaluator
	 *            PageExpressionEvaluator
	 * @return UIComponent
	 * @throws NoSuchComponentException
	 *             if facesId is not recognized
	 */
	public UIComponent buildComponent(int facesId, FacesContext facesContext, UIComponent parentComponent, PageExpressionEvaluator evaluator) throws NoSuchComponentException;

	/**
	 * Creates a UIComponent from the specified id but does not call any position extensions and does not assign bindings to the components.
	 * 
	 * @param facesId
	 * @param parentComponent
	 *            The parent UIComponent
	 * @param facesContext
	 * @param evaluator
	 * @return The UIComponent that was created
	 */
	public UIComponent createComponent(int facesId, FacesContext facesContext, UIComponent parentComponent, PageExpressionEvaluator evaluator) throws NoSuchComponentException;

	/**
	 * Indicates whether or not the given compile ID represents a node is a markup on non-markup.
	 * 
	 * @param facesId
	 *            int
	 * @return boolean true if non-markup, false if markup
	 * @throws NoSuchComponentException
	 *             if facesId is not recognized
	 */
	public boolean isNonMarkup(int facesId) throws NoSuchComponentException;

	/**
	 * Gets an array of Compile ID that describes the child components of the parent.
	 * 
	 * @param facesId
	 *            int
	 * @return int[]
	 * @throws NoSuchComponentException
	 *             if facesId is not recognized
	 */
	public int[] getChildrenForId(int facesId) throws NoSuchComponentException;

	/**
	 * Gets the facet names.
	 * 
	 * @param facesId
	 *            int
	 * @return String[]
	 * @throws NoSuchComponentException
	 *             if facesId is not recognized
	 */
	public String[] getFacetsForId(int facesId) throws NoSuchComponentException;

	/**
	 * Gets the compile ID for facet of facesId.
	 * 
	 * @param facesId
	 *            int compile ID of component that parents facet
	 * @param name
	 *            String name of facet
	 * @return int Compile ID of facet or -1 if no facet with that name (or a copy of that name) exists.
	 */
	public int getFacetForId(int facesId, String name) throws NoSuchComponentException;

	/**
	 * Used to register a UIComponent, made up from a compileID.
	 * 
	 * @param context
	 *            The FacesContext of this session.
	 * @param builder
	 *            The builder that creates this component
	 * @param component
	 *            The component that needs to be registered.
	 * @param facesId
	 *            The Compile ID assigned to the markup for this component.
	 * @param evaluator
	 *            The expression evaluator for this component.
	 * @param disposable
	 *            Whether or not this component is disposable.
	 */
	public void initComponent(FacesContext context, FacesComponentBuilder builder, UIComponent component, int facesId, PageExpressionEvaluator evaluator, boolean disposable) throws FacesPageException;

}
