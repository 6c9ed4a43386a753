package com.lanviza.utils.constants;

/**
 * Names of the classes that tell which engine the app is built with.
 */
public class ClassNames {
    /**
     * These are full class names, in the form Class.forName takes.
     */
    public static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";
    public static final String FLUTTER_PLUGIN = "com.lanviza.lanviza_flutter.LanvizaFlutterPlugin";
}
