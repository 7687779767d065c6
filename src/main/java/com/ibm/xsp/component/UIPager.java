/*
 * A pager component that moves a data iterator from one page of rows to another. It finds the
 * iterator through its for attribute or, failing that, by walking up its parents, and caches it.
 * Each navigation call builds a fresh PagerState snapshot from the iterator (first row, rows per
 * page, row count, current and last page) and then writes a bounded new first row back to the
 * iterator. PagerEvents are queued for invoke application unless isPartialExecute returns true,
 * and broadcast dispatches them to the goto methods and then forces a render. Once contents are
 * initialised, the layout string becomes one XspPagerControl child for each space-separated token.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.xp.XspPager;
import com.ibm.xsp.component.xp.XspPagerControl;
import com.ibm.xsp.event.PagerEvent;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;
import javax.faces.model.DataModel;

/**
* XPages Pager
* <p>
*/

public class UIPager extends UIPanel implements ThemeControl, FacesComponent, FacesAttrsObject {

    /**
     * Number of visible page links used when the pager's own page count is zero or negative.
     */
    public static final int DEFAULT_PAGE_COUNT = 8;
    
    /**
     * Snapshot of paging figures, all computed in the constructor from the iterator; building it
     * can also clamp the iterator's first row and ask a tabular model to fetch ahead.
     */
    public static class PagerState {
        private FacesDataIterator dataIterator;
        private DataModel  dataModel;
        private int        first;        // first row to display
        private int        rows;         // number of rows per page
        private boolean    hasMoreRows;  // if the data model (tabular data model) has more rows than the data model has.
        private int        rowCount;     // total number of rows
        private int        pageCount;    // number of visible pages
        private int        currentPage;  // current page index
        private int        lastPage;     // number of pages
        private PagerState(UIPager pager, FacesDataIterator dataIterator) {
            this.dataIterator = dataIterator;
            this.dataModel = dataIterator.getDataModel();
            this.first = dataIterator.getFirst();
            this.rows = dataIterator.getRows();
            this.rowCount = this.dataModel.getRowCount();
            this.hasMoreRows = false;
            
            // ensure that first is not out of bounds
            if(first>rowCount) {
                // A first row past the row count is pulled back to the row count and also written
                // to the iterator, so later reads agree.
                first = rowCount;
                dataIterator.setFirst(first);
            }
            
            // initialize the current page
            pageCount = ((XspPager)pager).getPageCount();
            // The page count is read from the pager cast to XspPager; zero or less falls back to
            // DEFAULT_PAGE_COUNT, so pageCount is positive after this.
            if(pageCount<=0) {
                pageCount = UIPager.DEFAULT_PAGE_COUNT;
            }
            
            if(rows>0) {
                // The current page rounds up when first is not a multiple of rows: first 25 with
                // rows 10 gives 25/10 = 2, and 2*10 != 25, so page 3.
                currentPage = first/rows;
                if(currentPage*rows!=first) {
                    currentPage++;
                }
                
                if(dataModel instanceof TabularDataModel) {
                    TabularDataModel tdm = (TabularDataModel)dataModel;
                    if (tdm.canHaveMoreRows()) {
                        int fetchRows;
                        if(pageCount>0) {
                            // The fetch target covers page links ahead of the current page, at
                            // least half the page count. With pageCount 8, currentPage 2 and rows
                            // 10: nbpage = max(4, 6) = 6, so fetchRows = (2+6)*10 = 80.
                            int nbpage = Math.max(pageCount/2, pageCount-currentPage);
                            fetchRows = (currentPage + nbpage)*rows;
                        }else{
                            fetchRows = first + rows + 1;
                        }
                        // The model is asked to look further only when it reports fewer rows than
                        // the target; its answer replaces rowCount.
                        if (fetchRows>rowCount) {
                            rowCount = tdm.hasMoreRows(fetchRows);
                        }
                        // Reaching the fetch target marks that more rows may lie beyond it.
                        if (rowCount>=fetchRows) {
                            hasMoreRows = true;
                        }
                    }
                }
                
                // Page total rounds up a partial last page: 25 rows at 10 per page gives 2 + 1 =
                // 3.
                lastPage = rowCount/rows + (rowCount%rows>0? 1 : 0);
                
            } else {
                // With rows zero or negative there is no page arithmetic, so both page figures are
                // 0.
                currentPage = 0;
                lastPage = 0;
            }
        }
        public FacesDataIterator getDataIterator() {
            return dataIterator; 
        }
        public DataModel getDataModel() {
            return dataModel;
        }
        public int getFirst() {
            return first;
        }
        public int getRows() {
            return rows;
        }
        public int getCurrentPage() {
            return currentPage;
        }
        public int getLastPage() {
            return lastPage;
        }
        public int getRowCount() {
            return rowCount;
        }
        public int getPageCount() {
            return pageCount;
        }
        public boolean hasMoreRows() {
            return hasMoreRows;
        }
    }
    
