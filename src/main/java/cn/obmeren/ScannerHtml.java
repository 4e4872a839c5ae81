/*
 * Parses an HTML string into a list of Element objects in start-tag order, then links them into a
 * tree by comparing end offsets. Parsing is a character state machine over shared fields: the
 * cursor index, the pending text, and the current element with its attribute map. Text is read up
 * to '<', then the tag goes to the closing-tag, '<!' or start-tag readers. readFinish stores each
 * element and resumes reading text, so the calls nest once per tag. ReadElement and nextElement
 * trigger the scan; getElements does not.
 */
package cn.obmeren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScannerHtml
{
	/**
	 * Text read since the last tag, held until checkUnText appends it to an open element.
	 */
	String text="";
	String key;
	char quot='\'';
	List<Element> elements=new ArrayList<Element>();
	Element element=new Element();
	boolean hasScanner=false;
	/**
	 * Elements opened by a start tag that was not self-closing; searched newest-first to match
	 * closing tags.
	 */
	private List<Element> unEndelement=new ArrayList<Element>();
	private HashMap<String,String> attributes=new HashMap<String,String>();
	/**
	 * Per tag name, the list position just after the last element nextElement returned.
	 */
	private HashMap<String, Integer> searchElement=new HashMap<String,Integer>();
	String src;
	int start,index,end;
	
	public ScannerHtml(String html)
	{
		src=html;
		start=0;
		index=start;
		end=src.length();
	}

	
	public List<Element> getElements()
	{
		return elements;
	}
	public List<Element> ReadElement()
	{
		scannerHtml();
		return elements;
	}
	
	/**
	 * Scans only once, and synchronized so concurrent callers cannot scan twice. Parents are
	 * linked only after the whole input is read.
	 */
	private synchronized void scannerHtml()
	{
		if(!hasScanner)
		{
			while(index<end)
			{
				readElementName0();
			}
		}else
		{
			return;
		}
		linkAllElement();
		hasScanner=true;
	}
	
	public Element nextElement(String name)
	{
		return nextElement(name, null, null, false);
	}
	
	public Element nextElement(String name,HashMap<String,String> attributes)
	{
		return nextElement(name,attributes,null,false);
	}
	
	/**
	 * Searches for name from the stored cursor, or from 0 when from_start is true. A match at
	 * position 3 stores 4, so the next call for that name starts at 4. The cursor is kept per
	 * name, not per filter.
	 */
	public Element nextElement(String name,HashMap<String,String> attributes,String text,boolean from_start)
	{
		scannerHtml();
		Integer index=searchElement.get(name);
		if(index==null) index=0;
		if(from_start) index=0;
		for(int i=index.intValue();i<elements.size();i++)
		{
			Element e=elements.get(i);
			if(e.getName().equals(name))
			{
				if(text!=null&&!e.getText().equals(text)) continue;
				if(attributes!=null)
				{
					HashMap<String,String> attris=(HashMap<String,String>) e.getAttributes();
					Set<String> set=attributes.keySet();
					boolean hasfind=true;
					for(String key:set)
					{
						if(attributes.get(key).equals(attris.get(key)))
						{}else
						{
							hasfind=false;
							break;
						}
					}
					if(hasfind){
						searchElement.put(name, i+1);
						return e;
					}
				}else{
					searchElement.put(name, i+1);
					return e;
				}
			}
		}
		return null;
	}
	
	private void readAttribute0()
	{
		StringBuffer sb=new StringBuffer();
		while(index<end)
		{
			char c=src.charAt(index);
			index++;
			switch(c)
			{
			case '/':
			case '>':
				index--;
				readElementName1();
				return;
			case '=':
				//无值的属性在前时只取最后一个名字
				key=sb.toString().trim().replaceAll(".*\\s", "");
				readAttribute01();
				return;
			default:
				sb.append(c);
				break;
			}
		}
	}

	private void readAttribute01()
	{
		char c;
		if(index<end)
		{
			c=src.charAt(index);
			index++;
			switch(c)
			{
			case '\"':
			case '\'':
				quot=c;
				readAttribute1();
				break;
			default:
				index--;
				readAttribute11();
				break;
			}
		}
	}

	/**
	 * Only the opening quote character ends the value. class and id set the element's fields;
	 * other names go to attributes, where a repeated name overwrites.
	 */
	private void readAttribute1()
	{
		StringBuffer sb=new StringBuffer();
		while(index<end)
		{
			char c=src.charAt(index);
			index++;
			switch(c)
			{
			case '\"':
			case '\'':
				if(quot==c)
				{
					if(key.equals("class"))
					{
						element.setClass_value(sb.toString());
					}else if(key.equals("id")){
						element.setId(sb.toString());
					}else{
						attributes.put(key,sb.toString());
					}
					readElementName1();
					return;
				}else
				{
					sb.append(c);
					break;
				}
			default:
				sb.append(c);
				break;
			}
		}
	}

	private void readAttribute11()
	{
		StringBuffer sb=new StringBuffer();
		while(index<end)
		{
			char c=src.charAt(index);
			index++;
			switch(c)
			{
			case ' ':
			case '>':
				if(key.equals("class"))
				{
					element.setClass_value(sb.toString());
				}else if(key.equals("id")){
					element.setId(sb.toString());
				}else{
					attributes.put(key,sb.toString());
				}
				index--;
				readElementName1();
				return;
			default:
				sb.append(c);
				break;
			}
		}
	}
	
	/**
	 * First marks as ended any open element that starts after the current element, then collects
	 * text until the next '<'.
	 */
	private void readElementName0()
	{
		if(element!=null&&elements.size()>0)
		{
			//check the element is end
			for(int i=elements.size()-1;i>=0;i--)
			{
				if(elements.get(i).getStart_index()>element.getStart_index()&&!elements.get(i).isEnd())
				{
					elements.get(i).setEnd(true);
				}else if(elements.get(i).getStart_index()<element.getStart_index()) break;
			}
		}
		
		StringBuffer sb=new StringBuffer();
		while(index<end)
		{
			char c=src.charAt(index);
			index++;
			switch(c)
			{
			case '<':
				if(sb.length()>0)
				{
					text=sb.toString();
					// Offset just after this '<'. checkUnText appends the text to an element only
					// if the text came after that element's start.
					text_index=index;
				}
				readElementName00();
				return;
			default:
				sb.append(c);
				break;
			}
		}
	}
	
	private void readNote2()
	{
		char c=src.charAt(index);
		if(c=='/')
		{
			int hereindex=findIndexByString("\n", src, index,src.length())+"\n".length();
			if(hereindex>2)
			{
				index=hereindex;
			}else
			{
				index++;
			}
		}else if(c=='*')
		{
			int hereindex=findIndexByString("*/", src, index, src.length())+"*/".length();
			if(hereindex>2)
			{
				index=hereindex;
			}
		}
	}
	
	/**
	 * index starts at '!'. '<!--' skips past '-->', and other '<!' forms skip past '>'. A missing
	 * '-->' gives hereindex -1+3=2, so scanning resumes after '!'.
	 */
	private void readNote()
	{
		if(src.charAt(++index)=='-')
		{
			int hereindex=findIndexByString("-->", src, index,src.length())+"-->".length();
			if(hereindex>3)
			{
				index=hereindex;
			}
		}else
		{
			int hereindex=findIndexByString(">", src, index,src.length()+1);
			if(hereindex>0)
			{
				index=hereindex+1;
			}
		}
	}
	
	/**
	 * '</' passes the closing name and the offset after '>' to checkUnText. For a start tag, the
	 * result of the name reader picks the attribute reader (1), the tag-end reader (2) or nothing
	 * (0, input ended).
	 */
	private  void readElementName00()
	{
		StringBuffer sb=new StringBuffer();
		char c=src.charAt(index);
		if(c=='/')
		{
			index++;
			while(index<end)
			{
				c=src.charAt(index);
				index++;
				switch(c)
				{
				case '>':
					checkUnText(sb.toString(),index,true);
					return;
				default:
					sb.append(c);
				}
			}
		}else if(c=='!')
		{
			readNote();
		}else{
			switch(readElementName01())
			{
			case 1:
				readAttribute0();
				break;
			case 2:
				readElementName1();
				break;
			default:
			}
		}
	}
	
	private int readElementName01()
	{
		StringBuffer sb=new StringBuffer();
		element=new Element();
		attributes=new HashMap<String,String>();
		element.setStart_index(index-1);
		char c;
		while(index<end)
		{
			c=src.charAt(index);
			index++;
			switch(c)
			{
			case ' ':
				checkUnText(sb.toString(),index-2-sb.length(),false);
				element.setName(sb.toString().toLowerCase());
				return 1;
			case '>':
			case '/':
				index--;
				checkUnText(sb.toString(),index-1-sb.length(),false);
				element.setName(sb.toString().toLowerCase());
				return 2;
			default:
				sb.append(c);
			}
		}
		return 0;
	}

	/**
	 * '/' assumes '/>' and steps over both characters for a self-closing tag; any character other
	 * than space, '/' or '>' begins another attribute.
	 */
	private void readElementName1()
	{
		char c;
		while(index<end)
		{
			c=src.charAt(index);
			switch(c)
			{
			case ' ':
				index++;
				continue;
			case '/':
				index++;
				index++;
				readFinish(true);
				return;
			case '>':
				index++;
				readFinish(false);
				return;
			default:
				readAttribute0();
				return;
			}
		}
	}

	/**
	 * Non-self-closing elements are pushed on unEndelement. A script element takes the raw source
	 * up to '</script>', or to the end of input, as its text, so its content is never parsed as
	 * tags.
	 */
	private void readFinish(boolean end)
	{
		element.setName(element.getName().toLowerCase());
		element.setAttributes(attributes);
		element.setEnd_index(index);
		element.setText("");
		elements.add(element);
		if(end==false)
		{
			unEndelement.add(element);
			if(element.getName().toLowerCase().equals("script"))
			{
				int pot=findIndexByString("</script>", src, index, src.length());
				//脚本代码不当作标签扫描, 没有结束标签时到文末
				if(pot<0) pot=src.length();
				element.setEnd(true);
				element.setText(src.substring(index, pot));
				index=Math.min(pot+"</script>".length(), src.length());
				element.setEnd_index(index);
			}
			readElementName0();
		}else
		{
			element.setEnd(true);
			readElementName0();
		}
		
	}
	
	int text_index;
	
	/**
	 * Gives the pending text to the newest element not yet ended, then finds the newest open
	 * element with this name. A closing tag ends that element at end_index and removes it. It also
	 * closes the element that got the text, if that one differs and is still open.
	 */
	private void checkUnText(String elementName,int end_index,boolean isEnd)
	{
		Element e,e0=null;
		if(elements.size()>0)
		{
			e=elements.get(elements.size()-1);
		}else
		{
			e=null;
		}
		//check exist not text element,add the text for it
		if(elements.size()>0)
		{
			for(int i=elements.size()-1;i>=0;i--)
			{
				e=elements.get(i);
				if(!e.isEnd())
				{
					e.setText(e.getText()+text);
					e0=e;
					// For a closing tag this is its '<' offset: for '</div>' with '>' at 19,
					// end_index 20 gives 20-3-3=14.
					e.setEnd_index(end_index-elementName.length()-3);
					text="";
					break;
				}
			}
		}
		
		e=null;
		for(int i=unEndelement.size()-1;i>=0;i--)
		{
			e=unEndelement.get(i);
			if(e.getName().equals(elementName.toLowerCase()))
			{
				break;
			}else
			{
				e=null;
			}
		}
		
		if(e!=null)
		{
			if(text_index>e.getStart_index())//the text is this label before.
			{
				//add the text to this element.
				e.setText(e.getText()+text);
				text="";
			}
			e.setEnd(isEnd);
			if(isEnd)
			{
				e.setEnd_index(end_index);
				unEndelement.remove(e);
				if(e0!=null&&e!=e0&&unEndelement.contains(e0))
				{
					e0.setEnd(true);
					unEndelement.remove(e0);
				}
			}
		}
	}
	
	/**
	 * Returns where element first occurs in [start_index, end_index), or -1. index counts
	 * consecutive matched characters. For "ab" in "xxab", the match completes at 3 with index 2,
	 * giving 3-2+1=2.
	 */
	public static int findIndexByString(String element,String src,int start_index,int end_index)
	{
		int index=0;
		StringBuffer sb=new StringBuffer();
		for(;start_index<end_index;start_index++)
		{
			char c=src.charAt(start_index);
			if(c!=element.charAt(index))
			{
				index=0;
				sb.delete(0, sb.length()+1);
			}
			if(c==element.charAt(index))
			{
				index++;
				sb.append(c);
				if(index==element.length())
				{
					return start_index-index+1;
				}
			}else
			{
				index=0;
				sb.delete(0, sb.length()+1);
			}
		}
		return -1;
	}
	
	
	private void linkAllElement()
	{
		for(int index=0;index<elements.size()-1;index++)
		{
			Element e1=elements.get(index);
			Element e2=elements.get(index+1);
			compare(e1,e2);
		}
	}
	
	/**
	 * e2 is a child of e1 when it ends strictly before e1; otherwise e1's ancestors are tried.
	 * With div 0-50, p 5-20 and span 21-30, p joins div; span fails against p and then joins div.
	 */
	private void compare(Element e1,Element e2)
	{
		if(e2.getEnd_index()<e1.getEnd_index())
		{
			e2.setParent(e1);
			e1.addChild(e2);
		}else if(e1.getParent()!=null)
		{
			compare(e1.getParent(), e2);
		}
	}

	public Element select(String tag, String claz)
	{
		for(Element e:elements)
		{
			if(e.getName().equals(tag.toLowerCase())&&e.getClass_value().equals(claz))
			{
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Here and in select(tag) the tag is not lowercased, and names are stored lowercase, so an
	 * uppercase tag never matches.
	 */
	public Element selectByTagId(String tag, String id)
	{
		for(Element e:elements)
		{
			if(e.getName().equals(tag)&&e.getId().equals(id))
			{
				return e;
			}
		}
		return null;
	}
	
	public Element select(String tag)
	{
		for(Element e:elements)
		{
			if(e.getName().equals(tag))
			{
				return e;
			}
		}
		return null;
	}
}
