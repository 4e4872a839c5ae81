/*
 * Holds one element found by an HTML scan: its tag name, id, class value and other attributes, its
 * text, its start and end offsets in the source, whether its close has been read, and links to its
 * parent and children. It is a plain mutable bean that callers fill through the setters. The
 * parent link and the child list are set separately, so building a tree takes both setParent on
 * the child and addChild on the parent.
 */
package cn.obmeren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ScannerHtml 扫描出的一个 HTML 元素: 标签名、id、class、属性、文字、在源码中的位置和父子关系
 */
public class Element
{
	/**
	 * The string fields start empty rather than null, so each getter returns "" until a setter
	 * runs.
	 */
	private String name="";
	private String id="";
	private String class_value="";
	private HashMap<String,String> attributes=new HashMap<String,String>();
	private String text="";
	private int start_index;
	private int end_index;
	/**
	 * Stays false until setEnd(true) is called; nothing in this class changes it.
	 */
	private boolean end=false;
	private Element parent;
	/**
	 * Holds children in the order addChild was called. It is a plain list, so adding the same
	 * child twice keeps both entries.
	 */
	private List<Element> children=new ArrayList<Element>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id=id;
	}

	public String getClass_value()
	{
		return class_value;
	}

	public void setClass_value(String class_value)
	{
		this.class_value=class_value;
	}

	/**
	 * 属性表（class 和 id 除外）
	 */
	public Map<String,String> getAttributes()
	{
		return attributes;
	}

	/**
	 * Stores the given map itself, so getAttributes returns that same object and edits made
	 * through either reference are shared.
	 */
	public void setAttributes(HashMap<String,String> attributes)
	{
		this.attributes=attributes;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text=text;
	}

	/**
	 * 开始标签 '<' 在源码中的位置
	 */
	public int getStart_index()
	{
		return start_index;
	}

	public void setStart_index(int start_index)
	{
		this.start_index=start_index;
	}

	/**
	 * 元素结束处在源码中的位置
	 */
	public int getEnd_index()
	{
		return end_index;
	}

	public void setEnd_index(int end_index)
	{
		this.end_index=end_index;
	}

	/**
	 * 是否已读到结束标签（或自闭合）
	 */
	public boolean isEnd()
	{
		return end;
	}

	public void setEnd(boolean end)
	{
		this.end=end;
	}

	public Element getParent()
	{
		return parent;
	}

	public void setParent(Element parent)
	{
		this.parent=parent;
	}

	public void addChild(Element child)
	{
		children.add(child);
	}
}