    /**
     * Stays false until initAfterContents runs; updateLayout does nothing before then, so a layout
     * set during building is applied only once contents exist.
     */
    private boolean initAfterContents = false;
    private String layout;
    private List<Attr> _attrs;
    
    public UIPager() {
    }

    public String getLayout() {
        if(layout!=null) return layout;
        ValueBinding vb = getValueBinding("layout"); //$NON-NLS-1$
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    /**
     * Stores the local layout and rebuilds the child pager controls if contents are already
     * initialised.
     */
    public void setLayout(String layout) {
        this.layout = layout;
        updateLayout(layout);
    }
    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        if(_attrs==null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> a) {
        _attrs = a;
    }

    
    
    public void setValueBinding(String name, ValueBinding bind) {
        // A layout binding is evaluated at once so the child controls match it; a null binding or
        // any other name goes straight to the superclass.
        if(StringUtil.equals("layout",name)) {
            if(bind!=null) {
                String layout = (String)bind.getValue(getFacesContext()); 
                updateLayout(layout);
            }
        }
        super.setValueBinding(name, bind);
    }
    
    //
    // Builder methods
    //
    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        builder.buildAll(context, this, true);
    }

    public void initAfterContents(FacesContext context) throws FacesException {
        // Set before updateLayout so that the call rebuilds the controls; the layout comes from
        // the local value or its binding.
        initAfterContents = true;
        updateLayout(getLayout());
    }

    public void initBeforeContents(FacesContext context) throws FacesException {
    }

    public String getFamily() {
        return COMPONENT_FAMILY;
    }
    
    public String getStyleKitFamily() {
        return "Pager"; //$NON-NLS-1$
    }

    /**
     * Always false here, so queueEvent schedules pager events for invoke application.
     */
    public boolean isPartialExecute() {
        return false;
    }

    /**
     * Decodes only this pager and not its children, and skips decoding when not rendered; a null
     * context throws at once.
     */
    public void processDecodes(FacesContext context) {
        if (context == null) {
            throw new NullPointerException();
        }
        // This test prevents renderers from processing its decode if it is not true
        if (!isRendered()) {
            return;
        }
        decode(context);
    }

    public void queueEvent(FacesEvent event) {
        if(event instanceof PagerEvent) {
            // Partial execution handles the page change while request values are applied;
            // otherwise it waits for invoke application.
            if (isPartialExecute()) {
                // set the phase id  to apply request values
                event.setPhaseId(PhaseId.APPLY_REQUEST_VALUES);
            } else {
                // set the phase id to invoke application
                event.setPhaseId(PhaseId.INVOKE_APPLICATION);
            }
        }
        super.queueEvent(event);
    }

    // broadcast component
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        super.broadcast(event);
        
