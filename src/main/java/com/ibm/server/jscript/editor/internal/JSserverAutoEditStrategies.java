/*
 * Adjusts typed text in the script editor. An opening brace becomes a brace pair on two lines with
 * the current line's indent. A typed line delimiter gets the current line's indent, or the indent
 * of the line of the matching opening brace, plus a tab after an unclosed brace. A closing brace
 * typed after only whitespace is re-indented to its opening line. Brace matching counts braces
 * line by line backwards, and getCommentEnd and getStringEnd let getBracketCount skip comments and
 * quoted strings.
 */
package com.ibm.server.jscript.editor.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;

public class JSserverAutoEditStrategies extends DefaultIndentLineAutoEditStrategy {

   public JSserverAutoEditStrategies() {
      super();
   }
   
   /**
    * customizeDocumentCommand is the entrypoint for the whole
    * autoedit configuration.
    */
   public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
      
      /*
       * Trap an opening brace and expand it to "{\r\n" + indent + "}":
       */
      if (command.text.equals("{")) {         
         // These defaults hold when the line or its indent can't be read; line -1 makes
         // getIndentOfLine return "".
         String indentString = "";
         int oLine = -1;
         try {
             
            oLine = document.getLineOfOffset(command.offset);
            
         }
         catch (BadLocationException ex) {
            ex.printStackTrace();   
         }
         try {
             
            indentString = getIndentOfLine(document, oLine);
            
         }
         catch (NumberFormatException ex) {
            ex.printStackTrace();   
         }
         catch (BadLocationException ex) {
            ex.printStackTrace();   
         }
         
         // Example: typing "{" on a line indented with two tabs produces "{\r\n\t\t}".
         command.text = "{"+"\r\n" //$NON-NLS-1$ //$NON-NLS-2$
               +indentString
               +"}"; //$NON-NLS-1$
         configureCommand(command);
      }
      
