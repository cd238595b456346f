/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: GameCanvas only names the
 * type; its tunes play through MMAPI.
 */
package com.nokia.mid.sound;

public class Sound {
}
