/*
 * Holds one CSS selector as found in a style sheet: its full selector text, the class name taken
 * from it, an optional parent object, an include flag and the rule text. Equality and hashing use
 * the class name, full name and parent only, so two instances differing just in content or include
 * flag are equal.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.util.StringUtil;

/**
 * Container class for a CSS class and its details.
 */
public class StyleClass {

  private String className;
  private String fullName;
  private Object parent;
  private boolean include;
  private String content;

  public StyleClass(String fullName, String className) {
    // Defaults the include flag to true.
    this(fullName, className, true);
  }

  public StyleClass(String fullName, String className, boolean include) {
    this.className = className;
    this.fullName = fullName;
    this.include = include;

  }

  public String getClassName() {
    return className;
  }

  public String getFullName() {
    return fullName;
  }

  public boolean include() {
    return include;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setParent(Object parent) {
    this.parent = parent;
  }

  public Object getParent() {
    return parent;
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || !(obj instanceof StyleClass))
      return false;
    StyleClass s = (StyleClass) obj;
    // Null names compare via StringUtil.equals, and two null parents count as equal.
    return StringUtil.equals(s.getClassName(), className) &&
        StringUtil.equals(s.getFullName(), fullName) &&
        (parent != null && parent.equals(s.getParent()) || parent == null && s.getParent() == null);
  }

  @Override
  public int hashCode() {
    return (className != null ? className.hashCode() : 0) ^ (fullName != null ? fullName.hashCode() : 0) ^ (parent != null ? parent.hashCode() : 0);
  }
}
