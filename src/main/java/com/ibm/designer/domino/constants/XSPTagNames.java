package com.ibm.designer.domino.constants;

public class XSPTagNames {
}
