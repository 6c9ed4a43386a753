/*
 * Stand-in for the Flutter plugin, which a Flutter build of an app ships; empty, since only its
 * presence is checked.
 */
package com.lanviza.lanviza_flutter;

public class LanvizaFlutterPlugin {
}
