package com.ibm.trl.acf.impl.html.flashfilter;

/**
 * Declares an empty, package-private class in this package with no members.
 */
class FlashFilterClosure
{
}
