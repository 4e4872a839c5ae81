package cn.obmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScannerHtmlTest {
	/**
	 * The comment contains a '>' and a tag, so the scanner must skip to "-->" and not stop at the
	 * first '>'. The span uses unquoted attribute values.
	 */
	static final String PAGE="<html><body><!-- old > <i>gone</i> -->"
			+"<div id=\"main\" class=\"box\" title='T'><p>Hello</p><a href=\"x.html\">one</a><a href=\"y.html\">two</a></div>"
			+"<span id=side class=note>tail</span></body></html>";

	static String names(List<Element> es) {
		List<String> names=new ArrayList<String>();
		for (Element e : es) names.add(e.getName());
		return names.toString();
	}

	@Test
	public void scansNestingAttributesTextAndSkipsComments() {
		ScannerHtml scanner=new ScannerHtml(PAGE);
		List<Element> es=scanner.ReadElement();
		// The <i> inside the comment does not appear in the list.
		assertEquals("[html, body, div, p, a, a, span]", names(es));
		Element html=es.get(0), body=es.get(1), div=es.get(2), p=es.get(3);
		assertNull(html.getParent());
		assertSame(html, body.getParent());
		assertSame(body, div.getParent());
		assertSame(div, p.getParent());
		// The body has no direct text of its own, so it reports "" even though its children hold
		// text.
		assertEquals("", body.getText());
		assertEquals("Hello", p.getText());
		assertEquals("two", es.get(5).getText());
		// The map keeps only title; id and class never end up among the attributes.
		assertEquals("{title=T}", div.getAttributes().toString());
		assertEquals("{href=y.html}", es.get(5).getAttributes().toString());
	}

	@Test
	public void textAfterClosedTopLevelElementIsNotAddedToIt() {
		List<Element> es=new ScannerHtml("<p>a</p>text<p>b</p>").ReadElement();
		assertEquals("a", es.get(0).getText());
		assertEquals("b", es.get(1).getText());
	}

	@Test
	public void slashesInTextScriptCodeAndValuelessAttributes() {
		String src="<div>see http://a.cn/b // c\n<p>c</p></div><script>if(a<b)x();// y\n</script>"
				+"<input disabled name=\"q\"><script>var a;";
		List<Element> es=new ScannerHtml(src).ReadElement();
		assertEquals("[div, p, script, input, script]", names(es));
		assertSame(es.get(0), es.get(1).getParent());
		// "//" in ordinary text is kept as text and does not start a comment.
		assertEquals("see http://a.cn/b // c\n", es.get(0).getText());
		assertEquals("c", es.get(1).getText());
		// Inside a script, '<' and "//" do not end the text.
		assertEquals("if(a<b)x();// y\n", es.get(2).getText());
		// The valueless "disabled" is left out of the map.
		assertEquals("{name=q}", es.get(3).getAttributes().toString());
		// An unclosed script runs to the end of the input.
		assertEquals(src.length(), es.get(4).getEnd_index());
	}

	@Test
	public void selectsByTagIdAndClass() {
		ScannerHtml scanner=new ScannerHtml(PAGE);
		ScannerHelper helper=new ScannerHelper(scanner.ReadElement());
		List<Element> links=helper.select("a");
		assertEquals(2, links.size());
		assertEquals("x.html", links.get(0).getAttributes().get("href"));
		assertEquals("y.html", links.get(1).getAttributes().get("href"));
		assertTrue(helper.select("table").isEmpty());
		Element div=helper.select("div").get(0);
		assertSame(div, scanner.selectByTagId("div", "main"));
		assertSame(div, scanner.select("div", "box"));
		// The id "side" belongs to a span, so a lookup for a div with that id finds nothing.
		assertNull(scanner.selectByTagId("div", "side"));
		// an unquoted id is an id too
		Element span=helper.select("span").get(0);
		assertSame(span, scanner.selectByTagId("span", "side"));
		assertSame(span, scanner.select("span", "note"));
		assertTrue(span.getAttributes().isEmpty());
	}
}
