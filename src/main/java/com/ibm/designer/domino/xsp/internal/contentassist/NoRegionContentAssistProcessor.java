package com.ibm.designer.domino.xsp.internal.contentassist;

/**
 * Content assist where the source has no structured region yet (an empty page, text after the
 * root): the same tag-name proposals as in the page's elements.
 */
public class NoRegionContentAssistProcessor extends XMLContentAssistProcessor {
}
