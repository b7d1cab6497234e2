/*
 * Shared constants: the assets folder of game resources and the suffix appended to every stored
 * resource name.
 */
package com.daldavel.wrapper;

public class WrapperData {

	/** Assets folder of the game's resources, effect sounds among them. */
	public static final String GAME_ASSETS_PATH = "common/game_res";

	/** Suffix that every stored resource name carries, e.g. "hit.ogg.jpg". */
	public static final String RES_NAME_APPEND = ".jpg";
}
