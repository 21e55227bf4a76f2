/*
 * Holds integer codes for payment providers; PaySdkStartByType accepts only Google_Play.
 */
package org.cocos2dx.javascript;

public class SdkType {
	public static final int Google_Play = 3;
}