        if(event instanceof PagerEvent) {
            PagerEvent pagerEvent = (PagerEvent)event;
            // Codes 1 to 5 select first, previous, next, last or a given page; any other code
            // moves nothing but still forces a render.
            switch(pagerEvent.getAction()) {
                case 1:  gotoFirst();            break; // first
                case 2:  gotoPrevious();         break; // previous
                case 3:  gotoNext();             break; // next
                case 4:  gotoLast();             break; // last
                case 5:  gotoPage(pagerEvent.getPage()); break; // go to page
            }
            // render the new content
            getFacesContext().renderResponse();
        }
    }

    //
    // State holder
    //  
    public void    restoreState(FacesContext context, Object state) {
        // Reads the same three slots saveState writes: superclass state, layout, saved attributes.
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        layout = (String)values[1];
        _attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[2]);
    }
    public Object saveState( FacesContext context) {
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = layout;
        values[2] = StateHolderUtil.saveList(context, _attrs);
        return values;
    }

    //
    // Pager specific functions
    //  
    private int boundFirst(PagerState state, int first) {
        // Clamps a requested first row into range. Past the end it snaps to the start of the last
        // page: 25 rows at 10 per page gives 25 - 5 = 20, and 30 rows gives 30 - 10 = 20. Negative
        // values become 0.
        if (first >= state.getRowCount()){
            int lastRows = state.getRowCount() % state.getRows(); 
            first = state.getRowCount() - ((lastRows > 0)? lastRows: state.getRows());
        }
        if (first < 0) {
            first = 0;
        }
        return first;
    }
    
    /**
     * For a tabular model that can grow, returns its count after checking rows up to first;
     * otherwise the model's own row count, or -1 with no model.
     */
    public int getRowCount(PagerState state, int first) {
        DataModel dataModel = state.getDataModel();
        if (dataModel!=null) {
            // handle tabular data model
            if (dataModel instanceof TabularDataModel) {
                TabularDataModel tdm = (TabularDataModel) dataModel;
                if (tdm.canHaveMoreRows()) {
                    return tdm.hasMoreRows(first);
                }
            }
            return dataModel.getRowCount();
        }
        return -1;
    }
    
    public void gotoFirst() {
        // Every goto method builds a new PagerState and writes the bounded first row back to the
        // iterator it holds.
        PagerState state = createPagerState();
        state.getDataIterator().setFirst(boundFirst(state, 0));
    }
    public void gotoPrevious() {
        PagerState state = createPagerState();
        // Start of the previous page: current page 3 with rows 10 gives 20; from page 0 the value
        // -10 is bounded to 0.
        int first = (state.getCurrentPage()-1)*state.getRows();
        state.getDataIterator().setFirst(boundFirst(state, first));
    }
    public void gotoNext() {
        PagerState state = createPagerState();
        // Moving past the end is caught by boundFirst, which keeps the pager on the last page.
        int first = (state.getCurrentPage()+1)*state.getRows();
        state.getDataIterator().setFirst(boundFirst(state, first));
    }
    public void gotoLast() {
        PagerState state = createPagerState();
        // Integer.MAX_VALUE asks a growable tabular model for its full count. The last page start
        // follows as in boundFirst: 45 rows at 10 per page gives 40, and an empty model gives -10,
        // which Math.max holds at 0.
        int first = getRowCount(state,Integer.MAX_VALUE);
        int lastRows = first % state.getRows(); 
        first = first - ((lastRows > 0)? lastRows: state.getRows());
        state.getDataIterator().setFirst(Math.max(first, 0));
    }
    public void gotoPage(int page) {
        PagerState state = createPagerState();
        // page is zero-based here: page 2 with 10 rows starts at row 20.
        int first = page*state.getRows();
        state.getDataIterator().setFirst(boundFirst(state, first));
    }
    
    /**
     * Finds the nearest ancestor shared by this pager and its for target, then walks up from it to
     * the first component with a user id or a form. Returns null with no for attribute, when the
     * target is not a FacesDataIterator, or when nothing matches.
     */
    public UIComponent findSharedDataPagerParent() {
        // find the component associated with the pager
        String forString = (String) this.getAttributes().get("for"); //$NON-NLS-1$
        if (forString!=null) {
            // find the iterator component
            UIComponent dataIterator = findComponent(forString);
            if (dataIterator instanceof FacesDataIterator) {
                // and its parent that are common to the Pager and the iterator component
                // for example: a Repeat control inside a Repeat control all bound to the parent repeat.
                UIComponent tempIterator = dataIterator;
                while (tempIterator!=null) {
                    UIComponent temp = getParent();
                    while (temp!=null) {
                        // The first component on the iterator's chain that is also a pager
                        // ancestor is the nearest common ancestor; the iterator itself counts.
                        if (temp==tempIterator) {
                            while (tempIterator!=null) {
                                if (HtmlUtil.isUserId(tempIterator.getId()) || tempIterator instanceof UIForm) {
                                    return tempIterator;
                                }
                                tempIterator = tempIterator.getParent();
                            }
                            return null;
                        }
                        temp = temp.getParent();
                    }
                    tempIterator = tempIterator.getParent();
                }
                return null;
            }
        }
        return null;
    }


    //
    // Build/return status of the pager
    //
    // create the pager state
    public PagerState createPagerState() {
        // Returns null when no iterator is found.
        FacesDataIterator dataIterator = findDataIterator();
        if (dataIterator!=null) {
            return new PagerState(this,dataIterator);
        }
        return null;
    }

    //
    // Internal support    
    //
    private transient FacesDataIterator dataIterator;
    private FacesDataIterator findDataIterator() {
        // Once found, the iterator is reused on later calls; the field is transient and is not
        // part of saveState.
        if (dataIterator!=null) {
            // optimization for quickest access
            return dataIterator;
        }
        
        String forString = (String) this.getAttributes().get("for"); //$NON-NLS-1$
        if (forString!=null) {
            // find the iterator component
            UIComponent component = findComponent(forString);
            // When findComponent misses, the id is looked up again through a wider tree scan.
            if(component==null) {
                // if not found, scan the tree for the id
                component = FacesUtil.getComponentFor(this, forString);          
            }
            if (component instanceof FacesDataIterator) {
                dataIterator = (FacesDataIterator)component;
            } else {
                // A target that is not an iterator leaves the cache empty, so the lookup repeats
                // on each call.
                dataIterator = null;
            }
            return dataIterator;
        }

        // search the parent iterator
        dataIterator = findDataParent(getParent());
        return dataIterator;
    }
    /**
     * Without a for attribute, the nearest enclosing FacesDataIterator is used; this recursion
     * returns null once it passes the root.
     */
    private FacesDataIterator findDataParent(UIComponent parent) {
        if(parent==null) {
            return null;
        }
        if (parent instanceof FacesDataIterator) {
            return (FacesDataIterator)parent;
        }
        return findDataParent(parent.getParent());
    }

    private void updateLayout(String layout) {
        // Both checks are needed: before contents exist there is nothing to replace, and an empty
        // layout leaves the existing controls alone.
        if(initAfterContents && StringUtil.isNotEmpty(layout)) {
            removeChildPagerControls();
            createChildPagerControls(layout);
        }
    }
    private void createChildPagerControls(String layout) {
        List<UIComponent> kids = TypedUtil.getChildren(this);
        // Each space-separated token becomes one XspPagerControl of that type, added after the
        // other children in token order; "first previous next" gives three controls.
        String[] args = StringUtil.splitString(layout, ' ');
        for(int i=0; i<args.length; i++) {
            XspPagerControl c = new XspPagerControl();
            c.setType(args[i]);
            kids.add(c);
        }
    }
    private void removeChildPagerControls() {
        // Only XspPagerControl children are removed and other children stay; removing through the
        // iterator keeps the loop valid while the list shrinks.
        Iterator<UIComponent> i = getChildren().iterator();
        while(i.hasNext()) {
            UIComponent c = i.next();
            if(c instanceof XspPagerControl) {
                i.remove();
            }
        }
    }
    
    /**
    * API Component Type and Family Strings
    */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIPager"; 
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.Pager"; 
}
