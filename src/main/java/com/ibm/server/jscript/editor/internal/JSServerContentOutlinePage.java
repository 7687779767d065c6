/*
 * Shows the editor's functions and variable declarations in the workbench outline tree and keeps
 * the tree and the text in step both ways. When the caret moves in the editor, a post-selection
 * listener maps the caret's line to the nearest tree element above it and selects that element.
 * When the user picks a tree element, a tree listener turns the node's line and column into a
 * document offset and selects the node's name in the source viewer. init registers the workbench
 * listener, createControl installs the providers, input and tree listener, and dispose removes
 * both listeners. Each listener checks which control has focus, so neither echoes the other's
 * change back.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.ASTTree.ASTFunction;
import com.ibm.jscript.ASTTree.ASTNode;
import com.ibm.jscript.ASTTree.ASTVariableDecl;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class JSServerContentOutlinePage extends ContentOutlinePage 
{
	IDocument _document;
	ISourceViewer _sourceViewer;
	/**
	 * Created lazily and reused, so dispose removes the same instance that createControl added.
	 */
	ISelectionChangedListener _outlineTreeViewerSelectionChangeListener;
	ISelectionListener fSelectionListener;

	public JSServerContentOutlinePage(IDocument document, ISourceViewer sourceViewer)
	{			
		super();
		_document = document;
		_sourceViewer = sourceViewer;
				
		// ContentOutlinePage builds its tree viewer in createControl, so here the viewer is
		// normally null and createControl sets the input instead.
		if (getTreeViewer() != null)
		{
			getTreeViewer().setInput( _document );	
			getTreeViewer().refresh();
		}
	}

	public void createControl(Composite parent) 
	{
		super.createControl(parent);
		getTreeViewer().setContentProvider(new JSserverTreeContentProvider());
		getTreeViewer().setLabelProvider(new JSserverLabelProvider());
		getTreeViewer().setInput(_document);
		getTreeViewer().addSelectionChangedListener(getSelectionChangedListener());
	}

	public void init(IPageSite pageSite) 
	{
		super.init(pageSite);
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(getSelectionServiceListener());
	}

	private ISelectionListener getSelectionServiceListener() 
	{
		if (null == fSelectionListener) 
		{
			fSelectionListener= new ISelectionListener() 
			{
				public void selectionChanged(IWorkbenchPart part, ISelection sel) 
				{
					// Reacts only while the editor text has focus and the tree is live, visible
					// and not focused; a selection made in the tree is therefore not mapped back
					// into it.
					if ( _sourceViewer.getTextWidget().isFocusControl()
							&& !getTreeViewer().getControl().isDisposed() 
							&& !getTreeViewer().getControl().isFocusControl() 		
							&& getTreeViewer().getControl().isVisible()) {

						// create the corresponding selection
						IStructuredSelection structedSelection = getStructuredSelectionFor(sel);
						
						// set it 
						if (null != structedSelection) {
							getTreeViewer().setSelection(structedSelection);
							getTreeViewer().expandAll();
						}
						// Runs even when no element matched, so the tree stays refreshed and
						// expanded as the caret moves.
						getTreeViewer().refresh();
						getTreeViewer().expandAll();
					}
				}
			};
		}
		return fSelectionListener;
	}

	
	/**
	 * Creates a content outline selection.
	 * 
	 * We are only interested in text selections and translate these.
	 * 
	 * @return The content outline selection for the given text selection;
	 * null if no corresponding element can be found
	 */
	IStructuredSelection getStructuredSelectionFor(ISelection sel)
	{
		IStructuredSelection structedSelection = null;
		// Structured selections, such as those from the tree itself, are returned unchanged.
		if (sel instanceof IStructuredSelection) 
		{
			structedSelection = (IStructuredSelection) sel;
		}
		else if (sel instanceof ITextSelection) 
		{
			Object treeIcon = null;
			if (sel instanceof ITextSelection) 
			{
				// Top-level items are searched in order and the last match wins, so the item
				// beginning nearest above the caret is chosen.
				TreeItem[] nodes = getTreeViewer().getTree().getItems();
				for ( int x = 0; x < nodes.length; x++)
				{						
					TreeItem node = nodes[ x ];
					// ITextSelection lines are zero-based; getContentElementAt subtracts one from
					// AST begin lines before comparing.
					Object found = getContentElementAt(node.getData(), ((ITextSelection)sel).getStartLine());
					if ( found != null )
					{
						treeIcon = found;
					}					
				}				
				
			}
			
			if ( treeIcon != null )
				structedSelection = new StructuredSelection(treeIcon);
		}
		return structedSelection;
	}

	/**
	 * Returns the content element at the given line.
	 * This could be a child of the given element or the
	 * element itself.
	 * 
	
	 * @return element an ASTFunction or ASTVariableDecl, or null if none matches
	 */
	Object getContentElementAt( Object root, int nLine)
	{
		Object element = null;
		
		if ( root instanceof ASTVariableDecl )
		{	
			((ASTVariableDecl) root).getBeginCol();
			if (( ((ASTVariableDecl) root).getBeginLine() - 1 ) <= nLine)
			{
				return root;
			}
		}
		
		if ( root instanceof ASTFunction )
		{
	
			// Only function and variable-declaration slots are searched; every other node kind is
			// skipped.
			int slotCount = ((ASTFunction) root).getSlotCount();
			ArrayList list = new ArrayList();
			if (slotCount > 0) 
			{
				for (int i = 0; i < slotCount; i++) 
				{
					ASTNode node = ((ASTFunction) root).readSlotAt(i);
					if ( (node instanceof ASTFunction) || (node instanceof ASTVariableDecl) )
					{
						list.add(node);
					}
				}
			}	
			
			if ( null != list ) 
			{
				for (Iterator iter = list.iterator(); iter.hasNext();) 
				{
					Object found = getContentElementAt(iter.next(), nLine);
					if (found != null) 
					{
						element = found;
					}
				}
				if (element != null) 
				{
					return element;
				}
			}
			
			if ( root instanceof ASTFunction )
			{
				if (( ((ASTFunction) root).getBeginLine() - 1 ) <= nLine)
					{
					return root;
					}
			}
		}
		
		return element;
	}
	
	

	public void dispose() 
	{
		// The tree listener is removed before super.dispose releases the viewer.
		if (null != getTreeViewer() && null != _outlineTreeViewerSelectionChangeListener) 
		{			
			getTreeViewer().removeSelectionChangedListener(_outlineTreeViewerSelectionChangeListener);
		}
		super.dispose();
		if (null != getSite() && null != getSite().getWorkbenchWindow() 
				&& null != getSite().getWorkbenchWindow().getSelectionService()
				&& null !=  getSelectionServiceListener()) 
		{
			getSite().getWorkbenchWindow().getSelectionService().
				removePostSelectionListener( getSelectionServiceListener());
		}
	}
	
	public TreeViewer getTreeViewer()
	{
		return super.getTreeViewer();
	}

	
	public ISelectionChangedListener getSelectionChangedListener()
	{
		if (null != _outlineTreeViewerSelectionChangeListener) 
		{
			return _outlineTreeViewerSelectionChangeListener;
		}
		 _outlineTreeViewerSelectionChangeListener = new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				// ignore selection changes if the source page is in control.
				
				int nLine = 0, nStart = 0;
				int nWidth = 0;
				int start, length;
				
				// Tree selections made by the caret listener arrive while the text has focus and
				// are ignored here, which breaks the feedback loop.
				if (_sourceViewer.getTextWidget().isFocusControl())
					return;						
				
				ISelection selection = event.getSelection();
				if (selection instanceof TreeSelection)
				{
					TreeSelection sel = (TreeSelection)selection;
					Object value = sel.getFirstElement();
					if ( value == null )
					{
						return;
					}
							
					if ( value instanceof ASTFunction)
					{						
					   nLine = ((ASTFunction) value).getBeginLine();
					   nStart = ((ASTFunction) value).getBeginCol();
					   // A nameless function gives width 0, so only the caret is placed.
					   if(((ASTFunction) value).getName() != null)
						   nWidth  = ((ASTFunction) value).getName().length();					   				
					 }
					else if ( value instanceof ASTVariableDecl)
					{
						nLine = ((ASTVariableDecl) value).getBeginLine();
					    nStart = ((ASTVariableDecl) value).getBeginCol();
					    // Only the first declared entry's name sets the selected width.
					    ASTVariableDecl.Entry idx = ((ASTVariableDecl) value).getEntryAt(0);
					    if(idx != null)
					     nWidth = idx.getName().length();
					}
				}
				// For a selection that is not a TreeSelection, nLine stays 0. No line matches, so
				// getSourceStart returns 0 and an empty range at the document start is selected.
				start = getSourceStart(_document.get(), nLine, nStart);
				length = nWidth;

				
				// The range indicator marks the name and moves the cursor there; setSelectedRange
				// then highlights the same characters.
				_sourceViewer.setRangeIndication(start, length, true);
				_sourceViewer.setSelectedRange(start, length );
						
			}
		};
		return _outlineTreeViewerSelectionChangeListener;
	}
	
	/**
	 * Lines are counted from 1, and "\r\n" counts as a single break. On the target line, each tab
	 * lowers the column by 8 and any other character by 1, and idx-- steps back to the last
	 * character consumed. Example: on the line "\tvar x" with column 9, the tab leaves column 1
	 * and idx 1, 'v' leaves column 0 and idx 2, and the method returns 1, the 'v'. A column of 0
	 * or less still consumes one character. A line past the end of the text returns 0.
	 */
	private int getSourceStart(String source, int line, int column) {
		if(source == null || source.length() == 0) {
			return 0;
		}
		int idx = 0;
		int lnumber = 1;
		char c;
		do {
			if(lnumber == line) {
				// walk to the column, counting a tab as 8 columns
				do {
					c = source.charAt(idx);
					if(c == '\t') {
						column-=8;
						idx++;
					}
					else {
						column--;
						idx++;
					}
				}
				while(column>0);
				idx--;
				return idx;
				
			}
			c = source.charAt(idx);
			if(c == '\n') {
				lnumber++;
			}
			else if(c == '\r') {
				lnumber++;
				if(source.charAt(idx+1) == '\n') {
					idx++;
				}
			}
			idx++;
		}
		while(idx<source.length());
		if(idx >= source.length()) {
			return 0;
		}
		return idx;
	}	
}
