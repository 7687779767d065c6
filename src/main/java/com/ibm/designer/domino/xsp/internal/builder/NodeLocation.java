/*
 * Tracks a span of a source text, given as a start offset, an exclusive end offset and the line of
 * the start, and narrows it to the part a message should point at. Callers set the raw span with
 * setStart and setEnd, then call initAsEditable with the full text, a source reference id and the
 * DOM node. That call widens the start to the enclosing '<' and, for a "/@name" reference, narrows
 * the span to that attribute. The public shrink methods then cut the span down to an attribute
 * value, an element's text, a binding body or a single token. All of them rely on private move
 * helpers, which change startLine by the number of line breaks the start crosses and refuse a move
 * that would put the start past the end or the end before the start.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.xsp.util.ValueBindingUtil;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class NodeLocation
{
  /**
   * Line-break forms recognised when counting lines; a "\r\n" pair counts as a single break.
   */
  private static final String[] NEWLINES = { "\r\n", "\r", "\n" };
  /**
   * Line of startCharOffset; each move of the start adds or subtracts the breaks it crosses, so
   * the line stays in step with the offset.
   */
  private int startLine;
  private int startCharOffset;
  /**
   * Exclusive end of the span, as substring uses it; both offsets index into fullText.
   */
  private int endCharOffset;
  /**
   * Whole source text; it stays null until initAsEditable receives a non-null file.
   */
  private String fullText;
  private String sourceReferenceId;
  private Node node;

  public NodeLocation()
  {
  }

  /**
   * Copies only the line and the two offsets; the text, reference id and node stay null until
   * initAsEditable is called on the copy.
   */
  public NodeLocation(NodeLocation copy)
  {
    this.startLine = copy.startLine;
    this.startCharOffset = copy.startCharOffset;
    this.endCharOffset = copy.endCharOffset;
  }

  /**
   * Works from the start line and offset already set through setStart. A null file returns at once
   * and leaves every field unchanged.
   */
  public void initAsEditable(String file, String sourceReference, Node node)
  {
    if (file == null) {
      return;
    }
    this.fullText = file;
    this.sourceReferenceId = sourceReference;

    this.node = node;
    moveToStartOfElement();
    // Only attribute references are narrowed here; "text()" references are narrowed later by
    // shrinkToPropertyContents.
    if ((sourceReference != null) && (isRefIdAttribute()))
      adjustForAttributeRef();
  }

  /**
   * Sets the raw start before initAsEditable; the line given here is the base that later moves
   * adjust.
   */
  public void setStart(int line, int charOffset)
  {
    this.startLine = line;
    this.startCharOffset = charOffset;
  }

  public void setEnd(int charOffset)
  {
    this.endCharOffset = charOffset;
  }

  public int getEndCharOffset()
  {
    return this.endCharOffset;
  }

  public int getStartCharOffset()
  {
    return this.startCharOffset;
  }

  public int getStartLine()
  {
    return this.startLine;
  }

  /**
   * Tests only the text currently covered, so the answer can differ before and after a shrink.
   */
  public boolean isSimpleBinding() {
    return ValueBindingUtil.isSimpleExpression(this.fullText.substring(
      this.startCharOffset, this.endCharOffset));
  }

  /**
   * When the covered text is a simple runtime or load-time expression, strips the opening "#{" or
   * "${" and the closing "}"; for example "#{row.name}" shrinks to "row.name".
   */
  public void shrinkToSimpleBindingContents() {
    String expression = this.fullText.substring(this.startCharOffset, 
      this.endCharOffset);
    if (ValueBindingUtil.isSimpleRuntimeExpression(expression)) {
      moveStartToAfter("#{");
      moveEndToBefore("}");
    }
    if (ValueBindingUtil.isSimpleLoadtimeExpression(expression)) {
      moveStartToAfter("${");
      moveEndToBefore("}");
    }
  }

  /**
   * When the start already sits on a '<', it first steps back one, so the backward search below
   * finds the '<' before that one rather than the one under the start.
   */
  private void moveToStartOfElement() {
    if ((this.startCharOffset > 0) && (this.startCharOffset < this.fullText.length()) && 
      ('<' == this.fullText.charAt(this.startCharOffset))) {
      this.startCharOffset -= 1;
    }

    // Searches backward from the start; for example, in "a\n<b x=\"1\"/>" with the start at 5 it
    // finds 2, and because no break lies between 2 and 5 the line is unchanged.
    int index = this.fullText.lastIndexOf("<", this.startCharOffset);
    if (-1 != index) {
      int charOffset = this.startCharOffset;
      this.startCharOffset = index;

      // The start moved backward, so the breaks it crossed are subtracted from the line.
      this.startLine -= countNewLines(this.fullText, 
        this.startCharOffset, charOffset);
    }
  }

  /**
   * Finds the attribute named after the last "/@" of the reference, skipping matches inside quoted
   * values and inside longer names, then makes the span cover name="value" up to the closing
   * quote. For example, in <x:a value="1"/> with the start on '<' and the end at 16, "value" is
   * found at 5 and is followed by '=', so the end becomes 14, one past the quote at 13.
   */
  private void adjustForAttributeRef() {
    String attrName = getRefIdAttributeName();
    // A reference that ends in "/@" names no attribute, so the span is left as it is.
    if (attrName.length() == 0) {
      return;
    }

    // Each pass looks at the first occurrence of the name at or after the start that still begins
    // before the end.
    while ((-1 != this.fullText.indexOf(attrName, this.startCharOffset)) && 
      (this.fullText.indexOf(attrName, this.startCharOffset) < 
      this.endCharOffset)) {
      int lastCharOffset = this.startCharOffset;
      moveStartToBefore(attrName);

      // An odd number of quotes means the match lies inside an attribute value
      if (1 == countQuotes(this.fullText, lastCharOffset, 
        this.startCharOffset) % 2)
      {
        // If the quoted value closes before the end, jump past its closing quote and search again;
        // otherwise stop, with the start left on that match.
        if (nextQuote(this.fullText, this.startCharOffset) < 
          this.endCharOffset)
        {
          moveStartToAfter("\"");
          continue;
        }
        else
        {
          return;
        }
      }
      else if (this.startCharOffset > lastCharOffset)
      {
        // The match is only part of a longer name
        char charBeforeStart = 
          this.fullText.charAt(this.startCharOffset - 1);
        if (('"' != charBeforeStart) && 
          (!Character.isWhitespace(charBeforeStart))) {
          moveStartToAfter(attrName);
          continue;
        }

      }

      // A real match is followed by '=' or whitespace. A match that would run past the end stops
      // the loop, and any other match is a prefix of a longer name and is skipped.
      int charOffset = this.startCharOffset + attrName.length();
      if (charOffset > this.endCharOffset)
        break;
      if (('=' == this.fullText.charAt(charOffset)) || 
        (Character.isWhitespace(this.fullText.charAt(charOffset)))) {
        break;
      }
      moveStartToAfter(attrName);
    }

    // The loop can also end because no match is left; then the start is not on the name and the
    // end is kept.
    if (this.startCharOffset != this.fullText.indexOf(attrName, 
      this.startCharOffset))
    {
      return;
    }

    int offset = this.startCharOffset;
    // The first nextQuote finds the value's opening quote and the second its closing quote; if
    // either is missing or does not lie before the end, the end is kept.
    for (int i = 0; i < 2; i++) {
      offset = nextQuote(this.fullText, offset);
      if ((-1 == offset) || (offset >= this.endCharOffset)) {
        offset = this.endCharOffset;
        break;
      }
    }
    if (offset != this.endCharOffset)
      this.endCharOffset = (offset + 1);
  }

  /**
   * Counts '"' characters strictly after start and before end; a quote exactly at start is not
   * counted, because nextQuote begins one past it.
   */
  private int countQuotes(String fileContent, int start, int end)
  {
    int result = 0;
    int offset = nextQuote(fileContent, start);

    while ((offset >= 0) && (offset < end)) {
      result++;
      offset = nextQuote(fileContent, offset);
    }

    return result;
  }

  /**
   * Counts the breaks found from start onward that end at or before end; for example, "a\r\nb\nc"
   * from 0 to 6 gives 2.
   */
  private int countNewLines(String fileContent, int start, int end)
  {
    int result = 0;
    int offset = start;
    while (offset < end) {
      int newOffset = getIndexAfterNextNewLine(fileContent, offset, end);
      if (-1 == newOffset) {
        break;
      }
      result++;
      offset = newOffset;
    }

    return result;
  }

  /**
   * Returns the offset just past the earliest break at or after start, or -1 when that break ends
   * after end. Each candidate's index is compared with the end offset of the best match so far:
   * for "\r\n" at 5 the pair gives 7, the lone "\r" then gives 6, and the "\n" at 6 gives 7 again,
   * so the pair is counted once.
   */
  private int getIndexAfterNextNewLine(String fileContent, int start, int end)
  {
    int result = -1;
    for (int i = 0; i < NEWLINES.length; i++) {
      String newLine = NEWLINES[i];
      int index = fileContent.indexOf(newLine, start);

      if ((-1 != index) && (isFirstMin(index, result))) {
        result = index + newLine.length();
      }
    }
    if (result > end) {
      result = -1;
    }

    return result;
  }

  /**
   * A current value of -1 means nothing has been chosen yet; on a tie the new candidate wins.
   */
  private boolean isFirstMin(int possibleMin, int currentMin)
  {
    if (currentMin == -1) {
      return true;
    }

    if (possibleMin == -1) {
      return false;
    }

    if (possibleMin <= currentMin) {
      return true;
    }

    return false;
  }

  /**
   * Returns the offset just past the last break that starts at or before end, which is the start
   * of the line holding end; returns -1 when there is no such break or it falls before min.
   */
  private int getIndexAfterLastNewLine(String fileContent, int min, int end)
  {
    int result = -1;
    for (int i = 0; i < NEWLINES.length; i++) {
      String newLine = NEWLINES[i];
      int index = fileContent.lastIndexOf(newLine, end);

      if ((-1 != index) && (isFirstMax(index, result))) {
        result = index + newLine.length();
      }
    }
    if (result < min) {
      result = -1;
    }
    return result;
  }

  private boolean isFirstMax(int possibleMax, int currentMax)
  {
    if (currentMax == -1) {
      return true;
    }

    if (possibleMax == -1) {
      return false;
    }

    if (possibleMax >= currentMax) {
      return true;
    }

    return false;
  }

  /**
   * Index of the first '"' strictly after start, or -1 when there is none.
   */
  private int nextQuote(String fileContent, int start) {
    return fileContent.indexOf('"', start + 1);
  }

  /**
   * Needs the text and reference id set by initAsEditable. An attribute reference narrows the span
   * to the quoted value, a reference containing "text()" narrows it to the element's text, and any
   * other reference leaves the span unchanged.
   */
  public void shrinkToPropertyContents()
  {
    if ((this.sourceReferenceId == null) || (this.fullText == null)) {
      return;
    }

    if (isRefIdAttribute()) {
      shrinkToAttributeContents();
    } else {
      if (this.node == null) {
        return;
      }

      if (-1 != this.sourceReferenceId.indexOf("text()")) {
        shrinkToThisDotPropertyContents();
        shrinkToText();
      }
    }
  }

  /**
   * When the span covers a whole element from '<' to '>', the start moves past the first '>' and
   * the end moves before the last '<', dropping the start and end tags.
   */
  private void shrinkToThisDotPropertyContents()
  {
    if (('<' == this.fullText.charAt(this.startCharOffset)) && 
      ('>' == this.fullText.charAt(this.endCharOffset - 1))) {
      moveStartToAfter(">");
      moveEndToBefore("<");
    }
  }

  /**
   * Node types 3, 4 and 8 are the DOM constants for text, CDATA and comment nodes. A text or CDATA
   * node is measured through its parent. When the parent holds only such children, all of them are
   * taken; otherwise the range is the node plus the blank, comment or empty-CDATA siblings on
   * either side of it.
   */
  private void shrinkToText()
  {
    int firstChild = -1;
    int lastChild = -1;
    Node parent = this.node;
    if ((3 == this.node.getNodeType()) || (4 == this.node.getNodeType()))
    {
      parent = this.node.getParentNode();
    }

    if ((parent.getChildNodes().getLength() > 0) && 
      (isContainsOnlyText(parent))) {
      firstChild = 0;
      lastChild = parent.getChildNodes().getLength();
    } else {
      // An element that has element children and is itself the node yields no text range, so the
      // span is kept.
      if (this.node == parent) {
        return;
      }

      int index = getChildIndex(parent, this.node);
      firstChild = index;
      lastChild = index + 1;

      NodeList children = parent.getChildNodes();
      for (int i = firstChild - 1; (i >= 0) && 
        (isWhitespace(children.item(i))); i--) {
        firstChild--;
      }

      for (int i = lastChild; (i < children.getLength()) && 
        (isWhitespace(children.item(i))); i++) {
        lastChild++;
      }
    }

    shrinkToTextChildRange(parent, firstChild, lastChild);
  }

  /**
   * Walks the children forward, moving the start past comments, blank text and empty CDATA until
   * it reaches a child with content, then walks backward doing the same for the end. For example,
   * for "<a> <!--c--> hi </a>", after the tags are dropped, the start passes the blank and the
   * "-->" and stops before "hi", and the end stops just after "hi".
   */
  private void shrinkToTextChildRange(Node parent, int rangeStart, int rangeEnd)
  {
    NodeList children = parent.getChildNodes();

    for (int i = rangeStart; i < rangeEnd; i++) {
      Node child = children.item(i);
      if (8 == child.getNodeType()) {
        moveStartToAfter("-->");
      } else if (3 == child.getNodeType()) {
        String text = ((Text)child).getData();
        String trimmed = text.trim();
        if (trimmed.length() != 0)
        {
          if (trimmed.length() < text.length()) {
            moveStartToBeforeTrimmedDomText(trimmed);
          }

          break;
        }

        // Blank text is passed by searching for its exact characters from the start.
        moveStartToAfter(text);
      } else if (4 == child.getNodeType()) {
        // A CDATA section with content leaves the start just inside "<![CDATA["; an empty one is
        // passed over entirely.
        moveStartToAfter("<![CDATA[");
        String cdata = ((CDATASection)child).getData();
        if (cdata.length() > 0) {
          break;
        }

        moveStartToAfter("]]>");
      }
    }

    for (int i = rangeEnd - 1; i >= rangeStart; i--) {
      Node child = children.item(i);
      if (8 == child.getNodeType()) {
        moveEndToBefore("<!--");
      } else if (3 == child.getNodeType()) {
        String text = ((Text)child).getData();
        String trimmed = text.trim();
        if (trimmed.length() != 0)
        {
          if (trimmed.length() < text.length()) {
            moveEndToAfterTrimmedDomText(trimmed);
          }

          return;
        }

        moveEndToBefore(text);
      } else if (4 == child.getNodeType()) {
        moveEndToBefore("]]>");

        String cdata = ((CDATASection)child).getData();
        if (cdata.length() > 0) {
          return;
        }
        moveEndToBefore("<![CDATA[");
      }
    }
  }

  /**
   * Searches only for the first line of the trimmed text, so the search string holds no line break
   * whose form in the file might differ from the DOM text.
   */
  private void moveStartToBeforeTrimmedDomText(String trimmed)
  {
    int firstNewline = trimmed.indexOf('\n');
    String startToMove = null;
    if (-1 == firstNewline)
      startToMove = trimmed;
    else {
      startToMove = trimmed.substring(0, firstNewline);
    }

    moveStartToBefore(startToMove);
  }

  /**
   * Takes the last line of the trimmed text, including the '\n' before it when the text has
   * several lines, and moves the end just past it.
   */
  private void moveEndToAfterTrimmedDomText(String trimmed)
  {
    int lastNewline = trimmed.lastIndexOf('\n');
    String move = null;
    if (-1 == lastNewline)
      move = trimmed;
    else
      move = trimmed.substring(lastNewline);
    moveEndToAfter(move);
  }

  /**
   * Moves the end to just past the last occurrence of toMove that starts at or before the end; a
   * result before the start is ignored.
   */
  private void moveEndToAfter(String toMove)
  {
    if (toMove.length() > 0) {
      int index = this.fullText.lastIndexOf(toMove, this.endCharOffset);
      if (-1 != index) {
        int newOffset = index + toMove.length();
        if (newOffset >= this.startCharOffset)
          this.endCharOffset = newOffset;
      }
    }
  }

  /**
   * Moves the end to the start of the last occurrence at or before the end; an empty string, no
   * match, or a match before the start changes nothing.
   */
  private void moveEndToBefore(String toMove)
  {
    if (toMove.length() == 0) {
      return;
    }

    int index = this.fullText.lastIndexOf(toMove, this.endCharOffset);
    if ((-1 == index) || (index < this.startCharOffset))
      return;
    this.endCharOffset = index;
  }

  /**
   * Moves the start just past the first occurrence at or after it; an empty string, no match, or a
   * new start past the end changes nothing.
   */
  private void moveStartToAfter(String toMove)
  {
    if (toMove.length() == 0) {
      return;
    }

    int index = this.fullText.indexOf(toMove, this.startCharOffset);
    if (-1 == index) {
      return;
    }

    int newOffset = index + toMove.length();
    if (newOffset > this.endCharOffset) {
      return;
    }

    int lastOffset = this.startCharOffset;
    this.startCharOffset = newOffset;

    this.startLine += countNewLines(this.fullText, lastOffset, 
      this.startCharOffset);
  }

  /**
   * Like moveStartToAfter, but the start stops on the match itself; a match beyond the end is
   * ignored.
   */
  private void moveStartToBefore(String toMove)
  {
    if (toMove.length() == 0) {
      return;
    }

    int index = this.fullText.indexOf(toMove, this.startCharOffset);
    if ((-1 == index) || (index > this.endCharOffset)) {
      return;
    }

    int lastOffset = this.startCharOffset;
    this.startCharOffset = index;

    this.startLine += countNewLines(this.fullText, lastOffset, 
      this.startCharOffset);
  }

  /**
   * Blank text, any comment and empty CDATA all count as whitespace when a text range is extended.
   */
  private boolean isWhitespace(Node node)
  {
    if (3 == node.getNodeType()) {
      if (((Text)node).getData().trim().length() == 0) {
        return true;
      }
    }
    else if (8 == node.getNodeType())
      return true;
    if (4 == node.getNodeType()) {
      if (((CDATASection)node).getData().length() == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Position of child among parent's children, or -1 when it is not among them.
   */
  private int getChildIndex(Node parent, Node child)
  {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) == child) {
        return i;
      }

    }

    return -1;
  }

  /**
   * True when every child is text, CDATA or a comment; also true when there are no children, which
   * shrinkToText checks separately.
   */
  private boolean isContainsOnlyText(Node node) {
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      short type = children.item(i).getNodeType();
      if ((type != 3) && (type != 4) && 
        (type != 8)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Expects the span that adjustForAttributeRef leaves, which begins at the name and ends on the
   * closing quote; for example, value="1" becomes 1.
   */
  private void shrinkToAttributeContents()
  {
    String attrName = getRefIdAttributeName();
    if (attrName.length() == 0) {
      return;
    }

    if ((this.fullText.startsWith(attrName, this.startCharOffset)) && 
      (this.endCharOffset - 1 >= 0) && 
      ('"' == this.fullText.charAt(this.endCharOffset - 1))) {
      moveStartToAfter("\"");
      moveEndToBefore("\"");
    }
  }

  private boolean isRefIdAttribute() {
    if (-1 != this.sourceReferenceId.indexOf("/@")) {
      return true;
    }

    return false;
  }

  private String getRefIdAttributeName() {
    return this.sourceReferenceId.substring(this.sourceReferenceId
      .lastIndexOf("/@") + 2);
  }

  /**
   * Drops everything up to and including the first ':' in the span; nothing changes when no ':'
   * lies within it.
   */
  public void shrinkToRemoveEngine() {
    moveStartToAfter(":");
  }

  public void shrinkToToken(int line, int column, String token) {
    if ((token == null) || (token.length() == 0))
      return;
    for (int index = this.fullText.indexOf(token, 
      this.startCharOffset); 
      (-1 != index) && 
      (index + token.length() <= this.endCharOffset); 
      index = this.fullText.indexOf(token, index + token.length())) {
      int curLine = countNewLines(this.fullText, this.startCharOffset, index);

      if (curLine > line)
      {
        break;
      }
      if (curLine != line) continue;
      int newlineIndex = getIndexAfterLastNewLine(
        this.fullText, 
        this.startCharOffset, 
        index);
      if (-1 == newlineIndex)
        newlineIndex = this.startCharOffset;
      int curColumn = getColumnNumberUsingTabs(newlineIndex, index);

      if (curColumn == column)
      {
        moveStartToAfter(this.fullText.substring(
          this.startCharOffset, index));
        moveEndToBefore(this.fullText.substring(
          index + token.length(), 
          this.endCharOffset));
        return;
      }
    }
  }

  /**
   * Zero-based column from start to end, with each tab moving to the next multiple of 8: after 3
   * characters a tab gives 8, and after 8 characters it gives 16.
   */
  private int getColumnNumberUsingTabs(int start, int end)
  {
    int result = 0;
    for (int i = start; i < end; i++) {
      if ('\t' == this.fullText.charAt(i)) {
        int tabStop = 8;
        result = result + tabStop - result % tabStop;
      } else {
        result++;
      }
    }
    return result;
  }

  /**
   * Moves both ends inward past surrounding whitespace; a span that is all blank is kept.
   */
  public void shrinkToTrim()
  {
    String trimmedContent = this.fullText.substring(this.startCharOffset, 
      this.endCharOffset).trim();
    if (trimmedContent.length() == 0) {
      return;
    }
    moveStartToBefore(trimmedContent);
    moveEndToAfter(trimmedContent);
  }

  /**
   * Gives the covered text once initAsEditable has set the file.
   */
  public String toString()
  {
    if (this.fullText != null) {
      return this.fullText.substring(this.startCharOffset, 
        this.endCharOffset);
    }
    return super.toString();
  }

  public Node getNode() {
    return this.node;
  }
}
