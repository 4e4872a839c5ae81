/*
 * Process-wide mutable settings kept in static fields: app credentials, the current access token
 * and its time, the mobile-network switch, the logged-in user and the collection account ids. Any
 * class may read or overwrite them.
 */
package cn.veldanor.video;

import cn.veldanor.video.search.bean.User;

/**
 * 当前应用与登录用户的信息
 */
public class UserInfo {
	/**
	 * 优酷开放平台的应用编号与密钥(在线参数 client_id/client_secret 可覆盖)
	 */
	public static String CLIENT_ID = "b8d1dc9b0bd4f5c2";
	public static String CLIENT_SECRET = "";
	/**
	 * 授权令牌, "-1" 表示未登录
	 */
	public static String ACCESS_TOKEN = "-1";
	public static long ACCESS_TIME = 0;
	/**
	 * 是否允许在2G/3G网络下联网
	 */
	public static boolean ALLOW_2GOR3G = false;
	/**
	 * 登录用户, null 表示未登录
	 */
	public static User user;
	/**
	 * 精选视频收藏账号(在线参数可覆盖)
	 */
	public static String dota_videos_id = "dota_videos";
	public static String dota2_videos_id = "dota2_videos";
	public static String lol_videos_id = "lol_videos";
}
