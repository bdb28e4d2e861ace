// Stand-in for cocos2d-x (org.cocos2dx.lib.Cocos2dxHelper): onResume resumes the engine's sound
// and sensors; no engine runs here, so it does nothing.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void onResume() {
	}
}
