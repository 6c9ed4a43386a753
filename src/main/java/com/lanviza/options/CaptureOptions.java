package com.lanviza.options;

/**
 * Options of the screenshot process: the Unity game object and method that take a Unity build's
 * screenshot.
 */
public class CaptureOptions {
    private final String unityGameObject;
    private final String unityMethod;

    /**
     * Both may be null, as in the example, which has no Unity game. UnityCapture passes them
     * unchanged to UnitySendMessage.
     */
    public CaptureOptions(String unityGameObject, String unityMethod) {
        this.unityGameObject = unityGameObject;
        this.unityMethod = unityMethod;
    }

    public String getUnityGameObject() {
        return unityGameObject;
    }

    public String getUnityMethod() {
        return unityMethod;
    }
}
