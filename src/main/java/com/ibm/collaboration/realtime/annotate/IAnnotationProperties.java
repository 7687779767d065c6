package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * One token of an annotated text as a provider sees it; a provider that annotates it registers
 * itself, its drawer and its own properties, and may trim the range with an offset modifier.
 */
public interface IAnnotationProperties {

	public StyledText getStyledText();

	public boolean isReadOnly();

	/** @return the style over the token, or null when it has none */
	public StyleRange getStyle();

	/**
	 * The whole token, before any offset modifier.
	 */
	public String getAnnotatedText();

	/** the annotation is drawn from this time (ms) on */
	public void setDisplayAfter(long time);

	/** trims the annotated range: begin moves right by begin, end moves left by end */
	public void setOffsetModifier(int begin, int end);

	/**
	 * The token's begin plus the begin modifier.
	 */
	public int getModifiedBeginIndex();

	/** exclusive */
	public int getModifiedEndIndex();

	/**
	 * Equal text here is what removeAllAnnotationsLike matches on.
	 */
	public String getModifiedAnnotatedText();

	/**
	 * Without this call the token is not annotated, even when the provider accepted it.
	 */
	public void registerAnnotationProvider(AnnotationProvider provider, IAnnotationDrawer drawer, Object providerProperties);

	public Object getAnnotationProviderProperties();
}
