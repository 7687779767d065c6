package com.ibm.designer.domino.xsp.event.handlers;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.actions.XSPDeleteAction;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.commands.InsertCharacterFixSpacesCommand;
import com.ibm.designer.domino.xsp.commands.InsertEntityReferenceCommand;
import com.ibm.designer.domino.xsp.commands.InsertTextNodeCommand;
import com.ibm.designer.domino.xsp.commands.JoinParagraphsCommand;
import com.ibm.designer.domino.xsp.commands.NonStyledResizeCommand;
import com.ibm.designer.domino.xsp.commands.SelectCellCommand;
import com.ibm.designer.domino.xsp.commands.SplitParagraphCommand;
import com.ibm.designer.domino.xsp.commands.TableModelUtils;
import com.ibm.designer.domino.xsp.commands.XFacesResizeCommand;
import com.ibm.designer.domino.xsp.commands.XSPDeleteCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.editpart.FacetEditPart;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.editor.commands.InsertCharRequest;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.internal.Messages;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.viewer.ViewerUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

/**
 * Key handler for the visual page editor. A handler from the registry gets the first try at a
 * single selected part. If it returns no command, the built-in handling for resize, delete, tab,
 * enter and typed characters runs. Keys that produce no command fall through to caret navigation
 * in the superclass.
 */
public class  XFacesKeyHandler extends XSPKeyNavigationHandler {

	private XVEGraphicalViewerImpl viewer;

	/**
	 * Constructor for KeyHandler.
	 */
	public XFacesKeyHandler(XVEGraphicalViewerImpl viewer) {
		super(viewer);
		// The viewer is kept in a field and used later for inserts and the edit domain, so a null
		// viewer is rejected at construction.
		if (viewer == null)
			throw new NullPointerException();

		this.viewer = viewer;
	}

	/**
	 * Builds a resize command for one part, or returns null when the control has no properties, is
	 * not resizable, or cannot grow along the requested axis.
	 */
	private XFacesResizeCommand getResizeCommand(EditPart selectedEditPart,
			int direction, int x, int y) {

		ChangeBoundsRequest request = new ChangeBoundsRequest();
		request.setResizeDirection(direction);
		request.setEditParts(selectedEditPart);
		request.setSizeDelta(new Dimension(x,y));

		XPagesKey key = XFacesKeyUtil.getKeyForEditPart(selectedEditPart);
		if(key != null) {
			ControlProperties controlProperties = XFacesControlPropertiesRegistry.getInstance().getControlProperties(
					key);
			if(controlProperties != null) {
			
				// A control without a width may only be resized north or south, so any other
				// direction is refused.
				if(!controlProperties.hasWidth() && (direction != PositionConstants.NORTH) && (direction != PositionConstants.SOUTH)) {
					return null;
				}
				
				// A control without a height may only be resized west or east.
				if(!controlProperties.hasHeight() && (direction != PositionConstants.WEST) && (direction != PositionConstants.EAST)) {
					return null;
				}
				
				if(controlProperties.isResizable()) {
					// Controls that size through a style attribute get the styled resize command,
					// and all others get the non-styled one.
					if(controlProperties.usesStyleTagForHeightAndWidth()) {
						return new XFacesResizeCommand(request);
					} else {
						return new NonStyledResizeCommand(request);
					}
				}
			}			
		}
		return null;

	}

	private List getSelectedEditParts() {
		List selectedEditParts = getSelectionMediator().getEditPartList();
		return selectedEditParts;
	}

