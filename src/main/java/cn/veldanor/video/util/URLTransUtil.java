/*
 * Turns a page URL that contains "sid" into a mobile video request URL; other URLs are returned
 * unchanged.
 */
package cn.veldanor.video.util;

public class URLTransUtil {
    public final static String TAG = URLTransUtil.class.getSimpleName();;
	/**
	 * 优酷网页地址转换为文件地址
	 * @param videoUrl
	 * @return
	 */
	public static String urlTransToFileUrl(String videoUrl) {
		StringBuffer strbuf = new StringBuffer();
		int sidINdex = videoUrl.indexOf("sid");
		int indexlast = videoUrl.lastIndexOf("/");
		if (sidINdex > 0 && indexlast > sidINdex) {
			// The id runs from four characters past "sid" up to the last "/", e.g.
			// ".../sid/ABC/v.swf" gives "ABC".
			String vid = videoUrl.substring(sidINdex+4, indexlast);
			strbuf.append("http://m.youku.com/smartphone/pvs?vid=" + vid + "&format=3gphd&cid=99");
		}else {
			strbuf.append(videoUrl);
		}
		return strbuf.toString();
	}

}
