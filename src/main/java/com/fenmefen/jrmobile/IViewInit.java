/*
 * Declares one callback, initJRMobileView, for implementing classes.
 */
package com.fenmefen.jrmobile;

public interface IViewInit {
	
	void initJRMobileView();
}
