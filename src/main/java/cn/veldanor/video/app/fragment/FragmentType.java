/*
 * Lists the fragment categories, each with a display label that toString returns and getTypeByName
 * matches against.
 */
package cn.veldanor.video.app.fragment;

public enum FragmentType{
	
	bisai("比赛篇"),
	dota_jieshuo("解说篇"),
	dota2_jieshuo("Dota2解说篇"),
	dota_jijin("集锦篇"),
	dota2_jijin("Dota2集锦篇"),
	game_tv("竞游TV版"),
	team("战队篇"),
	hero("英雄篇"),
	tuijian("推荐篇"),
	jiaoxue("教学篇"),
	single("单个的");
	
	FragmentType(String name){
		mName=name;
	}
	String mName;
	@Override
	public String toString(){
		return mName;
	}
	
	/**
	 * Matches the display label rather than the constant name, and returns bisai when nothing
	 * matches, null included.
	 */
	public static FragmentType getTypeByName(String name){
		for(FragmentType type:values()){
			if(type.toString().equals(name)){
				return type;
			}
		}
		return bisai;
	}
	
}
