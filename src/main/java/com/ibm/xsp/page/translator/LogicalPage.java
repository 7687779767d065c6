/*
 * Collects the physical pages generated for one named page into a fixed-capacity array and records
 * which entry is the main page. Capacity is fixed when the first page is added, taken from
 * setPhysicalBufferSize or defaulting to 1, so the buffer size must be set before any add call.
 * addMainPage may be called only once and stores the array index of its page; getMainPageIndex
 * returns that index, or -1 while no main page has been added.
 */
package com.ibm.xsp.page.translator;

/**
 * Holds the data for a single page, which may generate to multiple classes.
 * 
 *
 */
public class LogicalPage {
	private final String	dispatcherClassName;
	private final String	pageName;
	private final boolean	isCustomControl;

	/**
	 * A value of -1 means no main page has been added yet; for physicalBufferSize, -1 means no
	 * size was set.
	 */
	private int				mainPageIndex			= -1;
	private int				physicalBufferSize		= -1;
	private int				physicalPageSize		= 0;

	private PhysicalPage[]	physicalPages;

	public LogicalPage(String dispatcherClassName, String pageName) {
		this(dispatcherClassName, pageName, false);
	}

	public LogicalPage(String dispatcherClassName, String pageName, boolean isCustomControl) {
		this.dispatcherClassName = dispatcherClassName;
		this.pageName = pageName;
		this.isCustomControl = isCustomControl;
	}

	public void addExtraPage(PhysicalPage physicalPage) {
		addPage(physicalPage);
	}

	public void addMainPage(PhysicalPage physicalPage) {
		if (-1 != this.mainPageIndex) {
			throw new IllegalArgumentException("mainPageIndex already set");
		}
		this.mainPageIndex = addPage(physicalPage);
	}

	/**
	 * Stores the page in the next free slot and returns that slot's index. For example, with a
	 * buffer size of 2 the first add returns 0, the second returns 1 and a third throws.
	 */
	private int addPage(PhysicalPage physicalPage) {
		if (physicalPages == null) {
			if (-1 == this.physicalBufferSize) {
				this.physicalBufferSize = 1;
			}
			physicalPages = new PhysicalPage[this.physicalBufferSize];
		} else {
			if (this.physicalPageSize >= physicalPages.length) {
				throw new IllegalArgumentException("bad physicalBufferSize");
			}
		}
		int localIndex = this.physicalPageSize;
		physicalPages[localIndex] = physicalPage;
		this.physicalPageSize++;
		return localIndex;
	}

	public String getDispatcherClassName() {
		return this.dispatcherClassName;
	}

	public String getPageName() {
		return this.pageName;
	}

	public int getMainPageIndex() {
		return this.mainPageIndex;
	}

	public PhysicalPage getPhysicalPage(int index) {
		return physicalPages[index];
	}

	public int getPhysicalPageCount() {
		return physicalPageSize;
	}

	public void setPhysicalBufferSize(int size) {
		this.physicalBufferSize = size;
	}

	public boolean isCustomControl() {
		return this.isCustomControl;
	}
}
