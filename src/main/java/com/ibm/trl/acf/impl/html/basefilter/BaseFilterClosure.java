package com.ibm.trl.acf.impl.html.basefilter;

/**
 * Declares an empty, package-private class in this package with no members.
 */
class BaseFilterClosure
{
}
