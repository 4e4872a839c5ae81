package cn.veldanor.video.search.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户收藏的专辑（仅建表）<br/>
 * ORMLite 不允许 id 同时是外键，所以用自增 id，用户和专辑作为外键
 */
@DatabaseTable(tableName = "playlist_favorites")
public class PlayListFavorites {

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(foreign = true)
	User user;

	@DatabaseField(foreign = true)
	PlayList playlist;

}
