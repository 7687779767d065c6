package com.ibm.collaboration.realtime.ui.tableextension;

import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DynamicTable {
   

	
	/** ID for data **/
	public static final String ID_DATA = "id";

	/** Table viewer being wrapped by this object **/
	private TableViewer stableViewer;

	
	/** Additional table columns provided by clients **/
	private ArrayList<DynamicTableExtension> extensions;

	/** Listeners notified of table cell selection **/
	private ArrayList<TableCellSelectionListener> cellListeners;

	/** Table cursor used for navigation of the table **/
	private TableCursor cursor;

	/** Image painting listener **/
	private Listener paintListener = null;

	/** Listener drawing the mouse drag selection rectangle **/
	private Listener selectionPaintListener = null;
	
	/** Column currently being resized from the keyboard **/
	private int selectedColumn = 0;
	
	private int originalX = 0;
	
	private int originalStartX = 0;
	private int originalStartY = 0;
	private int originalEndX = 0;
	private int originalEndY = 0;
	
	private int originalY = 0;
	
	static final int MOVEOFFSET = 3;
	
	private final Point lastEventPoint = new Point(0, 0);
	
	private boolean resizing = false;
	private int preCursor = -1;
	/**
	 * Create the table viewer and attach its listeners.
	 */
	public void createControl(Composite parent, int style) {
		// Construct a new table viewer.
		stableViewer= new TableViewer(parent, style);
		stableViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public Object[] getElements(Object inputElement) {
				// Only an ArrayList input is supported; any other input gives null elements.
				if (inputElement instanceof ArrayList<?>) {
					return ((ArrayList<?>) inputElement).toArray();
				} else {
					return null;
				}
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		stableViewer.setLabelProvider(new DynamicTableProvider(this));
		stableViewer.getTable().addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Any click in the table hides the keyboard cursor; listeners fire for the cell
				// under the mouse in the first selected row.
				cursor.setVisible(false);
				Table table = stableViewer.getTable();
				if (table.getSelection() == null
						|| table.getSelection().length <= 0) {
					return;
				}
				TableItem item = table.getSelection()[0];
				if (item == null) {
					return;
				}
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (item.getBounds(i).contains(e.x, e.y)) {
						Point point = table.toDisplay(item.getBounds(i).x,
								item.getBounds(i).y);
						TableCellSelectionListener[] tcsl = getCellListeners(i);
						if (tcsl != null) {
							Event evt = new Event();
							evt.button = e.button;
							evt.item = item;
							evt.widget = table;
							evt.detail = i;
							evt.x = point.x;
							evt.y = point.y;
							evt.height = item.getBounds(i).height;
							evt.data = item.getData();
							for (int j = 0; j < tcsl.length; j++)
								tcsl[j].handleEvent(evt);
							// Only the first column with listeners under the click is notified.
							return;
						}
					}
				}
			}
		});
		// initialize image painting listener
		paintListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.PaintItem: {
					int x = event.x;
					TableItem item = (TableItem) event.item;
					int index = event.index;
					Image image = (Image) item.getData("image" + index);
					TableColumn column = stableViewer.getTable().getColumn(index);
					if (image != null) {
						Rectangle imageSize = image.getBounds();
						// Images are stored on the item under "image" plus the column index; they
						// are vertically centered, clamped at 0 when the image is taller than the
						// row.
						int y = Math.max(0, (event.height - imageSize.height) / 2);
						// left aligned columns draw the image at the start, others center it
						int xOffset;
						if (column.getAlignment() == SWT.LEFT) {
							xOffset = 0;
						} else {
							xOffset = Math.max(0, (column.getWidth() - imageSize.width) / 2);
						}
						event.gc.drawImage(image, x + xOffset, event.y + y);
					}
					break;
				}
				case SWT.MeasureItem: {
					TableItem item = (TableItem) event.item;
					int index = event.index;
					Image image = (Image) item.getData("image" + index);
					if (image != null) {
						Rectangle imageSize = image.getBounds();
						// Adds the image width to the measured cell and makes the row at least 2
						// pixels taller than the image.
						event.width += imageSize.width;
						event.height = Math.max(event.height, imageSize.height + 2);
					}
					break;
				}
				case SWT.EraseItem:
					
					// Windows only: paints the full row width in the selection colors while the
					// table has focus, so the highlight runs past the last column.
					if ((event.detail & SWT.SELECTED) != 0 && stableViewer.getTable().isFocusControl()) {
						GC gc = event.gc;

						Rectangle clientArea = stableViewer.getTable().getClientArea();
						int columnCount = stableViewer.getTable().getColumnCount();
						// For the last column, widen the clip to the right edge of the client area
						// so the highlight fills the empty space after the columns.
						if (event.index == columnCount - 1 || columnCount == 0) {
							int width = clientArea.x + clientArea.width - event.x;
							if (width > 0) {
								Region region = new Region();
								gc.getClipping(region);
								region.add(event.x, event.y, width, event.height);
								gc.setClipping(region);
								// Once setClipping has taken the region's shape the Region is no
								// longer needed and is disposed to free its handle.
								region.dispose();
							}
						}
						
						Rectangle rect = event.getBounds();
						Color oldForeground = gc.getForeground();
						Color oldBackground = gc.getBackground();
						
						if (stableViewer.getTable().isFocusControl()) {
							gc.setForeground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
							gc.setBackground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
						}
						
						gc.fillRectangle(0, rect.y, clientArea.width, rect.height);
					
						gc.setForeground(oldForeground);
						gc.setBackground(oldBackground);
					}
					break;
				default:
					break;
				}
			}
		};
		stableViewer.getTable().addListener(SWT.MeasureItem, paintListener);
		stableViewer.getTable().addListener(SWT.PaintItem, paintListener);
		// EraseItem is hooked on Windows only here; setEnablePaintListeners adds it on every
		// platform when re-enabling.
		if (OSUtils.isWin32()) {
			stableViewer.getTable().addListener(SWT.EraseItem, paintListener);
		}
		stableViewer.getTable().addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				TableItem item = stableViewer.getTable().getItem(
						new Point(e.x, e.y));
				if (item == null) {
					stableViewer.getTable().setToolTipText(null);
					return;
				}
				// double check column that we are actually on
				for (int i = 0; i < stableViewer.getTable().getColumnCount(); i++) {
					if (item.getBounds(i).contains(e.x, e.y)) {
						IBaseLabelProvider provider = getTableViewer()
								.getLabelProvider();
						if (provider instanceof DynamicTableProvider) {
							DynamicTableProvider tableProvider = (DynamicTableProvider) provider;
							stableViewer.getTable().setToolTipText(tableProvider
									.getColumnToolTipText(item.getData(), i));
							return;
						}
					}
				}
			}
		});
		
		// Create listener to paint the mouse drag selection rectangle
		selectionPaintListener = new Listener() {
			private Rectangle mouseSelectionRect;
			private boolean mouseDown = false;
			private int mouseButtonDown = 0;
			private TableItem[] currSelectionItems;

			@SuppressWarnings("unchecked")
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					// The rectangle starts as 1x1 at the press point; MouseMove only changes width
					// and height, so the press point stays its anchor.
					mouseSelectionRect = new Rectangle(event.x, event.y, 1, 1);
					this.mouseDown = true;
					this.mouseButtonDown = event.button;
					this.currSelectionItems = stableViewer.getTable().getSelection();
				break;
				case SWT.MouseUp:
					mouseSelectionRect = null;
					this.mouseDown = false;
					this.currSelectionItems = null;
					stableViewer.getTable().redraw();
				break;
				case SWT.MouseMove:

					if (mouseDown && mouseButtonDown == 1) {
						// avoid events right on the edge to avoid irritating
						// rubberband behavior
						if (event.x > 0
								&& event.x < stableViewer.getTable().getClientArea().width) {
							mouseSelectionRect.width = event.x
									- mouseSelectionRect.x;
						}
						// Rows within 20 pixels of the top are not taken as a drag target; this
						// keeps the rubberband from growing into the header area.
						if (event.y > 20
								&& event.y < stableViewer.getTable().getClientArea().height) {
							mouseSelectionRect.height = event.y
									- mouseSelectionRect.y;
						}
						ArrayList<TableItem> hitTestResults = hitTest(mouseSelectionRect);
						ArrayList<Object> newSelectedItems = new ArrayList<Object>();
						if (hitTestResults.size() > 0) {

							StructuredSelection newSelection = null;
							// With CTRL, the result is the symmetric difference of the selection
							// at mouse down and the rows under the rectangle, so dragging over
							// selected rows deselects them.
							boolean ctrlDown = (event.stateMask & SWT.CTRL) > 0 ? true
									: false;
							if (ctrlDown) {
								List<TableItem> currSelectionItemsList = Arrays
										.asList(currSelectionItems);
								HashSet<TableItem> allItems = new HashSet<TableItem>();
								allItems.addAll(hitTestResults);
								allItems.addAll(currSelectionItemsList);
								for (TableItem newItem : hitTestResults) {
									if (currSelectionItemsList.contains(newItem)) {
										allItems.remove(newItem);
									}
								}
								for (TableItem selectedItem : allItems) {
									newSelectedItems.add(selectedItem.getData());
								}
							} else {
								for (TableItem selectedItem : hitTestResults) {
									newSelectedItems.add(selectedItem.getData());
								}
							}
							newSelection = new StructuredSelection(newSelectedItems);
							stableViewer.setSelection(newSelection, true);
						} else {
							// restore the selection from the mouse down
							for (TableItem selectedItem : Arrays
									.asList(currSelectionItems)) {
								newSelectedItems.add(selectedItem.getData());
							}
							StructuredSelection newSelection = new StructuredSelection(newSelectedItems);
							stableViewer.setSelection(newSelection, true);
						}
						stableViewer.getTable().redraw();
					}
				break;
				case SWT.MouseExit:
					mouseSelectionRect = null;
					mouseDown = false;
					currSelectionItems = null;
					stableViewer.getTable().redraw();
				break;
				case SWT.Paint:
					if (mouseDown && mouseSelectionRect != null) {
						Table table = stableViewer.getTable();
						Color oldColor = table.getDisplay().getSystemColor(SWT.COLOR_BLACK);
						event.gc.setForeground(oldColor);
						event.gc.drawRectangle(mouseSelectionRect);
					}
				break;
				default:
				break;
				}
			}
		};	
		stableViewer.getTable().addListener(SWT.MouseDown, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseUp, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseMove, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.Paint, selectionPaintListener);
		// This registers MouseDown a second time, so every press runs the handler twice; each run
		// resets the same state.
		stableViewer.getTable().addListener(SWT.MouseDown, selectionPaintListener);
		stableViewer.getTable().addListener(SWT.MouseExit, selectionPaintListener);
		// The parent also gets MouseUp so the drag state is cleared when the button is released
		// outside the table.
		stableViewer.getTable().getParent().addListener(SWT.MouseUp, selectionPaintListener);
		
		cursor = new TableCursor(stableViewer.getTable(), SWT.NONE);
		// color the cursor like the selection
		cursor.setBackground(stableViewer.getTable().getDisplay()
				.getSystemColor(SWT.COLOR_LIST_SELECTION));
		cursor.setForeground(stableViewer.getTable().getDisplay()
				.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		cursor.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				Image image = (Image) cursor.getRow().getData(
						"image" + cursor.getColumn());
				if (image != null) {
					// center the image in the visible area of the cell
					Rectangle imageSize = image.getBounds();
					int y = Math.max(0, (event.height - imageSize.height) / 2);
					int x = Math.max(0, (event.width - imageSize.width) / 2);
					event.gc.drawImage(image, event.x + x, event.y + y);
				}
			}
		});
		cursor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				StructuredSelection sSel = new StructuredSelection(
						cursor.getRow().getData());
				stableViewer.setSelection(sSel, true);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				handleCellSelection(event);
			}

		});
		cursor.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selection = (IStructuredSelection) stableViewer.getSelection();
				handleDoubleClick(selection);
			}

			public void mouseDown(MouseEvent e) {
				handleCellSelection(e);
			}
		});
		cursor.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {

			}

			public void keyReleased(KeyEvent e) {
				if (e.character == ' ') {
					handleCellSelection(e);
				} else {
					// hide the cursor when moving past the first or last column
					if (preCursor == cursor.getColumn()) {
						if (cursor.getColumn() == 0
								&& e.keyCode == SWT.ARROW_LEFT) {
							cursor.setVisible(false);
						} else if (cursor.getColumn() == stableViewer.getTable()
								.getColumnCount() - 1
								&& e.keyCode == SWT.ARROW_RIGHT) {
							cursor.setVisible(false);
						}
					}
					preCursor = cursor.getColumn();
				}
			}
		});

		// Move tooltip listener to work when user hovers over cursor directly
		cursor.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				TableItem item = cursor.getRow();
				if (item != null) {
					for (int i = 0; i < stableViewer.getTable().getColumnCount(); i++) {
						if (item.getBounds(i).contains(e.x, e.y)) {
							IBaseLabelProvider provider = getTableViewer()
									.getLabelProvider();
							if (provider instanceof DynamicTableProvider) {
								DynamicTableProvider tableProvider = (DynamicTableProvider) provider;
								stableViewer.getTable().setToolTipText(
										tableProvider
												.getColumnToolTipText(
														item.getData(), i));
								return;
							}
						}
					}
				} else {
					return;
				}
			}

		});
		// hide by default; the arrow keys turn the cursor visible
		cursor.setVisible(false);
		stableViewer.getTable().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (stableViewer.getTable().getSelectionCount() > 0) {
					if (stableViewer.getTable().getSelectionCount() == 1) {

						stableViewer
								.getTable().getSelection();
						CustomAccessibleEvent.notifyEvent(
								stableViewer.getTable(),
								-839909668,
								-34812433);

						// Reapplying the same selection refreshes the viewer selection when focus
						// returns.
						stableViewer.setSelection(stableViewer
								.getSelection());

					}
				} else {
					// Gaining focus with nothing selected selects the first row, so keyboard users
					// start on an item.
					if (stableViewer.getTable().getItemCount() > 0) {
						StructuredSelection sSel = new StructuredSelection(
								stableViewer.getTable().getItem(0).getData());
						stableViewer.setSelection(sSel);
						CustomAccessibleEvent.notifyEvent(
								stableViewer.getTable(),
								-839909668,
								-34812433);
					}
				}
			}

			public void focusLost(FocusEvent e) {
				stableViewer.getTable().redraw();
			}
		});

		// dispose the extensions' label providers together with the table
		stableViewer.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Disposing the table disposes every extension's label provider.
				DynamicTable.this.dispose();
			}
		});
		stableViewer.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CustomAccessibleEvent.notifyEvent(
						stableViewer.getTable(),
						-839909668,
						-34812433);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Add keyListener to prevent column selection
		stableViewer.getTable().addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event e) {
				// On releasing ALT, a synthetic mouse move is posted to the point saved by
				// postEventAtColumn, below the header.
				if (e.keyCode == SWT.ALT) {
					if (SwtUtils.usingHighContrast()) {
						stableViewer.getTable().redraw();
					} else {
						// post a mouse move at the last position used
						// for the column that we are on
						Event event = new Event();
						event.type = SWT.MouseMove;
						event.x = lastEventPoint.x;
						event.y = lastEventPoint.y;
						Display.getCurrent().post(event);
					}
				} else if (!resizing) {
					if (e.keyCode == SWT.ARROW_RIGHT) {
						// select first item in row and turn on the cursor
						TableItem[] selection = stableViewer.getTable().getSelection();
						if (selection.length > 0) {
							TableItem selectedItems = selection[0];
							cursor.setSelection(selectedItems, 0);
							cursor.setVisible(true);
							cursor.setFocus();
							preCursor = -1;
						}
					} else if (e.keyCode == SWT.ARROW_LEFT) {
						// select last item in row and turn on the cursor
						TableItem[] selection = stableViewer.getTable().getSelection();
						if (selection.length > 0) {
							TableItem selectedItems = selection[0];
							cursor.setSelection(selectedItems, stableViewer
									.getTable().getColumnCount() - 1);
							cursor.setVisible(true);
							cursor.setFocus();
							preCursor = -1;
						}
					}
				} else { // leave resize mode
					// Resize mode ends only on up or down arrow; ALT plus left or right keeps it
					// on.
					if (e.keyCode == SWT.ARROW_UP
							|| e.keyCode == SWT.ARROW_DOWN) {
						resizing = false;
					}
				}
			}
		});
		// add a key down listener to resize columns from the keyboard
		stableViewer.getTable().addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				int hOffset = 0;
				// Horizontal scroll position, used by the scroll check below.
				if (stableViewer.getTable().getHorizontalBar() != null
						&& stableViewer.getTable().getHorizontalBar()
								.getVisible()) {
					hOffset = stableViewer.getTable().getHorizontalBar()
							.getSelection();
				}	
				int columnCount = stableViewer.getTable().getColumnCount();
				// The first ALT press enters resize mode and marks the column at selectedColumn,
				// which keeps its value from the previous resize.
				if (e.keyCode == SWT.ALT && !resizing) {
					resizing = true;
					if (SwtUtils.usingHighContrast()) {
						drawColumnLine(selectedColumn);
					} else {
						postEventAtColumn(selectedColumn);
					}
				}
				if (resizing) {
					if (e.keyCode == SWT.ARROW_LEFT) {
						// with ALT move to the previous column, otherwise
						// decrease size of current column
						if((e.stateMask & SWT.ALT) !=0 && selectedColumn > 0) {
							selectedColumn--;
							if (SwtUtils.usingHighContrast()) {
								stableViewer.getTable().redraw();
								// The marker is drawn after the redraw has run, otherwise the
								// repaint would erase it.
								Display.getCurrent().asyncExec(new Runnable() {
									@Override
									public void run() {
										drawColumnLine(selectedColumn);
									}
								});
								
							} else {
								postEventAtColumn(selectedColumn);
							}
						} else {
							// Stops the arrow key from scrolling the table when the horizontal bar
							// is showing and the first column is already at the left edge or the
							// last column is being resized.
							if ((selectedColumn == 0 && stableViewer.getTable()
									.getHorizontalBar().isVisible() && hOffset == 0)
									|| (selectedColumn == columnCount - 1 && stableViewer
											.getTable().getHorizontalBar()
											.isVisible())) {
								e.doit = false;
							}
							stableViewer
									.getTable()
									.getColumn(selectedColumn)
									.setWidth(
											stableViewer
													.getTable()
													.getColumn(
															selectedColumn)
													.getWidth() - MOVEOFFSET);	
						}																			
					}
					if (e.keyCode == SWT.ARROW_RIGHT) {
						// with ALT move to the next column, otherwise
						// increase size of current column

						if((e.stateMask & SWT.ALT) != 0 && selectedColumn < columnCount - 1) {
							selectedColumn++;
							if (SwtUtils.usingHighContrast()) {
								stableViewer.getTable().redraw();
								Display.getCurrent().asyncExec(new Runnable() {
									@Override
									public void run() {
										drawColumnLine(selectedColumn);
									}
								});

							} else {
								postEventAtColumn(selectedColumn);
							}						
						} else {
							if (selectedColumn == 0
									&& stableViewer.getTable()
											.getHorizontalBar().isVisible()) {

								e.doit = false;
							}
							stableViewer
									.getTable()
									.getColumn(selectedColumn)
									.setWidth(
											stableViewer
													.getTable()
													.getColumn(
															selectedColumn)
													.getWidth() + MOVEOFFSET);
						}

					}
				}
			}
		});

		// add the extensions, if any
		if (extensions != null) {
			for (DynamicTableExtension ext : extensions)
				createExtension(ext);
		}
	}
	
	protected ArrayList<TableItem> hitTest(Rectangle userRect) {
		// start with clean copy of the rectangle
		Rectangle bounding = new Rectangle(userRect.x,
				userRect.y, userRect.width, userRect.height);
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		// A drag up or left leaves a negative width or height; flip the rectangle so intersects
		// works, e.g. x=50,width=-20 becomes x=30,width=20.
		if (bounding.width < 0) {
			bounding.x += bounding.width;
			bounding.width = Math.abs(bounding.width);
		}
		if (bounding.height < 0) {
			bounding.y += bounding.height;
			bounding.height = Math.abs(bounding.height);
		}
		Rectangle clientArea = stableViewer.getTable().getClientArea();
		int start = stableViewer.getTable().getTopIndex();
		int end = stableViewer.getTable().getItemCount();
		TableItem[] items = stableViewer.getTable().getItems();
		int totalColumns = stableViewer.getTable().getColumnCount();
		// Rows above the top index are scrolled out of view and are skipped; rows below are
		// filtered by the client area test.
		for (int i = start; i < end; i++) {
			// calculate union of cells in case the first is not visible
			Rectangle r = items[i].getBounds(0);
			for (int j = 1; j < totalColumns; j++) {
				r = r.union(items[i].getBounds(j));
			}
			if (r.intersects(clientArea) && r.intersects(bounding)) {
				result.add(items[i]);
			}
		}
		return result;
	}
	
	public void drawColumnLine(int mouseOffset) {
		Point leftSide = stableViewer.getTable().getLocation();
		int borderOffset = stableViewer.getTable().getBorderWidth();
		int hscrollOffset = 0;
		if (stableViewer.getTable().getHorizontalBar().getVisible()) {
			hscrollOffset = stableViewer.getTable().getHorizontalBar()
					.getSelection();
		}
		int columnWidth = 0;
		if (mouseOffset > 0) {
			for (int i = 0; i < mouseOffset; i++) {
				columnWidth += stableViewer.getTable().getColumn(i).getWidth();
			}
		} 
		int posX = stableViewer.getTable().getColumn(mouseOffset)
				.getWidth();
		
		// Marks both edges of the column with thin rectangles: the left edge at the sum of the
		// earlier column widths, the right edge that plus this column's width, both shifted left
		// by the scroll position and by MOVEOFFSET.
		originalStartX = borderOffset + leftSide.x + columnWidth - hscrollOffset - MOVEOFFSET;
		originalStartY = borderOffset + leftSide.y;
		originalEndX = borderOffset + leftSide.x + columnWidth + posX - hscrollOffset - MOVEOFFSET;
		originalEndY = borderOffset + leftSide.y;
		
		// Draws straight on the table, outside any paint event, so the lines last only until the
		// next repaint; the GC is disposed right after.
		GC gc = new GC(stableViewer.getTable(), SWT.NONE);		
		gc.drawRectangle(originalStartX, originalStartY, MOVEOFFSET,
				stableViewer.getTable().getBounds().height);

		gc.drawRectangle(originalEndX,
				originalEndY, MOVEOFFSET, stableViewer.getTable().getBounds().height);
		gc.dispose();
		
	}

	/**
	 * Adds parent locations up to, but not including, the shell, so the result is relative to the
	 * shell's client area. Modifies and returns the passed point.
	 */
	public Point getAbsolutePoint(Control control, Point target) {
		Composite parent = control.getParent();
		if (!(parent instanceof Shell)) {
			target.x += parent.getLocation().x;
			target.y += parent.getLocation().y;
			return getAbsolutePoint(parent, target);
		}
		return target;
	}

	public void postEventAtColumn(int mouseOffset) {
		Shell activeShell = stableViewer.getTable().getParent().getShell();
		Point shellLocation = activeShell.getLocation();
		Point shellSize = activeShell.getMinimumSize();
		Point tableLocation = getAbsolutePoint(stableViewer.getTable(),
				stableViewer.getTable().getLocation());
		int borderOffset = activeShell.getBorderWidth();
		// we are dispatching an event relative to the parent shell
		// so we need to take this into consideration
		int borderWidth = stableViewer.getTable().getBorderWidth();
		int columnOffset = 0;
		// and take into account how large the horizontal scrollbar has been pulled
		int hscrollOffset = 0;
		if (stableViewer.getTable().getHorizontalBar().getVisible()) {
			hscrollOffset = stableViewer.getTable().getHorizontalBar()
					.getSelection();
		}
		if (mouseOffset > 0) {
			for (int i = 0; i < mouseOffset; i++) {
				columnOffset += stableViewer.getTable().getColumn(i).getWidth();
			}
		}
		// so how big is the column that the cursor is on the boundry of
		int posX = stableViewer.getTable().getColumn(mouseOffset).getWidth();
		// Screen X of the middle of the column: shell position plus borders plus table offset plus
		// earlier column widths plus half this column's width, less the scroll position, e.g.
		// columns 100 and 80 wide with mouseOffset 1 give 100+40=140 past the table's left edge.
		originalX = shellLocation.x + borderOffset + borderWidth + tableLocation.x + columnOffset + (posX / 2) - hscrollOffset;
		originalY = shellLocation.y + borderOffset + borderWidth + shellSize.y + tableLocation.y;
		
		lastEventPoint.x = originalX;
		// The saved point is lowered by the header height so the mouse move posted on ALT release
		// lands one header height below this header point.
		lastEventPoint.y = originalY + stableViewer.getTable().getHeaderHeight();

		Event event = new Event();
		event.type = SWT.MouseMove;
		event.x = originalX;
		event.y = originalY;
		// Display.post feeds a real OS mouse event at these display coordinates.
		Display.getCurrent().post(event);
	}

	
	

	

	/**
	 * add a simple static column with a string title, some width and an
	 * alignment
	 * 
	 * @param title
	 * @param width
	 */
	public TableColumn addColumn(String title, int index, int alignment,  int width) {
		Table table = stableViewer.getTable();
		if (table != null) {
			TableColumn tableColumn = new TableColumn(table, alignment, index);
			tableColumn.setText(title);
			tableColumn.setWidth(width);
			return tableColumn;
		}
		return null;
	}

	public TableColumn addColumn(DynamicTableColumn column) {
		Table table = stableViewer.getTable();
		if (table != null) {
			TableColumn tableColumn = new TableColumn(table,
					column.alignment);
			if (column.label != null)
				tableColumn.setText(column.label);
			if (column.image != null)
				tableColumn.setImage(column.image);
			if (column.tooltip != null)
				tableColumn.setToolTipText(column.tooltip);
			if (column.id != null)
				tableColumn.setData(ID_DATA, column.id);
			tableColumn.setWidth(column.width);
			return tableColumn;
		}
		return null;
	}

	/**
	 * Add an extension to this dynamic table
	 * 
	 * @param ext
	 */
	public void addExtension(DynamicTableExtension ext) {
		if (extensions == null)
			extensions = new ArrayList<DynamicTableExtension>(5);
		extensions.add(ext);
		// Before createControl the extension is only stored; createControl creates it later.
		if (stableViewer != null)
			createExtension(ext);
	}

	/**
	 * Create a new extension
	 * 
	 * @param ext
	 *            extension to add
	 */
	private void createExtension(DynamicTableExtension ext) {
		// Counted before the extra columns are created, so it is the index where this extension's
		// first column lands.
		int addedColumns = (stableViewer != null) ? stableViewer
				.getTable().getColumnCount() : 0;
		if (ext.getLabelProvider() != null)
			ext.getLabelProvider().setTable(this, ext);
		if (ext.getExtraColumns() != null) {
			for (int i = 0; i < ext.getExtraColumns().length; i++) {
				TableColumn tableColumn = new TableColumn(
						stableViewer.getTable(), ext.getExtraColumns()[i].alignment);
				String id = ext.getExtraColumns()[i].id;
				if (id != null)
					tableColumn.setData(ID_DATA, id);
				String label = ext.getExtraColumns()[i].label;
				if (label != null)
					tableColumn.setText(label);
				Image image = ext.getExtraColumns()[i].image;
				if (image != null)
					tableColumn.setImage(image);
				tableColumn.setWidth(ext.getExtraColumns()[i].width);
				String tooltip = ext.getExtraColumns()[i].tooltip;
				if (tooltip != null)
					tableColumn.setToolTipText(tooltip);
			}
		}
		if (ext.getTableCellListeners() != null) {
			for (int i = 0; i < ext.getTableCellListeners().length; i++) {
				TableCellSelectionListener tcsl = ext.getTableCellListeners()[i];
				if (!tcsl.isReindexed()) {
					// Extension listeners give column indexes relative to their own columns; they
					// are shifted by the number of columns that existed before this extension's
					// columns were added, e.g. 3 existing columns and listener index 1 gives table
					// column 4. The reindexed flag keeps a second call from shifting again.
					tcsl.setColumnIndex(addedColumns
							+ tcsl.getColumnIndex());
					tcsl.setReindexed(true);
				}
				addTableCellListener(tcsl);
			}
		}
	}

	/**
	 * add a listener for wigdet cell selection
	 * 
	 * @param tcsl
	 */
	public void addTableCellListener(TableCellSelectionListener tcsl) {
		if (cellListeners == null)
			cellListeners = new ArrayList<TableCellSelectionListener>(5);
		cellListeners.add(tcsl);
	}

	/**
	 * remove a listener for cell selection
	 * 
	 * @param tcsl
	 */
	public void removeTableCellListener(TableCellSelectionListener tcsl) {
		if (cellListeners == null)
			return;
		cellListeners.remove(tcsl);
	}

	/**
	 * add a new data item to this table (note... they need to have an identity
	 * methods)
	 * 
	 * @param obj
	 */
	public void add(Object obj) {
		stableViewer.add(obj);
	}

	/**
	 * Get all of the cell listeners added to this dynamic table
	 * 
	 * @return array of cell listeners added
	 */
	public TableCellSelectionListener[] getCellSelectionListeners() {
		// Null, not an empty array, when no listener was ever added.
		if (cellListeners == null)
			return null;
		return cellListeners
				.toArray(new TableCellSelectionListener[cellListeners.size()]);
	}

	/**
	 * Get the sum width of all of the columns in this table
	 * 
	 * @return width of all columns in table
	 */
	public int getWidth() {
		Table table = stableViewer.getTable();
		if (table != null) {
			int w = 0;
			for (int i = 0; i < table.getColumnCount(); i++)
				w += table.getColumn(i).getWidth();
			return w;
		}
		// -1 only when the viewer has no table.
		return -1;
	}

	/**
	 * Get the underlying table viewer
	 * 
	 * @return table viewer being used by dynamic table
	 */
	public TableViewer getTableViewer() {
		return stableViewer;
	}

	/**
	 * Get the underlying table
	 * 
	 * @return table being used by this dynamic table
	 */
	public Table getTable() {
		return stableViewer.getTable();
	}

	/**
	 * Pass in an extension and a column index for that extension and the column
	 * you get back will be the column in the current table at the right
	 * location (as columns can shift around between extensions).
	 * 
	 * @param extension
	 *            reference to the extension from which you want a column
	 * @param index
	 *            index of the column in the extension that you want to retrieve
	 * @return a reference to the real underlying table column in this table.
	 */

	public TableColumn getColumn(DynamicTableExtension extension, int index) {
		// Throws NullPointerException when no extension was ever added, since getExtensions
		// returns null then.
		DynamicTableExtension[] exte = getExtensions();
		int totalCount = 0;
		for (DynamicTableExtension ex : exte) {
			if (extension == ex) {
				// Extensions are laid out in registration order, so the real index is the sum of
				// the column counts of earlier extensions plus the local index, e.g. extensions
				// with 2 and 3 columns and index 1 in the second gives 3.
				int actualIndex = totalCount + index;
				if (actualIndex < getTable().getColumnCount())
					return getTable().getColumn(actualIndex);
			}
			totalCount += ex.getColumnCount();
		}
		// Null when the extension is unknown or its shifted index is past the last column.
		return null;
	}

	/**
	 * Pass in an extension and a column index for that extension and the column
	 * you get back will be the column in the current table at the right
	 * location (as columns can shift around between extensions).
	 * 
	 * @param extension
	 *            reference to the extension from which you want a column
	 * @param index
	 *            index of the column in the extension that you want to retrieve
	 * @return the real column index of the extension in this table.
	 */
	public int getColumnIndex(DynamicTableExtension extension, int index) {
		DynamicTableExtension[] exte = getExtensions();
		int totalCount = 0;
		for (DynamicTableExtension ex : exte) {
			if (extension == ex) {
				int actualIndex = totalCount + index;
				if (actualIndex < getTable().getColumnCount())
					return actualIndex;
			}
			totalCount += ex.getColumnCount();
		}
		// Falls back to the unshifted index when the extension is not found or the shifted index
		// is past the last column.
		return index;
	}

	/**
	 * Get all the registered listeners for a cell
	 * 
	 * @param column
	 *            column that should be sensitive to events
	 * @return array of the registered listeners or null if there are no
	 *         listeners
	 */
	public TableCellSelectionListener[] getCellListeners(int column) {
		if (cellListeners != null) {
			ArrayList<TableCellSelectionListener> listeners = new ArrayList<TableCellSelectionListener>(
					5);
			Iterator<TableCellSelectionListener> iter = cellListeners
					.iterator();
			while (iter.hasNext()) {
				TableCellSelectionListener ltcsl = iter
						.next();
				// Listeners are matched by their table column index, which createExtension has
				// already shifted.
				if (column == ltcsl.getColumnIndex())
					listeners.add(ltcsl);
			}
			if (listeners.size() > 0) {
				TableCellSelectionListener[] tcsls = listeners
						.toArray(new TableCellSelectionListener[listeners.size()]);
				listeners = null;
				return tcsls;
			} else {
				listeners = null;
				// Null instead of an empty array when no listener is on that column; callers test
				// for null.
				return null;
			}
		}
		return null;
	}

	/**
	 * Get a quick list of extensions
	 * 
	 * @return array of extensions currently being used
	 */
	public DynamicTableExtension[] getExtensions() {
		if (extensions == null)
			return null;
		return extensions.toArray(new DynamicTableExtension[extensions.size()]);
	}

	public void dispose() {
		if (extensions != null) {
			for (DynamicTableExtension ext : extensions) {
				if (ext.getLabelProvider() != null) {
					ext.getLabelProvider().dispose();
				}
			}
		}
	}
	protected void handleDoubleClick(IStructuredSelection selection) {
	}
	/**
	 * Run when the user selects a cell in the table
	 * 
	 * @param mouseEvent
	 *            event associated with this cell selection
	 */
	protected void handleCellSelection(TypedEvent mouseEvent) {

		// Assumes a row is selected: with an empty selection the [0] access throws
		// ArrayIndexOutOfBoundsException; the column comes from the cursor, not from the mouse
		// position.
		TableItem item = stableViewer.getTable().getSelection()[0];
		int column = cursor.getColumn();
		Point point = stableViewer.getTable().toDisplay(
				item.getBounds(column).x, item.getBounds(column).y);
		TableCellSelectionListener[] tcsl = getCellListeners(column);
		if (tcsl == null)
			return;
		Event evt = new Event();
		evt.item = item;
		evt.widget = stableViewer.getTable();
		evt.detail = column;
		evt.x = point.x;
		evt.y = point.y;
		evt.height = item.getBounds(column).height;
		evt.data = item.getData();
		for (int i = 0; i < tcsl.length; i++)
			tcsl[i].handleEvent(evt);
	}

	/**
	 * Get the table cursor used by the dynamic table to track hover
	 * interactions in its table
	 * 
	 * @return table's cursor
	 */
	public TableCursor getTableCursor() {
		return cursor;
	}

	private void setEnablePaintListeners(boolean enable) {
		if (enable) {
			stableViewer.getTable().addListener(SWT.MeasureItem, paintListener);
			stableViewer.getTable().addListener(SWT.PaintItem, paintListener);
			// Unlike createControl, EraseItem is added on every platform here.
			stableViewer.getTable().addListener(SWT.EraseItem, paintListener);
		} else {
			stableViewer.getTable().removeListener(SWT.MeasureItem, paintListener);
			stableViewer.getTable().removeListener(SWT.PaintItem, paintListener);
			stableViewer.getTable().removeListener(SWT.EraseItem, paintListener);			
		}
	}
	
	private Color previousColor = null;
	
	public void setEnabled(boolean enabled) {
		if (!enabled) {
			setEnablePaintListeners(false);
			// Keeps the current background so re-enabling restores it; calling enable first sets a
			// null background, which means the default color.
			previousColor = stableViewer.getTable().getBackground();
			stableViewer.getTable().setBackground(stableViewer.getTable().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else {	
			stableViewer.getTable().setBackground(previousColor);
			setEnablePaintListeners(true);
		}
		stableViewer.getTable().setEnabled(enabled);
	}

	public void select(int index) {
		// Indexes at or past the item count are ignored; a negative index is not checked.
		if (stableViewer.getTable().getItemCount() > index) {
			TableItem section = stableViewer.getTable().getItem(index);
			StructuredSelection structuredSelection = new StructuredSelection(
					section.getData());
			stableViewer.setSelection(structuredSelection);
		}
	}

	public void setComparator(ViewerComparator comparator) {
		stableViewer.setComparator(comparator);
	}
}
