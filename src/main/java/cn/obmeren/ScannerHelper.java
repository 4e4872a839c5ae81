/*
 * Keeps a list of parsed elements; select returns a new list, in list order, of those whose name
 * equals the tag exactly, empty when none do.
 */
package cn.obmeren;

import java.util.ArrayList;
import java.util.List;

public class ScannerHelper
{
	public static final String TAG=ScannerHelper.class.getSimpleName();
	List<Element> mElements;
	public ScannerHelper(List<Element> elements)
	{
		mElements=elements;
	}
	
	public List<Element> select(String tag)
	{
		List<Element> es=new ArrayList<Element>();
		for(Element e:mElements)
		{
			if(e.getName().equals(tag))
			{
				es.add(e);
			}
		}
		return es;
	}
	
}
