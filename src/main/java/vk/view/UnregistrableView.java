/*
 * Declares one method, unregisterView, taking no arguments and returning nothing.
 */
package vk.view;

public interface UnregistrableView {
	void unregisterView();
}
