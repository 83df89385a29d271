/*
 * Declares the single dispose method that the binding wrappers implement to release their handles.
 */
package de.seltarel.binding;

public interface Disposable {

	void dispose();

}
