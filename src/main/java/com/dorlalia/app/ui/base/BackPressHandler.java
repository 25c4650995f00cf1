/*
 * Lets a fragment take a back press before its activity does.
 */
package com.dorlalia.app.ui.base;

public interface BackPressHandler
{
	boolean handleBackPress();
}
