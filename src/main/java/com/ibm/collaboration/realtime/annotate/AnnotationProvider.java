package com.ibm.collaboration.realtime.annotate;

/**
 * Decides which tokens of a text it annotates (a provider calls registerAnnotationProvider on the
 * properties of each one it takes), and hears when one of its annotations is activated.
 */
public abstract class AnnotationProvider implements ILifecycleManaged {

	/**
	 * May be null; the text then keeps its own context menu over this provider's annotations.
	 */
	private final IActivationListener activationListener;

	public AnnotationProvider(IActivationListener activationListener) {
		this.activationListener = activationListener;
	}

	public IActivationListener getActivationListener() {
		return activationListener;
	}

	/**
	 * Returning true keeps the token only if registerAnnotationProvider was also called on it.
	 */
	public abstract boolean isAnnotatable(IAnnotationProperties properties);

	public abstract String getToolTip(IAnnotationProperties properties);

	/** @return true when the annotations are computed again as the tokens change */
	public abstract boolean isChangeOnToken();
}
