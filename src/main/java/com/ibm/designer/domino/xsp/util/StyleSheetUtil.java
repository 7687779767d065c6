/*
 * Reads CSS style sheets through the WST structured model manager and collects a StyleClass for
 * every selector holding a class, and validates CSS identifier strings. Both readers walk the
 * parsed document with searchForClasses, which recurses through the node tree. The validator
 * returns one of the short codes below, which getErrorMessage turns into a localized message for
 * some of them. The main method runs self-checks and prints only mismatches.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSNode;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSNodeList;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelector;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleRule;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.StructuredModelManager;

public class StyleSheetUtil {

  /**
   * Result codes of validateCSSIdentifierString: zero for valid, negative for each kind of
   * failure.
   */
  public final static short VALID = 0;
  public final static short INVALID_BEGINNING = -1;
  public final static short INVALID_CHARACTER = -2;
  public final static short INVALID_SLASH_TERMINATION = -3;
  public final static short INVALID_EMPTY = -4;

  /**
   * Any failure is printed and yields an empty or partial list, never an exception. The read model
   * is released after the classes are read.
   */
  public static List<StyleClass> getStyleClasses(IFile file) {
    IModelManager modelManager = StructuredModelManager.getModelManager();
    List<StyleClass> results = new ArrayList<StyleClass>();
    try {
      ICSSModel model = (ICSSModel) modelManager.getModelForRead(file);
      // A workspace file with no model gives an empty list.
      if (model != null) {
        try {
          ICSSNode node = model.getDocument();
          // now search for style declarations with class names
          searchForClasses(results, node.getChildNodes());
        } finally {
          model.releaseFromRead();
        }
      }
    } catch (Exception q) {
      // eat the exception for now ...
      q.printStackTrace();
    }

    return results;
  }

  /**
   * Reads a style sheet from a filesystem path; the model is released and the stream closed in the
   * finally block even if reading fails, and a model that is not a CSS model yields an empty list.
   */
  public static List<StyleClass> getStyleClasses(String fname) {
    IModelManager modelManager = StructuredModelManager.getModelManager();
    List<StyleClass> results = new ArrayList<StyleClass>();
    try {
      FileInputStream in = new FileInputStream(fname);
      IStructuredModel model = null;
      try {
        model = modelManager.getModelForRead(fname, in, null);
        if (model instanceof ICSSModel) {
          ICSSModel cssModel = (ICSSModel) model;
          ICSSNode node = cssModel.getDocument();
          // now search for style declarations with class names
          searchForClasses(results, node.getChildNodes());
        }
      } finally {
        if (model != null) {
          model.releaseFromRead();
        }
        in.close();
      }
    } catch (Exception q) {
      // eat the exception for now ...
      q.printStackTrace();
    }

    return results;
  }

  /**
   * Appends to sclasses in document order, one StyleClass per matching selector, each carrying the
   * full text of its rule.
   */
  private static void searchForClasses(List<StyleClass> sclasses, ICSSNodeList nodeList) {
    for (int i = 0; i < nodeList.getLength(); i++) {
      ICSSNode node = nodeList.item(i);
      switch (node.getNodeType()) {
        case ICSSNode.STYLERULE_NODE:
          // look for the dot in the selector
          ICSSStyleRule ruleNode = (ICSSStyleRule) node;
          Iterator ssIt = ruleNode.getSelectors().getIterator();
          while (ssIt.hasNext()) {
            ICSSSelector sselector = (ICSSSelector) ssIt.next();
            String selector = sselector.getString();
            // Only the first dot in the selector is looked at.
            int idx = selector.indexOf(".");
            // A dot after a character counts only when that character is a comma or a space, so
            // "div .foo" gives "foo" while "p.foo" is skipped.
            if (idx > 0) {
              String prefix = selector.substring(idx - 1, idx);
              // it's not something like lotus.somestyle
              if ((StringUtil.isEmpty(prefix) || StringUtil.equals(prefix, ","))
                  || StringUtil.equals(prefix, " ")) {
                if (selector.length() > (idx + 1)) {
                  // The class name is everything after the dot, so "div .foo:hover" yields
                  // "foo:hover"; a selector ending in the dot yields nothing.
                  StyleClass sclass = new StyleClass(selector, selector.substring(idx + 1));
                  sclass.setContent(ruleNode.getCssText());
                  sclasses.add(sclass);
                }
              }
            } else if (idx > -1) {
              if (selector.length() > (idx + 1)) {
                StyleClass sclass = new StyleClass(selector, selector.substring(idx + 1));
                sclass.setContent(ruleNode.getCssText());
                sclasses.add(sclass);
              }
            }
          }
          break;
        default:
      }
      // Children of every node are searched, not just of style rules, so rules nested inside other
      // rules are also found.
      searchForClasses(sclasses, node.getChildNodes());
    }
  }

  /**
   * Only the begin and empty codes map to a message; any other code returns null.
   */
  public static String getErrorMessage(short returnCode) {
    String returnMessage = null;
    if (returnCode == INVALID_BEGINNING) {
      returnMessage = ResourceHandler.getString("StyleSheetUtil.Classnamecannotstartwithadigitora"); //$NON-NLS-1$
    } else if (returnCode == INVALID_EMPTY) {
      returnMessage = ResourceHandler.getString("StyleSheetUtil.Classnamecannotbeempty"); //$NON-NLS-1$
    }
    return returnMessage;
  }

  /**
   * Checks the name character by character and returns the first failure found, or VALID.
   */
  public static short validateCSSIdentifierString(String cssName) {
    
    if (StringUtil.isEmpty(cssName)){
      return INVALID_EMPTY;
    }
    
    // We don't allow identifiers to start with a digit, or with '-' followed by a digit
    char c = cssName.charAt(0);
    // For example "23" and "-23ahhaa" fail here, while "-a" passes on to the character loop.
    if (Character.isDigit(c)
        || (c == '-' && cssName.length() > 1 && Character.isDigit(cssName.charAt(1)))) {
      return INVALID_BEGINNING;
    }

    for (int i = 0; i < cssName.length(); i++) {
      c = cssName.charAt(i);
      if (isValidCSSCharacter(c)) {
        // Nothing
      } else {
        // A backslash starts an escape: up to six hex digits, or any single character taken as is.
        if (c == '\\') {
          //In CSS2, a character may be designated by a backslash followed
          //by either from 1 to 6 hex digits, or the character itself
          int j = i + 1;
          if (j >= cssName.length()) {
            return INVALID_SLASH_TERMINATION;
          } else {
            if (isHexCharacter(cssName.charAt(j))) {
              //OK, it is a hex string following
              boolean whiteSpaceCharacter = false;
              // Reads up to six hex digits from i + 1, stopping early at whitespace or the end of
              // the string; any other non-hex character in that run fails, so "hi\23Xe" gives
              // INVALID_CHARACTER.
              while (!whiteSpaceCharacter && (j - i != 6)) {
                j++;
                if (j >= cssName.length()) {
                  break;
                }
                char hexChar = cssName.charAt(j);
                if (Character.isWhitespace(hexChar)) {
                  whiteSpaceCharacter = true;
                } else if (!isHexCharacter(hexChar)) {
                  return INVALID_CHARACTER;
                }
              }
              // After a full run of six digits one following whitespace character is consumed; for
              // "\123456end" j moves to 'e', is not whitespace, and steps back to the last digit.
              if (!whiteSpaceCharacter) {
                j++;
                if (j < cssName.length()) {
                  if (!Character.isWhitespace(cssName.charAt(j))) {
                    j--;
                  }
                }
              }
              // The loop's i++ then moves past the escape, or past the whitespace that ended a
              // shorter one.
              i = j;
            } else {
              // The escaped character is skipped whatever it is, so "harderValid\%" is valid.
              i++; //just skip the next character
            }
          }
        } else {
          // Unescaped characters other than letters, digits, underscore and hyphen pass only at
          // code 161 and above.
          if (c < 161) {
            // other characters are only allowed above 160 (ISO/IEC 8859-1)
            return INVALID_CHARACTER;
          }
        }
      }
    }
    return VALID;
  }

  private static boolean isValidCSSCharacter(char c) {
    // Accepts any Unicode letter or digit, not only ASCII.
    if (Character.isLetterOrDigit(c)) {
      return true;
    } else if (c == '_') {
      return true;
    } else if (c == '-') {
      return true;
    }
    return false;
  }

  private static boolean isHexCharacter(char c) {
    // Character.isDigit also accepts non-ASCII Unicode digits.
    if (Character.isDigit(c)) {
      return true;
    }
    char lower = Character.toLowerCase(c);
    if (lower >= 'a' && lower <= 'f') {
      return true;
    }
    return false;
  }

  /**
   * Prints to standard error only when isHexCharacter disagrees with the expected answer.
   */
  private static void testHex(char c, boolean expected) {
    if (isHexCharacter(c) != expected) {
      if (isHexCharacter(c)) {
        System.err.println(ResourceHandler.getString("StyleSheetUtil.charc") + c + ResourceHandler.getString("StyleSheetUtil.wasahexbutitshouldnotbe")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      } else {
        System.err.println(ResourceHandler.getString("StyleSheetUtil.charc.1") + c + ResourceHandler.getString("StyleSheetUtil.wasnotahexbutitshouldhavebeen")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }
  }

  /**
   * Runs the hex and name checks; silent output means every case matched.
   */
  public static void main(String[] args) {
    testHex('a', true);
    testHex('b', true);
    testHex('c', true);
    testHex('d', true);
    testHex('e', true);
    testHex('f', true);
    testHex('g', false);
    testHex('z', false);

    testHex('A', true);
    testHex('B', true);
    testHex('C', true);
    testHex('D', true);
    testHex('E', true);
    testHex('F', true);
    testHex('G', false);
    testHex('Z', false);

    testHex('1', true);
    testHex('2', true);

    testHex('/', false);
    testHex('?', false);
    testHex('#', false);

    testName("23", INVALID_BEGINNING); //$NON-NLS-1$
    testName("-23ahhaa", INVALID_BEGINNING); //$NON-NLS-1$
    testName("", INVALID_EMPTY); //$NON-NLS-1$
    testName(null, INVALID_EMPTY); //$NON-NLS-1$
    testName("easyValid", VALID); //$NON-NLS-1$
    testName("harderValid\\%", VALID); //$NON-NLS-1$
    testName("harder23Valid\\$hi", VALID); //$NON-NLS-1$
    testName("s2h3i4\\123456end", VALID); //$NON-NLS-1$
    testName("\\1234", VALID); //$NON-NLS-1$
    testName("hi\\Abc3ef hiagain", VALID); //$NON-NLS-1$

    testName("hi\\23Xe", INVALID_CHARACTER); //$NON-NLS-1$
    testName("wellOk\\23Z ", INVALID_CHARACTER); //$NON-NLS-1$
    testName("hi\\", INVALID_SLASH_TERMINATION); //$NON-NLS-1$
    testName("hiThere@#@$", INVALID_CHARACTER); //$NON-NLS-1$
  }

  /**
   * Prints the name, expected code and actual code to standard output on a mismatch.
   */
  private static void testName(String cssName, short expected) {
    short result = validateCSSIdentifierString(cssName);
    if (result != expected) {
      System.out.println(ResourceHandler.getString("StyleSheetUtil.Name") + cssName + ResourceHandler.getString("StyleSheetUtil.expected") + expected + ResourceHandler.getString("StyleSheetUtil.andgot") + result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }
  }

}
