package com.cybero.iscore.util;

import android.util.Log;

import com.cybero.iscore.Database;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtility 
{
	public static Element addQueryToNode(Element node, String nodeName, String table, String types)
	{
		return addQueryToNode(node, nodeName, table, types, false);
	}

	public static Element addQueryToNode(Element node, String nodeName, String table, String types, boolean skipEmpties)
	{		
		Database db = new Database();
		Element i_node = null;
		
		
		// Each record becomes one child element named nodeName. Attribute order follows HashMap
		// iteration and is not defined.
		for(HashMap<String, Object> xi : db.getRecordsWithTypes(table, null, types))
		{
			i_node = node.getOwnerDocument().createElement(nodeName);
			
			for(Map.Entry<String, Object> entry : xi.entrySet())
			{
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				
				if(skipEmpties)
				{
					// A null value was turned into "" above, so with skipEmpties it is skipped
					// here along with "0".
					if(value.length() < 1 || value.equals("0"))
						continue;
					
					try
					{
						double val = Double.parseDouble(value);
						
						// Any number within one millionth of zero counts as empty, so "0.0", "-0"
						// and "0.0000001" are skipped. Text that does not parse as a number is
						// kept, because the parse failure is swallowed.
						if(val < 0.000001 && val > -0.000001)
							continue;						
					}
					catch(Exception ex)
					{
						
					}
				}
				
				// If setAttribute fails, the error is logged and the attribute is left out, but
				// the element is still appended.
				setAttribute(i_node, entry.getKey(), value);				
			}
			
			node.appendChild(i_node);			
		}
		
		// Only the last element created is returned; it is null when the query yields no records.
		return i_node;		
	}
	
	public static void addQueryToNodeStr(StringBuilder sb, String nodeName, String table, String types, boolean skipEmpties)
	{		
		Database db = new Database();
		
		for(HashMap<String, Object> xi : db.getRecordsWithTypes(table, null, types))
		{
			sb.append("<" + nodeName);
			
			for(Map.Entry<String, Object> entry : xi.entrySet())
			{
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				
				if(skipEmpties)
				{
					if(value.length() < 1 || value.equals("0"))
						continue;					
					try
					{
						double val = Double.parseDouble(value);
						
						if(val < 0.000001 && val > -0.000001)
							continue;						
					}
					catch(Exception ex)
					{
						
					}
				}
				// Values go through getSafeXMLData, which turns ' into &apos;, so the single-quote
				// delimiters stay balanced. Keys are written as they stand.
				sb.append(" " + entry.getKey() + "='" + getSafeXMLData(value) + "'");			
			}
			
			// Every record is written as a self-closing tag; no records means nothing is appended.
			sb.append("/>");
		}	
	}
	
	
	
	/**
	 * Gets all of the children elements of the specified node that match the specified tag name.
	 * @param xml Document, Element or Node that is the current search starting point.
	 * @param tagName Name of tag to search for.
	 * @return List of all Element objects that match the tagName.
	 */
	public static ArrayList<Element> getChildrenByTagName (Node xml, String tagName)
	{
		ArrayList<Element> records = new ArrayList<Element> ();
		Element elem;
		
		NodeList nodes = xml.getChildNodes();
		
		for (int i = 0; i < nodes.getLength (); i++ )
		{
			// Only direct children are matched, not deeper descendants.
			if(!(nodes.item (i).getNodeName ().equals (tagName)))
				continue;
			
			elem = (Element)nodes.item(i);
			
			records.add (elem);
		}
		
		return records;
	}
	
	/**
	 * Queries an XML doc based on an XPath and returns the tag elements found at that path.
	 * @param xml Document to search.
	 * @param path XPath path including the tag names and attribute filters to search for.
	 * @return ArrayList of Elements where the last tag in the XPath (element that was searched for) was found.
	 */
	public static ArrayList<Element> getRecordsFromXPath (Document xml, String path)
	{
		ArrayList<Element> records = new ArrayList<Element>();
		
		// A null parent is passed here, so the path must begin with "/" for the search to start at
		// the document.
		getRecordsFromXPath (xml, null, path, records);
		
		return records;
	}
	
	
	/**
	 * Searches through the children of parent and gathers the elements matching the path into matchingElems.
	 * @param xml Document being searched.
	 * @param parent Node whose children are searched.
	 * @param path Remaining path to match.
	 * @param matchingElems List receiving the matching elements.
	 */
	protected static void getRecordsFromXPath (Document xml, Node parent, String path, ArrayList<Element> matchingElems)
	{			
		int endPath = path.indexOf ("/");
		
		// If there are no more sub paths then get any matching records from the current tag
		if (endPath  == -1)
		{
			String[] subPath = parseNodePath (path);
				
			if ( subPath.length < 1 ) return;
			
			ArrayList<Element> children = getChildrenByTagName (parent, subPath[0]);
			Element elem;
			
			for ( int i = 0; i < children.size (); i++ )
			{
				elem = children.get (i);
				
				
				if ( subPath.length > 1 )
				{
					// getAttribute returns "" for a missing attribute, so an element without it
					// matches only an empty value.
					if (elem.getAttribute (subPath[1]).equals (subPath[2]))
						matchingElems.add (elem);
				}
				else if ( subPath.length == 1 )
					matchingElems.add (elem);
			}
			
			children.clear ();
						
			return;
		}
		else if (endPath == 0) // if this is the first ("/") in the path then skip it
		{
			// A leading "/" restarts the search at the document node, so "/a/b" looks for root
			// elements named a.
			getRecordsFromXPath (xml, xml, path.substring (endPath + 1), matchingElems);
			return;
		}
		
		// if there are more sub paths then search recursively on the children of all of the
		// nodes that match the first piece of the path
		String unsearchedPath = path.substring (endPath + 1);			
		String[] subPath = parseNodePath (path.substring (0, endPath));
		
		if ( subPath.length < 1 ) return;			
		
		ArrayList<Element> children = getChildrenByTagName (parent, subPath[0]);
		Element elem;
		
		for ( int i = 0; i < children.size (); i++ )
		{
			elem = children.get (i);
			
			if ( subPath.length > 1 )
			{
				if (elem.getAttribute (subPath[1]).equals (subPath[2]))
					getRecordsFromXPath (xml, elem, unsearchedPath, matchingElems);
			}
			else if ( subPath.length == 1 )
				getRecordsFromXPath (xml, elem, unsearchedPath, matchingElems);
		}		
		children.clear ();		
	}

	
	/**
	 * Takes a node name in the format of Tag[@Attribute='value'] and parses it into it's components.
	 * @param nodePath Node name in the format of Tag[@Attribute='value'].
	 * @return Returns an array of the different components [0]=tagName, [1]=attributeName, [2]=attributeValue.
	 */
	protected static String[] parseNodePath (String nodePath)
	{
		int index = nodePath.indexOf ("[");
		
		if (index == -1)
			return new String[] {nodePath};
		
		String tagName = nodePath.substring (0, index);			
		String[] attArr = nodePath.substring (index).split ("=");
		attArr[0] = attArr[0].trim().substring (2);				
		String[] valueArr = attArr[1].trim ().split ("'");
			
		// For "item[@id='7']": tagName is "item". Splitting "[@id='7']" on "=" gives "[@id" (minus
		// "[@" = "id") and "'7']", whose split on "'" gives "7" at index 1.
		return  new String[]{tagName, attArr[0], valueArr[1]};	
	}

	 /**
	   * Returns a String where XML special characters have been replaced with
	   * the corresponding character entities and most control characters removed.
	   * Text inside CDATA sections is copied unchanged.
	   *
	   * @param aString text to encode; null gives an empty string.
	   * @param stripLineBreaks if true, line feeds and carriage returns are dropped.
	   */
	  public static String HTMLEncode (String aString, boolean stripLineBreaks)
	  {	  
		 if ( aString == null )
			 return "";
		  
		 StringBuffer result = new StringBuffer();
		 final String newLine = "\n";
		 boolean inCDATA = false;
		 char[] data = aString.toCharArray();

		 for ( int i = 0; i < data.length; i++)
		 {
			 if ( !inCDATA )
			 {
				 char character =  data [i];
			
				 switch (character)
				 {		
					case '"':
						result.append( "&quot;" );
						break;
					case '\'':
						result.append( "&apos;" );
						break;
					case '&':
		            	result.append( "&amp;" );
						break;
					case '<':
						// At least 9 characters must remain to test for "<![CDATA[". Otherwise the
						// new String call would read past the array.
						if (data.length >= (i + 9)) 
						{
							String tempString = new String(data, i, 9);
							if (tempString.equals ("<![CDATA[")) 
							{
								result.append (tempString);
								// Skipping 8 here plus the loop increment moves past the whole
								// 9-character marker, which is copied unchanged.
								i += 8;
								inCDATA = true;
							} 
							else 
							{
								result.append( "&lt;" );
							}
						} 
						else 
						{
							result.append( "&lt;" );
						}
						break;
						
					case '>':
						result.append( "&gt;" );
						break;
					case '\n':
						if (!stripLineBreaks)
							result.append (newLine);
						break;
				
					case '\0':
						result.append( "" );
						break;				
					case '\001':
						result.append( "" );
						break;			
					case '\002':
						result.append( "" );
						break;			
					case '\003':
						result.append( "" );
						break;			
					case '\004':
						result.append( "" );
						break;			
					case '\005':
						result.append( "" );
						break;			
					case '\006':
						result.append( "" );
						break;			
					case '\007':
						result.append( "" );
						break;			
					case '\010':
						result.append( "" );
						break;			
					// Control characters up to \037 are dropped except \n and \r (kept unless
					// stripLineBreaks).
					case '\011':
						result.append( "" );
						break;						
					case '\013':
						result.append( "" );
						break;
					case '\r':
						if (!stripLineBreaks)
							result.append ('\r');
						break;			
					case '\016':
						result.append( "" );
						break;	
					case '\017':
						result.append( "" );
						break;
					case '\020':
						result.append( "" );
						break;					
					case '\021':
						result.append( "" );
						break;						
					case '\022':
						result.append( "" );
						break;					
					case '\023':
						result.append( "" );
						break;				
					case '\024':
						result.append( "" );
						break;				
					case '\025':
						result.append( "" );
						break;											
					case '\026':
						result.append( "" );
						break;					
					case '\027':
						result.append( "" );
						break;									
					case '\030':
						result.append( "" );
						break;				
					case '\031':
						result.append( "" );
						break;					
					case '\014':
					case '\033':
					case '\034':
					case '\035':
					case '\036':
					case '\037':
					case '\032':
						result.append( "" );
						break;								
					default:					
						result.append( character );
					}
			 }
			 else 
			 {
				 result.append(data[i]);				 
				 // a "]]>" ends the CDATA section
				 if (data[i] == '>' && data[i-1] == ']' && data[i-2] == ']') 
				 {
					 inCDATA = false;
				 }
			 }
	}
	  return result.toString();
	  }
	  
	  
	  /**
	   * Returns the XML-encoded form of the given string, or an empty string if it is not a String.
	   *
	   * @param strData
	   * @return
	   */
	  public static String getSafeXMLData (Object strData)
	  {
		  try
		  {
			  // A non-String argument throws ClassCastException and yields ""; null yields "".
			  return encodeAll ((String)strData);
		  }
		  catch(Exception ex)
		  {
			  return "";
		  }
	  }
	  
	  private static String encodeAll (String aString)
	  {
		  if ( aString == null )
			  return "";
		  StringBuilder sb = new StringBuilder();
		  int start = 0, lt;
		  while ((lt = aString.indexOf('<', start)) != -1)
		  {
			  sb.append(HTMLEncode(aString.substring(start, lt), false)).append("&lt;");
			  start = lt + 1;
		  }
		  return sb.append(HTMLEncode(aString.substring(start), false)).toString();
	  }
	  
	  /**
	   * this function recursively prints the XML ugly output style -does NOT have carriage returns or spacing heirachy.
	   *
	   * @param rootNode	root node of whole document.
	   * @param outputStream	writer to print string to.
	   */
	  public static void printTree (Node rootNode, PrintWriter outputStream, int depth, boolean useBreaks)
	  {
		  // depth and useBreaks are ignored; output never has line breaks or indentation.
		  printDOMTree (rootNode, outputStream);
		  return;
	  }
	  
	  public static String getStringFromNode ( Node rootNode )
	  {
		  StringWriter writer = new StringWriter();
		  PrintWriter printer = new PrintWriter( writer );					
		  printTree( rootNode, printer, 0, true );
				
		   return writer.getBuffer().toString(); 		
	  }


	/**
	 * this function recursively prints the XML ugly output style -does NOT have carriage returns or spacing heirachy.
	 *
	 * @param node			root node of whole document.
	 * @param outputStream	writer to print string to.
	 */
	public static void printDOMTree (Node node, PrintWriter outputStream)
	{
		short type = node.getNodeType();


		int i;
		String thisVal;

		switch (type)
		{
		case Node.DOCUMENT_NODE:
			printDOMTree(((Document)node).getDocumentElement(), outputStream);
			break;

		case Node.ELEMENT_NODE:
			outputStream.print("<");
			outputStream.print(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();

			for (i = 0; i < attrs.getLength(); i++)
			{
				Node attribute = attrs.item(i);

				thisVal = attribute.getNodeValue();
				thisVal = getSafeXMLData(thisVal);

				outputStream.print(" " + attribute.getNodeName() + "=\"" + thisVal + "\"");
			}

			outputStream.print(">");

			NodeList children = node.getChildNodes();
			if (children != null) {
				int len = children.getLength();
				for (i = 0; i < len; i++)
				{
					printDOMTree(children.item(i), outputStream);
				}
			}
			break;

		case Node.PROCESSING_INSTRUCTION_NODE:
			outputStream.print("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
			break;

		case Node.ENTITY_REFERENCE_NODE:
			outputStream.print("&" + node.getNodeName() + ";");
			break;

		case Node.CDATA_SECTION_NODE:
			// CDATA content is printed without encoding.
			outputStream.print("<![CDATA[" + node.getNodeValue() + "]]>");

			break;

		case Node.TEXT_NODE:
			thisVal = node.getNodeValue();
			thisVal = getSafeXMLData(thisVal);
			outputStream.print(thisVal);
		// Text nodes fall through to the default case, which only breaks.
		default:

			break;
		}

		// Elements always get an explicit end tag after their children, even when they are empty.
		if (type == Node.ELEMENT_NODE)
		{		
			outputStream.print("</" + node.getNodeName() + ">");		
		}

		return;
	}

	public static void setAttribute(org.w3c.dom.Element i_node, String attrName, String value)
	{
		try
		{
			i_node.setAttribute(attrName, value);
		}
		catch(Exception ex)
		{
			Log.e("XMLUtility", "Exception in setAttribute: " + ex.getMessage());
		}
	}
}
