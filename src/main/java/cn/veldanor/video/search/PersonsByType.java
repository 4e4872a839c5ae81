/*
 * Holds parameters for a person search as private Strings, with no accessors and no request
 * interface implemented. The field comments list the accepted values.
 */
package cn.veldanor.video.search;

public class PersonsByType {

	private String client_id;
	/**
	 * 列表开始结果编号。默认为1。
	 */
	private String page;
	/**
	 * 请求结果数量。默认为10。
	 */
	private String count;
	/**
	 * 搜索人物排序，可选值：playcount：最新访问，rank_impact：人气最高。默认为playcount。
	 */
	private String orderby;
	/**
	 * 人物性别。常用数值：0→未知，1→男，2→女。不填写宽泛搜索不区分性别。
	 */
	private String gender;
	/**
	 * 人物所属国家。
	 */
	private String nationality;
	/**
	 * 人物所属战队类型。可选值：16→战队，32→职业协会，64→活动 ，128→赛事，256→组织，512→厂商。多个值得到总结果是全部组合类型的业余。不填写则表示全部类型。
	 */
	private String type;
	/**
	 * 搜索人物姓名第一个字母顺序，相当于首字母拼写。
	 */
	private String firstletter;

}
