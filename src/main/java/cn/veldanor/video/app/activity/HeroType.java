/*
 * Lists three hero kinds with display names; toString returns the name, and getTypeByName maps a
 * name back, falling back to mj.
 */
package cn.veldanor.video.app.activity;

public enum HeroType {

	mj("敏捷"), zl("智力"), ll("力量");

	String mName;

	private HeroType(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}

	public static HeroType getTypeByName(String name) {
		for (HeroType type : HeroType.values()) {
			if (type.toString().equals(name)) {
				return type;
			}
		}
		return mj;
	}
}
