package com.ibm.collaboration.realtime.appshare;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;

/**
 * Contains information about the layout of the region to be captured
 * This information is used to:
 * <ul>
 *   <li>Compute the row count and column count of the rendered region from the 
 *       capture area's dimension (x, y, width and height)</li>
 * </ul>
 */
public class CaptureArea {


  // Ideal number of pixels per region, replaced by the hosting parameters' value
  // Fractions are selected to respect rows * columns <= 10 * 10
  private int idealRegionSize = 98000;

  /** The number of rows to split the region into */
  private int rowCount = 0;

  /** The number of columns to split the region into */
  private int columnCount = 0;

  /** Origin x value */
  private int x = 0;
  
  /** Origin y value */
  private int y = 0;
  
  /** Captured region width */
  private int width = 0;
  
  /** Captured region height */
  private int height = 0;
  
  /** true if the double digit dimensions allowed */
  private boolean allowDoubleDigitDimensions = false;
  
  
  /**
   * Constructor
   */
  public CaptureArea()  {
    // The ideal size is read from the shared hosting parameters every time an instance is built,
    // so a change there affects only areas built afterwards.
    idealRegionSize = AppshareHostingParameters.getInstance().idealRegionSize;
  }

  /**
   * Constructor
   * 
   * @param allowDigitDimensions - true if double digit dimensions are allowed
   */
  public CaptureArea(boolean allowDigitDimensions) {
    this.allowDoubleDigitDimensions = allowDigitDimensions;
    idealRegionSize = AppshareHostingParameters.getInstance().idealRegionSize;
  }

  
  /**
   * Constructor from another object
   * 
   * @param capInfo the CaptureArea to copy
   */
  public CaptureArea(CaptureArea capInfo) {
    rowCount = capInfo.rowCount;
    columnCount = capInfo.columnCount;
    x = capInfo.x;
    y = capInfo.y;
    width = capInfo.width;
    height = capInfo.height;
    allowDoubleDigitDimensions = capInfo.allowDoubleDigitDimensions;
    // The ideal size is read again from the hosting parameters rather than copied from the source
    // area.
    idealRegionSize = AppshareHostingParameters.getInstance().idealRegionSize;
  }
  
  
  // ---------------------------------------------------------------------------
  //                             Region Management
  // ---------------------------------------------------------------------------
  /**
   * Set the captured region's origin and dimensions the region
   *  
   * @param newX x co-ordinate
   * @param newY y co-ordinate 
   * @param newWidth Width of the region in pixels 
   * @param newHeight Height of the region in pixels
   */
  public void setArea(int newX, int newY, int newWidth, int newHeight) {
    x = newX;
    y = newY;
    // Negative dimensions are stored as their absolute value, so width and height are never
    // negative after this call.
    if (newWidth >= 0)
      width = newWidth;
    else
      width = -newWidth;
    if (newHeight >= 0)
      height = newHeight;
    else
      height = -newHeight;
    // Rows and columns are recomputed every time the area changes, so they always match the
    // current size.
    setRegionLayout();
  }

  /**
   * Get the region's origin x co-ordinate 
   *  
   * @return x co-ordinate 
   */
  public int getX() {
    return x;
  }
  
  /**
   * Get the region's origin y co-ordinate 
   *  
   * @return y co-ordinate 
   */
  public int getY() {
    return y;
  }

  /**
   * Get the width of the region in pixels  
   *  
   * @return the width in pixels of the region
   */
  public int getWidth() {
    return width;
  }
  
  /**
   * Get the height of the region in pixels  
   *  
   * @return the height in pixels of the region
   */
  public int getHeight() {
    return height;
  }
  
  // ---------------------------------------------------------------------------
  //                                 Row Management
  // ---------------------------------------------------------------------------
  /**
   * Get the number of rows in the region define by the row count
   *  
   * @return the row count
   */
   public int getRows() {
     return rowCount;
   }

  // ---------------------------------------------------------------------------
  //                             Column Management
  // ---------------------------------------------------------------------------
  /**
   * Get the number of columns in the region define by the column count
   *  
   * @return the column count
   */
   public int getColumns() {
     return columnCount;
   }

  // ---------------------------------------------------------------------------
  //                               Layout Management
  // ---------------------------------------------------------------------------
  
  /**
   * Set the layout of the capture region based on the region dimensions
   * The region is split into sub regions to maximize the number of captcha request
   * that can be sent concurrently 
   */
  private void setRegionLayout() {
      // The product is an int, so a very large width times height can overflow; a zero or negative
      // area falls back to a single sub region.
      int area = width * height;
      int numberOfSubRegions = 1;
      if (area > 0)
          numberOfSubRegions = ((area - 1) / idealRegionSize) + 1;
      if (allowDoubleDigitDimensions) {
          // With double digit dimensions allowed, the area is split into rows only and the row
          // count is not capped at 10.
          columnCount = 1;
          rowCount = numberOfSubRegions;
      } else {
          // Columns grow by one for every 10 sub regions, e.g. 22 sub regions gives 3 columns and
          // then ceil(22/3) = 8 rows.
          columnCount = ((numberOfSubRegions - 1) / 10) + 1;
          if (columnCount > 10)
              columnCount = 10;
          rowCount = ((numberOfSubRegions - 1) / columnCount) + 1;
          // With both counts capped at 10, a region needing more than 100 sub regions gets larger
          // sub regions than the ideal size.
          if (rowCount > 10)
              rowCount = 10;
      }
  }

  
  /**
   * Compare two CaptureArea objects to see if they have the same content
   * 
   * @param obj the object to compare with
   */
  @Override
  public boolean equals(Object obj) {
    if (obj != null) {
        if (!(obj instanceof CaptureArea))
          return false;
        
        CaptureArea other = (CaptureArea) obj;
        
        // The double digit flag is not compared, but it affects the counts that are compared, so
        // equality still reflects the layout.
        if (rowCount == other.rowCount &&
            columnCount == other.columnCount &&
            x == other.x &&
            y == other.y &&
            width == other.width &&
            height == other.height)
          return true;
        else
            return false;
    }
    return false;
  }

  @Override
  public String toString()
  {
  	StringBuilder builder = new StringBuilder();
  	builder.append("CaptureArea [");
    builder.append("RowCount:");
    builder.append(rowCount);
    builder.append(" ColumnCount:");
    builder.append(columnCount);
    builder.append(" x:");
    builder.append(x);
    builder.append(" y:");
    builder.append(y);
    builder.append(" width:");
    builder.append(width);
    builder.append(" height:");
    builder.append(height);
    builder.append("]");
    return builder.toString();
  }
  
  @Override
  public int hashCode()
  {
    // The hash uses the same six fields as equals, so equal objects always hash alike.
    int result = 17;
    result = 37 * result + rowCount;
    result = 37 * result + columnCount;
    result = 37 * result + x;
    result = 37 * result + y;
    result = 37 * result + width;
    result = 37 * result + height;

    return result;
  }
}
