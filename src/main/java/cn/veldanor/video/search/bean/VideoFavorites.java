package cn.veldanor.video.search.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 用户收藏
 *
 */
@DatabaseTable(tableName="vfavorites")
public class VideoFavorites {
	
	@DatabaseField(foreign = true, id = true)
	User user;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	ArrayList<Video> videos;

	

}
