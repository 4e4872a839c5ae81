/*
 * Maps one user's favourite videos to the ORMLite "vfavorites" table, linked to a User row through
 * a foreign field.
 */
package cn.veldanor.video.search.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 用户收藏<br/>
 * ORMLite 不允许 id 同时是外键，所以用自增 id；视频列表序列化后存在一列
 */
@DatabaseTable(tableName="vfavorites")
public class VideoFavorites {
	
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(foreign = true)
	User user;
	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ArrayList<Video> videos;

	

}