	/**
	 * Called when a key is pressed.
	 * 
	 * @param event
	 *            - The event which contains the pressed key.
	 */
	@Override
	public boolean keyPressed(KeyEvent event) {
		Command command = null;
		boolean handled;

		List selectedEditParts = getSelectedEditParts();

		// only try to route this event if there is one selected edit part.  
		if(selectedEditParts != null) {
			// Custom handlers are looked up by the key of the part, and only when exactly one part
			// is selected.
			if(selectedEditParts.size() == 1) {
				
				EditPart selectedEditPart = (EditPart)selectedEditParts.iterator().next();
				
                XPagesKey key = XFacesKeyUtil.getKeyForEditPart(selectedEditPart);
                
                XSPKeyHandlerFactory factory = XSPKeyHandlerFactoryRegistry.getInstance().getKeyHandlerFactory(key);
                
                if(factory != null) {
                	XSPKeyHandler keyHandler = factory.createKeyHandler(selectedEditPart);
                	
                	if(keyHandler != null) {
                		command = keyHandler.handleKeyInput(this.getSelectionMediator(), event);
                	}
                }
                
			}
		}

		// no custom key handler produced a command -- use the default handling
		if(command == null) {
			// check for resize -- alt together with ctrl or shift and an arrow key resizes the selection
			
			if((event.stateMask & SWT.ALT) != 0 && ((event.stateMask & SWT.CONTROL) != 0 || (event.stateMask & SWT.SHIFT) != 0)){
				// Alt+Ctrl+arrow resizes by 1 and Alt+Shift+arrow by 10. For example,
				// Alt+Shift+Left gives dx = -10 and direction WEST.
				if(selectedEditParts != null && !selectedEditParts.isEmpty()) {
					
					int amount = 1;
					if((event.stateMask & SWT.SHIFT) != 0) {
						amount = 10;
					}
					
					// 2 means no resize direction was chosen
		            int direction = 2;
		            int dx = 0, dy = 0;
		            switch (event.keyCode) {
		                case SWT.ARROW_UP:
		                	dy = -1 * amount;
		                	direction = PositionConstants.NORTH;
		                	break;
		                case SWT.ARROW_DOWN:
		                	dy = amount;
		                	direction = PositionConstants.SOUTH;
		                    break;
		                case SWT.ARROW_LEFT:
		                	dx = -1 * amount;
		                	direction = PositionConstants.WEST;
		                	break;
		                case SWT.ARROW_RIGHT:
		                	dx = amount;
		                	direction = PositionConstants.EAST;
		                	break;
		                default:
		                    break;
		            }

		            
		            // Every selected part gets a resize in the same direction. Parts that cannot
		            // resize add null to the compound command.
		            if(direction != 2) {
		            	
		            	command = new CompoundCommand();
		    			Iterator selectedEditPartsIter = selectedEditParts.iterator();
		    			
		    			while(selectedEditPartsIter.hasNext()) {
		    				EditPart selectedEditPart = (EditPart)selectedEditPartsIter.next();
		    				((CompoundCommand)command).add(getResizeCommand(selectedEditPart, direction, dx, dy));
		    			}
		            }
		        }
				
			}
			
			
			
			
			switch (event.character) {
			case SWT.DEL:
			case SWT.BS: {
				
	            NodeList selectedNodeList = getSelectionMediator().getNodeList(); 
	            // When the selection is made of table cells, the cell delete action runs instead
	            // of a character delete.
	            if (selectedNodeList != null && TableModelUtils.isTableCells(selectedNodeList)) {
	            	command = (new XSPDeleteAction()).createCommand(); 
	                break; 
	            }
				
				// paragraph joining
				Range paragraphRange = shouldJoinParagraphs(event.character != SWT.BS);
				if(paragraphRange == null) {

					// no paragraph join -- do a plain delete
					if (event.character == SWT.DEL) {
						// doit is cleared so the native widget does not also delete the character.
						event.doit = false;
						InsertCharRequest request = new InsertCharRequest(
								this.getViewer(), SWT.DEL);
						command = new XSPDeleteCommand(Messages._UI_MENU_DLETE,
								request, this.getViewer());
					} else {
						event.doit = false;
						InsertCharRequest request = new InsertCharRequest(
								this.getViewer(), SWT.BS);
						command = new XSPDeleteCommand(Messages._UI_MENU_DLETE,
								request, this.getViewer());
					}
				} else if(paragraphRange != null) {
					event.doit = false;
					command = new JoinParagraphsCommand(ResourceHandler.getString("XFacesKeyHandler.JoinParagraphs"), (Element)paragraphRange.getStartContainer(), paragraphRange.getStartOffset(), (Element)paragraphRange.getEndContainer(), paragraphRange.getEndOffset()); //$NON-NLS-1$
				}
				break;
			}

			case '\t': {   

                XMLSelectionMediator mediator = getSelectionMediator();
                Node focusedNode = null;
                
                // A single selected node is either a node list with 1 element
                // or the focused node when the range is collapsed.

                // Checking to see if selection is on a single node...
                Range range = mediator.getRange();
                if (range == null) {
                    NodeList nodeList = mediator.getNodeList();
                    if ((nodeList != null) && (nodeList.getLength() == 1))
                    {
                        focusedNode = nodeList.item(0);
                    }
                } else if (range.getCollapsed()) focusedNode = mediator.getFocusedNode();
               
                // If we have a single, navigate to the next or previous sibling cell.
                if (focusedNode != null)
                {
                    // The focused node may sit inside a cell, so the search climbs to the nearest
                    // enclosing td. The td's grandparent is taken as the table element.
                    if (!FormModelUtil.isXFacesNodeNamed(focusedNode, "td"))
                    {
                        focusedNode = FormModelUtil.getContainer(focusedNode, FormModelUtil.getNamespaceUri(), "td");
                    }
                    if (focusedNode != null)
                    {
                        // This assumes td, then row, then table.
                        Node tableElement = focusedNode.getParentNode().getParentNode();
                        EditPart tableEditPart = (EditPart)getViewer().getEditPartRegistry().get(tableElement);
                        if ((event.stateMask & SWT.SHIFT) != 0)
                        {
                            // shift-tab navigates to the previous cell
                            command = new SelectCellCommand (ResourceHandler.getString("XFacesKeyHandler.Navigatetopreviouscell"), tableElement, tableEditPart, focusedNode, false);
                        }
                        else
                        {
                            command = new SelectCellCommand (ResourceHandler.getString("XFacesKeyHandler.Navigatetonextcell"), tableElement, tableEditPart, focusedNode, true);
                        }
                    }
                }
				break;
			}
				
			case '\r': {
				
				// Shift+Enter and plain Enter both split the paragraph and differ only in the
				// boolean flag.
				if((event.stateMask & SWT.SHIFT) != 0) {
					command = new SplitParagraphCommand(ResourceHandler.getString("XFacesKeyHandler.SplitParagraph"), true); //$NON-NLS-1$
				} else {
					command = new SplitParagraphCommand(ResourceHandler.getString("XFacesKeyHandler.SplitParagraph"), false);
				}
				
				break;
			}
			
			default: {
				
				// Handle the event ourselves only if it's a visible character (text, spaces, etc.)
				
				if(Character.isLetterOrDigit(event.character) || Character.isSpaceChar(event.character) || (Character.isWhitespace(event.character) && event.character != 13) || Character.getType(event.character) != 15) {
					
					Document document = null;
                    
                    EditPart docEditPart = getViewer().getActiveDocumentEditPart();
                    
                    if(docEditPart!=null) {
                        Node node = ViewerUtil.getNode(docEditPart);
                        // The document is taken from the active document part. Any node other than
                        // the document itself supplies its owner document.
                        if (node instanceof DocumentImpl) {
                            document = (DocumentImpl) node;
                        } else {
                            document = node.getOwnerDocument();
                        }
                    }

					XMLSelectionMediator mediator = getSelectionMediator();

					
					// Let range have ultimate determination to see if we should be working.
					Range range = mediator.getRange();
					if (range != null)
					{
						// We now want to take the possibility that the character needs to be
						// inserted into a styled text node.
						
						boolean callbackFriendly = FormModelUtil.isCallbackControl(mediator.getFocusedNode());
						boolean generalContainer = FormModelUtil.canContainFacets(mediator.getFocusedNode());
						// Inside callback controls or facet containers, the typed character is
						// wrapped as a new node rather than typed into existing text.
						if (callbackFriendly || generalContainer)
						{
							// Create a styled text node instead.
							Element focusedNode = (Element)mediator.getFocusedNode();
							if (document == null)
								document = focusedNode.getOwnerDocument();
							
							Node node = null;
							// When the focus is a facet part, the new styled text is tagged with
							// that facet's name so it lands in the same facet.
							if (mediator.getFocusedEditPart() instanceof FacetEditPart)
							{
								String facetName = ((FacetEditPart)mediator.getFocusedEditPart()).getFacetLocationAttributeValue();
								node = ParagraphUtil.createStyledText(focusedNode.getOwnerDocument(), Character.toString(event.character));
								FacetUtil.setFacetKey(node, facetName);
							}
							else if (FacetUtil.hasFacetName(focusedNode))
							{
								node = ParagraphUtil.createStyledText(document, Character.toString(event.character));
							}
							else
							{
								node = focusedNode.getOwnerDocument().createTextNode(Character.toString(event.character));
							}
							command = new InsertTextNodeCommand(ResourceHandler.getString("XFacesKeyHandler.InsertText"), node, viewer, true); //$NON-NLS-1$
							event.doit = false;
						}
						else if (Character.isSpaceChar(event.character))
						{
							// Insert a non-breaking space entity instead of a plain blank.
							command = new InsertEntityReferenceCommand(ResourceHandler.getString("XFacesKeyHandler.Insertnonbreakingspace"), 
									"&#160;"); //$NON-NLS-1$
							event.doit = false;
						}
						else {
							// do we need to fix spaces
							// if direct text node ends with &#160; and the previous node does not, then
							// fix it
							if(!Character.isSpaceChar(event.character)) {
								
								Node parent = range.getEndContainer();
								// The raw source is used instead of the node value because the
								// entity only appears as &#160; in the source.
								if(parent.getNodeType() == IDOMNode.TEXT_NODE) {
									String parentValue = ((IDOMNode)parent).getValueSource();
									if(StringUtil.isNotEmpty(parentValue) && parentValue.trim().endsWith("&#160;")) {
										// check to see if this is the only content for a styled text node, if so it's ok, if not 
										// that means there is something else around so let's fix the spaces.
										int lastEntityIndex = parentValue.lastIndexOf("&#160;");
										// The last entity is replaced by a plain space. For
										// example, "ab&#160;" gives "ab ", which is non-blank, so
										// the spaces are fixed.
										String subNodeValue = parentValue.substring(0, lastEntityIndex)+" ";
										if(StringUtil.isNotEmpty(subNodeValue.trim())) {
												// need to fix spaces.
											command = new InsertCharacterFixSpacesCommand(ResourceHandler.getString("XFacesKeyHandler.InsertCharacter"), 
														parent, subNodeValue, event.character); //$NON-NLS-1$
										} else {
											// now we need to check the previous node to see if we also have a &#160; and we'll ask the same question.  If we have 
											// something we know we're ok - so continue.  If we do not have something then fix the nodes
											Node previousNode = parent.getPreviousSibling();
											if(previousNode != null && previousNode.getNodeType() == IDOMNode.TEXT_NODE) {
												String previousValue = ((IDOMNode)previousNode).getValueSource();
												if(StringUtil.isNotEmpty(previousValue) && previousValue.endsWith("&#160;")) {
													
													// the previous text already ends with a non-breaking space -- nothing to fix
													
												} else {
													command = new InsertCharacterFixSpacesCommand(ResourceHandler.getString("XFacesKeyHandler.InsertCharacter.1"), 
															parent, subNodeValue, event.character);
												}
											} else {
												command = new InsertCharacterFixSpacesCommand(ResourceHandler.getString("XFacesKeyHandler.InsertCharacter.2"), 
														parent, subNodeValue, event.character);
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			}
			}
		}
		
        if (command != null) {
        	if(command instanceof DefaultCommand) {
        		// Commands of this type need the designer project before they run.
        		DesignerProject designerProject = (DesignerProject)EditorUtils.getDesignerProject(getViewer());
        		((DefaultCommand)command).setDesignerProject(designerProject);
        	}
        	
			EditDomain editDomain = viewer.getEditDomain();
			// With no edit domain or command stack, the command is dropped but the key still
			// counts as handled.
			if(editDomain == null)
				return true;
			CommandStack stack = editDomain.getCommandStack();
			if(stack == null)
				return true;
			stack.execute(command);
	        
			return true;
        }

		handled = super.keyPressed(event);
		return handled;
	}

	/**
	 * Returns the range spanning two adjacent paragraphs to join, or null. The caret must be
	 * collapsed, and only whitespace may lie between it and the paragraph edge in the search
	 * direction.
	 */
	private Range shouldJoinParagraphs(boolean forward) 
	{
        XMLSelectionMediator mediator = getSelectionMediator();
        Range range = mediator.getRange();
        if (range == null)
        {
            return null;
        }

        // The range is cloned so the live selection is never changed.
        Range paragraphRange = range.cloneRange();
        
        // must start as a caret range...
        if(range.getCollapsed() && range.getEndContainer() != null)
        {
        	Node currentNode = forward ? range.getStartContainer() : range.getEndContainer();
        	int currentOffset = forward ? range.getStartOffset() : range.getEndOffset();
        	
        	while(currentNode != null)
        	{
        		int maxOffset = 0;
        		if(forward)
        		{
        			// When moving forward, maxOffset is the child count, or the offset if
        			// that is larger. Reaching it means the caret is at the right edge of the
        			// node.
        			maxOffset = Math.max(currentOffset, currentNode.getChildNodes().getLength());
        		}
        		
        		if(ParagraphUtil.isParagraph(currentNode))
        		{
        			break;
        		}
        		else if(ParagraphUtil.isParagraphContainer(currentNode))
        		{
        			// if we are at the edge, this can't be a paragraph join
        			if(currentOffset == maxOffset)
        			{
        				return null;
        			}
        			else
        			{
        				if(forward)
        				{
        					// if the next sibling is a paragraph, we have a valid paragraph join
        					Node sibling = currentNode.getChildNodes().item(currentOffset);
        					// Inside a paragraph container, the join only succeeds when the node
        					// right next to the caret is itself a paragraph.
        					if(ParagraphUtil.isParagraph(sibling))
        					{
        						paragraphRange.setStart(currentNode, currentOffset);
        						paragraphRange.setEnd(sibling, 0);
        						return paragraphRange;
        					}
        					// if the current node is a paragraph container -- and there are other
        					// non-paragraphs up and to the right, we can't allow the join
        					else
        					{
        						return null;
        					}
        				}
        				else
        				{
        					// if the previous sibling is a paragraph, we have a valid paragraph join
        					Node sibling = FormModelUtil.getPreviousChild(currentNode, currentOffset);
        					if(ParagraphUtil.isParagraph(sibling))
        					{
        						paragraphRange.setStart(sibling, sibling.getChildNodes().getLength());
        						paragraphRange.setEnd(currentNode, currentOffset);
        						return paragraphRange;
        					}
        					// if the current node is a paragraph container -- and there are other
        					// non-paragraphs up and to the left, we can't allow the join
        					else
        					{
        						return null;
        					}
        				}
        			}
        		}
        		else if(currentNode.getNodeType() == Node.TEXT_NODE)
        		{
        			String text = ((Text)currentNode).getNodeValue();
        			// forward checks the text after the caret, and backward checks the text before
        			// it. Any non-whitespace text there means the caret is not at an edge.
        			String leftText = forward ? text.substring(currentOffset, text.length()) : text.substring(0, currentOffset);
        			
        			if(leftText.length() > 0 && !FormModelUtil.isWhitespace(leftText))
        			{
        				return null;
        			}
        			//else continue
        		}
        		else if(currentOffset == maxOffset)
        		{
        			// this indicates that we are on a boundary point (end of a value node) -- continue
        		}
        		else
        		{
        			return null;
        		}
				// if we got here, we are still within a mixed paragraph -- so continue...
				
				currentOffset = DOMUtil.getOffsetInParent(currentNode);
				if(forward) currentOffset++;
				currentNode = currentNode.getParentNode();
        		
        		
        	}

        	if(currentNode != null)
        	{
        		// if we are searching forward, we must be at the end of the current node
        		// if we are searching backwards, we must be at the beginning of the current node
        		int edge = forward ? currentNode.getChildNodes().getLength() : 0;
				// The caret must sit at the very end, or very start when moving backward, of the
				// paragraph found.
				if(currentOffset != edge)
				{
					return null;
				}
        		
        		// get the next or previous sibling
        		Node testNode = forward ? FormModelUtil.getNextSibling(currentNode) : FormModelUtil.getPreviousSibling(currentNode);
        		if(testNode != null)
        		{
        			if(forward)
        			{
	        			// set the start of the paragraph range to the end of the current paragraph
	        			paragraphRange.setStart(currentNode, currentNode.getChildNodes().getLength());
	        			
	        			// set the end of the paragraph range to, if this is a paragraph, the beginning
	        			// of the paragraph. Otherwise set this to the text node offset
	        			if(ParagraphUtil.isParagraph(testNode))
	        			{
	        				paragraphRange.setEnd(testNode, 0);
	        			}
	        			else
	        			{
	        				Node parent = testNode.getParentNode();
	        				paragraphRange.setEnd(parent, DOMUtil.getOffsetInParent(testNode));
	        			}
        			}
        			else
        			{
        				if(ParagraphUtil.isParagraph(testNode))
	        			{
	        				paragraphRange.setStart(testNode, testNode.getChildNodes().getLength());
	        			}
	        			else
	        			{
	        				Node parent = testNode.getParentNode();
	        				// A previous non-paragraph sibling gives a start just after it in the
	        				// parent.
	        				paragraphRange.setStart(parent, DOMUtil.getOffsetInParent(testNode) + 1);
	        			}
        				paragraphRange.setEnd(currentNode, 0);
        			}
					return paragraphRange;
        		}
        	}
        }

        return null;
	}

}
