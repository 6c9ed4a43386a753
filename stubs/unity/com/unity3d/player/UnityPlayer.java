/*
 * Stand-in for the Unity engine's player class, which a Unity build of an app ships; not the
 * engine. It holds only the static UnitySendMessage, which records the last message it was given.
 */
package com.unity3d.player;

public class UnityPlayer {
    /**
     * The game object, method name and message of the last message.
     */
    public static String[] lastMessage;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        lastMessage = new String[]{gameObject, methodName, message};
    }
}