      // The expanded brace text neither ends with a delimiter nor equals "}", so neither branch
      // fires after it. The length check limits smart indent to pure insertions, not replacements
      // of a selection.
      if (command.length == 0 && command.text != null && endsWithDelimiter(document, command.text))
         smartIndentAfterNewLine(document, command);
      else if ("}".equals(command.text))
         smartInsertAfterBracket(document, command);
   }
   
   private void configureCommand(DocumentCommand command) {
      // The caret lands just after the inserted "{". shiftsCaret false stops the caret from being
      // moved again past the inserted text.
      command.caretOffset = command.offset +1;
      command.shiftsCaret = false;
   }
   
   private boolean endsWithDelimiter(IDocument d, String txt) {
      // TextUtilities.endsWith returns the index of the delimiter the text ends with, or -1 if it
      // ends with none.
      String[] delimiters = d.getLegalLineDelimiters();
      if (delimiters != null) 
         return TextUtilities.endsWith(delimiters, txt) > -1;
      return false;
   }
   
   protected int findMatchingOpenBracket(IDocument document, int line, int end, int closingBracketIncrease) throws BadLocationException {
      int start = document.getLineOffset(line);
      int brackcount = getBracketCount(document, start, end, false) -closingBracketIncrease;
      
      // sum up the brackets counts of each line (closing brackets count negative, 
      // opening positive) until we find a line the brings the count to zero
      while (brackcount < 0) {         
         line--;
         if (line < 0) 
            return -1;
         start = document.getLineOffset(line);
         // getLineLength includes the line delimiter, and end stops one character before the
         // line's full length.
         end = start +document.getLineLength(line) -1;
         brackcount += getBracketCount(document, start, end, false);
      }
      
      return line;
   }
   
   
   private int getBracketCount(IDocument d, int start, int end,
         boolean ignoreCloseBrackets) throws BadLocationException {
      int bracketcount = 0;
      while (start < end) {
         char curr = d.getChar(start++);
         switch (curr) {
            case '/':
               if (start < end) {
                  char next = d.getChar(start);
                  if (next == '*') {
                     // a comment starts, advance to the comment end
                     start = getCommentEnd(d, start +1, end);
                  }
                  else if (next == '/') {
                     // '//' comment: nothing to do anymore on this line
                     start = end;
                  }
               }
               break;
            case '*':
               if (start < end) {
                  char next = d.getChar(start);
                  if (next == '/') {
                     // we have been in a java doc comment, reset the 
                     // bracket counter
                     bracketcount = 0;
                     // make sure we don't treat end *//* wrong:
                     start++;
                  }
               }
               break;
            case '{':
               bracketcount++;
               ignoreCloseBrackets = false;
               break;
            case '}':
               if (!ignoreCloseBrackets) 
                  bracketcount--;
               break;
            case '"':
            case '\'':
               // start already points past the opening quote; scanning resumes just after the
               // closing quote, or at end.
               start = getStringEnd(d, start, end, curr);
               break;
            default:
         }
      }
      return bracketcount;
   }
   
   private int getCommentEnd(IDocument d, int pos, int end) throws BadLocationException {
      while (pos < end) {
         char curr = d.getChar(pos);
         pos++;
         if (curr == '*') {
            if (pos < end && d.getChar(pos) == '/') 
               return pos +1;
         }
      } 
      return end;
   } 
   
   /**
    * Returns the line's leading whitespace, or "" for a negative line.
    */
   protected String getIndentOfLine(IDocument document, int line) throws BadLocationException {
      if (line > -1) {
         int start = document.getLineOffset(line);
         int end =  start +document.getLineLength(line) -1;
         int whiteEnd = findEndOfWhiteSpace(document, start, end);
         return document.get(start, whiteEnd -start);
      } 
      else 
         return ""; //$NON-NLS-1$
   }
   
   private int getStringEnd(IDocument document, int startPosition, int endPosition, char quote)  throws BadLocationException {
      int positionInDoc = startPosition;
      while (positionInDoc < endPosition) {
         char curr = document.getChar(positionInDoc);
         positionInDoc++;
         // A backslash skips the next character, so an escaped quote doesn't end the string.
         if (curr == '\\') {
            // ignore escaped characters
            positionInDoc++;
         } 
         else if (curr == quote) 
            return positionInDoc;
      }
      return endPosition;
   }
   
   protected void smartIndentAfterNewLine(IDocument document, DocumentCommand command) {
      int docLength = document.getLength();
      // For an unknown offset or an empty document the command's text is left as typed.
      if (command.offset == -1 || docLength == 0) 
         return;
      
      try {
         // find start of line
         int oLine = document.getLineOfOffset(command.offset == docLength ? command.offset -1 : command.offset);
         
         StringBuffer buf = new StringBuffer(command.text);
         boolean bracketIndent = false;
         
         // take the indent of the found line
         if (command.offset < docLength && document.getChar(command.offset) == '}') {
            // if we are about to add a new line in front of a closing brace, 
            // then we search for the opening brace
            int matching= findMatchingOpenBracket(document, oLine, command.offset, 0);
            if (matching == -1) 
               matching = oLine;
            buf.append(getIndentOfLine(document, matching));
         } 
         else {
            int start = document.getLineOffset(oLine);
            // Only the whitespace before the caret is copied, so breaking a line inside its indent
            // copies just that part.
            int whiteend = findEndOfWhiteSpace(document, start, command.offset);
            buf.append(document.get(start, whiteend -start));
            // Is this line prefixed with a bracket
            bracketIndent = getBracketCount(document, start, command.offset, true) > 0;
         }
         
         if (bracketIndent) 
         {
            buf.append('\t');
         }
         command.text = buf.toString();
         
      }
      catch (BadLocationException excp) {
         // On failure only a message is printed and the command keeps its original text.
         System.out.println("AutoIndent.error.bad_location_1");   
      }
   }
   
   /**
    * Re-indents a typed "}" only when everything between the line start and the caret is
    * whitespace.
    */
   protected void smartInsertAfterBracket(IDocument d, DocumentCommand command) {
      if (command.offset == -1 || d.getLength() == 0) 
         return;
      
      try {
         int oLine = d.getLineOfOffset(command.offset == d.getLength() ? command.offset -1 : command.offset);
         int lineStartOffset = d.getLineOffset(oLine);
         int firstCharPos = findEndOfWhiteSpace(d, lineStartOffset, command.offset);
         
         if (firstCharPos == command.offset) {
            int matchingLine = findMatchingOpenBracket(d, oLine, command.offset, 1);
            
            // Nothing changes if no matching line is found or the match is on the same line.
            if (matchingLine != -1 && matchingLine != oLine) {
               StringBuffer buf = new StringBuffer(getIndentOfLine(d, matchingLine));
               String remainder = d.get(firstCharPos, command.offset -firstCharPos);
               buf.append(remainder);
               buf.append(command.text);
               
               // The command now replaces the line's leading whitespace. Example: eight spaces
               // before the caret and a matching line indented with one tab leave the line as
               // "\t}".
               command.length = command.offset -lineStartOffset;
               command.offset = lineStartOffset;
               command.text = buf.toString();
            }
         }
         
      }
      catch (BadLocationException excp) {
         System.out.println("AutoIndent.error.bad_location_2");  
      }
   } 
}
