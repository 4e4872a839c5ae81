/*
 * Callback contract for starting playback of a chosen stream type.
 */
package io.vov.vitamio.widget;

public interface OnPlayListener {

	public enum Type {

		HD2, MP4HD, GPHD, NONE
	}

	public void onPlay(Type type, int index);

	public void onPlay(Type type);
}
